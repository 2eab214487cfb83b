/*
 * Acts as the YouXin channel's stateful API object. It remembers the signed-in account, the
 * observers it must answer later, the floating account button and the last pay callback. Sign-in
 * fills account and accountNo, and pay sends accountNo as the pay intent's user id, so paying
 * before sign-in sends a null user. The floating button opens an account centre that can clear the
 * account and report code 2, or report exit code -4. Call setParams before pay so the game ids are
 * present, and call init before using getContext.
 */
package com.weldatra.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.weldatra.paysdk.activity.YouXinWebPayActivity;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.makchiu.LogoInitializer;
import com.weldatra.paysdk.utils.MCLog;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The YouXin channel SDK's API. The YouXin account server, the role-report server and the JBY
 * pay service are not part of this project: sign-in is a plain stand-in (a dialog that asks for
 * the account name), and role reports and initJBY only log.
 */
public class MCApi {

    private static final String TAG = "MCApi";
    /**
     * Sent as the "sdk_version" extra on each pay intent.
     */
    private static final String SDK_VERSION = "1";

    /**
     * Application context set by init; null until init runs.
     */
    private Context context;
    /**
     * Only the latest pay callback is kept, because each pay call replaces it.
     */
    private PayCallback pck;
    /**
     * The observer from the latest startlogin. The account centre reports switches to it, so a
     * switch made before any sign-in reports nothing.
     */
    private IGPUserObsv userObsv;
    /**
     * Receives -4 from the account centre; while it is null, that button only closes the dialog.
     */
    private IGPExitObsv exitFromPersonInfoObsv;
    /**
     * account and accountNo are set together on sign-in and cleared together, both by loginout and
     * by an account switch.
     */
    private String account;
    private String accountNo;
    /**
     * At most one button exists at a time, because startFloating removes the previous one first.
     */
    private Button floatButton;

    /**
     * Package-private; other code obtains the shared object through MCApiFactory.
     */
    MCApi() {
    }

    /**
     * The channel, game and app ids go to ChannelAndGameInfo and the URL goes to MCHConstant; the
     * channel and game names are only logged.
     */
    public void setParams(String channelId, String channelName, String gameId, String gameName,
                          String gameAppId, String appSecret, String sdkUrl) {
        ChannelAndGameInfo info = ChannelAndGameInfo.getInstance();
        info.setChannelId(channelId);
        info.setGameId(gameId);
        info.setGameAppId(gameAppId);
        MCHConstant.getInstance().setSdkUrl(sdkUrl);
        MCLog.d(TAG, "setParams " + channelName + " " + gameName + " " + sdkUrl);
    }

    /**
     * Keeps the application context rather than the activity, so the stored context outlives the
     * activity. The flag is not read here.
     */
    public void init(Activity activity, boolean flag) {
        context = activity.getApplicationContext();
        LogoInitializer.getInstance().initLogo(context);
    }

    public void initJBY(String appId, Activity activity) {
        MCLog.d(TAG, "initJBY " + appId);
    }

    public void initExitFromPersonInfoParams(IGPExitObsv obsv) {
        exitFromPersonInfoObsv = obsv;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the Settings.Secure ANDROID_ID read through the content resolver of ctx.
     */
    public String getDeviceNo(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getOS() {
        return Build.VERSION.RELEASE;
    }

    public String getPhoneModel() {
        return Build.MODEL;
    }

    public String getNetOperator(Context ctx) {
        return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    /**
     * Returns an empty string when there is no active network; otherwise returns the network's
     * type name, such as "WIFI" or "MOBILE".
     */
    public String getNetMode(Context ctx) {
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    /**
     * Sign-in stand-in: an empty name answers -1; a name answers 1 with an account number made
     * from the name and a fresh token.
     */
    public void startlogin(Activity activity, final IGPUserObsv obsv) {
        // Saved before the dialog shows, so that a later account switch in the account centre
        // reports to the same observer.
        userObsv = obsv;
        final EditText nameInput = new EditText(activity);
        // The dialog cannot be cancelled and has a single button, so it ends only when the player
        // presses that button.
        new AlertDialog.Builder(activity)
                .setTitle("悠信账号登录")
                .setView(nameInput)
                .setCancelable(false)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming turns an all-space name into an empty one, which counts as a
                        // failed sign-in.
                        String name = nameInput.getText().toString().trim();
                        if (name.isEmpty()) {
                            // A failed sign-in leaves any earlier account and accountNo in place.
                            obsv.onFinish(new GPUserResult(-1, null, null, null));
                            return;
                        }
                        account = name;
                        // Builds a stable number from the name: its name-based UUID over the UTF-8
                        // bytes, top 64 bits, with the sign bit cleared. The same name always
                        // gives the same non-negative value. For example, if those bits were -5,
                        // the mask would give 9223372036854775803.
                        accountNo = String.valueOf(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8))
                                .getMostSignificantBits() & Long.MAX_VALUE);
                        // The token is a fresh random UUID on every sign-in, even for the same
                        // name.
                        obsv.onFinish(new GPUserResult(1, accountNo, UUID.randomUUID().toString(), account));
                    }
                })
                .show();
    }

    /**
     * Clears the account and removes the floating button without telling any observer.
     */
    public void loginout(Activity activity) {
        account = null;
        accountNo = null;
        stopFloating(activity);
    }

    public void startFloating(final Activity activity) {
        // Removing the old button first keeps repeated calls from stacking buttons.
        stopFloating(activity);
        floatButton = new Button(activity);
        floatButton.setText("账号");
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountCentre(activity);
            }
        });
        // The button sits over the activity's content in the top-start corner, sized to its text.
        activity.addContentView(floatButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    /**
     * Detaches the button from its parent view, and does nothing when no button is shown.
     */
    public void stopFloating(Activity activity) {
        if (floatButton != null) {
            ((ViewGroup) floatButton.getParent()).removeView(floatButton);
            floatButton = null;
        }
    }

    /**
     * Hides the button rather than removing it, so onResume can show the same button again; the
     * activity argument is not used.
     */
    public void onStop(Activity activity) {
        if (floatButton != null) {
            floatButton.setVisibility(View.GONE);
        }
    }

    public void onResume() {
        if (floatButton != null) {
            floatButton.setVisibility(View.VISIBLE);
        }
    }

    private void showAccountCentre(Activity activity) {
        // The message shows the current account name, or a not-signed-in text when account is
        // null.
        new AlertDialog.Builder(activity)
                .setTitle("账号中心")
                .setMessage(account == null ? "未登录" : account)
                .setPositiveButton("切换账号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The state is cleared before the observer runs, so the observer sees no
                        // account.
                        account = null;
                        accountNo = null;
                        if (userObsv != null) {
                            userObsv.onFinish(new GPUserResult(2, null, null, null));
                        }
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (exitFromPersonInfoObsv != null) {
                            exitFromPersonInfoObsv.onExitFinish(exitResult(-4));
                        }
                    }
                })
                .show();
    }

    public void exitDialog(Activity activity, final IGPExitObsv obsv) {
        // A missing or finishing activity gets no dialog, and the observer hears -1 at once.
        if (activity == null || activity.isFinishing()) {
            obsv.onExitFinish(exitResult(-1));
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确认现在退出游戏吗？")
                .setPositiveButton("确认退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only confirming reports -2; the cancel button has no listener, so
                        // cancelling reports nothing.
                        obsv.onExitFinish(exitResult(-2));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * GPExitResult has only a public field, so its results are built here.
     */
    private static GPExitResult exitResult(int code) {
        GPExitResult result = new GPExitResult();
        result.mResultCode = code;
        return result;
    }

    public void pay(Activity activity, OrderInfo order, PayCallback cb) {
        // Replaces any earlier callback; this method itself does not call it.
        pck = cb;
        ChannelAndGameInfo info = ChannelAndGameInfo.getInstance();
        Intent intent = new Intent(activity, YouXinWebPayActivity.class);
        // accountNo is null before sign-in and after loginout, and this extra is then null too.
        intent.putExtra("user_id", accountNo);
        // The amount in fen, as text: 600 becomes "600".
        intent.putExtra("price", String.valueOf(order.getAmount()));
        intent.putExtra("title", order.getProductName());
        intent.putExtra("body", order.getProductDesc());
        // Read from ChannelAndGameInfo, so these values are null unless setParams ran first.
        intent.putExtra("game_id", info.getGameId());
        intent.putExtra("game_appid", info.getGameAppId());
        intent.putExtra("extend", order.getExtendInfo());
        intent.putExtra("sdk_version", SDK_VERSION);
        intent.putExtra("server_id", order.getGameServerId());
        intent.putExtra("server_name", order.getServerName());
        intent.putExtra("game_player_id", order.getRoleId());
        intent.putExtra("game_player_name", order.getRoleName());
        activity.startActivity(intent);
    }

    /**
     * Returns the callback from the latest pay call, or null if pay has not run.
     */
    public PayCallback getPck() {
        return pck;
    }

    public void changeRoleName(String roleId, String roleName, String serverId, String serverName,
                               ChangeRoleNameCallback cb) {
        MCLog.d(TAG, "changeRoleName role_id=" + roleId + " role_name=" + roleName
                + " server_id=" + serverId + " server_name=" + serverName);
    }

    public void changePlayerLevel(String roleId, String roleLevel, String serverId, String serverName,
                                  ChangePlayerLevelCallback cb) {
        MCLog.d(TAG, "changePlayerLevel role_id=" + roleId + " role_level=" + roleLevel
                + " server_id=" + serverId + " server_name=" + serverName);
    }

    /**
     * userId, userName and both extras are taken but left out of the logged line.
     */
    public void submitRoleLogin(String userId, String userName, String serverId, String serverName,
                                String roleId, String roleName, String roleLevel, String extra1,
                                String extra2, SubmitRoleLoginCallback cb) {
        MCLog.d(TAG, "submitRoleLogin server_id=" + serverId + " server_name=" + serverName
                + " role_id=" + roleId + " role_name=" + roleName + " role_level=" + roleLevel);
    }
}
