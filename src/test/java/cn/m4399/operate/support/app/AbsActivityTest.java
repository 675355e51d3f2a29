package cn.m4399.operate.support.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.component.AbsFullScreenFragment;
import cn.m4399.operate.component.OperateActivity;

@RunWith(RobolectricTestRunner.class)
public class AbsActivityTest {
    static final List<String> events = new ArrayList<>();

    public static class Page extends AbsFullScreenFragment {
        @Override
        protected int getLayoutId() {
            return ResourceHelper.layoutId("m4399_ope_support_navigation_bar");
        }

        @Override
        protected void initViews() {
            events.add("views " + getClass().getSimpleName());
        }

        @Override
        public void onExit() {
            events.add("exit " + getClass().getSimpleName() + " finishing=" + requireActivity().isFinishing());
        }
    }

    public static class Waiting extends Page {
        @Override
        public boolean isDismissable() {
            return true;
        }
    }

    public static class NotReady extends Page {
        @Override
        protected boolean startInquiry() {
            return false;
        }
    }

    private OperateActivity start(Class<? extends Fragment> page) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AbsActivity.with(game, OperateActivity.class).fragment(page).extra("key", "value").start();
        return Robolectric.buildActivity(OperateActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private Fragment current(OperateActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(ResourceHelper.id("m4399_fragment_container"));
    }

    @Test
    public void backReturnsToThePageBeforeAndADismissablePageClosesTheActivityAfterOnExit() {
        events.clear();
        OperateActivity activity = start(Page.class);
        assertEquals("value", current(activity).getArguments().getString("key"));

        activity.navigateTo(new Waiting(), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof Waiting);
        // A dismissable page does not return to the page before it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals("exit Waiting finishing=false", events.get(events.size() - 1));
    }

    @Test
    public void backOnAnOrdinaryPagePopsTheBackStack() {
        OperateActivity activity = start(Page.class);
        activity.navigateTo(new Page(), true);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aPageNotReadyLeavesWithoutBuildingItsViews() {
        events.clear();
        OperateActivity activity = start(NotReady.class);
        assertTrue(activity.isFinishing());
        assertFalse(events.contains("views NotReady"));
    }
}
