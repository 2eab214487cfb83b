/*
 * Robolectric tests of the host activity's helpers: the streaming-asset copy and load, the
 * built-in code and metadata copies, the battery and Wi-Fi readings, the native-library failure
 * path and the dismiss listener of showAlert. Each test works on a freshly set-up MainActivity and
 * its files directory, and some tests read logged lines through TestSupport.logs.
 */
package com.priletra.core;

import static com.priletra.sdk_youxin.TestSupport.clickDialogButton;
import static com.priletra.sdk_youxin.TestSupport.logs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import com.priletra.sdk_youxin.MainActivity;
import com.priletra.sdk_youxin.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CoreHelpersTest {

    /**
     * JUnit builds a new test object for each test, so every test gets its own fully set-up
     * activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void streamingAssetsAreCopiedAndLoaded() throws Exception {
        File copy = new File(activity.getFilesDir(), "streaming/channel_config.xml");

        // The copy must succeed, and the loaded bytes must match the written file byte for byte.
        assertTrue(activity.copyStreamingAssets("channel_config.xml", copy.getPath()));

        byte[] loaded = activity.loadStreamingAssets("channel_config.xml");
        assertTrue(new String(loaded, "UTF-8").contains("<Channel_YouXin_GameId>301</Channel_YouXin_GameId>"));
        assertArrayEquals(loaded, Files.readAllBytes(copy.toPath()));

        // A missing asset gives false from the copy and null from the load.
        assertFalse(activity.copyStreamingAssets("missing.xml", new File(activity.getFilesDir(), "m").getPath()));
        assertNull(activity.loadStreamingAssets("missing.xml"));
    }

    @Test
    public void buildInCodeCopiesRefuseAnExistingTargetOrAMissingAsset() throws Exception {
        File dir = SoHelper.GetAddSoSearchPath(activity.getApplication());
        // The extra search path is expected to be the app's files directory.
        assertEquals(activity.getFilesDir(), dir);

        // With no target present and no asset packaged, both copies fail and log their numbered
        // markers.
        assertFalse(SoHelper.TryCopyBuildInCodeAssets(activity.getApplication()));
        assertFalse(SoHelper.TryCopyBuildInGlobalMetadataAssets(activity.getApplication()));
        String pkg = activity.getPackageName();
        assertTrue(logs(pkg).contains("---------------------###-----------------------1"));
        assertTrue(logs(pkg).contains("---------------------###-----------------------2"));
        assertFalse(new File(dir, new String(SoHelper.gameSofilename)).exists());
        assertFalse(new File(dir, "global-metadata.dat").exists());

        // When the targets already exist, both copies return false before any asset is opened. No
        // new log line appears, and the files keep their bytes.
        File code = new File(dir, new String(SoHelper.gameSofilename));
        File metadata = new File(dir, "global-metadata.dat");
        Files.write(code.toPath(), new byte[] {1});
        Files.write(metadata.toPath(), new byte[] {2});
        int before = logs(pkg).size();
        assertFalse(SoHelper.TryCopyBuildInCodeAssets(activity.getApplication()));
        assertFalse(SoHelper.TryCopyBuildInGlobalMetadataAssets(activity.getApplication()));
        assertEquals("an existing target is left before the asset is opened", before, logs(pkg).size());
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(code.toPath()));
    }

    @Test
    public void batteryLevelIsAPercentOfTheScale() {
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // A level of 45 on a scale of 50 is expected to read as 90 percent.
        assertEquals(90, activity.getBatteryLevel());

        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_SCALE, 50));
        // Without a level extra, the expected reading is 79.
        assertEquals(79, activity.getBatteryLevel());
    }

    @Test
    public void wifiStateIsZeroWithoutAnAccessPoint() {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(wifi).setConnectionInfo(info);
        // A connection with no BSSID counts as no access point and reads 0.
        assertEquals(0, activity.getWifiState());

        Shadows.shadowOf(info).setBSSID("00:11:22:33:44:55");
        Shadows.shadowOf(info).setRssi(-40);
        // With an access point at -40 dBm, the expected strength is 4.
        assertEquals(4, activity.getWifiState());
    }

    @Test
    public void aNativeLibraryThatFailsToLoadEmptiesTheFilesDirAndShowsTheError() throws Exception {
        // A nested leftover file checks that emptying the directory removes subdirectories too.
        File leftOver = new File(activity.getFilesDir(), "old/lib.so");
        leftOver.getParentFile().mkdirs();
        Files.write(leftOver.toPath(), new byte[] {1});
        // The guard turns System.exit into an exception and records the status in exitStatus.
        TestSupport.ExitGuard guard = TestSupport.ExitGuard.install("main");
        try {
            // This second activity is expected to fail to load its native libraries.
            ActivityController<MainActivity> failed = Robolectric.buildActivity(MainActivity.class).setup();

            assertNull("no player is built without its libraries", failed.get().mUnityPlayer);
            assertFalse(leftOver.exists());
            assertFalse(leftOver.getParentFile().exists());
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // The dialog text is compared exactly, including its last character.
            assertEquals("本地库文件加载失败,请尝试重新启动或者重新安装!a",
                    Shadows.shadowOf(dialog).getMessage().toString());
            try {
                clickDialogButton(AlertDialog.BUTTON_POSITIVE);
            } catch (SecurityException expected) {
                // System.exit(0), kept from ending the JVM
            }
            // Pressing the positive button is expected to exit with status 0.
            assertEquals(Integer.valueOf(0), guard.exitStatus);
            // The failed activity must still go through pause, stop and destroy without error.
            failed.pause().stop().destroy();
        } finally {
            guard.uninstall();
        }
    }

    @Test
    public void showAlertTellsItsListenerWhenDismissed() {
        boolean[] dismissed = {false};
        // The lambda sets a flag held in a one-element array, because a lambda cannot assign a
        // captured local variable.
        BaseActivity.showAlert(activity, "提示", dialog -> dismissed[0] = true);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Idling the main looper runs the queued dismiss callback before the check.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(dismissed[0]);
    }
}
