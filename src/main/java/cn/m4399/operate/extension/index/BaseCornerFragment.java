/*
 * Shows an HTML page in a fragment whose outer frame closes it when tapped, and which also closes
 * when a close broadcast arrives. onViewCreated exposes the `accountAction` object to the page,
 * registers the close receiver and wires the frame, and onDestroy unregisters the receiver.
 * Tapping the frame sends the same broadcast that the receiver listens for, so one tap closes
 * every fragment and dialog registered with that filter. The shared static `landscape` flag picks
 * full-screen mode and the container setup, and turns off the slide animation.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.support.app.HtmlFragment;

import org.json.JSONObject;

/**
 * Base HTML fragment with a tappable outer frame, closed by a broadcast.
 */
public class BaseCornerFragment extends HtmlFullScreenFragment {
    /**
     * Static, so one value is shared by every instance and subclass. It is not set here;
     * subclasses must assign it before the fragment is created.
     */
    protected static boolean landscape;

    /**
     * Kept so onDestroy can unregister exactly the receiver that onViewCreated registered.
     */
    private BroadcastReceiver closeReceiver;

    @Override
    protected int getLayoutId() {
        return ResourceHelper.layoutId("m4399_ope_uc_general_html");
    }

    @Override
    public void close() {
        // Calling super first ends the fragment, then the slide-out transition is applied in
        // portrait when `landscape` is false.
        super.close();

        // Fade out from bottom.
        if (getActivity() != null && UserCenterDialogHelper.isPortrait() && !landscape) {
            getActivity().overridePendingTransition(ResourceHelper.animId("m4399_ope_dialog_slide_in_bottom"), ResourceHelper.animId("m4399_ope_dialog_slide_out_bottom"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fade in from bottom.
        if (getActivity() != null && UserCenterDialogHelper.isPortrait() && !landscape) {
            getActivity().overridePendingTransition(ResourceHelper.animId("m4399_ope_dialog_slide_in_bottom"), ResourceHelper.animId("m4399_ope_dialog_slide_out_bottom"));
        }

        // The transition is set before super.onCreate, so the page slides in from the bottom.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Android throws if a receiver is unregistered twice, so the field is cleared after the
        // first call.
        if (closeReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lets page JavaScript call `accountAction.kickOut(...)`.
        webView.addJsInterface(new AccountActionJsInterface(), "accountAction");
        makeTranslucent(getActivity());

        // Register a receiver for closing self.
        if (getActivity() != null) {
            registerCloseReceiver(getActivity());
        }

        // Exit to game.
        RelativeLayout outsideFrame = (RelativeLayout) findView(ResourceHelper.id("m4399_ope_id_rl_parent"));
        outsideFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRootClick();
            }
        });

        UserCenterDialogHelper.setupContainer(getActivity(), outsideFrame, landscape);
    }

    @Override
    protected boolean isFullScreen() {
        return landscape;
    }

    /**
     * Subclasses may override this to do something other than closing on an outside tap.
     */
    protected void onRootClick() {
        if (getActivity() != null) {
            UserCenterDialogHelper.sendCloseBroadcast(getActivity());
        }
    }

    /**
     * Starts the given fragment class inside OperateActivity, with the given width in dp, title,
     * theme and url.
     */
    protected static void launch(Activity activity, Class<? extends HtmlFragment> clazz, int theme, int widthDp, String title, String url) {
        HtmlFragment.builder().fragment(clazz).title(title).theme(theme).url(url).start(activity, widthDp, OperateActivity.class);
    }

    private void registerCloseReceiver(Activity activity) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any error from close is caught and printed so it cannot escape onReceive.
                try {
                    BaseCornerFragment.this.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        closeReceiver = receiver;
        activity.registerReceiver(receiver, UserCenterDialogHelper.createCloseFilter());
    }

    /**
     * JavaScript interface for `accountAction` object.
     */
    public static class AccountActionJsInterface {
        /**
         * Expects JSON text such as {"toast":"..."}; the toast text is passed with code 606 to the
         * account error handler. Malformed JSON is printed and ignored.
         */
        @JavascriptInterface
        public void kickOut(String text) {
            try {
                JSONObject json = new JSONObject(text);
                AccountHelper.handleCodeError(OperateSession.getInstance().getActivity(),
                        606, json.optString("toast"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
