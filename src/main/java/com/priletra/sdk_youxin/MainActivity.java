/*
 * Connects a Unity-hosted game to the JuHe aggregation SDK: it starts the SDK on creation,
 * forwards every lifecycle, key, permission and activity-result event to it, and turns SDK
 * callbacks into SendUnityMessage calls. The game drives login, logout, payment, role reporting
 * and the floating window through the public methods, and the results come back through the
 * callback fields declared at the top. Role details sent by reportCreateRole or reportEnterGame
 * are cached in fields, and later level-up reports and payments reuse them. The back key opens an
 * exit dialog whose confirm button ends the process, and restartApp schedules a relaunch before
 * exiting.
 */
package com.priletra.sdk_youxin;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.priletra.core.BaseActivity;
import com.priletra.core.SoHelper;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;

import org.json.JSONObject;

import java.io.File;

public class MainActivity extends BaseActivity {

    /**
     * Set only by a successful login and not cleared by either logout callback, so getUserName
     * keeps returning the last logged-in name after logout.
     */
    private JuHeUserInfo accountInfo = null;
    private String session = null;

    /**
     * The init result is only logged; on failure the player sees a short toast and no retry is
     * attempted here.
     */
    private final OnInitCallBack initCallBack = new OnInitCallBack() {
        @Override
        public void onInitSuccess(JSONObject object) {
            Log.d("kxd", "Demo init result = " + object.toString());
        }

        @Override
        public void onInitFailed(String errorCode, String errorMsg, String errorExt) {

            Log.e("kxd", "Demo init failed, errorCode= " + errorCode + ", errorMsg = " + errorMsg + ", errorExt = " + errorExt);
            Toast.makeText(MainActivity.this, "SDK初始化失败", Toast.LENGTH_SHORT).show();
        }
    };


    private final OnLoginCallBack loginCallBack = new OnLoginCallBack() {
        @Override
        public void onLoginSuccess(JuHeUserInfo accountInfo) {
            // The account and token are stored before Unity is notified, so a getUserName call
            // made from Unity's handler already sees the new account.
            MainActivity.this.accountInfo = accountInfo;
            MainActivity.this.session = accountInfo.getJuhe_token();

            String userid = MainActivity.this.accountInfo.getJuhe_userid();
            String token = MainActivity.this.session;

            // 通知Unity登录成功
            SendUnityMessage("OnSDKLoginSuccess",
                    "userid:" + userid + ",token:" + token);
        }

        @Override
        public void onLoginFailed(String errorCode, String errorMsg, String errorExt) {
            Log.d(getPackageName(), "登录失败");
            // Code and message are joined with no separator, so for example "1001" and "fail"
            // reach Unity as "1001fail".
            SendUnityMessage("OnSDKLoginFailed", errorCode+errorMsg);

            Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onLogoutSuccess(String msg) {
            Log.d(getPackageName(), "登出成功 msg = " + msg);
            // Reports a logout arriving through the login callback with the same empty payload
            // that logoutCallBack uses, so Unity gets one message shape whichever callback fires.
            SendUnityMessage("OnSDKLogout", "");
        }
    };

    private final OnLogoutCallBack logoutCallBack = new OnLogoutCallBack() {
        @Override
        public void onLogoutSuccess(String msg) {
            Log.d(getPackageName(), "登出成功 msg = " + msg);
            SendUnityMessage("OnSDKLogout", "");
        }

        @Override
        public void onLogoutFailed(String msg) {
            Log.d(getPackageName(), "登出失败 msg = " + msg);
            // Success and failure share the OnSDKLogout method name; Unity tells them apart only
            // by the payload, which is empty on success and starts with "error:" on failure.
            SendUnityMessage("OnSDKLogout", "error:" + msg);
        }
    };

    private final OnAppExitCallBack appExitCallBack = new OnAppExitCallBack() {
        @Override
        public void GameExit() {
            Log.d("kxd", "GameExit");
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("退出游戏");
                builder.setMessage("确认现在退出游戏吗？");

                // The "keep playing" button has an empty handler, so pressing it just dismisses
                // the dialog.
                builder.setPositiveButton("再玩一会", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.setNegativeButton("确认退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The activity is finished first, then the process is killed; System.exit
                        // is a last step in case the kill call returns.
                        MainActivity.this.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }

        }

        @Override
        public void ChannelSDKExit() {
            Log.d(getPackageName(), "ChannelSDKExit");
        }
    };

    private final OnPayCallBack payCallBack = new OnPayCallBack() {
        @Override
        public void onPaySuccess(String msg) {
            Log.d(getPackageName(), "onPaySuccess , msg = " + msg);
        }

        @Override
        public void onPayFailed(String error, String errorMsg, String errorExtern) {
            Log.d(getPackageName(), "onPayFailed, error = " + error + ", errorMsg = " + errorMsg);
        }
    };


    /*----------成员变量----------*/
    private String prePayInfo = null;

    /**
     * Cached role context that pay and reportRoleLevelup read; until a create-role or enter-game
     * report runs, they send the defaults 0 and null.
     */
    private long roleCreateTime = 0L;
    private int roleId = 0;
    private int roleLevel = 0;
    private String roleName = null;
    private long serverId = 0L;
    private String serverName = null;

    /**
     * 应用启动后会首先执行该方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*--------------------初始化聚合SDK--------------------*/

        // 初始化聚合SDK，请核对包名与聚合后台中的应用包名一致
        JuHeSdk.getInstance().onCreate(this);
        // Runs after JuHeSdk.onCreate so that init gets a started SDK instance; the outcome
        // arrives asynchronously in initCallBack.
        JuHeSdk.getInstance().doJuHeInit(this, initCallBack);



    }

    /**
     * SDK生命周期函数, 不能删除
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JuHeSdk.getInstance().onNewIntent(intent);
    }

    /**
     * 生命周期函数，不能删除
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        JuHeSdk.getInstance().onDestroy(this);
    }

    /**
     * 生命周期函数, 不能删除
     */
    @Override
    protected void onPause() {
        super.onPause();
        JuHeSdk.getInstance().onPause(this);
    }

    /**
     * 生命周期函数, 不能删除
     */
    @Override
    protected void onResume() {
        super.onResume();
        JuHeSdk.getInstance().onResume(this);
    }

    /**
     * 生命周期函数, 不能删除
     */
    @Override
    protected void onStart() {
        super.onStart();
        JuHeSdk.getInstance().onStart(this);
    }

    /**
     * 生命周期函数, 不能删除
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        JuHeSdk.getInstance().onRestart(this);
    }

    /**
     * 生命周期函数, 不能删除
     */
    @Override
    protected void onStop() {
        super.onStop();
        JuHeSdk.getInstance().onStop(this);
    }

    /**
     * 生命周期函数, 不能删除
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        JuHeSdk.getInstance().onBackPressed(this);
    }

    /**
     * 生命周期函数, 不能删除
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so super.onKeyDown is skipped and the SDK's exit
        // flow, which may show the exit dialog from appExitCallBack, handles it instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果用户点击返回按钮，则调用聚合SDK的退出功能。
            JuHeSdk.getInstance().doJuHeAppExit(appExitCallBack);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 生命周期函数, 不能删除
     */
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JuHeSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 生命周期函数, 不能删除
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JuHeSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }



    /**
     * 在AndroidManifest.xml中meta-data节点定义的跟聚合SDK相关的信息
     */
    public final int getAppId() {
        return tryGetApplicationMetaDataIntValue("appId", 0);
    }

    public final int getChannelId() {
        return tryGetApplicationMetaDataIntValue("channelId", 0);
    }

    /**
     * 在AndroidManifest.xml中meta-data节点定义的跟聚合SDK相关的信息
     */
    public final String getChannelName() {
        // 如果无法从meta-data中找到channelName信息，则将meta-data节点定义的channelId转换为字符串返回
        String channelName = tryGetApplicationMetaDataStringValue("channelName");
        // Falls back to the numeric channel id as text, so a manifest with no channelName and no
        // channelId yields "0".
        return channelName == null ? String.valueOf(getChannelId()) : channelName;
    }

    public void doLogin() {
        // The result comes back through loginCallBack, which stores the account and notifies
        // Unity.
        JuHeSdk.getInstance().doJuHeLogin(loginCallBack);
    }

    public void doLogout() {
        JuHeSdk.getInstance().doJuHeLogout(logoutCallBack);
    }

    /**
     * Returns null until a login has succeeded.
     */
    public String getUserName() {
        if (accountInfo != null) {
            return accountInfo.getJuhe_username();
        }

        return null;
    }

    public void reportBI(String key, String value) {

    }

    public int isUseSDKLogin() {
        // Always reports 1, meaning SDK login is in use.
        return 1;
    }


    public void pay(String customServerId, String productId, long expand3,
                    String cpOrderId, String token, String tokenSign) {

        Log.d(getPackageName(),"pay:"+roleName+",level"+roleLevel);

        // Pass-through text sent back with the order, for example server "s1" and order "A99" give
        // "s1#A99".
        String _extra = customServerId+"#"+cpOrderId;

        // 设置支付信息
        JuHePayInfo _payInfo = new JuHePayInfo();
        _payInfo.setProductName(productId);
        // The SDK product id is filled from customServerId, while the productId argument becomes
        // the product name and description.
        _payInfo.setProductId(customServerId);//SDK产品ID
        // The order id sent to the SDK is the current time in milliseconds; the caller's cpOrderId
        // only travels inside the extra field.
        _payInfo.setCpOrderId(String.valueOf(System.currentTimeMillis()));
        _payInfo.setProductDesc(productId);
        // expand3 is sent as the price in decimal text, for example 600 becomes "600".
        _payInfo.setProductPrice(String.valueOf(expand3));
        _payInfo.setProductNumber("1");
        // 游戏透传字段
        _payInfo.setExtra(_extra);

        // 设置游戏角色信息
        _payInfo.setRoleId(String.valueOf(roleId));
        _payInfo.setRoleName(roleName);
        _payInfo.setRoleLevel(String.valueOf(roleLevel));
        _payInfo.setServerId(String.valueOf(serverId));
        _payInfo.setServerName(serverName);
        Log.d(getPackageName(),"pay:"+roleName+",level"+roleLevel);

        // The outcome only reaches payCallBack, which logs it; nothing is sent to Unity from
        // either branch.
        JuHeSdk.getInstance().doJuHePay(_payInfo, payCallBack);
    }

    public void reportCreateRole(long roleCreateTimeOrZero, int roleId, int roleLevel, String roleName, int serverId,
                                 String serverName) {
        Log.d(getPackageName(),"reportCreateRole");
        this.roleCreateTime = roleCreateTimeOrZero;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        // Masking reads the int as unsigned, so -1 is stored as 4294967295 and the SDK never sees
        // a negative server id.
        this.serverId = serverId & 0xffffffffL;
        this.serverName = serverName;

        // 创建角色信息上报
        JuHeGameData juheWxGameData = new JuHeGameData();
        // 游戏服务器的唯一角色ID
        juheWxGameData.setRoleId(String.valueOf(this.roleId));
        // 游戏角色等级
        juheWxGameData.setRoleLevel(String.valueOf(this.roleLevel));
        // 游戏角色名称
        juheWxGameData.setRoleName(this.roleName);
        // 游戏服务器的唯一ID
        juheWxGameData.setServerId(String.valueOf(this.serverId));
        // 游戏服务器的名称
        juheWxGameData.setServerName(this.serverName);
        // 角色创建时间
        juheWxGameData.setRoleCreateTime( String.valueOf(this.roleCreateTime));

        // Tagged as role creation; reportEnterGame builds the same record but tags it as role
        // login.
        JuHeSdk.getInstance().doJuHeSubmitGameData(juheWxGameData, JuHeConstants.JUHE_DATA_CREATE_ROLE);

    }

    public void reportEnterGame(long roleCreateTimeOrZero, int roleId, int roleLevel, String roleName, int serverId,
                                String serverName) {
        Log.d(getPackageName(),"reportEnterGame");
        this.roleCreateTime = roleCreateTimeOrZero;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        // Same unsigned widening as in reportCreateRole, which keeps both reports' server id text
        // identical for the same input.
        this.serverId = serverId & 0xffffffffL;
        this.serverName = serverName;

        // 上报进入游戏信息
        JuHeGameData juheWxGameData = new JuHeGameData();
        // 游戏服务器的唯一角色ID
        juheWxGameData.setRoleId(String.valueOf(this.roleId));
        // 游戏角色等级
        juheWxGameData.setRoleLevel(String.valueOf(this.roleLevel));
        // 游戏角色名称
        juheWxGameData.setRoleName(this.roleName);
        // 游戏服务器的唯一ID
        juheWxGameData.setServerId(String.valueOf(this.serverId));
        // 游戏服务器的名称
        juheWxGameData.setServerName(this.serverName);
        // 角色创建时间
        juheWxGameData.setRoleCreateTime(String.valueOf(this.roleCreateTime));

        JuHeSdk.getInstance().doJuHeSubmitGameData(juheWxGameData, JuHeConstants.JUHE_DATA_ROLE_LOGIN);
    }

    /**
     * Only the level is updated; every other field is reused from the last create-role or
     * enter-game report, so that report must come first for the record to carry real role data.
     */
    public void reportRoleLevelup(int roleLevel) {
        Log.d(getPackageName(),"reportRoleLevelUp");
        this.roleLevel = roleLevel;

        // 上报升级信息
        JuHeGameData juheWxGameData = new JuHeGameData();
        // 游戏服务器的唯一角色ID
        juheWxGameData.setRoleId(String.valueOf(this.roleId));
        // 游戏角色等级
        juheWxGameData.setRoleLevel(String.valueOf(this.roleLevel));
        // 游戏角色名称
        juheWxGameData.setRoleName(this.roleName);
        // 游戏服务器的唯一ID
        juheWxGameData.setServerId(String.valueOf(this.serverId));
        // 游戏服务器的名称
        juheWxGameData.setServerName(this.serverName);
        // 角色创建时间
        juheWxGameData.setRoleCreateTime(String.valueOf(this.roleCreateTime));

        JuHeSdk.getInstance().doJuHeSubmitGameData(juheWxGameData, JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
    }

    public void showCustomerServiceSystem(boolean show) {
        // 显示或隐藏悬浮窗
        if (show) {
            // True shows the SDK's floating window and false hides it; no state is kept here.
            JuHeSdk.getInstance().doJuHeShowFloat();
        } else {
            JuHeSdk.getInstance().doJuHeHideFloat();
        }
    }

    public void onGameUpdateFinished() {

    }

    public String getEngineCodeUpdateFilePath() {
        File fileDir = SoHelper.GetAddSoSearchPath(getApplication());
        // Joins the SDK-provided library search directory and SoHelper's platform character with a
        // slash.
        return fileDir.getAbsolutePath() + "/" + SoHelper.platformTypeChar;
    }

    public boolean restartApp() {
        try {
            PackageManager pm = getBaseContext().getPackageManager();
            Intent restartIntent = pm.getLaunchIntentForPackage(getBaseContext().getPackageName());
            // FLAG_ONE_SHOT lets the pending launch intent be used only once, so the alarm
            // relaunches the app a single time.
            PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, restartIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Schedules the relaunch 3000 ms from now on the wall clock, then exits this process
            // so the relaunch starts a new one.
            manager.set(AlarmManager.RTC, System.currentTimeMillis() + 3000, intent);
            System.exit(0);
            return true;
        } catch (Exception e) {
            Log.e(getPackageName(), e.toString());
            return false;
        }
    }
}
