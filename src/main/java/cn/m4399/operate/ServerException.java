package cn.m4399.operate;

/**
 * The gateway answered with an error: its code and message.
 */
public class ServerException extends Exception {
    private final int code;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        // Same text as getMessage, that is, the message passed in.
        return getMessage();
    }
}
