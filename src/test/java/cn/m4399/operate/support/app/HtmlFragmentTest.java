package cn.m4399.operate.support.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.component.OperateActivity;

@RunWith(RobolectricTestRunner.class)
public class HtmlFragmentTest {
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    private OperateActivity open(HtmlFragment.FragmentBuilder builder) {
        builder.start(game, OperateActivity.class);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(OperateActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
    }

    private HtmlFragment page(OperateActivity activity) {
        return (HtmlFragment) activity.getSupportFragmentManager()
                .findFragmentById(ResourceHelper.id("m4399_fragment_container"));
    }

    @Test
    public void builderStartsOperateActivityWithThePageOfItsArguments() {
        OperateActivity activity = open(HtmlFragment.builder().fragment(HtmlFullScreenFragment.class)
                .title("Help").url("https://m.example/help.html"));

        HtmlFragment page = page(activity);
        assertTrue(page instanceof HtmlFullScreenFragment);
        assertEquals("Help", page.getTitle());
        WebView web = activity.findViewById(ResourceHelper.id("m4399_native_webview"));
        assertEquals("https://m.example/help.html", shadowOf(web).getLastLoadedUrl());
        TextView title = activity.findViewById(ResourceHelper.id("m4399_nav_title"));
        assertEquals("Help", title.getText().toString());

        // Back with no page history leaves the page and its activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void navigationOtherThanZeroHidesTheBarAndPageTitleFillsAnUntitledOne() {
        OperateActivity hidden = open(HtmlFragment.newBuilder().setUrl("https://m.example/a").setNavigation(1));
        assertEquals(View.GONE, hidden.findViewById(ResourceHelper.id("m4399_navigation_bar")).getVisibility());

        OperateActivity untitled = open(HtmlFragment.newBuilder().setUrl("https://m.example/b"));
        page(untitled).onPageLoaded("https://m.example/b", "Page B");
        TextView title = untitled.findViewById(ResourceHelper.id("m4399_nav_title"));
        assertEquals("Page B", title.getText().toString());
    }
}
