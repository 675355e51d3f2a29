package cn.m4399.operate;

import cn.m4399.operate.account.OauthModel;

/** Gets the platform's answer to a one-key login (or the carrier step's failure). */
public interface LoginListener extends Callback<OauthModel> {
}
