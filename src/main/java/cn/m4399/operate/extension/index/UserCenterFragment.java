/*
 * A web-based user center hosted in a corner fragment. The page calls native code through a
 * JavaScript bridge that hands out session data (user, device, ids, game key) and opens native
 * dialogs, forum and box routes, customer service or settings. After each page load the fragment
 * fetches the user profile and shows the page's red dot when the record says the message is
 * unread. It also observes the session and asks the page to refresh whenever a UserInfo is
 * published. Bridge methods run off the UI thread, so most of them check that the activity is
 * alive and post their UI work to it.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.SdkInfo;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.coupon.CouponListDialog;
import cn.m4399.operate.CouponActionHandler;
import cn.m4399.operate.ToastHelper;
import cn.m4399.operate.extension.person.UserSettingLoader;
import cn.m4399.operate.ConfigModel;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.RedDotRecord;
import cn.m4399.operate.GameUnionInfo;
import cn.m4399.operate.UserProfileRequest;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.UserProfile;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.component.webview.BaseWebViewClient;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterFragment extends BaseCornerFragment implements Observer {

    /**
     * Box installs older than this version are sent to startGameBox instead of the in-box VIP or
     * creator-center routes.
     */
    private static final String versionThreshold = "6.6.0.0";

    /** Dotted versions compared part by part as numbers: 10.1.0.0 is newer than 6.6.0.0. */
    private static boolean olderThan(String version, String other) {
        // Splits on literal dots; a version with no dots is a single part.
        String[] a = version.split("\\."), b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? Long.parseLong("0" + a[i].replaceAll("\\D", "")) : 0;
            long y = i < b.length ? Long.parseLong("0" + b[i].replaceAll("\\D", "")) : 0;
            if (x != y) {
                return x < y;
            }
        }
        // Equal versions are not older.
        return false;
    }

    private void refreshRedDot() {
        // Runs after every finished page load, so each reload starts a new profile request.
        new UserProfileRequest().fetch(new Callback<UserProfile>() {
            @Override
            public void onResult(final CallbackResult<UserProfile> result) {
                // A failed request leaves the page unchanged.
                if (!result.isSuccess()) {
                    return;
                }

                // The uid is the profile JSON's "id", or an empty string when that key is absent;
                // RedDotRecord decides from it whether the message has been read.
                String uid = result.getData().getJson().optString("id");
                if (!new RedDotRecord().isRead(uid)) {
                    // Only ever turns the red dot on; nothing here hides it.
                    webView.loadJs("javascript:window.msgRedDotVisible();");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The observer is removed before super.onDestroy so update can no longer reach a torn-down
        // webView. This pairs with addObserver in onViewCreated.
        OperateSession.getInstance().removeObserver(this);
        OperateSession.getInstance().getLifecycleHelper().setEnabled(true);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The name "personalCenter" is the global object the page script calls; renaming it breaks
        // every bridge call.
        webView.addJsInterface(new UserCenterJsInterface(), "personalCenter");
        OperateSession.getInstance().addObserver(this);

        // Extends the base client and refreshes the red dot after the base handling, once per
        // finished load.
        webView.setWebViewClient(new BaseWebViewClient(getActivity(), webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                refreshRedDot();
            }
        });
    }

    @Override
    public void update(Observable observable, Object object) {
        // Only UserInfo notifications refresh the page; every other session notification is
        // ignored.
        if (object instanceof UserInfo) {
            webView.loadJs("javascript:window.userRefresh();");
        }
    }

    public static void show(Activity activity, String url) {
        // landscape is an inherited static, shared by every launch, so it is reset before each
        // launch.
        landscape = false;

        BaseCornerFragment.launch(activity,
                UserCenterFragment.class,
                2,
                ResourceHelper.styleId("m4399.Operate.Theme.Activity.Translucent"),
                null,
                url);
    }

    /**
     * Exposed to page script. Each method here is invoked on the WebView's bridge thread, which is
     * why UI work is handed to runOnUiThread.
     */
    private class UserCenterJsInterface {

        @JavascriptInterface
        public void backPressed() {
            if (ActivityHelper.isAlive(getActivity())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                });
            }
        }

        @JavascriptInterface
        public boolean isNewCouponState() {
            // Read-then-clear: the first call after the state is set returns true and later calls
            // return false until something sets it again. The two steps are not atomic.
            boolean isNew = OperateSession.getInstance().getCouponState().isNew();
            OperateSession.getInstance().getCouponState().setNew(false);

            return isNew;
        }

        @JavascriptInterface
        public void switchAccount() {
            if (!ActivityHelper.isAlive(getActivity())) {
                return;
            }

            // A toast appears only when the user is not logged in and config restricts switching.
            // Otherwise the switch prompt opens with request code 22, and its result is ignored by
            // the empty callback.
            if (!ActivityHelper.isLoggedIn() && OperateSession.getInstance().getConfig().login.restrictSwitch) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show(ResourceHelper.stringId("m4399_ope_index_switch_account_msg"));
                    }
                });
            } else {
                AccountHelper.requestWithPrompt(getActivity(), 22, new Callback<UserInfo>() {
                    @Override
                    public void onResult(CallbackResult<UserInfo> result) {
                    }
                });
            }
        }

        @JavascriptInterface
        public String udId() {
            return OperateSession.getInstance().getUdId();
        }

        @JavascriptInterface
        public String user() {
            // Values are fetched on each call, so the page always sees the current session user.
            UserInfo user = OperateSession.getInstance().getUser();

            // put with a null value drops that key in org.json, so fields the user lacks are
            // missing from the string rather than null.
            JSONObject userInfo = new JSONObject();
            try {
                userInfo.put("uid", user.uid);
                userInfo.put("accessToken", user.accessToken);
                userInfo.put("state", user.state);
                userInfo.put("avatar", user.avatar);
                userInfo.put("nick", user.nick);
                userInfo.put("name", user.name);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Returned as a JSON string because the bridge passes only primitives and strings to
            // script.
            return userInfo.toString();
        }

        @JavascriptInterface
        public void itemClick(final String jsonParams) {
            try {
                // Malformed JSON is caught below and the click is dropped. Parsing happens before
                // the alive check.
                final JSONObject params = new JSONObject(jsonParams);
                final String source = params.optString("source");

                if (!ActivityHelper.isAlive(getActivity())) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An absent "source" becomes an empty string from optString and falls to
                        // default, like any unknown source.
                        switch (source) {
                            case "coupon": {
                                new CouponListDialog(getActivity(), OperateSession.getInstance().getConfig().coupon.listUrl, "")
                                        .show();
                                break;
                            }
                            case "strategy": {
                                new CouponActionHandler().toStrategy().show(getActivity());
                                break;
                            }
                            case "circle": {
                                new CouponActionHandler().toGameForumDetails().show(getActivity());
                                break;
                            }
                            case "service": {
                                // The service URL and config both come from the page;
                                // optJSONObject gives null when "config" is absent or not an
                                // object.
                                new HtmlFullScreenFragment54()
                                        .openCustomerService(getActivity(),
                                                params.optString("serviceUrl"),
                                                params.optJSONObject("config")
                                        );
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void vipClick() {
            if (!ActivityHelper.isAlive(getActivity())) {
                return;
            }

            if (!TextUtils.isEmpty(SdkInfo.getGameBoxVersion()) && olderThan(SdkInfo.getGameBoxVersion(), versionThreshold)) {
                OperateCenter.getInstance().startGameBox(getActivity());
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new CouponActionHandler().toBoxVip().show(getActivity());
                    }
                });
            }
        }

        @JavascriptInterface
        public void creatorCenterClick() {
            if (!ActivityHelper.isAlive(getActivity())) {
                return;
            }

            // Uses the same version rule as vipClick.
            if (!TextUtils.isEmpty(SdkInfo.getGameBoxVersion()) && olderThan(SdkInfo.getGameBoxVersion(), versionThreshold)) {
                OperateCenter.getInstance().startGameBox(getActivity());
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new CouponActionHandler().toCreatorCenter().show(getActivity());
                    }
                });
            }
        }

        @JavascriptInterface
        public void dynamicClick() {
            if (!ActivityHelper.isAlive(getActivity())) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new CouponActionHandler().toGameForum().show(getActivity());
                }
            });
        }

        @JavascriptInterface
        public void websiteClick() {
            if (!ActivityHelper.isAlive(getActivity())) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new CouponActionHandler().toWebsite().show(getActivity());
                }
            });
        }

        @JavascriptInterface
        public void qaClick() {
            if (!ActivityHelper.isAlive(getActivity())) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new CouponActionHandler().toQa().show(getActivity());
                }
            });
        }

        @JavascriptInterface
        public void circleItemClick(String jsonParams) {
            try {
                // getInt throws when "tid" is missing or not numeric, so the click is dropped,
                // unlike the optString fields used elsewhere.
                final int tid = new JSONObject(jsonParams).getInt("tid");
                if (!ActivityHelper.isAlive(getActivity())) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new CouponActionHandler()
                                .toForumPost(tid, OperateSession.getInstance().getConfig().circle.circleId, "extra_user_center_dialog")
                                .show(getActivity());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void giftClick(String jsonParams) {
            try {
                // An absent "action" is still routed, as an empty string.
                final String action = new JSONObject(jsonParams).optString("action");
                if (!ActivityHelper.isAlive(getActivity())) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new CouponActionHandler().toGiftRoute(action).show(getActivity());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void toolItemClick(final String jsonParams) {
            // JSON is parsed inside the runnable here, so a parse failure is caught on the UI
            // thread after the alive check.
            if (!ActivityHelper.isAlive(getActivity())) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject params = new JSONObject(jsonParams);
                        // Missing keys default to id 0 and empty title and url.
                        int sortId = params.optInt("id");
                        String title = params.optString("title");
                        String url = params.optString("url");

                        // The cast selects the CharSequence overload of setTitle.
                        new CouponActionHandler().setHtmlUrl(url).toToolWebview(sortId, title, url)
                                .setTitle((CharSequence) title).show(getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void recommendItemClick(String json) {
            try {
                final JSONObject info = new JSONObject(json);
                final String title = info.optString("name");
                final String url = info.optString("url");
                final int id = info.optInt("id");

                if (!ActivityHelper.isAlive(getActivity())) {
                    return;
                }

                // When the box router action is available, the item opens as a box activity tab by
                // id; otherwise the name and url open in an SDK web dialog.
                if (CouponActionHandler.isGameBoxInstalled("com.m4399.gamecenter.action.ROUTER")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new CouponActionHandler().toGameActivityTab(id).show(getActivity());
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new UserCenterHtmlDialog(getActivity(), title, url).show();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void serviceClick() {
            // Not posted to the UI thread and not guarded by an alive check; when customer service
            // is switched off, nothing happens.
            ConfigModel config = OperateSession.getInstance().getConfig();
            if (config.customer.switched) {
                new HtmlFullScreenFragment54().openCustomerService(getActivity(), config.customer.url, null);
            }
        }

        @JavascriptInterface
        public void alHtmlClick(final String jsonParams) {
            try {
                JSONObject params = new JSONObject(jsonParams);
                final String title = params.optString("name");
                final String url = params.optString("url");
                // Defaults to false, so items without the flag open as ordinary web dialogs.
                final boolean isReport = params.optBoolean("isReportViolationType", false);

                // The activity is captured once so the alive check and the runnable act on the
                // same instance.
                final FragmentActivity activity = getActivity();
                if (ActivityHelper.isAlive(activity)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isReport) {
                                // The report dialog's URL gets the SDK version appended as a query
                                // parameter; the plain dialog keeps the URL unchanged.
                                new ReportViolationDialog(activity, null, title,
                                        UrlHelper.appendQuery(url, "sdk_version=" + OperateSession.getSdkVersion()))
                                        .show();
                            } else {
                                new UserCenterHtmlDialog(activity, title, url).show();
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String gameUnion() {
            GameUnionInfo gameUnionInfo = RechargeManager.getInstance().getGameUnion();
            // Script gets an empty string, not null, when there is no union info.
            return gameUnionInfo == null ? "" : gameUnionInfo.unionId;
        }

        @JavascriptInterface
        public String gameKey() {
            // Read from OperateCenter config, not from the session config used by other methods.
            return OperateCenter.getInstance().getConfig().getGameKey();
        }

        @JavascriptInterface
        public void personalSettingClick() {
            if (ActivityHelper.isAlive(getActivity())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserSettingLoader.showSettings(getActivity());
                    }
                });
            }
        }

        @JavascriptInterface
        public String device() {
            return OperateSession.getInstance().getDevice();
        }

    }

}
