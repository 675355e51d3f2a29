/*
 * A web fragment whose builder rewrites customer-service entry urls that carry the sdk_54kf marker
 * before starting the container activity. Fragment54Builder.start parses such a url. Below Android
 * 6.0 with an alternate link, it swaps that link in; otherwise it switches to
 * CustomerServiceFragment54 with the navigation, title and orientation read from the query.
 * openCustomerService builds a marker url from a JSON object and starts it through the same
 * builder.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SystemInfo;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.HtmlFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HtmlFullScreenFragment54 extends HtmlFullScreenFragment {

    public static final String KF_FLAG = "sdk_54kf";

    /**
     * This is reset to an empty string on every start and is set from the url's orientation
     * parameter only in the CustomerServiceFragment54 branch. It is null there when that parameter
     * is absent.
     */
    public static String orientation;

    public static Fragment54Builder builder() {
        return new Fragment54Builder();
    }

    public void openCustomerService(Activity activity, String url, JSONObject params) {
        String title =
                ResourceHelper.getString(
                        ResourceHelper.stringId("m4399_ope_index_customer_service_web_title"));
        String customerUrl = url;
        // With null params, the url is used unchanged, with navigation 0 and the default
        // customer-service title.
        int navigation = 0;
        if (null != params) {
            title = params.optString("title");
            navigation = params.optInt("navigation");
            // For example, url "kf" with orientation "landscape" and alternate_link "a b" becomes
            // "kf?sdk_54kf&orientation=landscape&alternate_link=a%20b". Missing keys give empty
            // strings.
            customerUrl +=
                    "?sdk_54kf&orientation="
                            + params.optString("orientation")
                            + "&alternate_link="
                            + Uri.encode(params.optString("alternate_link"));
        }

        builder().fragment(CustomerServiceFragment.class)
                .title(title)
                .setNavigation(navigation)
                .url(customerUrl)
                .start(activity, OperateActivity.class);
    }

    public static class Fragment54Builder extends HtmlFragment.FragmentBuilder {
        private static final String keyAlternateLink = "alternate_link";

        private Map<String, String> parseParams(String sdk54KfUrl) {
            Map<String, String> map = new HashMap<>();

            // Handle "sdk_54kf"
            map.put("url", sdk54KfUrl.split("\\?sdk_54kf")[0]);

            // Handle other params
            Uri uri = Uri.parse(sdk54KfUrl);
            // Every query parameter is copied by name, including the valueless sdk_54kf key. The
            // url entry holds only the part before "?sdk_54kf".
            for (String key : uri.getQueryParameterNames()) {
                map.put(key, uri.getQueryParameter(key));
            }

            return map;
        }

        @Override
        public void start(Activity activity, Class<? extends AbsActivity> container) {
            boolean using54kf = false;
            String entryUrl = args.getString(KEY_ENTRY_URL);
            orientation = "";

            // Urls without the marker keep their entry url and start the builder's own fragment
            // class.
            if (!TextUtils.isEmpty(entryUrl) && entryUrl.contains(KF_FLAG)) {
                Map<String, String> kfParams = parseParams(entryUrl);

                // alternate_link handled only on Android 5.x -
                if (SystemInfo.sdkInt < Build.VERSION_CODES.M
                        && !TextUtils.isEmpty(kfParams.get(keyAlternateLink))) {
                    // Below Android 6.0 with a non-empty alternate_link, that link replaces the
                    // entry url and the builder's fragment class is kept. Otherwise the url is cut
                    // back to its base and CustomerServiceFragment54 is used.
                    using54kf = false;
                    args.putString(KEY_ENTRY_URL, kfParams.get(keyAlternateLink));
                } else {
                    using54kf = true;
                    args.putString(KEY_ENTRY_URL, kfParams.get("url"));

                    // Navigation is applied only when the value is digits with an optional leading
                    // minus. "2" sets 2, while "abc" or an empty value leaves the argument as it
                    // was.
                    if (!TextUtils.isEmpty(kfParams.get("navigation"))
                            && kfParams.get("navigation").matches("-?\\d+")) {
                        args.putInt(
                                KEY_NAVIGATION,
                                Integer.parseInt(kfParams.get("navigation")));
                    }
                    if (!TextUtils.isEmpty(kfParams.get("title"))) {
                        args.putString(
                                KEY_FRAGMENT_TITLE,
                                kfParams.get("title"));
                    }
                    orientation = kfParams.get("orientation");
                }
            }

            // args is the builder's own bundle, already rewritten above when the marker was
            // present.
            AbsActivity.with(activity, container)
                    .fragment(using54kf ? CustomerServiceFragment54.class : fragmentClass)
                    .arguments(args)
                    .start();
        }
    }
}
