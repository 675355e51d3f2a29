package cn.m4399.operate;

/**
 * The name some callers use for {@link ViewHelper}.
 */
public class ViewInflater extends ViewHelper {
}
