/*
 * Unchecked exception that keeps an HTTP status code and message, readable separately or joined by
 * getMessage.
 */
package com.ixlalor.tv.sharealbum.glide;

/**
 * Thrown when an exception occurs during an HTTP request/response.
 *
 */
public class HttpException extends RuntimeException {
  private final String mErrorMsg;
  private final int mErrorCode;

  public HttpException(int errorCode, String errorMsg) {
    mErrorMsg = errorMsg;
    mErrorCode = errorCode;
  }

  /**
   * Code 404 with "Not Found" gives "HTTP 404 Not Found".
   */
  @Override public String getMessage() {
    return "HTTP "+mErrorCode+" "+mErrorMsg;
  }

  public int code() {
    return mErrorCode;
  }

  public String message() {
    return mErrorMsg;
  }

}
