package cn.m4399.operate.anti;

import cn.m4399.operate.component.HtmlFullScreenFragment;

/** The user-center (feedback) page linked from the guest real-name dialog. */
public class UCFragment extends HtmlFullScreenFragment {
}
