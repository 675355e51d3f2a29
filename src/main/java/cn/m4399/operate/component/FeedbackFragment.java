/*
 * Opens the feedback page and hosts it as a web page inside OperateActivity. openFeedback stores
 * the full-screen choice in a static field, asks ComplaintHelper for the complaint page's title
 * and url, and appends the SDK version as a query parameter. It then starts this fragment with a
 * theme picked from that flag. Once the view exists, onViewCreated hooks a JavaScript bridge that
 * closes the page after a successful submit, and wires the navigation bar, the outside area and
 * the container. The same static flag later decides isFullScreen and whether the slide-from-bottom
 * transition is applied in onCreate and onFinish, so it must be set before the fragment starts.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.ConfigModel;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.extension.ics.ComplaintHelper;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.extension.index.ComplaintsJSHandler;
import cn.m4399.operate.extension.index.UrlHelper;
import cn.m4399.operate.extension.index.UserCenterDialogHelper;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.app.NavigationBar;

/** 意见反馈 fragment */
public class FeedbackFragment extends HtmlFullScreenFragment {

    /**
     * Static, so all instances share it. openFeedback writes it before the page is started, and
     * isFullScreen, onCreate, onFinish and the container setup read it.
     */
    private static boolean fullScreen;

    public static void openFeedback(final Activity activity, final boolean fullScreen) {
        FeedbackFragment.fullScreen = fullScreen;
        // The fragment is started only inside this callback, after the complaint url has been
        // fetched, so the page title and address come from that result.
        ComplaintHelper.fetchComplaintUrl(activity, ComplaintHelper.COMPLAINT_ADD_TYPE,
                new Callback<ComplaintHelper.ComplaintUrl>() {
                    @Override
                    public void onResult(CallbackResult<ComplaintHelper.ComplaintUrl> r) {
                        ComplaintHelper.ComplaintUrl complaint = r.getData();
                        // The theme is the black full-screen theme without a title bar when the
                        // flag is true, otherwise the translucent activity theme. For example,
                        // openFeedback(activity, false) starts with the translucent theme.
                        HtmlFragment.builder()
                                .fragment(FeedbackFragment.class)
                                .title(complaint.title)
                                .url(
                                        UrlHelper.appendQuery(
                                                complaint.url,
                                                "sdk_version="
                                                        + OperateSession.getSdkVersion()))  // 拼接版本信息
                                .start(
                                        activity,
                                        FeedbackFragment.fullScreen
                                                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                                                : ResourceHelper.styleId("m4399.Operate.Theme.Activity.Translucent"),
                                        OperateActivity.class);
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.layoutId("m4399_ope_uc_general_html");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base setup must run first, so that webView and the views looked up below exist.
        super.onViewCreated(view, savedInstanceState);

        // 添加对投诉页面提交成功逻辑的监听
        ComplaintsJSHandler complaint = new ComplaintsJSHandler();
        // The page calls this bridge under the name CommitComplaintsSuccess. The listener set just
        // below goes on this same object, so both calls must use this one instance.
        webView.addJsInterface(complaint, "CommitComplaintsSuccess");

        // This has an effect only on Android 8.0; on other versions makeTranslucent returns at
        // once.
        makeTranslucent(getActivity());
        complaint.setListener(
                new ComplaintsJSHandler.CommitListener() {
                    @Override
                    public void onCommit() {
                        // A successful submit closes only this page and sends no close broadcast,
                        // unlike exitToGame.
                        close();
                    }
                });
        // Back goes to onBackPressed. The service button opens customer service, and the other
        // tool button leaves to the game.
        NavigationBar navBar = new NavigationBar(findView(ResourceHelper.id("m4399_navigation_bar")));
        navBar.setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                })
                .setTitle(getTitle())
                .addTools(
                        ResourceHelper.layoutId("m4399_ope_extension_nav_tools_iv_text"),
                        new NavigationBar.Tool(
                                ResourceHelper.id("m4399_ope_id_iv_service"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final ConfigModel.CustomerConfig customer =
                                                OperateSession.getInstance().getConfig().customer;
                                        // When customer service is disabled in the session config,
                                        // the service button does nothing.
                                        if (customer.enabled) {
                                            String csUrl = customer.enterUrl;
                                            // A url on the fixed API prefix tested here opens
                                            // CustomerServiceFragment, and any other url opens
                                            // CustomerServiceFragment54. The 54 builder may still
                                            // reroute the url if it carries the sdk_54kf marker.
                                            HtmlFullScreenFragment54.builder()
                                                    .fragment(
                                                            csUrl.contains(
                                                                            "https://m.4399api.com/openapiv2/")
                                                                    ? CustomerServiceFragment.class
                                                                    : CustomerServiceFragment54
                                                                            .class)
                                                    .title(
                                                            ResourceHelper.stringId(
                                                                    "m4399_ope_index_customer_service_web_title"))
                                                    .url(csUrl)
                                                    .start(getActivity(), OperateActivity.class);
                                        }
                                    }
                                }),
                        new NavigationBar.Tool(
                                ResourceHelper.id("m4399_ope_id_tv_to_game"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        exitToGame();
                                    }
                                }));

        // 点击空白处退出
        RelativeLayout outside =
                (RelativeLayout) findView(ResourceHelper.id("m4399_ope_id_rl_parent"));
        // Unlike the submit path, this goes through exitToGame, so the close broadcast is sent
        // before the page closes.
        outside.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitToGame();
                    }
                });

        // The same parent layout is looked up again and handed to UserCenterDialogHelper together
        // with the static flag, so it is set up for dialog or full-screen mode.
        UserCenterDialogHelper.setupContainer(
                getActivity(), findView(ResourceHelper.id("m4399_ope_id_rl_parent")), fullScreen);
    }

    @Override
    protected boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Sends the close broadcast through UserCenterDialogHelper, then closes. When the fragment has
     * no activity, only close runs.
     */
    private void exitToGame() {
        if (null != getActivity()) {
            UserCenterDialogHelper.sendCloseBroadcast(getActivity());
        }
        close();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // The slide-to-bottom transition is used only in portrait dialog mode, never in full
        // screen.
        if (null != getActivity()
                && UserCenterDialogHelper.isPortrait()
                && !fullScreen) {
            getActivity()
                    .overridePendingTransition(
                            ResourceHelper.animId("m4399_ope_dialog_slide_in_bottom"),
                            ResourceHelper.animId("m4399_ope_dialog_slide_out_bottom"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applies the same rule and the same two animations as onFinish, before super.onCreate, so
        // portrait dialog mode also opens with the bottom slide.
        if (null != getActivity()
                && UserCenterDialogHelper.isPortrait()
                && !fullScreen) {
            getActivity()
                    .overridePendingTransition(
                            ResourceHelper.animId("m4399_ope_dialog_slide_in_bottom"),
                            ResourceHelper.animId("m4399_ope_dialog_slide_out_bottom"));
        }
        super.onCreate(savedInstanceState);
    }
}
