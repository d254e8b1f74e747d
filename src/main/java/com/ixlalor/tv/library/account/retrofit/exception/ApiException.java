/*
 * Unchecked exception for API failures that can carry a message plus a separate detail string.
 */
package com.ixlalor.tv.library.account.retrofit.exception;

public class ApiException extends RuntimeException {
    private static final long serialVersionUID = -871610084437461083L;

    /**
     * Leaves errorMessage and detail null; only the two-argument constructor fills them, with
     * errorMessage equal to getMessage().
     */
    public ApiException(String detailMessage) {
        super(detailMessage);
    }

    public ApiException(String msg, String detail) {
        super(msg);
        this.errorMessage = msg;
        this.detail = detail;
    }

    private String errorMessage;

    private String detail;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
