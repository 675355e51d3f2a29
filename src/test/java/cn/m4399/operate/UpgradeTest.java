/*
 * Exercises the upgrade flow against the test server. A version is published, doCheck returns an
 * UpgradeInfo through an UpgradeProgress listener, doDownload writes the apk to the cache, and
 * doInstall starts an install intent. The listener records every onFinished as a code, message and
 * data triple in answers and keeps the last progress value, so each step is checked by index in
 * call order. Check and download finish asynchronously and are awaited; install has answered by
 * the time it returns.
 */
package cn.m4399.operate;

import static cn.m4399.operate.SdkTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.server.InitEndpoints;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private SdkTestSupport sdk;
    private Activity activity;
    /**
     * Index 0 holds the check, 1 the download and 2 the install; each entry is {code, message,
     * data}.
     */
    private final List<Object[]> answers = new ArrayList<>();
    /**
     * Holds the last current byte count reported; after a complete download it equals the file's
     * length.
     */
    private long progress;

    private <T> UpgradeProgress<T> listener() {
        return new UpgradeProgress<T>() {
            @Override
            public void onProgress(long current, long total) {
                progress = current;
            }

            @Override
            public void onFinished(int code, String message, T data) {
                answers.add(new Object[]{code, message, data});
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.init(activity, SdkTestSupport.GAME_KEY);
        // Tests begin only after init has reported to the listener.
        assertTrue(waitFor(() -> !sdk.heard.isEmpty()));
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void checkDownloadAndInstallAPublishedVersion() throws Exception {
        // The version is published as 9 with name "2.0" and isCompel true. The 9 reappears in the
        // cached file name and in the bytes that InitEndpoints.apk expects.
        InitEndpoints.publish(sdk.server, SdkTestSupport.GAME_KEY, 9, "2.0", true);
        OperateCenter.getInstance().doCheck(activity, listener());
        assertTrue(waitFor(() -> answers.size() == 1));
        UpgradeInfo info = (UpgradeInfo) answers.get(0)[2];
        assertEquals(200, answers.get(0)[0]);
        assertTrue(info.hasUpdate());
        assertTrue(info.isCompel());
        assertEquals("2.0", info.getVersionName());

        OperateCenter.getInstance().doDownload(info, listener());
        assertTrue(waitFor(() -> answers.size() == 2));
        assertEquals(200, answers.get(1)[0]);
        byte[] apk = InitEndpoints.apk(SdkTestSupport.GAME_KEY, "9");
        // The last progress call reports the full length, so the download is not cut short.
        assertEquals(apk.length, progress);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upgrade/9.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        OperateCenter.getInstance().doInstall(info, listener());
        // The install answer is read without waiting, so doInstall has already reported when it
        // returns.
        assertEquals(200, answers.get(2)[0]);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is passed through the SDK's FileProvider authority, the package name plus
        // ".ope.fileprovider", with read permission granted on the URI.
        assertEquals(activity.getPackageName() + ".ope.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void noNewerVersionAndNothingToInstall() {
        // Version 0, named "1.0" and not compulsory, leaves nothing newer. The static SingleGame
        // entry points are used here instead of OperateCenter.
        InitEndpoints.publish(sdk.server, SdkTestSupport.GAME_KEY, 0, "1.0", false);
        SingleGame.doCheck(activity, listener());
        assertTrue(waitFor(() -> answers.size() == 1));
        UpgradeInfo info = (UpgradeInfo) answers.get(0)[2];
        assertNotNull(info);
        assertFalse(info.hasUpdate());

        SingleGame.doInstall(info, listener());
        // Installing an info that has no update answers 404 and starts no activity.
        assertEquals(404, answers.get(1)[0]);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
