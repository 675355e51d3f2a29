package cn.m4399.operate.anti;

import android.app.Activity;

import cn.m4399.operate.BubbleInfo;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.component.BannerWindow;
import cn.m4399.operate.component.JumpRouter;

/**
 * Called when the bubble reports a result. The result data goes to the bubble handler, with the
 * bubble that fired.
 */
class BubbleAuthCallback implements Callback<String> {
    final AntiPopupManager popupManager;
    final Activity activity;
    final BubbleInfo bubble;
    BannerWindow bubbleView;

    BubbleAuthCallback(AntiPopupManager popupManager, Activity activity, BubbleInfo bubble) {
        this.popupManager = popupManager;
        this.activity = activity;
        this.bubble = bubble;
    }

    @Override
    public void onResult(CallbackResult<String> result) {
        JumpRouter.handleJumpWithCallback(activity, bubbleView, result.data(), new BubbleAuthDoneCallback(this));
    }
}
