/*
 * Sends heartbeat requests, checks each response's signature, and turns the result into listener
 * calls that show dialogs, tips or bubbles and restart the beat count. A response is accepted when
 * its sign equals the MD5 of the body with the sign field cut out, followed by the configured key.
 * Otherwise, or when there is no response, it is handled as a validation failure. Across calls the
 * manager keeps the server token, the last uid, the interval, a held-back bubble and a failure
 * count that drives a health dialog, whose retry button resends the last request's arguments. For
 * a verified response the callback runs first, then handleHeartbeat, then handleError.
 */
package cn.m4399.operate.anti;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import cn.m4399.operate.BubbleInfo;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.ConfigModel;
import cn.m4399.operate.Md5Utils;
import cn.m4399.operate.HeartbeatResult;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ProcessUtils;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.account.LoginResults;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.HttpResponse;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.Map;

import org.json.JSONObject;

public class HeartbeatManager {
    private static final String HEARTBEAT_URL = "https://apps.example/online/heartbeat";
    /**
     * Set true when the health dialog actually shows, and false when handleError dismisses it.
     */
    boolean dialogShowing;
    /**
     * True once a heartbeat dialog has gone to the listener; while it is set, bubbles wait in
     * pendingResult until finish clears it.
     */
    boolean resultApplied;
    /**
     * Starts from the configured interval, takes any positive, different interval from a response,
     * and goes back to the configured value after a validation failure.
     */
    int intervalSeconds = sdk().getConfig().anti.heartbeatInterval;
    private PopupDialog dialog;
    /**
     * Lets the non-immediate code 202 branch run only once until reset.
     */
    private boolean fallbackSent;
    /**
     * Consecutive failures, counted up to health.failTimes and held there; codes 100 to 203 set it
     * back to zero.
     */
    private int failCount;
    private Callback<HeartbeatResult> callback;
    /**
     * -1 means no uid has been adopted yet; getUidText then yields "-1", which is also used as the
     * AntiPrefs key.
     */
    private long lastUid = -1;
    private BubbleInfo pendingResult;
    private UserInfo account;
    /**
     * Empty until a response carries a token; it is sent only on requests made with requireToken.
     */
    private String token = "";
    private boolean tokenRequired;
    private final AntiListener listener;

    HeartbeatManager(AntiListener listener) {
        this.listener = listener;
    }

    private OperateSession sdk() {
        return OperateSession.getInstance();
    }

    /**
     * Clears the per-account state but keeps failCount and intervalSeconds.
     */
    void reset() {
        token = "";
        lastUid = -1;
        resultApplied = false;
        pendingResult = null;
        fallbackSent = false;
    }

    void requestHeartbeat(UserInfo account, boolean requireToken, boolean retryOnError,
                          Callback<HeartbeatResult> callback) {
        sendHeartbeat(account, requireToken, retryOnError, callback);
    }

    String getUidText() {
        return String.valueOf(lastUid);
    }

    /**
     * Adopts the session uid when it differs from lastUid and drops the token, so the next token
     * request starts fresh. Example: with lastUid -1 and uid "1001" it returns true and stores
     * 1001; a second call returns false. An empty uid returns false and changes nothing.
     */
    boolean checkUidChanged() {
        String uidStr = sdk().getUser().uid;
        Logger.debug("olduid=%s,newUID=%s", lastUid, uidStr);
        if (TextUtils.isEmpty(uidStr)) {
            // 没有uid，不处理
            return false;
        }
        long uid = Long.parseLong(uidStr);
        if (lastUid != uid) {
            lastUid = uid;
            token = "";
            return true;
        }
        return false;
    }

    private void resetState() {
        listener.restartBeatCount();
    }

    /**
     * Token-carrying heartbeat for the session user, with no callback and no forced health dialog
     * on validation failure.
     */
    void refresh() {
        sendHeartbeat(sdk().getUser(), true, false, null);
    }

    /**
     * First heartbeat: it sends an empty token, and a validation failure shows the health dialog
     * at once.
     */
    void start(UserInfo account, Callback<HeartbeatResult> callback) {
        sendHeartbeat(account, false, true, callback);
    }

    private void sendHeartbeat(final UserInfo account, final boolean requireToken,
                               final boolean retryOnError, final Callback<HeartbeatResult> callback) {
        // Without a config no request is made and the callback is never called.
        final OperateConfig config = OperateCenter.getInstance().getConfig();
        if (config == null) {
            return;
        }

        // Kept so the health dialog's retry action can resend the same request.
        this.account = account;
        this.tokenRequired = requireToken;
        this.callback = callback;

        RequestBuilder.create().url(HEARTBEAT_URL)
                .param("token", requireToken ? token : "")
                .param("gid", config.getGameKey())
                .param("uid", account.uid)
                .param("duration", "" + listener.takePlayedSeconds())
                .param("version", "2")
                .param("sdk_version", OperateSession.getSdkVersion())
                .param("ptid", sdk().getConfig().anti.ptid)
                .param("rich_text_tip", "1")
                .param("access_token", account.accessToken)
                .execute(new Callback<HttpResponse>() {

                    @Override
                    public void onResult(CallbackResult<HttpResponse> response) {
                        // 网络异常，则判断是否需要提示
                        HttpResponse httpResp = response.data();
                        // No response at all is handled like a bad signature.
                        if (httpResp == null) {
                            handleValidationFailure(retryOnError);
                            return;
                        }

                        JSONObject content = httpResp.json();
                        boolean success = response.isSuccess();

                        // 有签名且签名有效则验证通过
                        String sign = content.optString("sign");
                        // Without a sign, anti.signRequired decides between treating it as a
                        // failure and accepting the response unchecked.
                        if (TextUtils.isEmpty(sign)) {
                            // 无签名，按配置决定是否按验证失败处理
                            if (sdk().getConfig().anti.signRequired) {
                                handleValidationFailure(retryOnError);
                            } else {
                                handleResult(success, content);
                            }

                            return;
                        }

                        // 整理“原串”待验证
                        String source = httpResp.body();
                        // The signature covers the body with newlines and tabs removed.
                        source = source.replaceAll("\n", "").replaceAll("\t", "");
                        // The sign field must be the first key or follow a comma, so that it can
                        // be cut out below.
                        if (!source.startsWith("{\"sign") && !source.contains(",\"sign")) {
                            handleValidationFailure(retryOnError);
                            return;
                        }

                        // 计算原串验证是否是官方的回调
                        String signField = source.substring(
                                source.startsWith("{\"sign") ? 0 : source.indexOf(",\"sign"),
                                source.indexOf(sign + "\"") + (sign + "\"").length());
                        // signField runs from the opening brace, or from the comma before "sign,
                        // up to the closing quote of its value. Example:
                        // {"code":200,"sign":"ab12"} gives signField ,"sign":"ab12" and unsigned
                        // {"code":200}.
                        String unsigned = source.replace(signField, "");
                        // The expected sign is the MD5 of the unsigned text followed by
                        // anti.signKey; the comparison is case-sensitive.
                        String expectedSign = Md5Utils.stringMd5(unsigned + sdk().getConfig().anti.signKey);
                        if (sign.equals(expectedSign)) {
                            handleResult(success, content);
                        } else {
                            handleValidationFailure(retryOnError);
                        }
                    }
                });
    }

    /**
     * A missing result object gives null data; message defaults to "success" and code to 0 when
     * they are absent.
     */
    private void handleResult(boolean success, JSONObject result) {
        HeartbeatResult r = new HeartbeatResult();
        JSONObject resultJson = result.optJSONObject("result");

        if (resultJson == null) {
            r = null;
        }

        String msg = result.optString("message", "success");
        int code = result.optInt("code");

        if (r != null) {
            r.parse(resultJson);
        }

        CallbackResult<HeartbeatResult> heartbeat = new CallbackResult<>(
                new CallbackResult<HeartbeatResult>(code, success, msg), r);

        // The caller's callback sees the result before the manager acts on it.
        if (callback != null) {
            callback.onResult(heartbeat);
        }

        handleHeartbeat(heartbeat);
        // forceShow is false here, so a failing code shows the health dialog only after failTimes
        // failures in a row, and not at all if the result sets suppressDialog.
        handleError(r != null && r.suppressDialog, false, code);
    }

    /**
     * Reports CODE_FAILED with a localized message, restores the configured interval, and passes
     * retryOnError on as forceShow.
     */
    private void handleValidationFailure(boolean retryOnError) {
        CallbackResult<HeartbeatResult> heartbeat = new CallbackResult<>(CallbackResult.CODE_FAILED, false, ResourceHelper.getString("m4399_ope_anti_sign_validate_failure"));
        if (callback != null) {
            callback.onResult(heartbeat);
        }

        intervalSeconds = sdk().getConfig().anti.heartbeatInterval;
        handleError(false, retryOnError, heartbeat.code());
    }

    /**
     * Shows the bubble held back while a dialog was up, then clears it and the notices so the next
     * bubble can show at once.
     */
    void finish(Map<String, Object> extra) {
        resultApplied = false;
        if (pendingResult != null) {
            listener.onBubbleShow(pendingResult, extra);
        }
        pendingResult = null;

        listener.clearNotices();
    }

    /**
     * With any dialog or tip plus a bubble and no token yet, only the first present item of
     * dialog, authDialog, checkDialog and tip is shown, and the bubble is held. Otherwise every
     * present dialog is shown, and the tip is shown or the beat count restarted. The bubble is
     * then held if resultApplied is set, or shown at once.
     */
    private void applyResponse(HeartbeatResult heartbeat) {
        if ((heartbeat.dialog != null || heartbeat.authDialog != null || heartbeat.checkDialog != null || heartbeat.tip != null)
                && heartbeat.bubble != null && token.isEmpty()) {
            // 尚无 token 时，气泡留待 finish 时显示
            pendingResult = heartbeat.bubble;

            if (heartbeat.dialog != null) {
                // 显示弹窗
                resultApplied = true;
                listener.onDialogShow(heartbeat.dialog, heartbeat.extras);
            } else if (heartbeat.authDialog != null) {
                // 显示弹窗
                resultApplied = true;
                listener.onAntiAuthDialogShow(heartbeat.authDialog, heartbeat.extras);
            } else if (heartbeat.checkDialog != null) {
                // 显示弹窗
                resultApplied = true;
                listener.onManualCheckDialogShow(heartbeat.checkDialog, heartbeat.extras);
            } else {
                // Tip only: it shows and the bubble is still held, but resultApplied stays false.
                listener.onTipShow(heartbeat.tip, heartbeat.extras);
            }

            if (heartbeat.tip == null) {
                resetState();
            }

            return;
        }

        if (heartbeat.dialog != null) {
            // 显示弹窗
            resultApplied = true;
            listener.onDialogShow(heartbeat.dialog, heartbeat.extras);
        }
        if (heartbeat.authDialog != null) {
            // 显示弹窗
            resultApplied = true;
            listener.onAntiAuthDialogShow(heartbeat.authDialog, heartbeat.extras);
        }
        if (heartbeat.checkDialog != null) {
            // 显示弹窗
            resultApplied = true;
            listener.onManualCheckDialogShow(heartbeat.checkDialog, heartbeat.extras);
        }
        if (heartbeat.tip == null) {
            resetState();
        } else {
            // 显示横幅
            listener.onTipShow(heartbeat.tip, heartbeat.extras);
        }

        // resultApplied may remain set from an earlier unfinished response, which also holds the
        // bubble back.
        if (resultApplied) {
            pendingResult = heartbeat.bubble;
        } else {
            // 立即显示气泡
            BubbleInfo r = heartbeat.bubble;
            if (r != null) {
                listener.onBubbleShow(r, heartbeat.extras);
            }
            listener.clearNotices();
        }
    }

    /**
     * Sends the stored seconds as duration; on any result the stored count for the uid is reset
     * to zero.
     */
    private void reportDuration(int seconds) {
        OperateConfig config = OperateCenter.getInstance().getConfig();
        if (config == null) {
            return;
        }

        // Uses the token just stored by handleHeartbeat and omits rich_text_tip. The reply is
        // parsed into a HeartbeatResult, but only its arrival matters.
        RequestBuilder.create().url(HEARTBEAT_URL)
                .param("token", token)
                .param("gid", config.getGameKey())
                .param("uid", account.uid)
                .param("duration", "" + seconds)
                .param("version", "2")
                .param("sdk_version", OperateSession.getSdkVersion())
                .param("ptid", sdk().getConfig().anti.ptid)
                .param("access_token", account.accessToken)
                .execute(HeartbeatResult.class, new Callback<HeartbeatResult>() {

                    @Override
                    public void onResult(CallbackResult<HeartbeatResult> response) {
                        AntiPrefs.setCount(getUidText(), 0);
                    }
                });
    }

    /**
     * Any response carrying a token counts, whatever its code. The stored count is sent only when
     * this is the first token and the count is positive. Example: with an empty token and 120
     * stored, a separate request reports duration 120.
     */
    private void handleHeartbeat(CallbackResult<HeartbeatResult> heartbeat) {
        final HeartbeatResult r = heartbeat.data();

        // 无论网络出错还是其他信息，只要返回了token就可以认为成功
        if (r != null && !TextUtils.isEmpty(r.token)) {
            int count = AntiPrefs.getCount(getUidText());
            String previous = token;
            token = r.token;
            if (TextUtils.isEmpty(previous) && count > 0) {
                reportDuration(count);
            }
        }

        // Example: intervalSeconds 30 and r.interval 60 switch it to 60; a value of 0 or less
        // keeps 30.
        if (r != null && r.interval > 0 && r.interval != intervalSeconds) {
            Logger.debug("interval update =%s", intervalSeconds);
            intervalSeconds = r.interval;
        }

        // Code 100 also resets the listener and 200 clears notices. Codes 201 and 203 apply the
        // result, 202 applies it once or shows an immediate dialog, and 402 drops the token.
        switch (heartbeat.code()) {
            case 100:
                listener.reset();
                listener.clearNotices();
                resetState();
                break;
            case 200:
                // 清除弹窗
                listener.clearNotices();
                resetState();
                break;
            case 201:
                // Returning here, and in the 203 null case, skips the count reset at the end.
                if (r == null) {
                    listener.clearNotices();
                    resetState();
                    return;
                } else {
                    applyResponse(r);
                }
                break;
            case 202:
                if (r == null) {
                    listener.clearNotices();
                    resetState();
                } else if (r.dialog != null && r.dialog.immediate) {
                    listener.reset();
                    listener.onDialogShow(r.dialog, r.extras);
                    resultApplied = true;
                    resetState();
                } else if (!fallbackSent) {
                    // The delayed dialog is scheduled only when both it and its action are
                    // present.
                    if (r.delayedDialog != null && r.delayedAction != null) {
                        listener.showDelayedDialog(r.delayedDialog, r.extras, r.delayedAction, r.delay);
                    }
                    applyResponse(r);
                    fallbackSent = true;
                }
                break;
            case 203:
                if (r == null) {
                    resetState();
                    return;
                } else {
                    applyResponse(r);
                    listener.cancelCountdown();
                }
                break;
            case 402:
                // With the token gone, the next token request sends an empty one, and the next
                // token received triggers reportDuration again.
                token = "";
                break;
            default:
                break;
        }

        // The stored count for this uid is zeroed after every code, except on the two early
        // returns.
        AntiPrefs.setCount(getUidText(), 0);
    }

    /**
     * Any health dialog is dismissed first; PopupDialog closes it 800 ms later. Codes 100 to 203
     * count as success. Every other code, including 402 and CODE_FAILED, goes to maybeShowDialog.
     */
    private void handleError(boolean suppressDialog, boolean forceShow, int errorCode) {
        if (dialog != null) {
            dialog.dismiss();
            dialogShowing = false;
        }

        if (errorCode == 100 || errorCode == 200 || errorCode == 201
                || errorCode == 202 || errorCode == 203) {
            failCount = 0;
        } else {
            maybeShowDialog(suppressDialog, forceShow);
        }
    }

    private void maybeShowDialog(boolean suppressDialog, boolean forceShow) {
        final ConfigModel.HealthConfig config = sdk().getConfig().health;
        // With health disabled the user is logged out, even when suppressDialog is set.
        if (!config.enabled) {
            LoginResults.logout();
            return;
        }

        if (suppressDialog) {
            return;
        }

        // Example with failTimes 3: the dialog first shows on the third failure. Because failCount
        // stays at 3, it shows on each failure after that until a success.
        if (failCount < sdk().getConfig().health.failTimes) {
            failCount += 1;
        }

        if (forceShow || failCount == config.failTimes) {
            ConfigModel.HealthConfig.ButtonEntity[] buttons = config.buttons;
            // 显示弹窗之前，数据异常保护
            if (buttons != null) {
                if (buttons.length > 1) {
                    ConfigModel.HealthConfig.ButtonEntity left = buttons[0];
                    ConfigModel.HealthConfig.ButtonEntity right = buttons[1];
                    String leftText = null;
                    String leftAction = null;
                    String rightText = null;
                    String rightAction = null;
                    if (null != left) {
                        leftText = left.name;
                        leftAction = left.action;
                    }
                    if (null != right) {
                        rightText = right.name;
                        rightAction = right.action;
                    }
                    showDialog(forceShow, leftText, rightText, leftAction, rightAction);
                } else if (buttons.length > 0) {
                    ConfigModel.HealthConfig.ButtonEntity left = buttons[0];
                    String leftText = null;
                    String leftAction = null;
                    if (null != left) {
                        leftText = left.name;
                        leftAction = left.action;
                    }
                    showDialog(forceShow, leftText, null, leftAction, null);
                }
            } else {
                showDialog(forceShow, null, null, null, null);
            }
        }
    }

    private void showDialog(final boolean forceShow,
                            final String leftBtnText, final String rightBtnText,
                            final String leftBtnAction, final String rightBtnAction) {
        ConfigModel.HealthConfig config = sdk().getConfig().health;
        // A new dialog replaces the field each time, so handleError only dismisses the latest one.
        dialog = new PopupDialog(sdk().getActivity(), new AbsDialog.Options()
                .title(config.title)
                .negative(leftBtnText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDialogAction(forceShow, leftBtnAction, dialog);
                    }
                })
                .positive(rightBtnText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDialogAction(forceShow, rightBtnAction, dialog);
                    }
                }), config.content);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                dialogShowing = true;

            }
        });

        dialog.show();
    }

    /**
     * retry resends with the stored account, tokenRequired and callback, passing the original
     * forceShow as retryOnError; any other action does nothing.
     */
    private void onDialogAction(boolean forceShow, String action, DialogInterface dialog) {
        switch (action) {
            case "retry":
                sendHeartbeat(account, tokenRequired, forceShow, callback);
                break;
            case "exit_popup":
                dialog.dismiss();
                break;
            case "kill_process":
                // The lifecycle is finished before the process is killed.
                sdk().getLifecycle().finish();
                ProcessUtils.killProcess(sdk().getActivity());
                break;
        }
    }

    private static class PopupDialog extends ConfirmDialog {

        public PopupDialog(Activity context, AbsDialog.Options config, CharSequence message) {
            super(context, config, message);
        }

        /**
         * new Handler() binds to the calling thread's Looper, so dismiss must be called from a
         * thread that has one.
         */
        @Override
        public void dismiss() {
            // 延迟 800ms 再关闭
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PopupDialog.super.dismiss();
                }
            }, 800);
        }
    }
}
