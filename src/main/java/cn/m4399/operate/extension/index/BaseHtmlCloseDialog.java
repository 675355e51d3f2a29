/*
 * Shows an HTML page in a dialog that closes when a close broadcast arrives or when its outer
 * frame is tapped. The receiver is registered in the constructor and removed in dismiss, both
 * through the owner activity, so the dialog listens from the moment it is built rather than when
 * it is shown. Page JavaScript gets the same `accountAction` object that the corner fragment
 * exposes.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;

public abstract class BaseHtmlCloseDialog extends HtmlDialog {
    private BroadcastReceiver closeReceiver;
    /**
     * Passed to the container setup in initViews; it has no other use here.
     */
    private final boolean fullScreen;

    public BaseHtmlCloseDialog(Activity activity, boolean fullScreen, String url, int navigation) {
        super(activity, url, navigation, new AbsDialog.Options().layout(ResourceHelper.layoutId("m4399_ope_uc_general_html"))
                .cancelable(true)
                .animation(ResourceHelper.styleId("m4399.Operate.Anim.UserCenterDialog"))
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .theme(ResourceHelper.styleId("m4399.Operate.UserCenterDialog.Theme")));
        // Must come before registration, because dismiss unregisters through getOwnerActivity.
        setOwnerActivity(activity);
        registerCloseReceiver(activity);
        this.fullScreen = fullScreen;
    }

    private void registerCloseReceiver(Activity activity) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    BaseHtmlCloseDialog.this.dismiss();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        closeReceiver = receiver;
        activity.registerReceiver(receiver, UserCenterDialogHelper.createCloseFilter());
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // The null check and reset make repeated dismiss calls unregister only once.
        if (closeReceiver != null) {
            getOwnerActivity().unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        webView.addJsInterface(new BaseCornerFragment.AccountActionJsInterface(), "accountAction");

        // Exit to game.
        RelativeLayout outsideFrame = findViewById(ResourceHelper.id("m4399_ope_id_rl_parent"));
        outsideFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap broadcasts the close, so every dialog and fragment registered with this
                // filter closes, not just this one.
                exitToGame();
            }
        });

        UserCenterDialogHelper.setupContainer(getOwnerActivity(), outsideFrame, fullScreen);
    }

    /**
     * Subclasses call or override this; by default it sends the close broadcast.
     */
    protected void exitToGame() {
        UserCenterDialogHelper.sendCloseBroadcast(getOwnerActivity());
    }
}
