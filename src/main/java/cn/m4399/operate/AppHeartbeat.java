/*
 * Sends usage reports to the statistics endpoint. It sends one report on each app state change and
 * a periodic heartbeat while the app is resumed. When the protect config enables it, it also runs
 * a periodic abnormal-state check whose reply can open a notice dialog. start registers all
 * callbacks on the session's AppStateTracker and then starts it, and a static flag turns later
 * start calls into no-ops. Each report carries the device and the session state value read at send
 * time, and any JSON reply goes to AccountHelper.handleCodeError with its msg field.
 */
package cn.m4399.operate;

import java.util.HashMap;

import org.json.JSONObject;

import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Reports app state changes and periodic heartbeats, and optionally runs the
 * abnormal state check.
 */
class AppHeartbeat {

    private static final String ACTION_HEARTBEAT = "APP_HEARTBEAT";
    /**
     * Static, so it is shared by all instances: only the first start call in the process registers
     * callbacks.
     */
    private static boolean started;

    private static void reportAction(String action) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("device", OperateSession.getInstance().getDevice());
        params.put("state", OperateSession.getInstance().getSessionState().value);

        // The request is asynchronous. The reply is handled only when it has a JSON body, and its
        // code and msg are passed on whatever the code is.
        RequestBuilder.create().url(OperateSession.getInstance().getConfig().statistics.url).params(params).execute(JsonResponse.class,
                new Callback<JsonResponse>() {
                    @Override
                    public void onResult(CallbackResult<JsonResponse> result) {
                        if (result.getData() != null && result.getData().getJson() != null) {
                            AccountHelper.handleCodeError(OperateSession.getInstance().getActivity(), result.getCode(), result.getData().getJson().optString("msg"));
                        }
                    }
                });
    }

    void start() {
        if (started) {
            return;
        }
        // Set before any registration so that a repeated call cannot add a second set of
        // callbacks.
        started = true;

        ConfigModel config = getCore().getConfig();
        AppStateTracker heartbeat = getCore().getStateTracker();
        heartbeat.addStateCallback(createStateCallback());
        heartbeat.addTickCallback(createHeartbeatCallback(config.statistics.interval));

        ConfigModel.ProtectConfig protect = config.protect;
        if (protect.kickCheckEnabled) {
            heartbeat.addTickCallback(createAbnormalCheckCallback(protect.everyTime));
        }
        // Started last, after every callback is registered, so that the first tick already reaches
        // them.
        heartbeat.start();
    }

    private AppStateTracker.StateCallback createStateCallback() {
        return new AppStateTracker.StateCallback() {
            @Override
            public void onStateChanged(AppStateTracker.State state) {
                // The enum constant name is sent as the action, so each state change is reported
                // under its own name.
                reportAction(state.name());
            }
        };
    }

    private AppStateTracker.TickCallback createHeartbeatCallback(final int interval) {
        return new AppStateTracker.TickCallback(interval) {

            // Starts at 0, so the first due heartbeat always passes the wall-clock check below.
            private long lastReportTime;

            @Override
            public void onTick(boolean resumed, long sessionTime, long timeInMillis, long milliseconds) {
                // Paused time is not counted, so the heartbeat measures only time spent resumed.
                if (!resumed) {
                    return;
                }

                elapsed += milliseconds;
                // elapsed and period come from TickCallback, and period is in seconds here. With
                // period 60 and 1000 ms ticks, the 60th resumed tick brings elapsed to 60000, it
                // drops back to 0, and a heartbeat is due.
                if (elapsed >= period * 1000L) {
                    elapsed -= period * 1000L;
                    long reportTime = System.currentTimeMillis();
                    // Guards against ticks that add up faster than real time: the report is sent
                    // only if at least period - 1 seconds (59 s for a period of 60) have passed on
                    // the wall clock since the last one.
                    if (reportTime - lastReportTime >= (period - 1) * 1000L) {
                        reportAction(ACTION_HEARTBEAT);
                        lastReportTime = reportTime;
                        Logger.debugObject("******> My heart beating...");
                    } else {
                        // Too soon: the accumulated tick time is dropped, and nothing is sent
                        // until a full period has built up again.
                        elapsed = 0;
                        Logger.debug("======> Illegal condition: %s - %s < %s(secs)", reportTime, lastReportTime, period);
                    }
                }
            }
        };
    }

    private AppStateTracker.TickCallback createAbnormalCheckCallback(final int interval) {
        return new AppStateTracker.TickCallback(interval) {

            private static final String ABNORMAL_CHECK_URL = "https://api.example/openapiv2/oauth-abnormalCheck.html";
            private static final int ABNORMAL_CHECK_CODE = 105;

            @Override
            public void onTick(boolean resumed, long sessionTime, long timeInMillis, long milliseconds) {
                // Unlike the heartbeat, this counts every tick, resumed or not.
                elapsed += milliseconds;
                if (elapsed >= period * 1000L) {
                    elapsed -= period * 1000L;

                    SessionState count = getCore().getSessionState();
                    // Checks only when the session state says so, and sends that state's value.
                    if (count.shouldCheck()) {
                        sendCheck(count.value);
                    }
                }
            }

            private void sendCheck(String state) {
                RequestBuilder.create()
                        .url(ABNORMAL_CHECK_URL)
                        .param("device", AppHeartbeat.this.getCore().getDevice())
                        .param("state", state)
                        .execute(JsonResponse.class, new Callback<JsonResponse>() {
                            @Override
                            public void onResult(CallbackResult<JsonResponse> result) {
                                // Only an ABNORMAL_CHECK_CODE reply leads to a notice. Its JSON
                                // gives the text, the button label (falling back to the localized
                                // confirm string) and a time that defaults to 30.
                                if (result.getCode() == ABNORMAL_CHECK_CODE) {
                                    JSONObject content = result.getData().getJson();
                                    if (content != null) {
                                        NoticeDialog.show(content.optString("content"), content.optString("btn_ok", ResourceHelper.getString(ResourceHelper.getStringId("m4399_action_confirm"))), content.optInt("time", 30));
                                    }
                                }
                            }
                        });
            }
        };
    }

    private OperateSession getCore() {
        return OperateSession.getInstance();
    }
}
