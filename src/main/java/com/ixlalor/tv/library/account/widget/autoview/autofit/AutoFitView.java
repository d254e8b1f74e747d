/*
 * Lets a view expose its context and an on-off flag for auto-fit scaling.
 */
package com.ixlalor.tv.library.account.widget.autoview.autofit;

import android.content.Context;

public interface AutoFitView {
    Context getContext();

    boolean getEnabledAutoFit();

    void setEnabledAutoFit(boolean enabledAutoFit);
}
