package cn.m4399.operate.component;

import cn.m4399.operate.support.app.AbsActivity;

/**
 * The SDK's activity for its pages (declared in the manifest).
 */
public class OperateActivity extends AbsActivity {
}
