// Stand-in for China Unicom's one-key login SDK (com.unicom.xiaowo.account.shield), which can't be
// had here: only the members the operate SDK calls. login() is the pre-login: it answers an access
// code and the masked mobile number of a China Unicom SIM (see cn.m4399.stub.CarrierNetwork).
package com.unicom.xiaowo.account.shield;

import android.content.Context;

import cn.m4399.stub.CarrierNetwork;

public class UniAccountHelper {
    private static final UniAccountHelper INSTANCE = new UniAccountHelper();
    private static final String[] OPERATORS = {"46001", "46006", "46009"};
    private Context context;
    private String appId;

    public static UniAccountHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey) {
        this.context = context == null ? null : context.getApplicationContext();
        this.appId = appId;
    }

    public void login(int timeoutMs, final ResultListener listener) {
        CarrierNetwork.preLogin(context, appId, OPERATORS, "CU", new CarrierNetwork.Callback() {
            @Override
            public void onResult(String json) {
                listener.onResult(json);
            }
        });
    }
}
