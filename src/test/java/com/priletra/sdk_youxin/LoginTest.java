/*
 * Robolectric tests of the sign-in flow: doLogin opens a dialog with a text field, the typed name
 * is submitted with the positive button, and the outcome reaches the game as Unity log messages. A
 * successful login sets the user name and adds the floating button; a blank name fails; logout and
 * the account centre's switch button both send the logout callback and remove the button. The
 * helpers read the latest dialog and the latest Unity message, so each check depends on the calls
 * made just before it.
 */
package com.priletra.sdk_youxin;

import static com.priletra.sdk_youxin.TestSupport.clickDialogButton;
import static com.priletra.sdk_youxin.TestSupport.floatingButton;
import static com.priletra.sdk_youxin.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Group 1 is the numeric user id, group 2 everything after "token:" up to the final closing
     * parenthesis.
     */
    private static final Pattern LOGIN_SUCCESS =
            Pattern.compile("SDKCallBack\\.OnSDKLoginSuccess\\(userid:(\\d+),token:(.+)\\)");

    private MainActivity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The game's doLogin, then the account name typed into the sign-in dialog. */
    private void signIn(String name) {
        activity.doLogin();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(name);
        // clickDialogButton also idles the main looper, so work posted by the click has run before
        // results are checked.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    /** userid and token of the last login message the game received. */
    private String[] lastLogin() {
        List<String> unity = logs("Unity");
        // Only the last Unity message is matched; if it is not a login success, the assertion
        // message prints the whole Unity log.
        Matcher m = LOGIN_SUCCESS.matcher(unity.get(unity.size() - 1));
        assertTrue(unity.toString(), m.matches());
        return new String[] {m.group(1), m.group(2)};
    }

    @Test
    public void loginSendsUserIdAndTokenToTheGameAndShowsTheFloatingButton() {
        signIn("alice");

        String[] login = lastLogin();
        assertEquals("alice", activity.getUserName());
        assertEquals(View.VISIBLE, floatingButton(activity).getVisibility());

        // Signing in again with the same name must keep the user id but give a new token.
        signIn("alice");
        String[] again = lastLogin();
        assertEquals("the same name keeps its account number", login[0], again[0]);
        assertNotEquals("each login has a fresh token", login[1], again[1]);

        // A different name must get a different user id and replace the stored user name.
        signIn("bob");
        assertNotEquals(login[0], lastLogin()[0]);
        assertEquals("bob", activity.getUserName());
    }

    @Test
    public void emptyNameFailsAndTheGameIsToldSo() {
        // A name of only spaces is treated as empty: the game gets exactly one message, the
        // failure with code -1, and neither a user name nor a button is set.
        signIn("  ");

        assertTrue(logs("kxd").contains("登录失败"));
        assertEquals(Arrays.asList("SDKCallBack.OnSDKLoginFailed(-1登录失败)"), logs("Unity"));
        assertNull(activity.getUserName());
        assertNull(floatingButton(activity));
    }

    @Test
    public void logoutReachesTheGameAndRemovesTheFloatingButton() {
        signIn("alice");

        activity.doLogout();

        List<String> unity = logs("Unity");
        assertEquals("SDKCallBack.OnSDKLogout()", unity.get(unity.size() - 1));
        assertNull(floatingButton(activity));
    }

    @Test
    public void switchAccountInTheAccountCentreLogsTheGameOut() {
        signIn("alice");

        // The floating button opens the account centre dialog, whose positive button is checked by
        // its label text before it is clicked.
        floatingButton(activity).performClick();
        AlertDialog centre = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("切换账号", centre.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        List<String> unity = logs("Unity");
        assertEquals("SDKCallBack.OnSDKLogout()", unity.get(unity.size() - 1));
        assertTrue(logs("kxd").contains("登出成功"));
        assertNull(floatingButton(activity));
    }
}
