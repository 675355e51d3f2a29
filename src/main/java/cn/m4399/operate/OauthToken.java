package cn.m4399.operate;

/**
 * The login state a user logs in with again (see OperateSession.fetchToken).
 */
public class OauthToken {
    public final String state;

    /**
     * Only this package creates tokens, and state never changes.
     */
    OauthToken(String state) {
        this.state = state;
    }
}
