/*
 * Loads and shows a splash ad through the com.qq.e SplashAD SDK in one step with fetchAndShowIn on
 * the stored container, using the position's positionId. The SDK callbacks are mapped onto the
 * shared listener proxy. onNoAD becomes a load failure that carries the SDK error code and
 * message. onADPresent, not onADExposure, is what reports exposure. The tick, exposure and loaded
 * callbacks are left empty.
 */
package com.elvatix.adunion.ads.splash.impl;

import com.elvatix.adunion.error.AdErrors;
import com.elvatix.library.util.ClassUtils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class GdtSplashPlatform extends BaseSplashPlatform {

    @Override
    protected void doLoad() {
        String realName = "";
        // If the check reports the class as missing, the failure is reported and no SDK object is
        // created.
        if(ClassUtils.isClassMissing(realName)){
            listener.onSplashLoadFailed(AdErrors.format("Splash",AdErrors.classNotFound(realName)));
            return;
        }

        new SplashAD(activity, position.positionId, new SplashADListener() {
                    @Override
                    public void onADDismissed() {
                        listener.onSplashDismissed();
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        // Code and message both go into the failure text, so SplashLoader can log
                        // why this platform was skipped.
                        listener.onSplashLoadFailed(AdErrors.formatWithCode("Splash", adError.getErrorCode(), adError.getErrorMsg()));
                    }

                    @Override
                    public void onADPresent() {
                        listener.onSplashExposure();
                    }

                    @Override
                    public void onADClicked() {
                        //记录广告点击行为
                        listener.onSplashClicked();
                    }

                    @Override
                    public void onADTick(long millisUntilFinished) {
                        // 广告倒计时回调
                    }

                    @Override
                    public void onADExposure() {
                        // 广告展示回调
                    }

                    @Override
                    public void onADLoaded(long expireTimestamp) {
                        // 广告可被展示的时间
                    }
                }
        ).fetchAndShowIn(container);
    }

}
