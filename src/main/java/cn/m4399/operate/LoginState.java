package cn.m4399.operate;

/**
 * The account as the game sees it: the logged-in user, an empty one when logged out.
 */
public class LoginState {
    private static final LoginState INSTANCE = new LoginState();
    public String state = "";
    private User current = new User();

    static LoginState get() {
        return INSTANCE;
    }

    public static void update(boolean isLogin, User user) {
        // A logout or a null user stores a fresh empty User, so current is never null.
        INSTANCE.current = isLogin && user != null ? user : new User();
        // state always follows the stored user's state.
        INSTANCE.state = INSTANCE.current.getState();
    }

    public User getCurrentUser() {
        return current;
    }

    /** The game server the player chose (OperateCenter.setServer), sent with the user's orders. */
    public void setUserId(String id) {
        OperateSession.getInstance().getUser().server = id;
    }
}
