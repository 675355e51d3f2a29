/*
 * Hears user changes through update and activity resumes through lifecycle callbacks, which it
 * registers on the current activity's application. Both lead to show, which rebuilds the logo on
 * the new activity, or to hide. Touch handling moves the logo's window layout params while
 * dragging and docks them on release. After every move it passes the new position to the session's
 * touch tracker. The enabled flag outlives each rebuilt view, so a logo built while disabled
 * starts hidden.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import cn.m4399.operate.extension.index.UserCenterFragment;
import cn.m4399.operate.support.app.AbsActivity;

import java.util.Observable;
import java.util.Observer;

/**
 * The floating logo on the game's activity (the resumed one that is not an SDK page) while a user
 * is logged in: a tap opens the user center, a drag moves it and shows the close area, a drop on
 * that area takes it away. It hides while the user center is open (setEnabled) and on logout.
 */
public class PopLogoWindow implements Observer, View.OnTouchListener, Application.ActivityLifecycleCallbacks {
    static final String USER_CENTER_URL = "https://m.gameapi.example/openapiv2/user-center.html";

    private Activity activity;
    private PopLogoView logo;
    private FloatingBallView closeArea;
    private WindowManager.LayoutParams params;
    private boolean enabled = true;
    private boolean dragging;
    private float downX, downY;
    private int startX, startY;
    private Application application;

    @Override
    public void update(Observable observable, Object data) {
        Activity current = OperateSession.getInstance().getActivity();
        // Registers once for each distinct application object it sees; repeated updates from the
        // same application add no further callbacks.
        if (current != null && current.getApplication() != application) {
            application = current.getApplication();
            application.registerActivityLifecycleCallbacks(this);
        }
        if (OperateSession.getInstance().getUser().isValid()) {
            show(current);
        } else {
            hide();
        }
    }

    void show(Activity activity) {
        // Because && binds tighter than ||, the first test means a logo already sits on this same
        // activity. Show also stops for an activity that is not alive or is an SDK page.
        if (logo != null && this.activity == activity || !ActivityHelper.isAlive(activity)
                || activity instanceof AbsActivity) {
            return;
        }
        // Removes any logo from the previous activity before building a new one.
        hide();
        OperateConfig config = OperateCenter.getInstance().getConfig();
        this.activity = activity;
        logo = PopLogoView.builder(activity).setStyle(config.getPopLogoStyle()).build();
        closeArea = new FloatingBallView(activity);
        params = WindowHelper.createLayoutParams(activity);
        Pair<Integer, Integer> screen = WindowHelper.getScreenSize(activity);
        int size = logo.getSize();
        OperateConfig.PopWinPosition position = config.getPopWinPosition();
        // Right edge is screen width minus logo size, left is 0, anything else is centered. With
        // width 1080 and size 120 that gives 960 at the right or 480 centered.
        params.x = position == OperateConfig.PopWinPosition.POS_RIGHT ? screen.first - size
                : position == OperateConfig.PopWinPosition.POS_LEFT ? 0 : (screen.first - size) / 2;
        // The same rule for height: top is 0, bottom is height minus size, otherwise centered.
        params.y = position == OperateConfig.PopWinPosition.POS_TOP ? 0
                : position == OperateConfig.PopWinPosition.POS_BOTTOM ? screen.second - size : (screen.second - size) / 2;
        // The direction follows the side; centered and left both face left.
        logo.direction = position == OperateConfig.PopWinPosition.POS_RIGHT ? PopLogoView.DIRECTION_RIGHT
                : position == OperateConfig.PopWinPosition.POS_TOP ? PopLogoView.DIRECTION_UP
                : position == OperateConfig.PopWinPosition.POS_BOTTOM ? PopLogoView.DIRECTION_DOWN : PopLogoView.DIRECTION_LEFT;
        logo.setOnTouchListener(this);
        logo.setVisibility(enabled ? View.VISIBLE : View.GONE);
        activity.getWindowManager().addView(logo, params);
        // The close area is made but not added here; only a drag shows it.
        track();
    }

    /** The anti-addiction popups cover the logo: a touch near its place there runs its tap. */
    private void track() {
        // Passes the logo's top-left window position; the tracker decides what counts as near.
        OperateSession.getInstance().touchTracker().track(params.x, params.y, this::openUserCenter);
    }

    private void openUserCenter() {
        // Turns the logo off before opening the user center so it is hidden behind it; it stays
        // off until setEnabled(true) is called.
        setEnabled(false);
        UserCenterFragment.show(activity, USER_CENTER_URL);
    }

    void hide() {
        if (logo != null) {
            // closeArea is never null while logo is set, since show sets both.
            closeArea.remove();
            try {
                // removeView throws if the view is no longer attached; the error is printed and
                // the logo is still dropped.
                activity.getWindowManager().removeView(logo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // activity and closeArea are kept; the next show replaces them.
            logo = null;
        }
    }

    /**
     * Off while a page of the SDK covers the game, e.g. the user center.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // With no logo, only the flag changes, and show applies it later.
        if (logo != null) {
            logo.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // Drag offsets are measured from the raw down point and added to the window
                // position saved here.
                startX = params.x;
                startY = params.y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                // Before a drag starts, movement with |dx| + |dy| under the touch slop is ignored,
                // so a slightly shaky tap still counts as a tap. Once dragging, every move counts.
                if (!dragging && Math.abs(dx) + Math.abs(dy) < ViewConfiguration.get(activity).getScaledTouchSlop()) {
                    return true;
                }
                dragging = true;
                params.x = startX + dx;
                params.y = startY + dy;
                activity.getWindowManager().updateViewLayout(logo, params);
                track();
                closeArea.show();
                // The highlight is worked out from the logo's top-left position.
                closeArea.updateHighlight(params.x, params.y);
                return true;
            case MotionEvent.ACTION_UP:
                // A release with no drag is a tap.
                if (!dragging) {
                    openUserCenter();
                } else if (closeArea.isHighlighted()) {
                    // Dropped on the close area, the logo stays gone until the next show, such as
                    // the next resume or user change.
                    hide();
                } else {
                    closeArea.remove();
                    // Docks at the nearer side edge.
                    boolean left = params.x + logo.getSize() / 2 < WindowHelper.getScreenSize(activity).first / 2;
                    params.x = left ? 0 : WindowHelper.getScreenSize(activity).first - logo.getSize();
                    logo.direction = left ? PopLogoView.DIRECTION_LEFT : PopLogoView.DIRECTION_RIGHT;
                    activity.getWindowManager().updateViewLayout(logo, params);
                    track();
                }
                return true;
            default:
                // Other actions, cancel among them, are not consumed.
                return false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (OperateSession.getInstance().getUser().isValid()) {
            // Each resumed activity takes the logo while a user is logged in; show skips SDK pages
            // and the activity that already holds it.
            show(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the activity holding the logo matters, since the logo's window goes with it.
        if (activity == this.activity) {
            hide();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
