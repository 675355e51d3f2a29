/*
 * Builds Android intents that open pages inside the game box app, chooses a hint message and an
 * optional web page title, and then shows the result. Each to* method replaces the one pending
 * intent, and some also replace the message or title, so the last call wins. setTitle, setHtmlUrl,
 * setTab and the flag setters adjust that state afterward, and setTab needs a to* call before it.
 * show picks the route: launch the app when the intent resolves, else open htmlUrl in a web
 * dialog, else show the message. Most builders read ids and the access token from the
 * OperateSession singleton when they run.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.extension.index.HtmlOrientation;
import cn.m4399.operate.support.app.AbsDialog;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponActionHandler {

    private CharSequence htmlTitle;
    private String htmlUrl;
    private Intent intent;
    /**
     * Hint that show displays when neither the app nor a web page can be opened. Every to* method
     * that sets its own text, and launchGameBoxApp, overwrites this default.
     */
    private String message = ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_game_box_down_msg_ask"));
    /**
     * Set only by toToolWebview, and nothing resets it, so it stays true for later calls on the
     * same instance.
     */
    private boolean useToolDialog;
    /**
     * Read only when useToolDialog is false, where it picks the orientation-aware web dialog over
     * the full-screen one.
     */
    private boolean htmlOrientationEnabled;
    public static final String ACTION_ROUTER = "com.m4399.gamecenter.action.ROUTER";
    public static final String ACTION_OAUTH = "com.m4399.gamecenter.action.OAUTH";
    public static final String ACTION_SWITCH_USER = "com.m4399.gamecenter.action.SWITCH_USER";
    private static final String ACTION_GAME_DETAILS = "com.m4399.gamecenter.action.GAME_DETAILS";
    private static final String ACTION_FORUMS_DETAILS = "com.m4399.gamecenter.action.FORUMS_DETAILS";
    private static final String ACTION_ZONE_PUBLISH = "com.m4399.gamecenter.action.ZONE_PUBLISH";
    private static final String ACTION_ZONE_TOPIC = "com.m4399.gamecenter.action.ZONE_TOPIC";
    /**
     * Hook for subclasses. show calls it with false after trying the app and with true after
     * opening a web page. It is not called when only the hint dialog appears.
     */
    protected void onGameBoxOpened(boolean html) {
    }
    /**
     * Tab indexes written to the current-tab extra of the game detail activity page; TYPE_GAME_HUB
     * is declared further down.
     */
    private static final int TYPE_WEBSITE = 0;
    private static final int TYPE_STRATEGY = 1;
    private static final int TYPE_GIFT_BAG = 4;


    private OperateSession sdkContext() {
        return OperateSession.getInstance();
    }
    /**
     * Uses ACTION_VIEW with no package set, so any app that handles the URI's scheme can resolve
     * it.
     */
    private Intent buildViewIntent(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        return intent;
    }
    /**
     * Pins the action to the game box package and adds the session identity extras. The values are
     * read when the intent is built, so a later login change does not reach an intent that already
     * exists.
     */
    private Intent buildActionIntent(String action) {
        Intent intent = new Intent(action);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("client_id", sdkContext().getConfig().app.clientId);
        intent.putExtra("game_id", sdkContext().getConfig().gameInfo.gameId);
        intent.putExtra("uid", sdkContext().getUser().uid);
        intent.putExtra("access_token", sdkContext().getUser().accessToken);
        intent.putExtra("device_id", OperateSession.getInstance().getDeviceId());
        return intent;
    }

    /**
     * Leaves message and htmlTitle as they are, so the default hint, or one from an earlier call,
     * stays in place.
     */
    public CouponActionHandler toPageUrl(String url) {
        intent = buildViewIntent(url);
        return this;
    }

    public CouponActionHandler toGiftRoute(String action) {
        if (action.contains("GAME_DETAILS")) {
            ToastHelper.show(ResourceHelper.stringId("m4399_ope_game_box_no_gift"));
        }
        // The title is used only if show falls back to a web page; the message embeds the app name
        // through formatAppName.
        htmlTitle = ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_game_box_gift"));
        message = formatAppName(ResourceHelper.stringId("m4399_ope_game_box_gift_bag_msg"));
        intent = buildActionIntent(action);
        return this;
    }

    public CouponActionHandler toCoupon(String toDetailId) {
        intent = buildCouponIntent(toDetailId);
        // Plain resource text, not passed through formatAppName, so the app name is not inserted.
        message = ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_game_box_coupon_tip"));
        return this;
    }

    /**
     * Same identity extras as buildActionIntent, but routed through ACTION_ROUTER with routerUrl
     * coupon/center. The coupon id is added even when it is empty, as parse produces for a missing
     * key.
     */
    private Intent buildCouponIntent(String id) {
        Intent intent = new Intent(ACTION_ROUTER);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("routerUrl", "coupon/center");
        intent.putExtra("client_id", sdkContext().getConfig().app.clientId);
        intent.putExtra("game_id", sdkContext().getConfig().gameInfo.gameId);
        intent.putExtra("uid", sdkContext().getUser().uid);
        intent.putExtra("access_token", sdkContext().getUser().accessToken);
        intent.putExtra("device_id", OperateSession.getInstance().getDeviceId());
        intent.putExtra("coupon_id", id);
        return intent;
    }

    public CouponActionHandler toToolWebview(int toolId, String title, String url) {
        useToolDialog = true;
        intent = buildToolWebviewIntent(toolId, title, url);
        return this;
    }

    /**
     * A toolId of -1 or a null title leaves that extra out. The url extra is always written, even
     * when it is null.
     */
    private Intent buildToolWebviewIntent(int toolId, String title, String url) {
        Intent intent = new Intent(ACTION_ROUTER);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("routerUrl", "game/tool/webview");
        if (toolId != -1) {
            intent.putExtra("intent.extra.game.tool.id", toolId);
        }
        if (title != null) {
            intent.putExtra("intent.extra.webview.title", title);
        }
        intent.putExtra("intent.extra.webview.url", url);
        return intent;
    }

    public CouponActionHandler toStrategy() {
        htmlTitle = ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_game_box_strategy"));
        message = formatAppName(ResourceHelper.stringId("m4399_ope_game_box_user_raiders_msg"));
        intent = buildActivityTabIntent(TYPE_STRATEGY);
        return this;
    }

    public CouponActionHandler toBoxVip() {
        intent = buildBoxVipIntent();
        return this;
    }

    /**
     * Carries intent.from and the user credentials, but unlike buildActionIntent it has no game id
     * or device id.
     */
    private Intent buildBoxVipIntent() {
        Intent intent = new Intent(ACTION_ROUTER);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("routerUrl", "box/vip");
        intent.putExtra("intent.from", "game_sdk");
        intent.putExtra("access_token", sdkContext().getUser().accessToken);
        intent.putExtra("uid", sdkContext().getUser().uid);
        intent.putExtra("client_id", sdkContext().getConfig().app.clientId);
        return intent;
    }

    /**
     * True only when something in the game box package handles the given action.
     */
    public static boolean isGameBoxInstalled(String action) {
        return ActivityHelper.canResolve(action, "com.m4399.gamecenter");
    }

    public CouponActionHandler toWebsite() {
        message = formatAppName(ResourceHelper.stringId("m4399_ope_game_box_website_msg"));
        intent = buildActivityTabIntent(TYPE_WEBSITE);
        return this;
    }

    /**
     * Opens the game detail page of the configured game on a given tab; for example, toGiftBag
     * passes 4, so the page opens on tab index 4.
     */
    private Intent buildActivityTabIntent(int currentTabPosition) {
        return buildGameTabIntent(currentTabPosition, sdkContext().getConfig().gameInfo.gameId);
    }

    private Intent buildGameTabIntent(int currentTabPosition, int gameId) {
        // No package is set here, so any app that declares ACTION_ROUTER can match this intent
        // when show checks it.
        Intent intent = new Intent(ACTION_ROUTER);
        intent.putExtra("routerUrl", "gamedetail/activity");
        intent.putExtra("game_id", gameId);
        intent.putExtra("com.m4399.gamecenter.tab.current.item", currentTabPosition);
        return intent;
    }

    private String formatAppName(int stringRes) {
        // Wraps the app name in title brackets inside a font color tag and passes it as the format
        // argument of the string resource. For example, an app named Foo fills the placeholder
        // with <font color='#54ba3d'>《Foo》</font>.
        return ResourceHelper.getString(stringRes, "<font color='#54ba3d'>《" + sdkContext().getConfig().app.name + "》</font>");
    }

    /**
     * Same as toWebsite, but for any given game id instead of the configured one.
     */
    public CouponActionHandler toGameActivityTab(int gameId) {
        message = formatAppName(ResourceHelper.stringId("m4399_ope_game_box_website_msg"));
        intent = buildGameTabIntent(TYPE_WEBSITE, gameId);
        return this;
    }

    public CouponActionHandler toGiftBag() {
        message = formatAppName(ResourceHelper.stringId("m4399_ope_game_box_gift_bag_msg"));
        intent = buildActivityTabIntent(TYPE_GIFT_BAG);
        return this;
    }

    /**
     * Leaves message unchanged, so without the app the default hint appears.
     */
    public CouponActionHandler toGameHubTab() {
        intent = buildActivityTabIntent(TYPE_GAME_HUB);
        return this;
    }

    /**
     * Declared after its first use; Java allows this for static constants.
     */
    private static final int TYPE_GAME_HUB = 3;

    public CouponActionHandler toCreatorCenter() {
        intent = buildCreatorIntent();
        return this;
    }

    private Intent buildCreatorIntent() {
        Intent intent = new Intent(ACTION_ROUTER);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("routerUrl", "creator/center");
        intent.putExtra("intent.from", "game_sdk");
        intent.putExtra("access_token", sdkContext().getUser().accessToken);
        intent.putExtra("uid", sdkContext().getUser().uid);
        intent.putExtra("client_id", sdkContext().getConfig().app.clientId);
        return intent;
    }

    public CouponActionHandler toQa() {
        intent = buildPostPublishIntent();
        message = ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_game_box_qa"));
        return this;
    }

    private Intent buildPostPublishIntent() {
        Intent intent = new Intent(ACTION_ROUTER);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("routerUrl", "gamehub/post_publish");
        // A failure while reading the circle id only prints the stack trace, and the intent is
        // still built without that extra.
        try {
            intent.putExtra("intent.extra.gamehub.id", sdkContext().getConfig().gameInfo.circleId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("intent.extra.game.forums.id", sdkContext().getConfig().gameInfo.forumsId);
        intent.putExtra("intent.extra.is.selected.qa", true);
        // Reuses the value 3 from TYPE_GAME_HUB as the publish source.
        intent.putExtra("intent.extra.gamehub.publish.from", TYPE_GAME_HUB);
        return intent;
    }

    public CouponActionHandler setTitle(CharSequence title) {
        htmlTitle = title;
        return this;
    }

    public CouponActionHandler setHtmlUrl(String htmlUrl) {
        // A null or empty url makes show skip the web page step and go straight to the hint.
        this.htmlUrl = htmlUrl;
        return this;
    }

    /**
     * The tab (from 0) the game box page opens on.
     */
    public CouponActionHandler setTab(int position) {
        // Writes into the current intent, so a to* call must come first. The next to* call builds
        // a new intent and drops this tab.
        intent.putExtra("com.m4399.gamecenter.tab.current.item", position);
        return this;
    }

    /**
     * The action a coupon page sends, e.g. {"coupon_id":"12","url":"https://…","title":"…"}: the
     * coupon in the game box, else the page at url.
     */
    public CouponActionHandler parse(String json) {
        JSONObject action;
        try {
            // Malformed JSON falls back to an empty object, so optString gives empty strings for
            // all three keys. The coupon intent is still built and the app still opens if it
            // resolves. With no app and an empty url, show falls through to the hint.
            action = new JSONObject(json);
        } catch (JSONException e) {
            action = new JSONObject();
        }
        setTitle(action.optString("title"));
        setHtmlUrl(action.optString("url"));
        return toCoupon(action.optString("coupon_id"));
    }

    public CouponActionHandler setHtmlOrientationEnabled(boolean enabled) {
        htmlOrientationEnabled = enabled;
        return this;
    }

    public void launchGameBoxApp(Activity activity) {
        message = ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_game_box_empty_description"));
        // getLaunchIntentForPackage returns null when the package is not installed. show then
        // skips the app branch through its null check and shows the empty-description hint, unless
        // htmlUrl was set earlier.
        intent = activity.getPackageManager().getLaunchIntentForPackage("com.m4399.gamecenter");
        show(activity);
    }

    public CouponActionHandler toGiftDetail(int giftId) {
        intent = buildGiftIntent(giftId);
        return this;
    }

    private Intent buildGiftIntent(int giftId) {
        // No package is set, like the game tab intent.
        Intent intent = new Intent(ACTION_ROUTER);
        intent.putExtra("routerUrl", "gift/detail");
        intent.putExtra("intent.extra.gift.id", giftId);
        return intent;
    }

    public CouponActionHandler toGameDetail() {
        // The game id goes in as a string extra here, while the other builders put it as an int.
        intent = buildGameDetailIntent(String.valueOf(sdkContext().getConfig().gameInfo.gameId));
        return this;
    }

    private Intent buildGameDetailIntent(String gameId) {
        Intent intent = new Intent(ACTION_GAME_DETAILS);
        intent.putExtra("game_id", gameId);
        intent.putExtra("device_id", OperateSession.getInstance().getDeviceId());
        return intent;
    }

    public CouponActionHandler toActivityDetail(int activityId, String url) {
        intent = buildActivityDetailIntent(activityId, url);
        return this;
    }

    private Intent buildActivityDetailIntent(int activityId, String url) {
        String deeplink = String.format(Locale.CHINA,"m4399://activityDetail?id=%d&url=%s", activityId, URLEncoder.encode(url));
        Uri uri = Uri.parse(deeplink);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public CouponActionHandler toGameForum() {
        message = formatAppName(ResourceHelper.stringId("m4399_ope_game_box_game_forum_msg"));
        intent = buildZoneTopicIntent();
        return this;
    }

    private Intent buildZoneTopicIntent() {
        // Carries only the game id, with no package and no user credentials.
        Intent intent = new Intent(ACTION_ZONE_TOPIC);
        intent.putExtra("game_id", sdkContext().getConfig().gameInfo.gameId);
        return intent;
    }

    public CouponActionHandler toGameForumDetails() {
        htmlTitle = ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_game_box_game_forum"));
        message = formatAppName(ResourceHelper.stringId("m4399_ope_game_box_game_forum_msg"));
        intent = buildForumsDetailsIntent();
        return this;
    }

    private Intent buildForumsDetailsIntent() {
        Intent intent = new Intent(ACTION_FORUMS_DETAILS);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("circle_id", sdkContext().getConfig().gameInfo.circleId);
        intent.putExtra("forums_id", sdkContext().getConfig().gameInfo.forumsId);
        intent.putExtra("uid", sdkContext().getUser().uid);
        intent.putExtra("access_token", sdkContext().getUser().accessToken);
        intent.putExtra("game_id", sdkContext().getConfig().gameInfo.gameId);
        intent.putExtra("device_id", OperateSession.getInstance().getDeviceId());
        intent.putExtra("client_id", sdkContext().getConfig().app.clientId);
        return intent;
    }


    public CouponActionHandler toForumPost(int postId, int forumsId, String isOutPool) {
        message = formatAppName(ResourceHelper.stringId("m4399_ope_game_box_game_forum_msg"));
        intent = buildForumPostIntent(postId, forumsId, isOutPool);
        return this;

    }

    private Intent buildForumPostIntent(int postId, int forumsId, String isOutPool) {
        Intent intent = new Intent(ACTION_ROUTER);
        intent.putExtra("routerUrl", "gamehub/post_detail");
        intent.putExtra("intent.extra.gamehub.post.id", postId);
        intent.putExtra("intent.extra.gamehub.forums.id", forumsId);
        // The source extra is added only when ArrayUtils.allNotEmpty accepts isOutPool.
        if (ArrayUtils.allNotEmpty(isOutPool)) {
            intent.putExtra("intent.extra.gamehub.forum.from",isOutPool);
        }
        return intent;
    }

    public CouponActionHandler toZonePublish(String shareFile) {
        intent = buildZonePublishIntent(shareFile);
        return this;
    }

    private Intent buildZonePublishIntent(String shareFile) {
        // Passes the image path string through as given.
        Intent intent = new Intent(ACTION_ZONE_PUBLISH);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("uid", sdkContext().getUser().uid);
        intent.putExtra("game_id", sdkContext().getConfig().gameInfo.gameId);
        intent.putExtra("client_id", sdkContext().getConfig().app.clientId);
        intent.putExtra("access_token", sdkContext().getUser().accessToken);
        intent.putExtra("device_id", OperateSession.getInstance().getDeviceId());
        intent.putExtra("share_img_path", shareFile);
        return intent;
    }


    // Opens the game box if it can handle the intent, else the html page, else a hint dialog
    public void show(Activity activity) {
        // Resolution is checked here rather than when the intent is built, so the current install
        // state decides the route. onGameBoxOpened(false) runs even if launchGameBox catches a
        // failure.
        if (intent != null && ActivityHelper.canResolve(intent)) {
            launchGameBox(activity);
            onGameBoxOpened(false);
        } else if (!TextUtils.isEmpty(htmlUrl)) {
            // The tool dialog flag takes precedence over htmlOrientationEnabled; both open the
            // page through HtmlOrientation, each with its own orientation key.
            if (useToolDialog) {
                HtmlOrientation.openFromText(activity, htmlTitle, htmlUrl, "toolHtmlDialogOrientation");
            } else if (htmlOrientationEnabled) {
                HtmlOrientation.openFromText(activity, htmlTitle, htmlUrl, "htmlDialogOrientation");
            } else {
                AbsDialog dialog = new HtmlFullScreenDialog(activity, htmlUrl, (new AbsDialog.Options().title(htmlTitle)));
                dialog.show();
            }
            onGameBoxOpened(true);
        } else {
            DialogUtils.show(activity, message);
        }
    }

    public void launchGameBox(Activity activity) {
        Logger.debug("Use GameBox Intent, action=[%s], extra=[%s]", intent.getAction(), intent.getExtras());
        try {
            // When the activity is no longer alive, nothing is started and only a toast and a
            // debug log appear.
            if (ActivityHelper.isAlive(activity)) {
                activity.startActivity(intent);
                AppContext.Options anim = AppContext.getOptions();
                // The transition animations come from the app-wide AppContext options.
                activity.overridePendingTransition(anim.enterAnim, anim.exitAnim);
            } else {
                ToastHelper.show(ResourceHelper.stringId("m4399_ope_game_box_start_error"));
                Logger.debugObject("page error, retry later");
            }
        } catch (Exception e) {
            // Any exception from starting the activity, such as ActivityNotFoundException, becomes
            // a toast plus an error report that carries the intent and the activity's class name.
            ToastHelper.show(ResourceHelper.stringId("m4399_ope_game_box_start_error"));
            e.printStackTrace();
            new ErrorReporter().action("operate.gamebox.launch_app")
                    .withIntent(intent)
                    .withError(e)
                    .withSource(activity.getClass().getSimpleName())
                    .report();
        }
    }
}
