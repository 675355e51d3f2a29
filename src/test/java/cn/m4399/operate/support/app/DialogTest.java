package cn.m4399.operate.support.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.support.component.webview.UrlInterceptor;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> clicks = new ArrayList<>();

    private TextView text(android.app.Dialog dialog, String id) {
        return dialog.findViewById(ResourceHelper.id(id));
    }

    @Test
    public void builderDialogShowsTitleMessageButtonsAndRunsTheListener() {
        ConfirmDialog dialog = new ConfirmDialog(activity, new AbsDialog.Options()
                .title("Leave the page?")
                .leftButton(null, null)
                .rightButton("Leave", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        clicks.add(d);
                        clicks.add(which);
                    }
                }), "Unsaved input is lost.");
        dialog.show();

        assertEquals("Leave the page?", text(dialog, "m4399_id_tv_title").getText().toString());
        assertEquals("Unsaved input is lost.", text(dialog, "m4399_id_tv_message").getText().toString());
        assertEquals("Leave", text(dialog, "m4399_id_tv_positive").getText().toString());
        // A button without a label is not shown.
        assertEquals(View.GONE, text(dialog, "m4399_id_tv_negative").getVisibility());

        text(dialog, "m4399_id_tv_positive").performClick();
        assertSame(dialog, clicks.get(0));
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicks.get(1));
    }

    @Test
    public void buttonWithoutListenerDismissesAndLabelResolvesFromResource() {
        ConfirmDialog dialog = new ConfirmDialog(activity, new AbsDialog.Options()
                .negative(ResourceHelper.stringId("m4399_ope_support_nav_back"), null));
        dialog.show();
        assertEquals("Back", text(dialog, "m4399_id_tv_negative").getText().toString());
        text(dialog, "m4399_id_tv_negative").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void htmlDialogHandsMatchedUrlsToItsInterceptorAndLoadsOthers() {
        HtmlFullScreenDialog dialog = new HtmlFullScreenDialog(activity, "https://pay.example/pay", new AbsDialog.Options().title("Pay")) {
            @Override
            protected UrlInterceptor[] getWebViewClients() {
                return new UrlInterceptor[]{new UrlInterceptor() {
                    @Override
                    public boolean matches(String url) {
                        return url.contains("ac=display");
                    }

                    @Override
                    public boolean handle(WebView view, String url) {
                        clicks.add(url);
                        return true;
                    }
                }};
            }
        };
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = dialog.findViewById(ResourceHelper.id("m4399_native_webview"));
        assertEquals("https://pay.example/pay", shadowOf(page).getLastLoadedUrl());
        assertEquals("Pay", text(dialog, "m4399_nav_title").getText().toString());

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://pay.example/q?ac=display"));
        assertEquals("https://pay.example/q?ac=display", clicks.get(0));
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://pay.example/next"));
        assertEquals(1, clicks.size());
    }
}
