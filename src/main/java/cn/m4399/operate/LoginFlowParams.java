package cn.m4399.operate;

/** Extra values a one-key login flow hands on to its token login. */
public class LoginFlowParams {
}
