package cn.m4399.operate;

/**
 * The game's result listeners (OpeResultListener).
 */
public interface ResultCallback {
}
