package cn.m4399.operate;

/**
 * The models a hosted page hands its container through {@link OperateCallback}.
 */
final class ApiModel {
    /**
     * These hold no fields and serve only as types.
     */
    static final class UiResult {
    }

    static final class UiRequest {
    }

    static final class UiOption {
    }
}
