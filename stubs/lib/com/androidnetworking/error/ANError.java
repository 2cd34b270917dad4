// Stand-in for Fast Android Networking's ANError: the failure handed to a request's onError,
// with the HTTP code (0 when no reply) and a detail word
// ("connectionError", "responseFromServerError", "parseError", "requestCancelledError").
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;
    private final String errorDetail;

    /**
     * Unlike the library's ANError, this one keeps neither the error body nor the OkHttp response.
     */
    public ANError(int errorCode, String errorDetail, Throwable cause) {
        super(errorDetail, cause);
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
