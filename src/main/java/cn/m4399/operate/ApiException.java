package cn.m4399.operate;

/**
 * A gateway call that failed, with the SDK's code for it.
 */
public class ApiException extends RuntimeException {
    private final int code;

    /**
     * The code is unboxed when stored, so a null code throws NullPointerException.
     */
    public ApiException(Integer code, String message) {
        this(code, message, null);
    }

    public ApiException(Integer code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
