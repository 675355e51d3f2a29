package cn.m4399.operate;

/**
 * An init listener for the game wrappers, which only care about the init finish.
 */
public abstract class OperateInitCallback implements OperateCenter.OnInitGlobalListener {
    /**
     * Logout and switch events are ignored here; subclasses override what they need.
     */
    @Override
    public void onUserAccountLogout(boolean isSwitchedAccount) {
    }

    @Override
    public void onSwitchUserAccountFinished(boolean isSwitchedAccount, User user) {
    }
}
