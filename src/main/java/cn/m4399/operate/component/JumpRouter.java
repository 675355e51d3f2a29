/*
 * Turns a url string from a page or banner into an in-app action. Prefixes are checked in a fixed
 * order, and the first match wins. Copy links go to the clipboard. Jump markers open feedback,
 * customer service, forum, strategy, gift, website, post, coupon, activity, tool or ID-binding
 * pages, and any other string opens as a full-screen web page. Extra values such as titles, ids
 * and orientation travel inside the string as &key=value pieces, cut out with plain string
 * searches rather than url parsing. handleJumpWithCallback first reports a customonclick: prefix
 * to its callback and otherwise routes the same way.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;

import cn.m4399.operate.ArrayUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.CouponActionHandler;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SystemInfo;
import cn.m4399.operate.ToastHelper;
import cn.m4399.operate.extension.person.BindIdCardFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.support.app.HtmlFragment;

public class JumpRouter {

    public static void handleJump(Activity activity, final Object target, String htmlUrl) {

        // htmlUrl must be non-null. replace removes every occurrence of "copy:", not just the
        // leading one.
        if (htmlUrl.startsWith("copy:")) {// copy link
            String copyTo = htmlUrl.replace("copy:", "");
            ArrayUtils.copyToClipboard(copyTo);
            ToastHelper.show(ResourceHelper.stringId("m4399_ope_auth_copy_success"));
        } else if (htmlUrl.startsWith("jump-to-feedback")) {// jump to feedback
            // Full screen is chosen when the word fullscreen appears anywhere in the string.
            FeedbackFragment.openFeedback(activity, htmlUrl.contains("fullscreen"));
        } else if (htmlUrl.startsWith("jump-to-54-server:")
                || htmlUrl.startsWith("jump-to-server:")) {
            // True for jump-to-server: and false for jump-to-54-server:. This decides both which
            // prefix is stripped and whether the title piece is removed from the url.
            boolean singleService = htmlUrl.startsWith("jump-to-server:");
            String title =
                    ResourceHelper.getString(
                            ResourceHelper.stringId("m4399_ope_index_customer_service_web_title"));
            String url =
                    htmlUrl.replace(
                            singleService
                                    ? "jump-to-server:"
                                    : "jump-to-54-server:",
                            "");
            // For example, "jump-to-server:page?a=1&title=Help&x=2" gives title "Help" and url
            // "page?a=1&x=2". With the 54 prefix, the &title=Help piece stays in the url.
            if (htmlUrl.contains("&title=")) {
                String titleStr = htmlUrl.substring(htmlUrl.indexOf("&title=")).replace("&title=", "");
                title = titleStr.indexOf("&") > 0
                        ? titleStr.substring(0, titleStr.indexOf("&"))
                        : titleStr;
                if (singleService) {
                    url = url.replace(("&title=" + title), "");
                }
            }
            // jump-to-server: always opens CustomerServiceFragment. The 54 form opens
            // CustomerServiceFragment54 from Android 6.0 on and CustomerServiceFragment below
            // that. The builder can still reroute a url carrying the sdk_54kf marker.
            HtmlFullScreenFragment54.builder()
                    .fragment(
                            singleService || (SystemInfo.sdkInt < Build.VERSION_CODES.M)
                                    ? CustomerServiceFragment.class
                                    : CustomerServiceFragment54.class)
                    .title(title)
                    .url(url)
                    .start(activity, OperateActivity.class);
        } else if (htmlUrl.startsWith("jump-to-circle")) {// jump to bbs
            new CouponActionHandler().toGameForumDetails().show(activity);
        } else if (htmlUrl.startsWith("jump-to-strategy")) {// jump to strategy
            new CouponActionHandler().toStrategy().show(activity);
        } else if (htmlUrl.startsWith("jump-to-dynamic")) {// jump to dynamic
            new CouponActionHandler().toGameForum().show(activity);
        } else if (htmlUrl.startsWith("jump-to-gift")) {// jump to gift packages
            new CouponActionHandler()
                    .toGiftRoute(OperateSession.getInstance().getConfig().gamebox.giftRoute)
                    .show(activity);
        } else if (htmlUrl.startsWith("jump-to-website")) {// jump to website
            new CouponActionHandler().toWebsite().show(activity);
        } else if (htmlUrl.startsWith("jump-to-post-detail:")) {// jump to post detail
            // Everything after the marker must be a decimal int, or parseInt throws out of
            // handleJump.
            String id = htmlUrl.replace("jump-to-post-detail:", "");
            // The forum id comes from the session's game box config, as the gift route does in the
            // branch above.
            new CouponActionHandler()
                    .toForumPost(
                            Integer.parseInt(id),
                            OperateSession.getInstance().getConfig().gamebox.forumId,
                            "extra_a_label_click")
                    .show(activity);
        } else if (htmlUrl.startsWith("jump-to-post-coupon:")) { // jump to coupon detail
            String couponId = htmlUrl.replace("jump-to-post-coupon:", "");
            new CouponActionHandler().toCoupon(couponId).show(activity);
        } else if (htmlUrl.startsWith("jump-to-game-box-activies:")) { // jump to activity link
            String url = htmlUrl.replace("jump-to-game-box-activies:", "");
            // The id is the last path segment without ".html". For example, a path ending in
            // "123.html" gives 123. It must parse as an int.
            String id = Uri.parse(url).getLastPathSegment().replace(".html", "");
            new CouponActionHandler()
                    .toActivityDetail(Integer.parseInt(id), url)
                    .show(activity);
        } else if (htmlUrl.startsWith("jump-to-game-box-tool:")) { // jump to toolWebview
            // Any exception while parsing or opening the tool page is caught and printed, so a
            // malformed tool link does nothing.
            try {
                String toolUrl = htmlUrl.replace("jump-to-game-box-tool:", "");
                String title = null;
                String pageUrl = null;
                String cid = "-1";
                // For example,
                // "jump-to-game-box-tool:page&game-box-tool-id=7&game-box-tool-title=Map" gives
                // pageUrl "page", cid 7 and title "Map". The offsets 18 and 21 are the lengths of
                // the two markers. cid stays -1 when there is no id marker.
                if (htmlUrl.contains("&game-box-tool-id=")) {
                    pageUrl = toolUrl.substring(0, toolUrl.indexOf("&game-box-tool-id="));
                    cid = toolUrl.substring(toolUrl.indexOf("&game-box-tool-id=") + 18);
                    if (cid.contains("&")) {
                        cid = cid.substring(0, cid.indexOf("&"));
                    }
                } else if (htmlUrl.contains("&game-box-tool-title=")) {
                    pageUrl = toolUrl.substring(0, toolUrl.indexOf("&game-box-tool-title="));
                } else {
                    pageUrl = toolUrl;
                }
                if (htmlUrl.contains("&game-box-tool-title=")) {
                    title = toolUrl.substring(toolUrl.indexOf("&game-box-tool-title=") + 21);
                }
                new CouponActionHandler()
                        .setTitle(title)
                        .setHtmlUrl(pageUrl)
                        .toToolWebview(Integer.parseInt(cid), title, pageUrl)
                        .show(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (htmlUrl.startsWith("jump-to-auth-H5:")) {// jump to auth-H5
            String url = htmlUrl.replace("jump-to-auth-H5:", "");
            // Unspecified when no orientation marker is present, else landscape or portrait as the
            // marker says. The marker is removed from the url.
            int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            if (url.contains("&bindIdCardFragmentOrientation=landscape")) {
                url = url.replace("&bindIdCardFragmentOrientation=landscape", "");
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (url.contains("&bindIdCardFragmentOrientation=portrait")) {
                url = url.replace("&bindIdCardFragmentOrientation=portrait", "");
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            String title = null;
            // The title runs from the marker to the end of the string and is cut off the url, so
            // anything after it becomes part of the title.
            if (url.contains("&jump-to-auth-H5-title=")) {
                title = url.substring(url.indexOf("&jump-to-auth-H5-title="))
                        .replace("&jump-to-auth-H5-title=", "");
                url = url.substring(0, url.indexOf("&jump-to-auth-H5-title="));
            }
            BindIdCardFragment.open(
                    activity,
                    true,
                    orientation,
                    title,
                    url,
                    new Callback<Void>() {
                        @Override
                        public void onResult(CallbackResult<Void> r) {
                            // When binding reports a result, the dialog or banner that raised the
                            // jump is dismissed. Any other target is left as it is.
                            if (target instanceof Dialog) {
                                ((Dialog) target).dismiss();
                            } else if (target instanceof BannerWindow) {
                                ((BannerWindow) target).dismiss();
                            }
                        }
                    });
        } else {
            // A custom title runs to the end of the string and is removed from the url. Navigation
            // is 1 without a title and 0 with one.
            String title = null;
            if (htmlUrl.contains("&android-custom-title=")) {
                title = htmlUrl.substring(htmlUrl.indexOf("&android-custom-title="))
                        .replace("&android-custom-title=", "");
                htmlUrl = htmlUrl.replace("&android-custom-title=" + title, "");
            }
            HtmlFragment.builder()
                    .fragment(HtmlFullScreenFragment.class)
                    .setNavigation(title == null ? 1 : 0)
                    .title(title)
                    .url(htmlUrl)
                    .start(activity, OperateActivity.class);
        }
    }

    /**
     * target is passed on to handleJump as the object to dismiss after ID binding.
     */
    public static void handleJumpWithCallback(Activity activity, BannerWindow target, String htmlUrl, Callback<Void> callback) {
        if (htmlUrl.startsWith("customonclick:")) {// custom callback event
            // A customonclick: prefix only reports CUSTOM_CLICK to the callback and opens nothing.
            callback.onResult(new CallbackResult<>(CallbackResult.CUSTOM_CLICK));
        } else {// jump to other interface
            handleJump(activity, target, htmlUrl);
        }
    }
}
