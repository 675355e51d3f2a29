/*
 * Serializable holder of public display strings (text, link, icon, button label) extending
 * BaseInfo.
 */
package cn.m4399.operate;

import java.io.Serializable;

public class OperateInfo extends BaseInfo implements Serializable {
    public String title;
    public String content;
    public String url;
    public String icon;
    public String tag;
    public String buttonText;
    public String remark;
}
