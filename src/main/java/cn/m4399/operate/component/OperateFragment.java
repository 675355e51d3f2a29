/*
 * An abstract full-screen fragment base that gives subclasses shortcuts to the session singleton
 * and its current user, looked up again on each call.
 */
package cn.m4399.operate.component;

import cn.m4399.operate.OperateSession;
import cn.m4399.operate.UserInfo;

public abstract class OperateFragment extends AbsFullScreenFragment {

    protected final OperateSession session() {
        return OperateSession.getInstance();
    }

    protected final UserInfo userInfo() {
        return session().getUser();
    }
}
