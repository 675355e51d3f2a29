/*
 * Hosts the recharge screen in the configured orientation and cancels any running recharge when it
 * finishes or is destroyed. The second of those calls does nothing, because cancelPendingRecharge
 * acts only while the recharging flag is set, and it clears that flag.
 */
package cn.m4399.operate.recharge;

import android.os.Bundle;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.support.app.AbsActivity;

public class RechargeActivity extends AbsActivity {

    @Override
    public void finish() {
        super.finish();
        RechargeManager.getInstance().cancelPendingRecharge();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RechargeManager.getInstance().cancelPendingRecharge();
    }

}
