/*
 * Once a bubble's jump reports back, whatever its result, opens that bubble's link through the
 * popup manager on the activity captured with it.
 */
package cn.m4399.operate.anti;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;

class BubbleAuthDoneCallback implements Callback<Void> {
    final BubbleAuthCallback callback;

    BubbleAuthDoneCallback(BubbleAuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(CallbackResult<Void> result) {
        callback.popupManager.openEntityPage(callback.activity, callback.bubble.link);
    }
}
