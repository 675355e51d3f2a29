/*
 * Loads one native ad through the SDK's MBNativeAdvancedHandler, which supplies its own container
 * view, and relays the handler's events to the shared listener. loadAd checks that the SDK class
 * exists and resolves the width and height. createHandler then builds and configures the handler,
 * caches its view group and registers this object as listener, all before load is called. On
 * success the cached container is detached from any parent, reported as loaded, and the handler is
 * resumed. Failure, impression, click and close are forwarded, and destroy releases the handler.
 */
package com.elvatix.adunion.nativead2;

import android.app.Activity;
import android.view.ViewGroup;

import com.mbridge.msdk.out.MBMultiStateEnum;
import com.mbridge.msdk.out.MBNativeAdvancedHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.NativeAdvancedAdListener;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.error.AdErrors;
import com.elvatix.adunion.model.NativeAdSize;
import com.elvatix.library.util.ClassUtils;

import org.json.JSONObject;

public class MbNativeAdvancedAdapter extends NativeAdBaseAdapter implements NativeAdvancedAdListener {

    /**
     * Set in createHandler; it stays null if the first construction threw, in which case loadAd
     * skips load.
     */
    private MBNativeAdvancedHandler mbHandler;
    /**
     * The handler's own container, taken once during setup and later passed to the listener as the
     * loaded ad view.
     */
    private ViewGroup adViewGroup;

    /**
     * Defaults used when no size is given; a requested -1 width or -2 height resets the field to
     * its default.
     */
    private int width = 640;
    private int height = 320;

    @Override
    protected void loadAd() {
        // 判断类是否可以使用
        if (ClassUtils.isClassMissing("com.mbridge.msdk.out.MBNativeAdvancedHandler")) {
            listener.onNativeAdError(AdErrors.format("Native", AdErrors.classNotFound("com.mbridge.msdk.out.MBNativeAdvancedHandler")));
            return;
        }

        applySize(size);
        createHandler(context, position);
        if (mbHandler != null) {
            // Guards the case where createHandler caught an exception before the handler was
            // assigned.
            mbHandler.load();
        }
    }

    private void applySize(NativeAdSize size) {
        if (size == null) {
            return;
        }
        // The sentinels restore the defaults rather than keeping the previous value: a size of
        // (-1, 200) gives 640 by 200, and (480, -2) gives 480 by 320.
        width = size.getWidth() == -1 ? 640 : size.getWidth();
        height = size.getHeight() == -2 ? 320 : size.getHeight();
    }

    private void createHandler(Activity activity, AdPosition position) {
        try {
            // Any exception from here on is only printed and the listener is not notified, so a
            // setup failure produces no error callback.
            mbHandler = new MBNativeAdvancedHandler(activity, position.placementId, position.positionId);

            // 请控制View的宽度是否小于屏幕的宽度，
            mbHandler.setNativeViewSize(width, height);
            // 是否需要显示关闭按钮，可以自己实现
            mbHandler.setCloseButtonState(MBMultiStateEnum.positive);

            // 静音and非静音，默认是非静音
            mbHandler.setPlayMuteState(1);

            mbHandler.autoLoopPlay(3);

            //【注】：以JSON格式，配置返回的原生广告中 标签和控件 的字体样式（颜色、字号、背景色、边距等）。
            //支持配置的元素如下：title、phonenum、mediaContent、logo、description、coverImage、icon、callToAction。
            //target指具体元素、values指对应样式。
            //以JSON格式配置，参考示例：
            String nativeStr = "{\"list\": [{\n" +
                    "\"target\": \"title\",\n" +
                    "\"values\": {\n" +
                    "\"paddingLeft\": 15," +
                    "\"backgroundColor\": \"yellow\",\n" +
                    "                    \"fontSize\": 15,\n" +
                    "                    \"color\": \"red\"\n" +
                    "                  }\n" +
                    "              },{\n" +
                    "                  \"target\": \"mediaContent\",\n" +
                    "\n" +
                    "                  \"values\": {\n" +
                    "                      \"paddingLeft\": 60\n" +
                    "                  }\n" +
                    "              }]\n" +
                    "            }";

            // Parsing the style JSON can throw JSONException, which goes to the catch below; at
            // that point the handler exists but has no listener and no cached view group.
            JSONObject jsonObject = new JSONObject(nativeStr);
            mbHandler.setViewElementStyle(jsonObject);
            // Captured before the listener is attached, so onLoadSuccessed can hand over this same
            // container.
            adViewGroup = mbHandler.getAdViewGroup();

            // Registered last, so callbacks reach this adapter only when every configuration step
            // above succeeded.
            mbHandler.setAdListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        if (mbHandler != null) {
            // Null when setup failed before the handler was assigned, in which case there is
            // nothing to release.
            mbHandler.release();
        }
    }

    /**
     * 原生信息流广告请求失败
     */
    @Override
    public void onLoadFailed(MBridgeIds ids, String message) {
        // Only the message is forwarded; the ids are not used.
        listener.onNativeAdError(AdErrors.format("Native", message));
    }

    /**
     * 原生信息流广告请求成功
     */
    @Override
    public void onLoadSuccessed(MBridgeIds ids) {
        // An Android view that already has a parent cannot be added to another layout, so the
        // container is detached first to let the listener attach it.
        if (adViewGroup != null && adViewGroup.getParent() != null) {
            ((ViewGroup) adViewGroup.getParent()).removeView(adViewGroup);
        }

        listener.onNativeAdLoaded(adViewGroup);
        // The handler is resumed only after the listener has received the view.
        mbHandler.onResume();
    }

    /**
     * 原生信息流广告曝光回调
     */
    @Override
    public void onLogImpression(MBridgeIds ids) {
        listener.onNativeAdExposure();
    }

    /**
     * 原生信息流广告点击回调
     */
    @Override
    public void onClick(MBridgeIds ids) {
        listener.onNativeAdClicked();
    }

    /**
     * 原生信息流广告关闭回调
     */
    @Override
    public void onClose(MBridgeIds ids) {
        // Only reports the close; the handler stays alive until destroy.
        listener.onNativeAdClosed();
    }

    /**
     * 原生广告退出全屏
     */
    @Override
    public void closeFullScreen(MBridgeIds ids) {

    }

    /**
     * 原生广告显示全屏
     */
    @Override
    public void showFullScreen(MBridgeIds ids) {
    }

    /**
     * 原生广告离开应用
     */
    @Override
    public void onLeaveApp(MBridgeIds ids) {

    }
}
