package cn.m4399.operate.anti;

import cn.m4399.operate.component.HtmlFullScreenFragment;

/**
 * A forum page opened from an anti-addiction dialog, full screen.
 */
public class BBSFragment extends HtmlFullScreenFragment {
}
