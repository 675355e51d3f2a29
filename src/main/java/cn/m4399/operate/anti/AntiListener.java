package cn.m4399.operate.anti;

import cn.m4399.operate.AgaPopupInfo;
import cn.m4399.operate.BubbleInfo;
import cn.m4399.operate.GuestAuthInfo;
import cn.m4399.operate.ManualCheckInfo;
import cn.m4399.operate.TipNotice;

import java.util.Map;

/** What the heartbeat, the popups and the foreground ticker ask of the anti-addiction manager. */
interface AntiListener {
    /**
     * Zeroes the seconds counted toward the next heartbeat.
     */
    void restartBeatCount();

    /** Foreground seconds played since the last heartbeat. */
    long takePlayedSeconds();

    void onDialogShow(AgaPopupInfo dialog, Map<String, Object> extras);

    void onAntiAuthDialogShow(GuestAuthInfo dialog, Map<String, Object> extras);

    void onManualCheckDialogShow(ManualCheckInfo dialog, Map<String, Object> extras);

    void onBubbleShow(BubbleInfo bubble, Map<String, Object> extras);

    void onTipShow(TipNotice tip, Map<String, Object> extras);

    /**
     * When the countdown ends, the popup under nextKey follows.
     */
    void showDelayedDialog(TipNotice dialog, Map<String, Object> extras, String nextKey, long delaySeconds);

    /**
     * In AntiManager this only lets heartbeats resume; it dismisses nothing.
     */
    void clearNotices();

    void reset();

    void cancelCountdown();

    void onDataChanged(Map<String, Object> extras);

    /**
     * Called on every tick; only foreground ticks count as play.
     */
    void onTick(boolean foreground);
}
