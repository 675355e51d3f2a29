/*
 * Checks OperateConfig.Builder's defaults and fallbacks, PopupConfig's parsing of popup JSON, and
 * that SDK string resources resolve by name. Each test builds its objects from the Robolectric
 * application context and asserts on them directly.
 */
package cn.m4399.operate;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OperateConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginOrientationFallsBackToOrientationUnlessValid() {
        // 12345 matches none of the ActivityInfo orientation constants, so the login orientation
        // falls back to the general portrait setting. A valid landscape value is kept.
        OperateConfig unset = new OperateConfig.Builder(context).setOrientation(SCREEN_ORIENTATION_PORTRAIT)
                .setLoginOrientation(12345).build();
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, unset.getLoginOrientation());
        OperateConfig set = new OperateConfig.Builder(context).setOrientation(SCREEN_ORIENTATION_PORTRAIT)
                .setLoginOrientation(SCREEN_ORIENTATION_LANDSCAPE).build();
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, set.getLoginOrientation());
    }

    @Test
    public void popLogoStyleMapsToItsIndex() {
        assertEquals(0, new OperateConfig.Builder(context).build().getPopLogoStyle());
        // The style is reported as its zero-based index: the default gives 0 and POPLOGOSTYLE_FOUR
        // gives 3.
        assertEquals(3, new OperateConfig.Builder(context)
                .setPopLogoStyle(OperateConfig.PopLogoStyle.POPLOGOSTYLE_FOUR).build().getPopLogoStyle());
    }

    @Test
    public void popupConfigReadsOtherPopupsBesideAnOfflineOfAnotherType() throws Exception {
        PopupConfig config = new PopupConfig();
        config.parse(new org.json.JSONObject("{\"pop_config\":[{\"type\":1,\"key\":\"b\"}],\"offline\":{\"type\":2},"
                + "\"other_popups\":{\"f\":{\"type\":2,\"key\":\"f\"}}}"));
        // An offline entry of type 2 produces no offlinePopup, yet the parser still collects keys
        // from both pop_config and other_popups.
        assertNull(config.offlinePopup);
        // The keys are copied into a TreeSet so the comparison does not depend on the map's
        // iteration order.
        assertEquals("[b, f]", new java.util.TreeSet<>(config.otherPopups.keySet()).toString());
    }

    @Test
    public void resourcesResolveByNameFromTheSdkPackage() {
        int id = context.getResources().getIdentifier("m4399_ope_init_prompt_sdk_name", "string", context.getPackageName());
        // getIdentifier returns 0 when no resource has that name, so a non-zero id proves the
        // lookup by name worked. The two strings are then compared.
        assertNotEquals(0, id);
        assertEquals(context.getString(R.string.m4399_ope_init_prompt_sdk_name), context.getString(id));
    }
}
