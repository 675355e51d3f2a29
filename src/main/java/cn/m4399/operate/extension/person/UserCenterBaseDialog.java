/*
 * Base class for the person-center dialogs. It forces cancelable, the user-center animation, full
 * width and the user-center theme onto the caller's options. The constructor registers a receiver
 * for the close broadcast, so any goBack or sendCloseBroadcast dismisses every open dialog built
 * on this class. dismiss unregisters that receiver. initViews makes a tap on the root layout send
 * the close broadcast.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.extension.index.UserCenterDialogHelper;
import cn.m4399.operate.support.app.AbsDialog;

abstract class UserCenterBaseDialog extends AbsDialog {
    protected RelativeLayout rootLayout;
    private BroadcastReceiver closeReceiver;

    UserCenterBaseDialog(Activity activity, AbsDialog.Options builder) {
        super(activity,
                builder
                        .cancelable(true)
                        .animation(ResourceHelper.styleId("m4399.Operate.Anim.UserCenterDialog"))
                        .width(android.view.ViewGroup.LayoutParams.MATCH_PARENT)
                        .theme(ResourceHelper.styleId("m4399.Operate.UserCenterDialog.Theme")));
        setOwnerActivity(activity);

        // The receiver is registered at construction, so it is in place even before show is
        // called.
        registerCloseReceiver(activity);
    }

    private void registerCloseReceiver(Activity activity) {
        // 关闭通知
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Anything thrown by dismiss is printed and dropped, so delivering the broadcast
                // does not crash the app.
                try {
                    dismiss();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        activity.registerReceiver(closeReceiver, UserCenterDialogHelper.createCloseFilter());
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // 取消注册广播接收器
        if (closeReceiver != null) {
            getOwnerActivity().unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    @Override
    protected void initViews() {
        rootLayout = findViewById(ResourceHelper.id("m4399_ope_id_rl_parent"));
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        UserCenterDialogHelper.setupContainer(getOwnerActivity(), rootLayout, false);
    }

    @Override
    protected void initData() {
        // nothing to do
    }

    /**
     * Closes through the broadcast instead of calling dismiss directly, so this dialog and its
     * siblings close together through their receivers.
     */
    protected void goBack() {
        UserCenterDialogHelper.sendCloseBroadcast(getOwnerActivity());
    }
}
