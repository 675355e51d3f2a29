package cn.m4399.operate.support.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.support.component.webview.PageListener;
import cn.m4399.operate.support.component.webview.WebViewLayout;

/**
 * A page showing the URL of its arguments. Its layout holds the web view (layout
 * m4399_ope_support_webview) and may hold a navigation bar, shown with the title when navigation
 * is 0 and hidden otherwise. Hooks: prepare (false closes the page), init and onSetup on create;
 * initView once the views exist. The page loads when the fragment first starts, after the
 * subclasses have added their JS interfaces.
 */
public class HtmlFragment extends Fragment
        implements PageListener, WebViewLayout.OnErrorListener, View.OnSystemUiVisibilityChangeListener {
    public static final String KEY_ENTRY_URL = "HtmlFragment.KEY_ENTRY_URL";
    public static final String KEY_NAVIGATION = "HtmlFragment.KEY_NAVIGATION";
    /**
     * Written by FragmentBuilder and read in onCreate through this constant, so the two stay in
     * step whatever its value.
     */
    public static final String KEY_FRAGMENT_TITLE = "AbsFragment.KEY_FRAGMENT_TITLE";

    protected String url;
    protected View rootView;
    protected View errorView;
    protected WebViewLayout webView;
    protected WebView webHost;
    private String title;
    private int navigation;
    private NavigationBar navigationBar;
    private boolean loaded;

    public static FragmentBuilder builder() {
        return new FragmentBuilder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the URL and title are null and navigation is 0, so the bar shows.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        url = args.getString(KEY_ENTRY_URL);
        title = args.getString(KEY_FRAGMENT_TITLE);
        navigation = args.getInt(KEY_NAVIGATION);
        // A false prepare finishes the activity; init and onSetup are then skipped.
        if (!prepare()) {
            close();
            return;
        }
        init();
        onSetup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        webView = rootView.findViewById(ResourceHelper.id("m4399_webview_layout"));
        webHost = webView.findViewById(ResourceHelper.id("m4399_native_webview"));
        // This page hears page loads; no URL interceptors.
        webView.attach(webHost, this, null);
        webView.setOnErrorListener(this);
        View bar = rootView.findViewById(ResourceHelper.id("m4399_navigation_bar"));
        if (bar != null && navigation != 0) {
            bar.setVisibility(View.GONE);
        } else if (bar != null) {
            navigationBar = new NavigationBar(bar).setTitle(title).setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // The decor view holds one listener, so the latest page to create its view receives the
        // changes; onDestroyView clears it.
        requireActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        initView();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the page becomes visible; the flag loads the URL only the first
        // time, after initView has let subclasses add their JS interfaces.
        if (!loaded) {
            loaded = true;
            webView.loadPage(url);
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before the web view is destroyed, so the decor view no longer calls this page.
        requireActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        webView.destroy();
        super.onDestroyView();
    }

    protected int getLayoutId() {
        return ResourceHelper.layoutId("m4399_ope_support_fragment_html");
    }

    protected boolean prepare() {
        return true;
    }

    protected void init() {
    }

    protected void onSetup() {
    }

    protected void initView() {
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
    }

    /**
     * Without a title of its own the page shows the loaded page's title.
     */
    @Override
    public void onPageLoaded(String url, String title) {
        // A title from the arguments always wins; only an empty one is replaced by the loaded
        // page's title.
        if (navigationBar != null && TextUtils.isEmpty(this.title)) {
            navigationBar.setTitle(title);
        }
    }

    /**
     * Shows the error view; a tap on it loads the page again.
     */
    @Override
    public void onReceivedError(String failingUrl, String description) {
        errorView = webView.showError(errorView);
        errorView.findViewById(ResourceHelper.id("m4399_webview_error_view_container"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                        webView.loadPage(url);
                    }
                });
    }

    /**
     * Back goes back in the page's history, and leaves the page at its first entry. Returns
     * true when back is consumed.
     */
    public boolean onBackPressed() {
        if (!webView.goBack(webHost)) {
            close();
        }
        // Always true, so AbsActivity never falls through to its default back for this page.
        return true;
    }

    /**
     * Leaves the page: finishes its activity, then onFinish.
     */
    public void close() {
        // Null once the page is detached; onFinish runs either way.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
        onFinish();
    }

    public void onFinish() {
    }

    public String getTitle() {
        return title;
    }

    public View findView(int id) {
        // Valid only after onCreateView has set rootView.
        return rootView.findViewById(id);
    }

    public void setOrientation(int orientation) {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(orientation);
        }
    }

    /**
     * Builds the arguments of an HtmlFragment and starts it in an {@link AbsActivity}.
     */
    public static class FragmentBuilder {
        protected final Bundle args = new Bundle();
        /**
         * Without a call to fragment, the plain HtmlFragment is started.
         */
        protected Class<? extends HtmlFragment> fragmentClass = HtmlFragment.class;
        private int theme;

        public FragmentBuilder fragment(Class<? extends HtmlFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            return this;
        }

        public FragmentBuilder title(String title) {
            args.putString(KEY_FRAGMENT_TITLE, title);
            return this;
        }

        public FragmentBuilder title(int title) {
            return title(ResourceHelper.getString(title));
        }

        public FragmentBuilder url(String url) {
            args.putString(KEY_ENTRY_URL, url);
            return this;
        }

        /**
         * An argument of the page's own.
         */
        public FragmentBuilder extra(String key, String value) {
            // A key equal to KEY_ENTRY_URL, KEY_FRAGMENT_TITLE or KEY_NAVIGATION overwrites that
            // argument.
            args.putString(key, value);
            return this;
        }

        /**
         * 0 shows the navigation bar; any other value hides it.
         */
        public FragmentBuilder setNavigation(int navigation) {
            args.putInt(KEY_NAVIGATION, navigation);
            return this;
        }

        /**
         * The activity's theme.
         */
        public FragmentBuilder theme(int theme) {
            // 0 leaves the activity on the options' theme.
            this.theme = theme;
            return this;
        }

        public void start(Activity activity, Class<? extends AbsActivity> container) {
            AbsActivity.with(activity, container).fragment(fragmentClass).arguments(args).theme(theme).start();
        }

        public void start(Activity activity, int theme, Class<? extends AbsActivity> container) {
            // Also keeps the theme in this builder for later starts.
            theme(theme);
            start(activity, container);
        }
    }
}
