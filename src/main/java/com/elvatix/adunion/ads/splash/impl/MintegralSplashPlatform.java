/*
 * Loads and shows a splash ad through the MBSplashHandler SDK, built from the position's
 * placementId and positionId. A 30 load timeout and a 100 by 100 logo button are set first. Then a
 * load listener and a show listener are attached, and loadAndShow(container) is called last. Load
 * success is only logged, and exposure is reported only when the show succeeds. Both load and show
 * failures become onSplashLoadFailed, so SplashLoader counts either one and moves to the next
 * position.
 */
package com.elvatix.adunion.ads.splash.impl;

import android.widget.Button;

import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.elvatix.adunion.error.AdErrors;
import com.elvatix.library.util.LogUtils;
import com.elvatix.library.util.ClassUtils;

public class MintegralSplashPlatform extends BaseSplashPlatform {
    private static final String logTag = "";
    /**
     * Holds the handler after doLoad returns, so the object that owns the registered listeners
     * stays referenced while the ad loads and shows.
     */
    private MBSplashHandler splashHandler;

    @Override
    protected void doLoad() {
        String realName = "com.mbridge.msdk.out.MBSplashHandler";
        // Checking for the SDK class first turns a missing dependency into an ordinary load
        // failure instead of an error at construction.
        if(ClassUtils.isClassMissing(realName)){
            listener.onSplashLoadFailed(AdErrors.format("Splash", AdErrors.classNotFound(realName)));
            return;
        }

        splashHandler = new MBSplashHandler(activity, position.placementId, position.positionId);

        //设置加载超时时间
        int loadTime = 30;
        splashHandler.setLoadTimeOut(loadTime);
        //上方logo/文案设置
        Button button = new Button(activity);
        button.setText("Mintegral");
        // A plain Button labelled with the SDK name is used as the logo view, at the 100 by 100
        // size passed here.
        splashHandler.setLogoView(button, 100, 100);
        //广告加载监听
        splashHandler.setSplashLoadListener(new MBSplashLoadListener() {
            @Override
            public void onLoadSuccessed(MBridgeIds mBridgeIds, int type) {
                //在此进行成功处理
                LogUtils.logTagged(logTag, "onLoadSuccessed"+type);
            }

            // Load failure is both logged and reported, which lets SplashLoader fall through to
            // the next position.
            @Override
            public void onLoadFailed(MBridgeIds mBridgeIds, String message, int type) {
                //在此进行失败处理
                LogUtils.logTagged(logTag, "onLoadFailed"+message+type);

                listener.onSplashLoadFailed(AdErrors.format("Splash", message));
            }

            @Override
            public void isSupportZoomOut(MBridgeIds mBridgeIds, boolean supported) {
                //判断当前开屏广告是否支持zoomout mBridgeIds:开屏广告对应的id，supported:是否支持
            }
        });

        //广告展示监听
        splashHandler.setSplashShowListener(new MBSplashShowListener() {
            @Override
            public void onShowSuccessed(MBridgeIds mBridgeIds) {
                //开屏广告展示成功 mBridgeIds:开屏广告对应的id
                listener.onSplashExposure();
            }

            // A show failure is reported as a load failure, because the listener interface has no
            // separate show-failure callback.
            @Override
            public void onShowFailed(MBridgeIds mBridgeIds, String message) {
                //开屏广告展示失败 mBridgeIds:开屏广告对应的id，message:失败描述
                listener.onSplashLoadFailed(AdErrors.format("Splash", message));
            }

            @Override
            public void onAdClicked(MBridgeIds mBridgeIds) {
                //开屏广告点击展示 mBridgeIds:开屏广告对应的id
                listener.onSplashClicked();
            }

            // The close type is ignored; every dismissal is reported the same way.
            @Override
            public void onDismiss(MBridgeIds mBridgeIds, int type) {
                //开屏广告关闭回调 mBridgeIds:开屏广告对应的id
                listener.onSplashDismissed();
            }

            @Override
            public void onZoomOutPlayStart(MBridgeIds mBridgeIds) {
                //开屏zoomout广告开始播放 mBridgeIds:开屏广告对应的id
            }

            @Override
            public void onZoomOutPlayFinish(MBridgeIds mBridgeIds) {
                //开屏zoomout广告结束播放 mBridgeIds:开屏广告对应的id
            }

            @Override
            public void onAdTick(MBridgeIds mBridgeIds, long millis) {
                //开屏倒计时 mBridgeIds:开屏广告对应的id
                LogUtils.logTagged(logTag, "");

            }
        });
        // The listeners are registered above so they are in place before the combined load and
        // show starts.
        splashHandler.loadAndShow(container);

    }
}
