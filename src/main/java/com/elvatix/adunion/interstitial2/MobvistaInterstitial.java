/*
 * Adapts the MBridge new-interstitial handler to InterstitialAdapter. Each load clears the
 * inherited cancelled flag, builds a fresh handler for the position's placementId and positionId,
 * and attaches a listener that logs every SDK callback and forwards the load, failure, click and
 * close events. It then starts loading and reports the request. show relies on the handler's own
 * isReady rather than a local flag and posts the show call to the UI thread. Show failures are
 * sent through onInterstitialLoadFailed, the same callback that load failures use.
 */
package com.elvatix.adunion.interstitial2;

import android.util.Log;

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.elvatix.adunion.error.AdErrors;
import com.elvatix.adunion.core.report.AdReporter;
import com.elvatix.library.util.ClassUtils;
import com.elvatix.library.util.ThreadUtils;

/**
 * the mobvista interstitial ad adapter
 */
public class MobvistaInterstitial extends InterstitialAdapter {

    private static final String TAG = "MobvistaInterstitial";

    /**
     * the mobvista sdk interstitial ad handler
     */
    private MBNewInterstitialHandler handler;

    @Override
    protected void load() {
        if (ClassUtils.isClassMissing("com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler")) {
            listener.onInterstitialLoadFailed(AdErrors.format("Interstitial",
                    AdErrors.classNotFound("com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler")));
            return;
        }

        cancelled.set(false);

        // A new handler replaces any earlier one on each load, so show always acts on the latest
        // request.
        handler = new MBNewInterstitialHandler(activity, position.placementId, position.positionId);

        handler.setInterstitialVideoListener(new NewInterstitialListener() {

            @Override
            public void onLoadCampaignSuccess(MBridgeIds ids) {
                Log.e(TAG, "onLoadCampaignSuccess: " + Thread.currentThread()+" "+ids.toString());
            }

            @Override
            public void onResourceLoadSuccess(MBridgeIds ids) {
                Log.e(TAG, "onResourceLoadSuccess: " + Thread.currentThread()+" "+ids.toString());
                // The loaded callback is dropped when cancelled was set after this load began; the
                // failure callbacks have no such check and always forward.
                if (cancelled.get()) return;
                listener.onInterstitialLoaded();
            }

            @Override
            public void onResourceLoadFail(MBridgeIds ids, String errorMsg) {
                Log.e(TAG, "onResourceLoadFail errorMsg: " + errorMsg+" "+ids.toString());
                listener.onInterstitialLoadFailed(AdErrors.format("Interstitial","onResourceLoadFail: "+errorMsg));
            }

            @Override
            public void onShowFail(MBridgeIds ids,String errorMsg) {
                Log.e(TAG, "onShowFail: " + errorMsg+" "+ids.toString());
                listener.onInterstitialLoadFailed(AdErrors.format("Interstitial","onShowFail: "+errorMsg));
            }

            @Override
            public void onAdShow(MBridgeIds ids) {
                Log.e(TAG, "" + ids.toString());
            }

            @Override
            public void onAdClose(MBridgeIds ids,RewardInfo rewardInfo) {
                Log.e(TAG, "onAdClose: isCompleteView："+rewardInfo.isCompleteView()+" "+ids.toString());
                listener.onInterstitialClosed();
            }

            @Override
            public void onAdClicked(MBridgeIds ids) {
                Log.e(TAG, "onAdClicked: " +ids.toString());
                listener.onInterstitialClicked();
            }

            @Override
            public void onVideoComplete(MBridgeIds ids) {
                Log.e(TAG, "onVideoComplete: " +ids.toString());
            }

            @Override
            public void onAdCloseWithNIReward(MBridgeIds ids, RewardInfo rewardInfo) {
                // Only logs whether the video was watched to the end; no reward or event reaches
                // the caller from here.
                Log.e(TAG, rewardInfo.isCompleteView()?"Video playback/playable is complete.":"Video playback/playable is not complete.");
            }

            @Override
            public void onEndcardShow(MBridgeIds ids) {
                Log.e(TAG, "onEndcardShow: " +ids.toString());
            }

        });

        handler.load();
        AdReporter.reportRequest(position, "");
    }

    @Override
    public void show() {
        if (ClassUtils.isClassMissing("com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler")) {
            listener.onInterstitialLoadFailed(AdErrors.format("Interstitial",
                    AdErrors.classNotFound("com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler")));
            return;
        }

        // Readiness comes from the SDK; a null handler means load never ran or stopped at the
        // class check.
        if (null != handler && handler.isReady()) {
            // Posted to the UI thread so show can be called from any thread; the handler field is
            // read when the runnable runs, not when it is posted.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler.show();

                }
            });
        } else {
            listener.onInterstitialLoadFailed(AdErrors.format("Interstitial", "AD not ready now!"));
        }
    }

    /**
     * Nothing is released here; the handler stays referenced until the next load replaces it.
     */
    @Override
    public void destroy() {

    }
}
