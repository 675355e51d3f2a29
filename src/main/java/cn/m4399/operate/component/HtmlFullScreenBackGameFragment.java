/*
 * A full-screen web fragment that immerses the activity's system bars and closes itself when a
 * close broadcast arrives. The receiver is registered in onSetup with the filter from
 * UserCenterDialogHelper and unregistered in onDestroy. The receiver field records whether a
 * registration is live.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.m4399.operate.DeviceHelper;
import cn.m4399.operate.extension.index.UserCenterDialogHelper;
import cn.m4399.operate.support.app.HtmlFragment;

/**
 * 一个全屏的 Html Fragment, 控制了沉浸式状态栏, 收到退出到游戏广播时关闭<br>
 * 子类只要关注需要的功能就可以了<br>
 */
public class HtmlFullScreenBackGameFragment extends HtmlFragment {
    /**
     * This is non-null only between registration and onDestroy. It is cleared after unregistering,
     * so onDestroy does not unregister it a second time.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onSetup() {
        super.onSetup();
        if (getActivity() != null) {
            registerExitReceiver(getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 沉浸式
        DeviceHelper.immerse(getActivity());
    }

    @Override
    public void onSystemUiVisibilityChange(int visible) {
        super.onSystemUiVisibilityChange(visible);
        // Hides the bars again after every visibility change, unconditionally, unlike
        // HtmlFullScreenFragment, which checks isFullScreen first.
        DeviceHelper.hideSystemBars(getActivity());
    }

    @Override
    public void onDestroy() {
        // 解注广播
        if (getActivity() != null && receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    private void registerExitReceiver(Activity activity) {
        activity.registerReceiver(
                receiver =
                        new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                // Any throwable from close is caught and printed, so a broadcast
                                // that arrives in an unsuitable fragment state does not propagate
                                // out of onReceive.
                                try {
                                    HtmlFullScreenBackGameFragment.this.close();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                UserCenterDialogHelper.createCloseFilter());
    }
}
