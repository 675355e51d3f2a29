/*
 * Hosts the coupon list web page in a closable HTML dialog and bridges it to native code through a
 * JavaScript object named nativeCoupons. Coupon countdowns live in the session's
 * DelayedCouponManager under keys prefixed with the user's uid and a dash. The page writes them
 * through sync, and each window focus change pushes them back through window.couponRenderStatus
 * with the prefix stripped. A refresh tool in the navigation bar spins until the page calls
 * onReFreshSuccess or the dialog is dismissed.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.CouponActionHandler;
import cn.m4399.operate.extension.index.BaseHtmlCloseDialog;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.support.app.NavigationBar;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代金券聚合列表
 */
public class CouponListDialog extends BaseHtmlCloseDialog {

    /**
     * May be null, in which case the page reads an empty string through cid.
     */
    private final String couponId;
    /**
     * The last clicked refresh tool, kept so its rotation can be stopped later.
     */
    private View refreshView;

    public CouponListDialog(Activity activity, String couponHost, String couponId) {
        super(activity, false, couponHost, 0);
        this.couponId = couponId;
    }

    private void clearRefreshAnimation() {
        if (null != refreshView) {
            refreshView.clearAnimation();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        clearRefreshAnimation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both gaining and losing focus, so the page is resynced whenever the dialog
        // window is covered or uncovered.
        DelayedCouponManager manager = OperateSession.getInstance().getCouponManager();
        // 将本地保存的倒计时同步到JS
        webView.loadJs("javascript:window.couponRenderStatus(" + manager
                .getDelays().toString().replaceAll(OperateSession.getInstance().getUser().uid + "-", "") + ");");

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // 附加状态、游戏key与方向信息
        String couponHeader = "State/" + OperateSession.getInstance().getUser().state
                + " GameKey/" + OperateCenter.getInstance().getConfig().getGameKey()
                + " Orientation/1";
        // Passes the user state, game key and a fixed orientation value to the page through the
        // user agent.
        webView.appendUserAgent(couponHeader);

        // Methods of NativeCoupons marked @JavascriptInterface become callable from page script as
        // nativeCoupons methods.
        webView.addJsInterface(new NativeCoupons(), "nativeCoupons");

        new NavigationBar(findViewById(ResourceHelper.id("m4399_ope_id_ll_container")))
                .setTitle(Integer.valueOf(ResourceHelper.stringId("m4399_ope_coupon_title")))
                .addTools(ResourceHelper.layoutId("m4399_ope_coupon_nav_tools_single_iv"), new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Stored on click so clearRefreshAnimation stops exactly this view.
                        refreshView = view;

                        view.startAnimation(AnimationUtils.loadAnimation(getContext(), ResourceHelper.animId("m4399_ope_rotate_refresh")));
                        // 错误页面刷新
                        if (null != errorView) {
                            // With an error page showing, the whole url is reloaded. Otherwise the
                            // page is asked to redraw through couponRenderRefresh.
                            webView.setVisibility(View.VISIBLE);
                            errorView.setVisibility(View.GONE);

                            webView.loadPage(url);
                        } else {
                            webView.loadJs("javascript:window.couponRenderRefresh();");
                        }
                    }
                });
    }

    /**
     * WebView calls these methods on a background thread rather than the UI thread, which is why
     * UI work is posted with runOnUiThread.
     */
    private class NativeCoupons {

        @JavascriptInterface
        public String cid() {
            return couponId == null ? "" : couponId;
        }

        @JavascriptInterface
        public String device() {
            return OperateSession.getInstance().getDevice();
        }

        @JavascriptInterface
        public void generalCouponClick(final String jsonResult) {
            getOwnerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // jsonResult is parsed into an action, which is shown over the owner activity.
                    new CouponActionHandler().parse(jsonResult).show(getOwnerActivity());
                }
            });
        }

        @JavascriptInterface
        public void onReFreshSuccess() {
            // Skips the post when the owner activity is no longer alive.
            if (ActivityHelper.isAlive(getOwnerActivity())) {
                getOwnerActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearRefreshAnimation();
                    }
                });
            }
        }

        /**
         * 同步倒计时
         *
         * @param json 代金券id：到期时间剩余时间
         * @return 实时更新失效时间JSON
         */
        @JavascriptInterface
        public String sync(String json) {
            DelayedCouponManager manager = OperateSession.getInstance().getCouponManager();
            // 先保存倒计时
            try {
                // Example: uid 123 and json {"55":30} store 30 under "123-55", and the returned
                // string lists it under "55" again. A JSONException stops the loop at the bad
                // entry, keeps the entries already stored, and the current delays are still
                // returned.
                JSONObject object = new JSONObject(json);
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    final String key = iterator.next();
                    final int remainTime = object.getInt(key);
                    // 加上用户前缀
                    manager.getDelays().put(OperateSession.getInstance().getUser().uid + "-" + key, remainTime);
                    // refresh runs once for every key stored.
                    manager.refresh();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 返回去掉用户前缀后的倒计时
            String delays = manager.getDelays().toString().replaceAll(OperateSession.getInstance().getUser().uid + "-", "");
            return delays;
        }

    }

}
