package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ToastHelper;
import cn.m4399.operate.User;
import cn.m4399.operate.extension.index.UserCenterDialogHelper;

/**
 * Here are helper methods related to the user account.
 */
public class AccountHelper {

    // Request codes passed to the login calls.
    public static final int TYPE_1 = 1;

    public static final int TYPE_10 = 10;

    public static final int TYPE_20 = 20;

    public static final int TYPE_21 = 21;

    public static final int TYPE_22 = 22;

    public static final int TYPE_23 = 23;

    public static final int TYPE_24 = 24;

    private static final String DIGITS_PATTERN = "[0-9]+";

    /**
     * Log out.
     */
    public static void logout() {
        OperateSession.getInstance().reset();
    }

    /**
     * Requests the agreement label first, then switches the account.
     *
     * @param activity    activity
     * @param requestCode request code
     * @param callback    the final callback for switching account
     */
    public static void requestWithPrompt(Activity activity, int requestCode, Callback<UserInfo> callback) {
        // Same as requestWithGate, except that it ends in switchAccount instead of login.
        LoginManager.getInstance().requestLabelIndex(new SecondaryAuthCallback(activity, requestCode, callback));
    }

    /**
     * Requests the agreement label first, then logs in.
     *
     * @param activity    activity
     * @param requestCode request code
     * @param callback    the final callback for login
     */
    public static void requestWithGate(Activity activity, int requestCode, Callback<UserInfo> callback) {
        LoginManager.getInstance().requestLabelIndex(new PrimaryAuthCallback(activity, requestCode, callback));
    }

    /**
     * Get current user.
     *
     * @return current user
     */
    public static User getCurrentUser() {
        return OperateSession.getInstance().getAccount().getCurrentUser();
    }

    /**
     * @param activity    activity
     * @param initiator   login session
     * @param requestCode request code
     * @param callback    callback after login operation
     */
    public static void dispatch(Activity activity, UserInfo initiator, int requestCode,
                                Callback<UserInfo> callback) {
        LoginManager.getInstance().quickLogin(activity, initiator, requestCode, callback);
    }

    public static void setLoginEnabled(boolean able) {
        // The session's flag, read where a login starts (GameBoxFragment).
        OperateSession.getInstance().setLoginEnabled(able);
    }

    /**
     * Disables login, closes the user center and shows the message for the error codes 606 to 609.
     *
     * @param activity activity
     * @param code     error code
     * @param msg      error message
     */
    public static void handleCodeError(final Activity activity, int code, final String msg) {
        // This acts only while the session is alive. Other codes are ignored with no message.
        if (OperateSession.getInstance().isSessionAlive() && (code == 606
                || code == 607
                || code == 608
                || code == 609)) {
            // The UI work is posted to the UI thread because the caller may be a network callback
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLoginEnabled(false);
                    UserCenterDialogHelper.sendCloseBroadcast(activity);
                    ToastHelper.show(msg);
                }
            });
        }
    }

    public static void setUserId(String id) {
        // The id must be 1 to 10 digits and not "0". Leading zeros pass, so "00" is accepted. id
        // must not be null.
        if (!"0".equals(id) && id.matches(DIGITS_PATTERN) && id.length() <= 10) {
            OperateSession.getInstance().getAccount().setUserId(id);
        } else {
            ToastHelper.show(ResourceHelper.getId("m4399_ope_api_account_server_error"));
        }
    }

}
