package cn.m4399.operate;

/**
 * The name some callers use for {@link ProcessUtils}.
 */
public class ProcessHelper extends ProcessUtils {
}
