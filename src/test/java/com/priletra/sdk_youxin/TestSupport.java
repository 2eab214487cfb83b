package com.priletra.sdk_youxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the tests share: the messages of one log tag, the floating button, the dialog's buttons, and a
 * security manager that keeps the JVM alive where the app exits.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The floating account button over the activity, or null when none shows. */
    public static Button floatingButton(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof Button ? (Button) last : null;
    }

    /** Clicks one button of the dialog on screen and runs what it posted. */
    public static void clickDialogButton(int whichButton) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(whichButton).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * While installed, System.exit throws instead of ending the JVM (the status is kept), and the
     * named native libraries fail to load.
     */
    public static final class ExitGuard extends SecurityManager {

        public Integer exitStatus;
        private final List<String> refusedLibraries;

        private ExitGuard(String... refusedLibraries) {
            this.refusedLibraries = Arrays.asList(refusedLibraries);
        }

        public static ExitGuard install(String... refusedLibraries) {
            ExitGuard guard = new ExitGuard(refusedLibraries);
            System.setSecurityManager(guard);
            return guard;
        }

        public void uninstall() {
            System.setSecurityManager(null);
        }

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            exitStatus = status;
            throw new SecurityException("System.exit(" + status + ")");
        }

        @Override
        public void checkLink(String lib) {
            if (refusedLibraries.contains(lib)) {
                throw new SecurityException("refused to load " + lib);
            }
        }
    }
}
