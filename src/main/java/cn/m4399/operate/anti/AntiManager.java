/*
 * Ties the heartbeat, the popup manager and the periodic checker together through the AntiListener
 * callbacks. Each foreground tick from the checker adds five seconds to played, to sinceBeat and
 * to the per-uid count in prefs. It triggers a heartbeat refresh once sinceBeat reaches the
 * heartbeat's interval while no blocking popup is up. start must come first, because onTick and
 * onDataChanged use the heartbeat that start creates.
 */
package cn.m4399.operate.anti;

import cn.m4399.operate.AgaPopupInfo;
import cn.m4399.operate.BubbleInfo;
import cn.m4399.operate.Callback;
import cn.m4399.operate.GuestAuthInfo;
import cn.m4399.operate.HeartbeatResult;
import cn.m4399.operate.ManualCheckInfo;
import cn.m4399.operate.TipNotice;
import cn.m4399.operate.UserInfo;

import java.util.Map;

/**
 * The session's anti-addiction manager: started after a login, it sends a heartbeat every
 * interval of foreground play (the ticker counts it), shows what the answers ask for, and stops on
 * logout. Heartbeats wait while a blocking popup is up.
 */
public class AntiManager implements AntiListener {
    /**
     * Seconds credited for each foreground tick.
     */
    private static final int TICK_SECONDS = 5;
    private final AntiPopupManager popups = new AntiPopupManager(this);
    private final PeriodicChecker checker = new PeriodicChecker(this);
    private HeartbeatManager heartbeat;
    private boolean running;
    /**
     * Set when an anti-addiction, guest-auth or manual-check dialog shows. Cleared by
     * clearNotices, by setPopupShowing(false) or by stop. Bubbles and tips leave it alone.
     */
    private boolean popupShowing;
    /**
     * Foreground seconds not yet taken by takePlayedSeconds.
     */
    private long played;
    /**
     * Foreground seconds since the last refresh trigger or restartBeatCount.
     */
    private long sinceBeat;

    public void start(UserInfo user) {
        // Stopping first resets the counters, the checker and the dialogs, so a second start does
        // not leave an older session running.
        stop();
        // The heartbeat manager is created once and reused by later starts.
        if (heartbeat == null) {
            heartbeat = new HeartbeatManager(this);
        }
        heartbeat.checkUidChanged();
        running = true;
        heartbeat.start(user, null);
        checker.start();
    }

    public void refresh(UserInfo user, boolean requireToken, boolean retryOnError, Callback<HeartbeatResult> callback) {
        // Before the first start there is no heartbeat manager, and the request is dropped without
        // calling back.
        if (heartbeat != null) {
            heartbeat.requestHeartbeat(user, requireToken, retryOnError, callback);
        }
    }

    public void setPopupShowing(boolean showing) {
        popupShowing = showing;
    }

    public void stop() {
        running = false;
        popupShowing = false;
        played = sinceBeat = 0;
        checker.stop();
        if (heartbeat != null) {
            heartbeat.reset();
        }
        popups.dismissAllDialogs();
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void onTick(boolean foreground) {
        if (!running || !foreground) {
            return;
        }
        played += TICK_SECONDS;
        sinceBeat += TICK_SECONDS;
        AntiPrefs.addCount(heartbeat.getUidText(), TICK_SECONDS);
        // With an interval of 60, the twelfth foreground tick (12 × 5 = 60) resets sinceBeat and
        // refreshes. While a blocking popup is up, sinceBeat keeps growing, so the refresh comes
        // on the first tick after the popup is cleared.
        if (!popupShowing && sinceBeat >= heartbeat.intervalSeconds) {
            sinceBeat = 0;
            heartbeat.refresh();
        }
    }

    @Override
    public long takePlayedSeconds() {
        // Reading and clearing in one call reports each second once. If 30 seconds were played,
        // the first call returns 30 and an immediate second call returns 0.
        long seconds = played;
        played = 0;
        return seconds;
    }

    @Override
    public void restartBeatCount() {
        sinceBeat = 0;
    }

    @Override
    public void onDialogShow(AgaPopupInfo dialog, Map<String, Object> extras) {
        popupShowing = true;
        popups.showAgaDialog(dialog, extras);
    }

    @Override
    public void onAntiAuthDialogShow(GuestAuthInfo dialog, Map<String, Object> extras) {
        popupShowing = true;
        popups.showGuestAuthDialog(dialog, extras, null);
    }

    @Override
    public void onManualCheckDialogShow(ManualCheckInfo dialog, Map<String, Object> extras) {
        popupShowing = true;
        popups.showConfirmDialog(dialog, extras, null);
    }

    @Override
    public void onBubbleShow(BubbleInfo bubble, Map<String, Object> extras) {
        popups.showBubble(bubble, extras);
    }

    @Override
    public void onTipShow(TipNotice tip, Map<String, Object> extras) {
        popups.showPromptPopup(tip, extras);
    }

    /** A countdown prompt: when it runs out, the popup under nextKey follows. */
    @Override
    public void showDelayedDialog(TipNotice dialog, Map<String, Object> extras, String nextKey, long delaySeconds) {
        // The delay and the follow-up key are stored on the tip before the popup manager shows it.
        dialog.timeout = (int) delaySeconds;
        dialog.nextKey = nextKey;
        popups.showPromptPopup(dialog, extras);
    }

    @Override
    public void clearNotices() {
        // Only lowers the blocking flag; popups on screen are left as they are.
        popupShowing = false;
    }

    @Override
    public void reset() {
        popups.dismissAllDialogs();
    }

    @Override
    public void cancelCountdown() {
        popups.dismissCurrentPopup();
    }

    @Override
    public void onDataChanged(Map<String, Object> extras) {
        // Needs start to have run, since heartbeat is null before that.
        heartbeat.finish(extras);
    }
}
