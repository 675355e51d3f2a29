package cn.m4399.operate;

/**
 * Operate 通用结果回调类
 */
public interface OpeResultListener extends ResultCallback {
    /**
     * 统一定义通用结果回调
     *
     * @param code
     *            结果码
     * @param message
     *            提示消息
     */
    void onResult(int code, String message);
}
