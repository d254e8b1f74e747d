package com.ixlalor.tv.library.account.retrofit;

import java.util.Map;

/**
 * A request body or form given as a map of parameter names to values.
 */
public interface CommonParams {
    Map<String, Object> toParam();
}
