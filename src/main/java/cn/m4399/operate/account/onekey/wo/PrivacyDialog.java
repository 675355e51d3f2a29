/*
 * An abstract dialog whose subclasses supply three hooks. onCreate fills the layout's message with
 * the two terms names and turns each name into a link that calls its protocol hook. The cancel
 * button only dismisses, while agree dismisses and then calls onAgree.
 */
package cn.m4399.operate.account.onekey.wo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ResourceHelper;

/** Asks for the privacy terms when the one-key login is tapped before the terms box is checked. */
abstract class PrivacyDialog extends Dialog {

    PrivacyDialog(Activity activity) {
        super(activity);
    }

    /**
     * Runs after the agree button has dismissed the dialog.
     */
    abstract void onAgree();

    abstract void onOpen4399Protocol();

    abstract void onOpenUnicomProtocol();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before the findViewById calls below, which find nothing without
        // a layout.
        setContentView(ResourceHelper.layoutId("m4399_ope_onekey_privacy_dialog"));
        String ours = ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_onekey_privacy_4399"));
        String unicom = ResourceHelper.getString(ResourceHelper.stringId("unicom_link_privacy_name"));
        // Each createLink gets the same string that was formatted into the message, which ties
        // each link to the name shown in the text.
        new LinkTextHelper((TextView) findViewById(ResourceHelper.id("m4399_ope_id_tv_privacy_message"))).setLinkText(
                getContext().getString(ResourceHelper.stringId("m4399_ope_onekey_privacy_message"), ours, unicom),
                LinkTextHelper.createLink(ours, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOpen4399Protocol();
                    }
                }),
                LinkTextHelper.createLink(unicom, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOpenUnicomProtocol();
                    }
                }));
        findViewById(ResourceHelper.id("m4399_ope_id_btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses; none of the three hooks runs.
                dismiss();
            }
        });
        findViewById(ResourceHelper.id("m4399_ope_id_btn_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closed when onAgree carries the
                // flow on.
                dismiss();
                onAgree();
            }
        });
    }
}
