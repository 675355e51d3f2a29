package cn.m4399.operate;

/**
 * The name some callers use for {@link StringUtils}.
 */
public class StringUtil extends StringUtils {
}
