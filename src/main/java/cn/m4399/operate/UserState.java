/*
 * Holds a carrier pre-login result: its code, operator type and mobile number, fixed once built.
 */
package cn.m4399.operate;

/** Snapshot of a carrier pre-login. */
public class UserState {
    public final long code;
    public final String operatorType;
    public final String mobile;

    public UserState(long code, String operatorType, String mobile) {
        this.code = code;
        this.operatorType = operatorType;
        this.mobile = mobile;
    }
}
