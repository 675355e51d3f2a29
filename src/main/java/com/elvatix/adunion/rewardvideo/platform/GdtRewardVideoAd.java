/*
 * Adapts the SDK's RewardVideoAD to the shared rewarded-video callbacks. loadAd checks that the
 * SDK class is present and starts a load with this object as listener. The SDK then drives the
 * callbacks, where a cached video counts as loaded, exposure as shown and the reward as
 * completion. After a close the same ad object is reloaded on a posted task so the next show has
 * content.
 */
package com.elvatix.adunion.rewardvideo.platform;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.report.AdReporter;
import com.elvatix.adunion.error.AdErrors;
import com.elvatix.library.util.ClassUtils;
import com.elvatix.library.util.ThreadUtils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class GdtRewardVideoAd extends BaseRewardVideoAd implements RewardVideoADListener {

    private RewardVideoAD gdtAd;

    @Override
    public void show(Activity activity, AdPosition position) {
        // Three checks run in order: an ad must exist, still be valid, and not have been shown;
        // any failure is reported instead of showing.
        if (gdtAd == null) {
            callback.onVideoAdFailed(AdErrors.format("Reward Video", "AD not ready now!"));
            return;
        }
        if (!gdtAd.isValid()) {
            callback.onVideoAdFailed(AdErrors.format("Reward Video", ""));
            return;
        }
        if (!gdtAd.hasShown()) {
            gdtAd.showAD(activity);
        } else {
            callback.onVideoAdFailed(AdErrors.format("Reward Video", "AD not ready now!"));
        }
    }


    @Override
    protected void loadAd() {
        if (ClassUtils.isClassMissing("com.qq.e.ads.rewardvideo.RewardVideoAD")) {
            callback.onVideoAdFailed(AdErrors.format("Reward Video",
                    AdErrors.classNotFound("com.qq.e.ads.rewardvideo.RewardVideoAD")));
            return;
        }
        gdtAd = new RewardVideoAD(context, position.positionId, this);
        gdtAd.loadAD();
    }

    @Override
    public void onVideoCached() {
        // Loaded is signalled only here, once the video is cached; onADLoad stays empty.
        callback.onVideoAdLoaded();
    }

    @Override
    public void onVideoComplete() {
        // do nothing
    }

    @Override
    public void onADLoad() {
    }

    @Override
    public void onReward(Map<String, Object> map) {
        callback.onVideoAdComplete();
    }

    @Override
    public void onADClose() {
        callback.onVideoAdClosed();
        // 关闭后预加载下一条广告
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // gdtAd is read when the posted task runs, not when it is posted.
                if (gdtAd != null) {
                    gdtAd.loadAD();
                    AdReporter.reportRequest(position, "");
                }
            }
        });
    }

    @Override
    public void onADShow() {
    }

    @Override
    public void onADExpose() {
        callback.onVideoAdShow();
    }

    @Override
    public void onADClick() {
        callback.onVideoAdClicked();
    }

    @Override
    public void onError(AdError adError) {
        // A null error is reported as no fill instead of a coded message.
        if (adError != null) {
            callback.onVideoAdFailed(AdErrors.formatWithCode("Reward Video", adError.getErrorCode(), adError.getErrorMsg()));
        } else {
            callback.onVideoAdFailed("no ad filling");
        }
    }
}
