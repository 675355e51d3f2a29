package cn.m4399.operate;

/**
 * What the session's login check found (OperateSession.LoginChecker).
 */
public class LoginCheckResult {
}
