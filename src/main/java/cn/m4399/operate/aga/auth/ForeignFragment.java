package cn.m4399.operate.aga.auth;

import cn.m4399.operate.component.HtmlFullScreenFragment;

/** The real-name page for players without a mainland ID card. */
public class ForeignFragment extends HtmlFullScreenFragment {
}
