/*
 * Shows a membership notice dialog fetched from the server, and refetches it after delays the
 * server supplies. scheduleNotice stores the activity in a static weak reference and asks the
 * label endpoint for a "cycle" string. Each delay in that string posts hideTask on a main-thread
 * handler, which clears shouldShow and calls fetchNotice. On success, fetchNotice cancels any
 * pending hideTask posts, stores the notice in the static sVipNotice and shows VipNoticeDialog.
 * VipNoticeDialog reads sVipNotice in initView, so the static must be set before show. If the
 * fetch fails while shouldShow is still true, the VIP coupon is fetched instead.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ResponseChecker;
import cn.m4399.operate.ViewInflater;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VipNoticeManager {
    private static final String NOTICE_URL = "https://m.sdkapi.example/openapiv2/boxVip-notice.html";
    private static final String READ_URL = "https://m.sdkapi.example/openapiv2/boxVip-read.html";
    private static final String LABEL_URL = "https://m.sdkapi.example/openapiv2/label-index.html";
    /**
     * Shared by all instances: fetchNotice writes it before building each dialog, and
     * VipNoticeDialog.initView takes all of its text from it.
     */
    private static VipNotice sVipNotice;
    /**
     * A weak reference lets the scheduled activity be collected; while its referent is non-null,
     * scheduleNotice returns without doing anything.
     */
    private static WeakReference<Activity> sActivityWeakReference;
    /**
     * Bound to the main looper, so hideTask runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * hideTask sets this to false before it refetches. Dialogs from scheduled refetches therefore
     * don't fetch the coupon when dismissed, and a failed scheduled fetch doesn't fall back to the
     * coupon.
     */
    public boolean shouldShow = true;
    /**
     * One Runnable instance is posted once per cycle entry, so a single removeCallbacks call
     * cancels every remaining post.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            shouldShow = false;
            fetchNotice();
        }
    };

    public void fetchNotice() {
        Map<String, String> params = new HashMap<>();
        params.put("state", OperateSession.getInstance().getUser().state);
        params.put("device", OperateSession.getInstance().getDevice());
        RequestBuilder.create()
                .url(NOTICE_URL)
                .params(params)
                .execute(VipNotice.class, new Callback<VipNotice>() {
                    @Override
                    public void onResult(CallbackResult<VipNotice> state) {
                        if (state.isSuccess()) {
                            // A success cancels all still-pending scheduled refetches: with cycle
                            // "30,120", a successful refetch at 30 s drops the one at 120 s.
                            handler.removeCallbacks(hideTask);
                            sVipNotice = state.getData();
                            // Uses the activity recorded by scheduleNotice while it is alive.
                            // Otherwise it falls back to the session's current activity and clears
                            // the stale reference, so a later scheduleNotice call can register
                            // again.
                            if (sActivityWeakReference != null && ActivityHelper.isAlive(sActivityWeakReference.get())) {
                                new VipNoticeDialog(sActivityWeakReference.get(), shouldShow).show();
                            } else {
                                new VipNoticeDialog(OperateSession.getInstance().getActivity(), shouldShow).show();
                                if (sActivityWeakReference != null) {
                                    sActivityWeakReference.clear();
                                }
                            }
                        } else if (shouldShow) {
                            // Reached only when the notice request failed and no scheduled refetch
                            // has yet cleared shouldShow.
                            VipCouponHelper.fetchVipCoupon();
                        }
                    }
                });
    }

    public void scheduleNotice(Activity activity) {
        // Returns early while the earlier activity is still reachable, so repeated calls don't
        // stack duplicate schedules.
        if (sActivityWeakReference != null && sActivityWeakReference.get() != null) {
            return;
        }
        sActivityWeakReference = new WeakReference<>(activity);
        Map<String, String> params = new HashMap<>();
        params.put("device", OperateSession.getInstance().getDevice());
        params.put("key", "sdk_pay_vip_notice");
        RequestBuilder.create()
                .url(LABEL_URL)
                .params(params)
                .execute(JsonResponse.class, new Callback<JsonResponse>() {
                    @Override
                    public void onResult(CallbackResult<JsonResponse> state) {
                        if (state.isSuccess()) {
                            // cycle is a comma-separated list of seconds, e.g. "30,120" or
                            // "30, 120" posts refetches at 30 s and 120 s. A non-numeric item
                            // throws NumberFormatException and stops posting the rest.
                            for (String item : state.getData().getJson().optString("cycle").trim().split("\\s*,\\s*")) {
                                // optString returns "" for a missing key, and splitting "" gives
                                // one empty item, so no refetch is posted in that case.
                                if (!item.isEmpty()) {
                                    // Seconds are converted to milliseconds as a long: "30" posts
                                    // hideTask after 30000 ms.
                                    handler.postDelayed(hideTask, Integer.parseInt(item) * 1000L);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 会员提醒 实体
     */
    private static class VipNotice implements ResponseHandler {
        String title;
        String content;
        String buttonName;

        @Override
        public boolean isSuccess(int httpStatus, JSONObject datum) {
            // Success requires the ResponseChecker to find 200 under "code" with "result" as the
            // payload key; the HTTP status is not consulted here.
            return new ResponseChecker().expect(200, "code").payloadKey("result").check(datum);
        }

        @Override
        public void parse(JSONObject data) {
            title = data.optString("title");
            content = data.optString("content");
            // The button object is optional; without it, buttonName stays null.
            JSONObject button = data.optJSONObject("button");
            if (button != null) {
                buttonName = button.optString("name");
            }
        }
    }

    /**
     * 会员提醒 Dialog
     */
    private static class VipNoticeDialog extends AbsDialog {
        /**
         * When true, dismissing the dialog also triggers the VIP coupon fetch.
         */
        private final boolean self;

        private VipNoticeDialog(Activity context, boolean self) {
            super(context, new AbsDialog.Options()
                    .layout(ResourceHelper.layoutId("m4399_ope_vip_upgrade_dialog"))
                    .width(ResourceHelper.dimenId("m4399_operate_vip_new_dialog_width"))
                    .theme(ResourceHelper.styleId("m4399.Operate.Theme.Dialog.Content.Translucent")));
            this.self = self;
        }

        @Override
        protected void initView() {
            ((TextView) findViewById(ResourceHelper.getId("m4399_ope_id_tv_coupon_dialog_title"))).setText(Html.fromHtml(sVipNotice.title));
            setText(ResourceHelper.getId("m4399_ope_id_btn_coupon_get"), sVipNotice.buttonName);//领取优惠券 Button
            LinearLayout layout = findViewById(ResourceHelper.getId("m4399_ope_vip_upgrade_ll"));
            // The content block stays hidden unless there is text. Only the first three
            // newline-separated lines become items, so "a\nb\nc\nd" shows a, b and c.
            if (!TextUtils.isEmpty(sVipNotice.content)) {
                layout.setVisibility(View.VISIBLE);
                String[] lines = sVipNotice.content.split("\n");
                for (int i = 0; i < lines.length; i++) {
                    if (i == 3) {
                        break;
                    }
                    addNoticeItem(layout, lines[i]);
                }
            }
            // The claim button and the close icon both go through markReadAndDismiss, so either
            // one reports the notice as read.
            setOnClickListener(ResourceHelper.getId("m4399_ope_id_btn_coupon_get"), new View.OnClickListener() {//点击领取
                @Override
                public void onClick(View v) {
                    markReadAndDismiss();
                }
            });
            setOnClickListener(ResourceHelper.getId("m4399_ope_id_iv_coupon_close"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markReadAndDismiss();
                }
            });
        }

        @Override
        protected void initData() {

        }

        private void addNoticeItem(LinearLayout layout, String notice) {
            // Each line is inflated as its own item view and rendered from HTML.
            View itemView = ViewInflater.inflate(ResourceHelper.layoutId("m4399_ope_vip_upgrade_item"));
            layout.addView(itemView);
            ((TextView) itemView.findViewById(ResourceHelper.getId("m4399_ope_vip_upgrade_desc"))).setText(Html.fromHtml(notice));
        }

        /**
         * button 点击事件
         */
        private void markReadAndDismiss() {
            if (self) {
                VipCouponHelper.fetchVipCoupon();
            }
            // The read report is sent on a plain background thread and its result is ignored. The
            // dialog is dismissed at once without waiting for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> params = new HashMap<>();
                    params.put("state", OperateSession.getInstance().getUser().state);
                    params.put("device", OperateSession.getInstance().getDevice());
                    RequestBuilder.create().url(READ_URL).params(params)
                            .execute();
                }
            }).start();
            dismiss();
        }
    }
}
