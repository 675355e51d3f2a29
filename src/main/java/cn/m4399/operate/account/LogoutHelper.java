/*
 * Ends user sessions in two ways. logoutUser tells the server about a given user, clears the
 * stored user and optionally forces an AccountHelper logout; the login flow uses it when replacing
 * or dropping a user. logout tears down the whole logged-in state in a fixed order and notifies
 * the global listener. Server calls here ignore their responses, so a failed network call never
 * stops the local cleanup.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.BasicResponse;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.LoginState;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.support.network.HttpResponse;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

class LogoutHelper {
    private static final String OAUTH_OUT_URL =
            "https://m.sdk-api.example/openapiv2/oauth-out.html";
    /**
     * The server is told only for a valid user. The store is cleared in every case, and
     * forceLogout additionally calls AccountHelper.logout.
     */
    static void logoutUser(UserInfo oldUser, boolean forceLogout) {
        if (oldUser.isValid()) {
            notifyServerLogout(oldUser);
        }
        OperateSession.getInstance().userStore().clear();
        if (forceLogout) {
            AccountHelper.logout();
        }
    }

    /* package */static void logout(boolean quickLoginDisabled) {
        UserInfo oldUser = OperateSession.getInstance().getUser();
        if (oldUser.isValid()) {
            OperateSession.getInstance().userStore().clear();
            Map<String, String> params = new HashMap<>();
            params.put("device", OperateSession.getInstance().getDevice());
            params.put("state", oldUser.state);
            RequestBuilder.create()
                    .url(OAUTH_OUT_URL)
                    .params(params)
                    .execute(BasicResponse.class, new Callback<BasicResponse>() {
                        @Override
                        public void onResult(CallbackResult<BasicResponse> r) {
                        }
                    });
        }

        AccountHelper.logout();
        OperateSession.getInstance().antiManager().stop();

        // 清除内存中的用户信息
        LoginState.update(false, new User());

        OperateSession.getInstance().loginChecker().reset();

        OperateCenter.getInstance().getOnInitGlobalListener().onUserAccountLogout(quickLoginDisabled);

        // The login popup is shown last, on the session's current activity.
        LoginIntercept.showPopupIfEnabled(OperateSession.getInstance().getActivity());
    }

    private static void notifyServerLogout(UserInfo oldUser) {
        Map<String, String> params = new HashMap<>();
        // The device id comes from the logged-out user's uid rather than the current device, since
        // this user may already be replaced in the session.
        params.put("device", OperateSession.getInstance().deviceOf(oldUser.uid));
        params.put("state", oldUser.state);  // logged in state
        RequestBuilder.create()
                .url(OAUTH_OUT_URL)
                .params(params)
                .execute(new Callback<HttpResponse>() {
                    @Override
                    public void onResult(CallbackResult<HttpResponse> r) {

                    }
                });
    }
}
