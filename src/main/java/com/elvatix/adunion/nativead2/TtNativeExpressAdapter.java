/*
 * Requests one template-rendered native ad through the SDK's TTAdNative and reports it to the
 * shared listener once the SDK has rendered it. loadAd checks that two SDK classes are present,
 * creates the ad loader from the context, and requestAd builds an ad slot from the requested size.
 * On a non-empty result the first ad is kept and its interaction and dislike listeners are bound,
 * plus a download listener when the interaction type is 4. The start time is then recorded and
 * render is called, and the render callbacks report the view or an error. destroy releases the ad
 * that was kept.
 */
package com.elvatix.adunion.nativead2;

import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.error.AdErrors;
import com.elvatix.adunion.model.NativeAdSize;
import com.elvatix.library.util.ClassUtils;

import java.util.List;

public class TtNativeExpressAdapter extends NativeAdBaseAdapter {

    /**
     * First ad from the latest load; bindDislikeCallback reads this field, so it must be assigned
     * before binding.
     */
    private TTNativeExpressAd expressAd;
    /**
     * Recreated on each loadAd call once the class checks pass.
     */
    private TTAdNative adNative;

    /**
     * Set just before render, so both render callbacks can log how many milliseconds rendering
     * took.
     */
    private long loadStartTime = 0;

    @Override
    protected void loadAd() {
        // 判断类是否可以使用
        if (ClassUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdManager")) {
            // Both the manager class and the native loader class must be present; the first one
            // missing is reported and loading stops.
            listener.onNativeAdError(AdErrors.format("Native", AdErrors.classNotFound("com.bytedance.sdk.openadsdk.TTAdManager")));
            return;
        }
        // 判断类是否可以使用
        if (ClassUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdNative")) {
            listener.onNativeAdError(AdErrors.format("Native", AdErrors.classNotFound("com.bytedance.sdk.openadsdk.TTAdNative")));
            return;
        }

        adNative = TTAdSdk.getAdManager().createAdNative(context);
        requestAd(position, size);
    }

    private void requestAd(AdPosition position, NativeAdSize size) {
        float w = 350;
        float h = 0;
        if (size != null) {
            // Width falls back to 350 unless it is positive, and a negative height is clamped to
            // 0: (-1, -2) requests 350 by 0, (300, 200) requests 300 by 200, and no size gives 350
            // by 0.
            w = size.getWidth() > 0 ? size.getWidth() : w; // 如果width>0,则取原生设置的宽高
            h = Math.max(size.getHeight(), 0);
        }
        // create ad slot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(position.positionId) // ad codeId
                .setSupportDeepLink(true) // 打开 Deeplink 使用
                .setAdCount(1) // 请求广告数量为1
                .setExpressViewAcceptedSize(w, h) // 期望模板广告view的size
                .build();

        // create native ad
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            // 加载失败回调
            @Override
            public void onError(int code, String message) {
                // Keeps the SDK's numeric code in the formatted error.
                listener.onNativeAdError(AdErrors.formatWithCode("Native", code, message));
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result is reported as an error.
                if (ads == null || ads.size() == 0) {
                    listener.onNativeAdError(AdErrors.format("Native", "no ad"));
                    return;
                }
                // Only the first ad is used; any others in the list are ignored.
                expressAd = ads.get(0);
                // Listeners are bound before render, so the render-result callbacks reach this
                // adapter.
                bindInteractionListener(expressAd);
                loadStartTime = System.currentTimeMillis();
                expressAd.render();
            }
        });
    }

    /**
     * 设置广告行为交互
     */
    private void bindInteractionListener(TTNativeExpressAd ad) {
        // 广告交互事件
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                listener.onNativeAdClicked();
            }

            @Override
            public void onAdShow(View view, int type) {
                listener.onNativeAdExposure();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // The time elapsed since loadStartTime goes to the error log for both render
                // outcomes.
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - loadStartTime));
                listener.onNativeAdError(AdErrors.formatWithCode("Native", code, msg));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView", "render suc:" + (System.currentTimeMillis() - loadStartTime));
                // The listener receives the rendered view from the SDK, not the ad object.
                listener.onNativeAdLoaded(view);
            }
        });

        // Relies on expressAd already holding the ad passed in as ad, which the load callback
        // ensures by assigning it first.
        bindDislikeCallback();

        // 仅下载类广告设置下载监听
        if (ad.getInteractionType() != 4) {
            return;
        }
        //下载广告默认处理
        ad.setDownloadListener(new TTAppDownloadListener() {
            // Every download callback is empty, so download progress is not passed on to the
            // listener.
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    /**
     * 关闭按钮反馈
     */
    private void bindDislikeCallback() {
        // The dislike dialog uses the adapter's context; choosing any option reports the ad as
        // closed, while showing or cancelling the dialog reports nothing.
        expressAd.setDislikeCallback(context, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                listener.onNativeAdClosed();
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void destroy() {
        // Null when no ad has loaded yet, in which case nothing is released.
        if (expressAd != null) {
            expressAd.destroy();
        }
    }
}
