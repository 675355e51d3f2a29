package cn.m4399.operate;

/**
 * What a gateway request came to: code 0 and the answer, or the failure's code and message.
 */
public class ActionResult {
    public final int code;
    public final String data;

    /**
     * Only this package creates results. data is the answer when the code is 0, otherwise the
     * message.
     */
    ActionResult(int code, String data) {
        this.code = code;
        this.data = data;
    }
}
