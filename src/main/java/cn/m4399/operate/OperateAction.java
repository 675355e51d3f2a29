/*
 * Forwards new-feature action calls straight to OperateFacade.
 */
package cn.m4399.operate;

import android.content.Intent;

/**
 * 运营中心新功能入口
 */
public class OperateAction {

    public static int perform(String action) {
        // Same as perform(action, packet) with a null packet.
        return OperateFacade.perform(action, null);
    }

    /**
     * @param action                      执行动作
     * @param operateCenterResultListener 回调
     */
    public static void support(String action, OpeResultListener operateCenterResultListener) {
        OperateFacade.support(action, operateCenterResultListener);
    }

    public static int perform(String action, Intent packet) {
        return OperateFacade.perform(action, packet);
    }
}
