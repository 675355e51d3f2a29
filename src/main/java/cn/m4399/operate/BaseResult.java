package cn.m4399.operate;

/**
 * What every API result holds: whether the call succeeded and the server's result code.
 */
public abstract class BaseResult {
    /**
     * Until filled in, success is false and resultCode is null.
     */
    public boolean success;
    public String resultCode;
}
