/*
 * Launcher packs a fragment class name, an argument Bundle and an optional theme into the Intent.
 * onCreate reads them back, applies the theme and adds the fragment unless the activity is being
 * restored. navigateTo swaps pages in the same container with the SDK's animations. Back presses
 * and finish go through the current page's hooks first.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.component.AbsFullScreenFragment;

/**
 * An activity hosting the fragment it was started with in its container m4399_fragment_container;
 * started by {@link #with}, in the theme given (or the SDK's theme).
 */
public class AbsActivity extends FragmentActivity {
    private static final String KEY_FRAGMENT = "AbsActivity.KEY_FRAGMENT";
    private static final String KEY_ARGUMENTS = "AbsActivity.KEY_ARGUMENTS";
    private static final String KEY_THEME = "AbsActivity.KEY_THEME";

    public static Launcher with(Activity activity, Class<? extends AbsActivity> container) {
        return new Launcher(activity, container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent's theme wins over the SDK option, and a result of 0 leaves the manifest
        // theme; setTheme must run before super.onCreate so the window is built with it.
        int theme = getIntent().getIntExtra(KEY_THEME, AppContext.getOptions().theme);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(ResourceHelper.id("m4399_fragment_container"));
        setContentView(container);

        String fragmentName = getIntent().getStringExtra(KEY_FRAGMENT);
        // On recreation the fragment manager restores the earlier fragment itself, so adding only
        // on a first create avoids a second copy; with no fragment name the container stays empty.
        if (savedInstanceState == null && fragmentName != null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), fragmentName);
            // This is the Bundle from Launcher, or null if the intent carries none.
            fragment.setArguments(getIntent().getBundleExtra(KEY_ARGUMENTS));
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }

    /**
     * Shows fragment in place of the current one, with the SDK's transition animations.
     */
    public void navigateTo(Fragment fragment, boolean addToBackStack) {
        AppContext.Options anim = AppContext.getOptions();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(anim.enterAnim, anim.exitAnim, anim.popEnter, anim.popExit)
                .replace(ResourceHelper.id("m4399_fragment_container"), fragment);
        // A later super.onBackPressed returns to the replaced page only when this entry exists.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private Fragment current() {
        return getSupportFragmentManager().findFragmentById(ResourceHelper.id("m4399_fragment_container"));
    }

    /**
     * The current page handles back first; a dismissable page then closes the activity.
     */
    @Override
    public void onBackPressed() {
        // Order matters: an HtmlFragment first tries its web history. A full-screen page then gets
        // its own handler and, if that declines, closes the whole activity when dismissable.
        // Anything else falls to the default, which pops the back stack or finishes.
        Fragment fragment = current();
        if (fragment instanceof HtmlFragment && ((HtmlFragment) fragment).onBackPressed()) {
            return;
        }
        if (fragment instanceof AbsFullScreenFragment) {
            AbsFullScreenFragment page = (AbsFullScreenFragment) fragment;
            if (page.onBackPressed()) {
                return;
            }
            if (page.isDismissable()) {
                finish();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * The current page hears onExit before the activity finishes.
     */
    @Override
    public void finish() {
        // Finishes from onBackPressed and from HtmlFragment.close also pass here, so a full-screen
        // page gets onExit before the activity goes.
        Fragment fragment = current();
        if (fragment instanceof AbsFullScreenFragment) {
            ((AbsFullScreenFragment) fragment).onExit();
        }
        super.finish();
    }

    public static class Launcher {
        private final Activity activity;
        private final Class<? extends AbsActivity> container;
        /**
         * One Bundle collects both arguments() and extra(), and a later put with the same key
         * overwrites an earlier one.
         */
        private final Bundle args = new Bundle();
        private Class<? extends Fragment> fragment;
        /**
         * 0 means none: start then omits the extra, and onCreate falls back to the SDK option.
         */
        private int theme;

        Launcher(Activity activity, Class<? extends AbsActivity> container) {
            this.activity = activity;
            this.container = container;
        }

        public Launcher fragment(Class<? extends Fragment> fragment) {
            this.fragment = fragment;
            return this;
        }

        /**
         * The fragment's arguments.
         */
        public Launcher arguments(Bundle arguments) {
            args.putAll(arguments);
            return this;
        }

        public Launcher extra(String key, String value) {
            args.putString(key, value);
            return this;
        }

        public Launcher theme(int theme) {
            this.theme = theme;
            return this;
        }

        /**
         * fragment must be set before this, since its class name goes into the intent;
         * overridePendingTransition follows startActivity so the SDK animations apply to this
         * launch.
         */
        public void start() {
            Intent intent = new Intent(activity, container)
                    .putExtra(KEY_FRAGMENT, fragment.getName())
                    .putExtra(KEY_ARGUMENTS, args);
            if (theme != 0) {
                intent.putExtra(KEY_THEME, theme);
            }
            activity.startActivity(intent);
            AppContext.Options anim = AppContext.getOptions();
            activity.overridePendingTransition(anim.enterAnim, anim.exitAnim);
        }
    }
}
