/*
 * Resumes start-up after the quick upgrade check. An available update is shown, with
 * UpgradeDismissListener continuing the flow when it closes; code 200 without an update, 10501 and
 * 610 go straight on to showUpgradeDialog, and other codes are only logged.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.upgrade.UpgradeManager;

class UpgradeCheckCallback implements Callback<UpgradeInfo> {
    final Activity activity;
    final ConfigModel config;

    UpgradeCheckCallback(Activity activity, ConfigModel config) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public void onResult(CallbackResult<UpgradeInfo> result) {
        switch (result.code()) {
            case 200:
                if (result.data().hasUpdate()) {
                    UpgradeManager.show(result.data(), new UpgradeDismissListener(this));
                    // Returns without continuing; the flow resumes when the upgrade UI is
                    // dismissed.
                    return;
                } else {
                    OperateInitializer.showUpgradeDialog(activity, config);
                }
                break;
            case 10501:
            case 610:
                OperateInitializer.showUpgradeDialog(activity, config);
                break;
            default:
                Logger.debug("Quick check upgrade failed: %s", result.message());
                break;
        }
    }
}
