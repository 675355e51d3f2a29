/*
 * Carries one outcome for a callback: a numeric code, a success flag, an optional message held
 * either as text or as a string resource id, and optional typed data. Every public constructor
 * passes through the private one. The code-only and code-plus-data forms derive success from code
 * == CODE_OK, and the others take it explicitly. The copy constructors keep code, flag and message
 * but replace the data. The paired accessors (code/getCode, data/getData, message/getMessage)
 * return the same values.
 */
package cn.m4399.operate;

/**
 * The outcome handed to a {@link Callback}: a code, whether it succeeded, a message and the data.
 * A message given as a string resource id is resolved to its text when read.
 */
public class CallbackResult<T> {
    public static final int CODE_OK = 0;
    public static final int CODE_FAILED = 3;
    public static final int CODE_TIMEOUT = 4;
    public static final int CODE_CANCELED = 18;
    public static final int CODE_NETWORK_ERROR = -1;
    public static final int CUSTOM_CLICK = 100001;

    /**
     * These shared instances use the raw type and carry no data, so through unchecked use they can
     * be handed to a callback of any result type.
     */
    public static final CallbackResult SUCCESS = new CallbackResult(CODE_OK, true, "");
    public static final CallbackResult FAILURE = new CallbackResult(CODE_FAILED, false, "");
    public static final CallbackResult TIMEOUT = new CallbackResult(CODE_TIMEOUT, false, "");

    private final int code;
    private final boolean success;
    private final String message;
    private final int messageId;
    private final T data;

    /**
     * Each public constructor sets only one of message and messageId, leaving the other null or 0.
     */
    private CallbackResult(int code, boolean success, String message, int messageId, T data) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.messageId = messageId;
        this.data = data;
    }

    public CallbackResult(int code) {
        // For example, new CallbackResult(4) gives success false, and new CallbackResult(0) gives
        // true.
        this(code, code == CODE_OK, null, 0, null);
    }

    public CallbackResult(int code, T data) {
        this(code, code == CODE_OK, null, 0, data);
    }

    public CallbackResult(int code, boolean success, String message) {
        this(code, success, message, 0, null);
    }

    public CallbackResult(int code, boolean success, int messageId) {
        this(code, success, null, messageId, null);
    }

    public CallbackResult(int code, boolean success, String message, T data) {
        this(code, success, message, 0, data);
    }

    public CallbackResult(int code, boolean success, int messageId, T data) {
        this(code, success, null, messageId, data);
    }

    public CallbackResult(CallbackResult<?> other) {
        this(other, null);
    }

    /**
     * The message is copied as stored, so a resource id is still resolved only when it is read.
     */
    public CallbackResult(CallbackResult<?> other, T data) {
        this(other.code, other.success, other.message, other.messageId, data);
    }

    public int code() {
        return code;
    }

    public int getCode() {
        return code;
    }

    public T data() {
        return data;
    }

    public T getData() {
        return data;
    }

    public String message() {
        // Stored text wins; the resource id is looked up on each call only when no text is set.
        // With neither set, the result is an empty string, never null.
        if (message == null && messageId != 0) {
            return ResourceHelper.getString(messageId);
        }
        return message == null ? "" : message;
    }

    public String getMessage() {
        return message();
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailed() {
        return !success;
    }

    public boolean isNetworkError() {
        return code == CODE_NETWORK_ERROR;
    }

    public boolean isCanceled() {
        return code == CODE_CANCELED;
    }

    @Override
    public String toString() {
        // Uses message() so that the resolved text appears here rather than the raw resource id.
        return "CallbackResult{code=" + code + ", success=" + success + ", message='" + message() + "', data=" + data + '}';
    }
}
