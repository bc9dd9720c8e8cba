package com.brirerix.optimotion.tv.base.http.exception;

/**
 * A failed request: either a transport error (code -1, cause kept) or a reply whose status is not
 * 0 (code = that status, message = the server's msg).
 */
public class ApiException extends Exception {

    public static final int CODE_NETWORK = -1;

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = CODE_NETWORK;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ApiException{code=" + code + ", message=" + getMessage() + "}";
    }
}
