/*
 * Robolectric tests of the calls the game makes on MainActivity: role reports, the floating
 * customer-service button across lifecycle changes, the back-key exit dialog, manifest and path
 * queries, app restart and the permission toasts. Each test gets a freshly set-up activity from
 * startGame. Results are read through Robolectric shadows: log messages by tag, the latest dialog,
 * the latest toast and the next scheduled alarm. Tests that let the app call System.exit install
 * an ExitGuard and keep it in exitGuard, so allowExit can remove it after the test even when an
 * assertion failed.
 */
package com.priletra.sdk_youxin;

import static com.priletra.sdk_youxin.TestSupport.clickDialogButton;
import static com.priletra.sdk_youxin.TestSupport.floatingButton;
import static com.priletra.sdk_youxin.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    /**
     * Kept next to the activity so floatingButtonFollowsTheActivity can drive pause, stop,
     * restart, resume and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Null unless a test installs the guard; allowExit only uninstalls when it was set.
     */
    private TestSupport.ExitGuard exitGuard;

    @Before
    public void startGame() {
        // setup() runs create, start, post-create, resume and visible, so the activity is on
        // screen before each test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void allowExit() {
        if (exitGuard != null) {
            exitGuard.uninstall();
        }
    }

    @Test
    public void roleReportsReachTheChannelSdk() throws Exception {
        // Server id -1 is expected back as 4294967295 in both the channel report and the REGISTER
        // action, which is the same 32 bits read as unsigned (2^32 - 1).
        activity.reportCreateRole(1700000000L, 77, 1, "hero", -1, "S1");
        List<String> reports = logs("MCApi");
        assertEquals("changeRoleName role_id=77 role_name=hero server_id=4294967295 server_name=S1",
                reports.get(reports.size() - 1));
        List<String> actions = logs("GDTAction");
        String register = actions.get(actions.size() - 1);
        assertTrue(register, register.startsWith("REGISTER "));
        // substring(9) skips the nine characters of "REGISTER " and leaves the JSON payload.
        assertEquals("4294967295", new JSONObject(register.substring(9)).getString("serverid"));

        activity.reportEnterGame(1700000000L, 77, 5, "hero", 2, "S2");
        reports = logs("MCApi");
        assertEquals("submitRoleLogin server_id=2 server_name=S2 role_id=77 role_name=hero role_level=5",
                reports.get(reports.size() - 1));

        // Only the level is passed; role 77 and server 2/S2 in the expected report come from the
        // last reportEnterGame, not from reportCreateRole.
        activity.reportRoleLevelup(9);
        reports = logs("MCApi");
        assertEquals("changePlayerLevel role_id=77 role_level=9 server_id=2 server_name=S2",
                reports.get(reports.size() - 1));
    }

    @Test
    public void floatingButtonFollowsTheActivity() {
        activity.showCustomerServiceSystem(true);
        assertEquals(View.VISIBLE, floatingButton(activity).getVisibility());

        // Stopping hides the button rather than removing it, and restart plus resume shows it
        // again.
        controller.pause().stop();
        assertEquals(View.GONE, floatingButton(activity).getVisibility());
        controller.restart().resume();
        assertEquals(View.VISIBLE, floatingButton(activity).getVisibility());

        // Hiding through the game call only produces the kxd log line; the button itself stays
        // visible, as the next assertion shows.
        activity.showCustomerServiceSystem(false);
        assertTrue(logs("kxd").contains("do youxin doChannelHideFloat"));
        assertEquals(View.VISIBLE, floatingButton(activity).getVisibility());

        // Logout removes the button from the content view, so floatingButton finds no Button as
        // the last child and returns null.
        activity.doLogout();
        assertNull(floatingButton(activity));

        activity.showCustomerServiceSystem(true);
        // A button shown again after logout is gone once the activity is destroyed.
        controller.pause().stop().destroy();
        assertNull(floatingButton(activity));
    }

    @Test
    public void backKeyAsksBeforeTheGameExits() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The back key is consumed and a confirmation dialog is shown instead of finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button only dismisses the dialog; the activity keeps running.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The guard goes in just before the click that leads to System.exit(0), so that exit
        // throws instead of ending the JVM.
        exitGuard = TestSupport.ExitGuard.install();
        try {
            clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        } catch (SecurityException expected) {
            // System.exit(0), kept from ending the JVM
        }
        // The guard records the status before throwing, so the exit code can be checked even
        // though the exit never happened.
        assertEquals(Integer.valueOf(0), exitGuard.exitStatus);
        assertTrue(activity.isFinishing());
        // The positive path also finishes the activity and kills its own process, which the
        // process shadow records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue("the game is told before the process ends",
                logs(activity.getPackageName()).contains("ChannelSDKExit"));
    }

    @Test
    public void infoCallsReadTheManifestAndTheFilesDir() {
        // Expected values follow what the activity reads from the manifest; the channel name is
        // the channel id as text, and the code-update path is the files directory with "/a"
        // appended.
        assertEquals(10001, activity.getAppId());
        assertEquals(20, activity.getChannelId());
        assertEquals("20", activity.getChannelName());
        assertEquals(1, activity.isUseSDKLogin());
        assertEquals(activity.getFilesDir().getAbsolutePath() + "/a", activity.getEngineCodeUpdateFilePath());
    }

    @Test
    public void restartAppSetsAOneShotAlarmWithTheLaunchIntentThenExits() {
        // Installed before the call because restartApp ends with System.exit(0), as exitStatus
        // then shows.
        exitGuard = TestSupport.ExitGuard.install();
        // Taken before the call so the trigger time can be bounded: with before = 1000 ms the
        // alarm must fall between 4000 and 5000 ms.
        long before = System.currentTimeMillis();

        activity.restartApp();

        assertEquals(Integer.valueOf(0), exitGuard.exitStatus);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 3000 && alarm.getTriggerAtMs() <= before + 4000);
        // The pending intent fires once and targets MainActivity, so the alarm relaunches the game
        // after the exit.
        assertEquals(PendingIntent.FLAG_ONE_SHOT, Shadows.shadowOf(alarm.operation).getFlags());
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(alarm.operation)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void permissionResultShowsGrantedAndDeniedToasts() {
        String[] permissions = {"android.permission.READ_PHONE_STATE"};
        // Request code 1 with one permission; the toast text depends only on the grant result
        // given.
        activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("请尽情玩耍吧~", ShadowToast.getTextOfLatestToast());

        activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("限制后，无法使用第三方登录！", ShadowToast.getTextOfLatestToast());
    }
}
