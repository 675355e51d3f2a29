/*
 * Sends the session's device and the logged-in user's state token to the profile url and hands the
 * answer, read as UserProfile, to the callback.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Fetches the logged-in user's profile.
 */
public class UserProfileRequest {
    private static final String PROFILE_URL = "https://m.gameapi.example/openapiv2/oauth-userProfile.html";

    public void fetch(Callback<UserProfile> callback) {
        // If the session holds no user, reading its state throws a NullPointerException.
        RequestBuilder.create().url(PROFILE_URL)
                .param("device", OperateSession.getInstance().getDevice())
                .param("state", OperateSession.getInstance().getUser().state)
                .execute(UserProfile.class, callback);
    }
}
