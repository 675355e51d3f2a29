/*
 * Shows one banner view at a time as an application panel window over the session's current
 * activity. Its builder-style setters fill a WindowManager.LayoutParams before show attaches the
 * view. A static isShowing flag is shared by all instances: while one banner is up, show pushes
 * further banners into BannerQueue, and dismiss removes the current view and then shows the next
 * queued one. Negative-button countdowns tick once per second on the button's own message queue
 * and end in dismissDelayed, and an optional slide-in animates the x offset on a Handler. Callers
 * must set the banner view before using the countdown setters.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.PrefsHelper;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.DeviceHelper;
import cn.m4399.operate.ActivityHelper;

/**
 * 封装 banner 浮窗变化操作<br>
 * BannerWindow.create().setX(x).show(false);<br>
 */
public class BannerWindow {

    /**
     * 悬浮窗关闭点击计数key
     */
    public static final String CLOSE_COUNTER_KEY = "KEY_CLOSE_COUNTER";
    /**
     * 最大记录关闭次数
     */
    public static final int MAX_CLOSE_COUNT = 3;

    private View bannerView;
    private WindowManager windowManager;

    /**
     * Created once per banner and changed by the setters. show fills in type, flags, format,
     * token, y and title, so the setters only take effect if they run before show.
     */
    private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    /**
     * Static, so show on any instance overwrites it. dismiss passes the last stored value to the
     * next queued banner, and that value decides whether that banner slides in.
     */
    private static boolean countCloseClicks;

    private static final long ONE_SECOND_MS = 1000;

    /**
     * Set by dismissAfter. When this banner is later shown from the queue, dismiss schedules its
     * removal after 5000 ms, and show skips the default left margin for it.
     */
    private boolean autoDismissScheduled;

    /**
     * Defaults to a wrap-content window anchored to the top end corner, using the banner animation
     * style looked up by resource name.
     */
    private BannerWindow() {
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.END | Gravity.TOP;
        layoutParams.windowAnimations = ResourceHelper.styleId("m4399AnimBanner");
    }

    public static BannerWindow create() {
        return new BannerWindow();
    }

    public BannerWindow setBannerView(View bannerView) {
        this.bannerView = bannerView;
        return this;
    }

    public BannerWindow setWidth(int width) {
        this.layoutParams.width = width;
        return this;
    }

    public BannerWindow setX(int x) {
        this.layoutParams.x = x;
        return this;
    }

    public BannerWindow setGravity(int gravity) {
        this.layoutParams.gravity = gravity;
        return this;
    }

    public BannerWindow setWindowAnimations(int animations) {
        this.layoutParams.windowAnimations = animations;
        return this;
    }

    public BannerWindow dismiss() {
        // Returns early for a banner that never attached or was already removed. Repeated calls
        // from timers and click handlers therefore do nothing, and the queue is not polled twice.
        if (!isAttached) {
            return this;
        }

        if (windowManager != null && bannerView != null) {
            try {
                // A failing removeView is printed and swallowed, and the flags below are still
                // reset.
                windowManager.removeView(bannerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // isShowing is cleared before polling so that next.show attaches the queued banner instead
        // of queueing it again.
        isShowing = false;
        isAttached = false;

        // When a banner was dismissed, then show the next one in the message queue.
        final BannerWindow next = BannerQueue.getInstance().poll();
        if (null != next) {
            // The next banner inherits the static countCloseClicks from the last show call, not a
            // value of its own.
            next.show(countCloseClicks);
            // 设置了定时的 banner 5 秒后关闭
            if (next.autoDismissScheduled) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the banner was already closed by a click, this timer finds it
                        // detached and does nothing.
                        if (next.isAttached) {
                            next.dismiss();
                        }
                    }
                }, 5000);
            }
        }

        return this;
    }

    public BannerWindow setPositiveListener(View.OnClickListener listener) {
        return setViewClickListener(ResourceHelper.id("m4399_ope_id_banner_action_positive"),
                listener);
    }

    /**
     * Marks the banner as timed and posts show(false) on the main looper after millis. The same
     * flag drives the 5000 ms removal in dismiss when this banner comes from the queue.
     */
    public BannerWindow dismissAfter(long millis) {
        this.autoDismissScheduled = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                show(false);
            }
        }, millis);
        return this;
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot be chained. An empty or null
     * text keeps the layout's current label, while the listener is still set.
     */
    public void setPositiveButton(Spanned text, View.OnClickListener listener) {
        if (null != bannerView) {
            final TextView positive = bannerView.findViewById(
                    ResourceHelper.id("m4399_ope_id_banner_action_positive"));
            if (null != positive) {
                if (!TextUtils.isEmpty(text)) {
                    positive.setText(text);
                }
                positive.setOnClickListener(listener);
            }
        }
    }

    /**
     * move is a format string that receives the remaining seconds and is rendered as HTML.
     * bannerView is dereferenced without a check, so setBannerView must come first. Example with
     * 3000 ms: the button shows 3, then 2 and 1 at one-second ticks; the third tick finds secs
     * equal to 1 and calls dismissDelayed(1000), so the banner closes about four seconds after
     * this call.
     */
    public BannerWindow setNegativeCountdown(final String move, long msCountdown) {
        final TextView negative = bannerView.findViewById(
                ResourceHelper.id("m4399_ope_id_banner_action_negative"));
        if (null == negative) {
            return this;
        }
        if (msCountdown > 0) {
            // Integer division drops the remainder; anything under 1000 ms counts as 1 second.
            final long seconds = Math.max(1, msCountdown / ONE_SECOND_MS);
            negative.setText(Html.fromHtml(String.format(move, seconds)));
            final Runnable countDown = new Runnable() {
                long secs = seconds;

                @Override
                public void run() {
                    if (secs > 1) {
                        negative.setText(Html.fromHtml(String.format(move, --secs)));
                        negative.postDelayed(this, ONE_SECOND_MS);
                    } else if (secs == 1) {
                        negative.removeCallbacks(this);
                        dismissDelayed(ONE_SECOND_MS);
                    }
                }
            };
            negative.postDelayed(countDown, ONE_SECOND_MS);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels the pending tick first, so the countdown cannot schedule another
                    // dismiss after the click.
                    negative.removeCallbacks(countDown);
                    dismiss();
                }
            });
        } else {
            // A zero or negative countdown disables the timer: move is shown as plain text without
            // formatting, and a click simply dismisses.
            negative.setText(move);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return this;
    }

    /**
     * Runs the same one-second countdown, but labels it with the m4399_ope_close_count string
     * resource and applies no one-second minimum. For msCountdown below 1000, seconds is 0: the
     * first tick matches neither branch, nothing is updated, and the banner stays until clicked.
     */
    public BannerWindow setNegativeCloseCountdown(long msCountdown,
                                                  final boolean countClose) {
        final TextView negative = bannerView.findViewById(
                ResourceHelper.id("m4399_ope_id_banner_action_negative"));
        if (null == negative) {
            return this;
        }
        final long seconds = msCountdown / ONE_SECOND_MS;
        negative.setText(
                ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_close_count"), seconds));
        final Runnable countDown = new Runnable() {
            long secs = seconds;

            @Override
            public void run() {
                if (secs > 1) {
                    negative.setText(ResourceHelper.getString(
                            ResourceHelper.stringId("m4399_ope_close_count"), --secs));
                    negative.postDelayed(this, ONE_SECOND_MS);
                } else if (secs == 1) {
                    negative.removeCallbacks(this);
                    dismissDelayed(ONE_SECOND_MS);
                }
            }
        };
        negative.postDelayed(countDown, ONE_SECOND_MS);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With countClose true, each click increments the stored counter until it reaches
                // MAX_CLOSE_COUNT (3), after which it stays at 3.
                if (countClose && PrefsHelper.getInt(CLOSE_COUNTER_KEY
                        , 0) < MAX_CLOSE_COUNT) {
                    PrefsHelper.putInt(CLOSE_COUNTER_KEY
                            , (PrefsHelper.getInt(CLOSE_COUNTER_KEY, 0) + 1));
                }
                negative.removeCallbacks(countDown);
                dismiss();
            }
        });
        return this;
    }

    /**
     * A missing banner view or id is ignored silently. Returns this for chaining.
     */
    public BannerWindow setViewClickListener(int id, android.view.View.OnClickListener listener) {
        if (null != bannerView) {
            final View view = bannerView.findViewById(id);
            if (null != view) {
                view.setOnClickListener(listener);
            }
        }
        return this;
    }

    /**
     * Returns without effect when no view is set or the session activity is not alive. countClose
     * is stored in the static flag before those checks. When true, the banner starts at x =
     * -bannerWidth and slides to its saved x. Any exception from resources or addView is printed
     * and swallowed, leaving the flags unset.
     */
    public BannerWindow show(boolean countClose) {
        try {
            this.countCloseClicks = countClose;
            final Activity activity = OperateSession.getInstance().getActivity();
            if (null == bannerView || !ActivityHelper.isAlive(activity)) {
                return this;
            }
            this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (isShowing) {
                // The queued instance keeps its own layout params. dismiss on the showing banner
                // calls show on it again later.
                BannerQueue.getInstance().offer(this);
                return this;
            }
            if (null != windowManager) {
                // An application panel needs the activity's window token, taken from the decor
                // view. If that view is not attached, the token is null, and the resulting addView
                // failure lands in the catch.
                this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                // Not focusable, so focus and key input stay with the activity. No-limits lets the
                // window sit partly off screen while sliding in.
                this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                this.layoutParams.format = PixelFormat.TRANSLUCENT;
                this.layoutParams.token = activity.getWindow().getDecorView().getWindowToken();

                final int bannerWidth = activity.getResources().getDimensionPixelOffset(ResourceHelper.dimenId("m4399_ope_banner_width"));
                // A zero x means setX was not used, so the left-margin dimension applies. Timed
                // banners keep zero.
                if (this.layoutParams.x == 0 && !autoDismissScheduled) {
                    this.layoutParams.x = activity.getResources().getDimensionPixelOffset(ResourceHelper.dimenId("m4399_ope_banner_margin_left"));
                }
                // Remembered before the off-screen start so slideIn knows where to stop.
                final int savedLeft = this.layoutParams.x;
                if (this.countCloseClicks) {
                    this.layoutParams.x = -bannerWidth;
                }

                final int leftMargin = activity.getResources().getDimensionPixelOffset(ResourceHelper.dimenId("m4399_ope_banner_margin_left"));
                // y reuses the left-margin dimension as a top offset, moved below the cutout in
                // portrait when the device reports one. Example: a 20 px margin with an 80 px
                // cutout gives y = 100.
                this.layoutParams.y = (OperateCenter.getInstance().getConfig().isPortrait() && 0 != DeviceHelper.getCutoutType()) ?
                        (leftMargin + DeviceHelper.getCutoutHeight(activity)) : leftMargin;

                // The timestamp gives each banner window a distinct title.
                this.layoutParams.setTitle("BannerNotification:" + System.currentTimeMillis());

                windowManager.addView(bannerView, layoutParams);
                if (countCloseClicks) {
                    slideIn(bannerWidth, savedLeft);
                }
                // The flags are set only after addView succeeds, so a failed attach does not block
                // later banners.
                isShowing = true;
                isAttached = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Posts dismiss on the main looper. If a click dismissed the banner first, this late call
     * returns early because the instance is no longer attached.
     */
    public BannerWindow dismissDelayed(long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, delay);
        return this;
    }

    /**
     * Static, so it is one flag across all instances: one banner is on screen while the rest wait
     * in BannerQueue.
     */
    private static boolean isShowing = false;

    /**
     * Per instance: true between a successful addView and removal, which guards dismiss against
     * repeat calls.
     */
    private boolean isAttached = false;

    public void dismissAll() {
        // The queue is cleared before dismissing so dismiss finds nothing to show next.
        BannerQueue.getInstance().clear();
        dismiss();
    }

    /**
     * Starts after 10 ms and then runs every 20 ms, adding one eighth of width to x until x
     * reaches -1 or more, when it snaps to savedLeft. Example: width 800 goes from -800 to -700,
     * -600 and on to -100, and the eighth step reaches 0 and snaps. The Handler binds to the
     * calling thread's looper, so this must run on a looper thread.
     */
    private void slideIn(final int width, final int savedLeft) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutParams.x = layoutParams.x + width / 8;
                layoutParams.x = layoutParams.x >= -1 ? savedLeft : layoutParams.x;
                try {
                    windowManager.updateViewLayout(bannerView, layoutParams);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                if (layoutParams.x < -1) {
                    handler.postDelayed(this, 20);
                } else {
                    handler.removeCallbacks(this);
                }
            }
        }, 10);
    }
}
