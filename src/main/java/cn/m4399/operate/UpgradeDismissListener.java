/*
 * Continues start-up when the upgrade UI closes, by calling showUpgradeDialog with the activity
 * and config held by the owning UpgradeCheckCallback.
 */
package cn.m4399.operate;

import android.content.DialogInterface;

class UpgradeDismissListener implements DialogInterface.OnDismissListener {
    final UpgradeCheckCallback owner;

    UpgradeDismissListener(UpgradeCheckCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        OperateInitializer.showUpgradeDialog(owner.activity, owner.config);
    }
}
