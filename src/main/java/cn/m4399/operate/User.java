/*
 * Immutable, serializable account record holding identity, contact and real-name verification
 * fields, set once by the constructor and read through getters.
 */
package cn.m4399.operate;

import java.io.Serializable;

/**
 * 用户账号信息
 */
public final class User implements Serializable {
    private final String uid;
    private final String name;
    private final String nick;
    private final String state;
    private final String phone;
    private final boolean idCheckedReal;
    private final int idCardState;
    private final boolean idCardEditable; // 资料是否可编辑

    public User() {
        // Every string is empty, both flags are false and idCardState is 0, so a default user has
        // no null fields.
        this("", "", "", "", "", false, 0, false);
    }

    /**
     * Values are stored as given and no argument is checked, so nulls pass straight through to the
     * getters.
     */
    public User(String uid, String name, String nick, String state,
            String phone, boolean idCheckedReal, int idCardState, boolean idCardEditable) {
        this.uid = uid;
        this.name = name;
        this.nick = nick;
        this.state = state;
        this.phone = phone;
        this.idCheckedReal = idCheckedReal;
        this.idCardState = idCardState;
        this.idCardEditable = idCardEditable;
    }

    /**
     * 身份证审核状态
     */
    public int getIdCardState() {
        return idCardState;
    }

    /**
     * 获取用户名称
     */
    public String getName() {
        return name;
    }

    /**
     * 获取用户昵称
     */
    public String getNick() {
        return nick;
    }

    /**
     * 获取绑定手机号码
     */
    public String getPhone() {
        return phone;
    }

    /**
     * 获取用户状态
     */
    public String getState() {
        return state;
    }

    /**
     * 获取用户uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * 资料是否可编辑
     */
    public boolean isIdCardEditable() {
        return idCardEditable;
    }

    /**
     * 是否已经实名
     */
    public boolean isIdCheckedReal() {
        return idCheckedReal;
    }

    @Override
    public String toString() {
        // Prints only uid, name, nick and state; the phone and the ID-card fields are left out.
        return "User: ["
                + getUid()
                + ","
                + name
                + ", "
                + nick
                + ", "
                + state
                + "]";
    }
}
