package standin;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Not an outside SDK: what the ad-network stand-ins in stubs/java share (calling back on the main thread, plain ad
 * views, a full-screen ad over an activity). A stand-in network serves an ad for any slot id once its SDK is
 * started with an app id, as a view labelled with the network, app id and slot id.
 */
public final class StandInAds {
    /** How long a splash counts down, and how long a video plays before it completes. */
    public static final long SPLASH_MS = 5000, VIDEO_MS = 5000;

    public interface FullScreen {
        void shown();

        void clicked();

        void completed();

        void closed(boolean completed);
    }

    public static void post(Runnable runnable) {
        later(runnable, 0);
    }

    public static void later(Runnable runnable, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }

    /** Why a network can't serve the slot, or null if it can. */
    public static String requestError(String sdkAppId, String slotId) {
        if (sdkAppId == null || sdkAppId.isEmpty()) {
            return "SDK not started";
        }
        return slotId == null || slotId.isEmpty() ? "no ad for an empty slot id" : null;
    }

    /** Makes box a plain ad: a tap on it calls onClick, a tap on its "Close" corner (if onClose) calls onClose. */
    public static <T extends FrameLayout> T fill(T box, String label, final Runnable onClick, final Runnable onClose) {
        TextView text = new TextView(box.getContext());
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        box.setBackgroundColor(0xFF37474F);
        box.addView(text, new FrameLayout.LayoutParams(-1, -1));
        box.setOnClickListener(v -> onClick.run());
        if (onClose != null) {
            TextView close = new TextView(box.getContext());
            close.setText("Close");
            close.setTextColor(Color.WHITE);
            close.setBackgroundColor(0xFFB71C1C);
            close.setOnClickListener(v -> onClose.run());
            box.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
        return box;
    }

    /** Calls onShown once, soon after the view goes on screen (is attached to a window). */
    public static void onShown(View view, final Runnable onShown) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                post(onShown);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /** A splash: shown when on screen, then taken away and dismissed when its countdown ends. */
    public static void countdown(final View ad, final Runnable shown, final Runnable dismissed) {
        onShown(ad, () -> {
            shown.run();
            later(() -> {
                if (ad.getParent() != null) {
                    ((ViewGroup) ad.getParent()).removeView(ad);
                    dismissed.run();
                }
            }, SPLASH_MS);
        });
    }

    /** A full-screen ad over the activity: shown at once; a video (videoMs > 0) completes after videoMs. */
    public static void showFullScreen(Activity activity, String label, long videoMs, final FullScreen events) {
        final boolean[] completed = {false};
        final FrameLayout screen = new FrameLayout(activity);
        fill(screen, label, events::clicked, () -> {
            if (screen.getParent() != null) {
                ((ViewGroup) screen.getParent()).removeView(screen);
                events.closed(completed[0]);
            }
        });
        activity.addContentView(screen, new ViewGroup.LayoutParams(-1, -1));
        post(events::shown);
        if (videoMs > 0) {
            later(() -> {
                if (screen.getParent() != null) {
                    completed[0] = true;
                    events.completed();
                }
            }, videoMs);
        }
    }
}
