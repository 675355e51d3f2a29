package cn.m4399.operate.component;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;

@RunWith(RobolectricTestRunner.class)
public class AlignTextViewTest {

    @Test
    public void labelClickReportsItsLinkAndEmptyTextHidesTheView() {
        AlignTextView view = new AlignTextView(RuntimeEnvironment.getApplication(), null);
        final List<String> links = new ArrayList<>();
        view.setAlignText("Read <a href=\"jump-to-feedback\">the rules</a>.", 0xff333333, 4f, 16);
        view.setOnALabelClick(new Callback<String>() {
            @Override
            public void onResult(CallbackResult<String> result) {
                links.add(result.getData());
            }
        });
        assertEquals("Read the rules.", view.getText().toString());
        ClickableSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class);
        spans[0].onClick(view);
        assertEquals("jump-to-feedback", links.get(0));

        view.setContent("", 0, 2, 12);
        assertEquals(View.GONE, view.getVisibility());
    }
}
