/*
 * A full-screen web page with its own back confirmation, which resizes the activity's fragment
 * container as the visible window changes. initView sets the orientation from
 * HtmlFullScreenFragment54.orientation and exposes CustomerServiceInterface to the page as
 * "customerService". It also adds the user's uid to the user agent, wires the navigation bar's
 * back button, and registers a layout listener on the container. That listener calls
 * adjustContainerHeight, which fits the container to the visible area while the keyboard is up,
 * and otherwise to the root height, possibly minus the navigation bar. Back asks for confirmation
 * before telling the page to close and closing the fragment.
 */
package cn.m4399.operate.extension.ics;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.component.HtmlFullScreenBackGameFragment;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.NavigationBarHelper;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.NavigationBar;

public class CustomerServiceFragment54 extends HtmlFullScreenBackGameFragment {
    private FrameLayout.LayoutParams containerParams;
    private int lastHeight;
    private View container;
    /**
     * -1 means not yet measured. getNavBarHeight caches the value, and onResume resets it so the
     * next layout reads it again.
     */
    private int navBarHeight = -1;

    private int getNavBarHeight() {
        if (navBarHeight == -1) {
            navBarHeight = NavigationBarHelper.getNavigationBarHeight(false, getContext());
        }
        return navBarHeight;
    }

    private void adjustContainerHeight() {
        Rect r = new Rect();
        container.getWindowVisibleDisplayFrame(r);
        int height = r.bottom - r.top;
        // Skips work when the visible height hasn't changed since the last pass; lastHeight starts
        // at 0.
        if (height == lastHeight) {
            return;
        }
        int rootHeight = container.getRootView().getHeight();
        int diff = rootHeight - height;
        // A gap over a quarter of the root height is taken as the keyboard: with a root of 2000
        // and a visible height of 1200, the gap is 800 > 500, so the container becomes 1200 tall.
        if (diff > rootHeight / 4) {
            // Keyboard shown.
            containerParams.height = rootHeight - diff;
        } else if (!ActivityHelper.isAlive(getActivity())) {

        } else if (getActivity().findViewById(android.R.id.navigationBarBackground) != null &&
                getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE &&
                (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_BEHIND ||
                        OperateCenter.getInstance().getConfig().isPortrait())) {
            containerParams.height = rootHeight - getNavBarHeight();
        } else {
            containerParams.height = rootHeight;
        }
        container.requestLayout();
        lastHeight = height;
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.layoutId("m4399_ope_support_fragment_html");
    }

    @Override
    protected void initView() {
        super.initView();
        String orientation = HtmlFullScreenFragment54.orientation;
        // "port" and "land" force an orientation; any other value keeps the current one.
        if ("port".equals(orientation)) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("land".equals(orientation)) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        webView.addJsInterface(new CustomerServiceInterface(), "customerService");
        webView.appendUserAgent("Uid/" + OperateSession.getInstance().getUser().uid);
        View navBarView = findView(ResourceHelper.getId("m4399_navigation_bar"));
        if (navBarView != null) {
            new NavigationBar(navBarView).setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        setupLayoutListener();
    }

    @Override
    public boolean onBackPressed() {
        new ConfirmDialog(getActivity(), new AbsDialog.Options().
                positive(ResourceHelper.getString("m4399_action_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The page is told to close its session before the fragment itself closes.
                        webView.loadJs("javascript:window.IM.SDKServer.closeByWindow()");
                        close();
                    }
                }).
                title(ResourceHelper.getString("m4399_ope_customer_54_return_title")).
                negative(ResourceHelper.getString("m4399_action_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })).show();
        // Always returns true: the confirmation dialog decides whether the page closes.
        return true;
    }

    @Override
    public void onResume() {
        navBarHeight = -1;
        super.onResume();
    }

    public void setupLayoutListener() {
        // Needs a live activity because the container is looked up in the activity's view tree.
        if (!ActivityHelper.isAlive(getActivity())) return;
        container = getActivity().findViewById(ResourceHelper.getId("m4399_fragment_container"));

        if (container != null) {
            container.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            adjustContainerHeight();
                        }
                    });
            // adjustContainerHeight changes this same params object's height in place and then
            // requests layout.
            containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        }
    }

    private class CustomerServiceInterface {
        @JavascriptInterface
        public void browserByIntent(String url) {
            try {
                Uri uri = url.startsWith("http://") || url.startsWith("https://") ? Uri.parse(url) : Uri.parse("http://" + url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                // A failure to start the activity is only printed; the page gets no error back.
                e.printStackTrace();
            }
        }
    }
}
