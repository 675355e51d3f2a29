/*
 * Holds the logged-in user, filled from an oauth answer by parse and serializable so it can be
 * kept across launches. It counts as valid only while uid and state are both non-empty, and toUser
 * copies a subset of its fields into a User.
 */
package cn.m4399.operate;

import java.io.Serializable;

/**
 * The logged-in user held by the session.
 */
public class UserInfo implements Serializable {
    public String uid, state, accessToken, name, nick, avatar, server, token, vipInfo, serverSerial;
    public String username, greeting, loginType;
    public int authType, authStatus, idCardState;
    public String phone = "";
    public boolean idCheckedReal, idCardEditable;

    /**
     * Null and empty both fail, so a parse of an answer lacking uid or state (optString gives "")
     * yields an invalid user.
     */
    public boolean isValid() {
        return uid != null && uid.length() > 0 && state != null && state.length() > 0;
    }

    public String nickname() {
        return nick;
    }

    public String account() {
        return name;
    }

    /** A session that holds no login. */
    public boolean isExpired() {
        return !isValid();
    }

    /** The user of an oauth answer (account: LoginManager, OauthModel). */
    public void parse(org.json.JSONObject json) {
        uid = json.optString("uid");
        state = json.optString("state");
        accessToken = json.optString("access_token");
        username = json.optString("username");
        // name mirrors username, so account() returns the username.
        name = username;
        nick = json.optString("nick");
        greeting = json.optString("greeting");
        loginType = json.optString("login_type");
        authType = json.optInt("auth_type");
        authStatus = json.optInt("auth_status");
        phone = json.optString("phone");
        idCardState = json.optInt("idcard_status");
        // Only the value 1 counts as true; any other number or a missing key gives false.
        idCheckedReal = json.optInt("verify_status") == 1;
        idCardEditable = json.optInt("idcard_editable") == 1;
    }

    public User toUser() {
        return new User(uid, name, nick, state, phone, idCheckedReal, idCardState, idCardEditable);
    }
}
