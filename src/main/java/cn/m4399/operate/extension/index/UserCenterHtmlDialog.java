/*
 * A titled web dialog opened from the user center. It has a navigation bar whose back button acts
 * as a back press and whose single-text tool exits to the game. When the box router action is
 * available and the title is not the information-center title, it installs one URL interceptor
 * that sends logged-in visits to activity pages with a positive numeric id into a box activity
 * tab. Both setupViews and createUrlInterceptors recognise the information center by comparing the
 * title to the trimmed resource string. On dismiss, the inner native WebView is destroyed after
 * the dialog is dismissed.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.operate.CouponActionHandler;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.support.component.webview.UrlInterceptor;
import cn.m4399.operate.support.app.NavigationBar;

public class UserCenterHtmlDialog extends BaseHtmlCloseDialog {

    private final String title;

    public UserCenterHtmlDialog(Activity activity, String title, String url) {
        super(activity, false, url, 0);
        this.title = title;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The WebView is looked up by id inside the inherited webView container and destroyed only
        // after super.dismiss has run; the null check covers layouts without that child.
        WebView webView = this.webView.findViewById(ResourceHelper.id("m4399_native_webview"));
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        View container = findViewById(ResourceHelper.id("m4399_ope_id_ll_container"));
        // Only the information-center dialog renders its container in a software layer.
        if (title.equals(ResourceHelper.trimTitle(ResourceHelper.stringId("m4399_ope_uc_information_center")))) {
            container.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        new NavigationBar(container).setTitle(title)
                .setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                })
                .addTools(ResourceHelper.layoutId("m4399_ope_extension_nav_tools_single_text"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitToGame();
                    }
                });
    }

    @Override
    protected UrlInterceptor[] createUrlInterceptors() {
        // The information center gets no interceptors.
        if (title.equals(ResourceHelper.trimTitle(ResourceHelper.stringId("m4399_ope_uc_information_center")))) {
            return null;
        }

        if (CouponActionHandler.isGameBoxInstalled("com.m4399.gamecenter.action.ROUTER")) {
            return new UrlInterceptor[]{
                    new UrlInterceptor() {
                        @Override
                        public boolean matches(String url) {
                            boolean isLoggedIn = ActivityHelper.isLoggedIn();
                            // Matching requires a login, the box mobile address in the URL, and a
                            // last path segment that is a positive number once ".html" is removed.
                            // For example, ".../123.html" matches with id 123, while "0.html" and
                            // "abc.html" do not.
                            return isLoggedIn && TextUtils.indexOf(url, "http://a.gamebox.example/mobile") != -1
                                    && isPositiveId(Uri.parse(url).getLastPathSegment().replace(".html", ""));
                        }

                        private boolean isPositiveId(String lastSegment) {
                            return TextUtils.isDigitsOnly(lastSegment) && Integer.parseInt(lastSegment) > 0;
                        }

                        @Override
                        public boolean handle(WebView view, String url) {
                            String lastSegment = Uri.parse(url).getLastPathSegment().replace(".html", "");
                            // Repeats matches' parsing to get the id, which matches has already
                            // checked.
                            new CouponActionHandler().toGameActivityTab(Integer.parseInt(lastSegment))
                                    .launchGameBox(getOwnerActivity());
                            return false;
                        }
                    }
            };
        }

        // Without the router action, URLs load normally with no interception.
        return null;
    }

}
