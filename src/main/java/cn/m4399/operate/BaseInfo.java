package cn.m4399.operate;

/**
 * The base of the info items the platform hands out.
 */
public class BaseInfo {
}
