/*
 * One Robolectric test that resolves the launch intent from the package manager, builds
 * MainActivity with it and checks the start-up: no dialog, a UnityPlayer as first content child,
 * and the SDK init result in the kxd log.
 */
package com.priletra.sdk_youxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as the launcher would; the README's start command runs this test, and the log
 * it prints shows the start-up.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void launcherStartsTheGameAndTheSdkInitReachesIt() {
        // Sends all Robolectric log output to standard output, which is what makes the start-up
        // visible.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // Any AlertDialog shown during start-up would be returned here and fail the test.
        assertNull("no native-library error dialog", ShadowAlertDialog.getLatestAlertDialog());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertTrue(TestSupport.logs("kxd").contains("Demo init result = {\"channelSdkVersion\":\"V1.0.0\"}"));
    }
}
