// Stand-in for China Telecom's one-key login SDK (cn.com.chinatelecom.account.sdk), which can't be
// had here: only the members the operate SDK calls. The pre-login answers an access code and the
// masked mobile number of a China Telecom SIM (see cn.m4399.stub.CarrierNetwork); the app is told
// by the running application, as no init call reaches this SDK.
package cn.com.chinatelecom.account.sdk;

import android.content.Context;

import cn.m4399.stub.CarrierNetwork;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();
    private static final String[] OPERATORS = {"46003", "46005", "46011"};

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void requestPreLogin(Object config, final ResultListener listener) {
        Context context = null;
        try {
            context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception ignored) {
            // no running application: answered as not initialised
        }
        CarrierNetwork.preLogin(context, context == null ? null : context.getPackageName(), OPERATORS, "CT",
                new CarrierNetwork.Callback() {
                    @Override
                    public void onResult(String json) {
                        listener.onResult(json);
                    }
                });
    }
}
