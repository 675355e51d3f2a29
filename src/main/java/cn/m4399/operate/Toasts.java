package cn.m4399.operate;

/**
 * The name some callers use for {@link ToastUtils}.
 */
public class Toasts extends ToastUtils {
}
