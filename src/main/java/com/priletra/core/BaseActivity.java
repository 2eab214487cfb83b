/*
 * Hosts a UnityPlayer as the whole content view and forwards lifecycle, memory, configuration,
 * focus and input events to it. onCreate first lets subclasses rewrite the "unity" intent extra.
 * It then has SoHelper prepend the files directory to the native library search path, and only
 * after that loads the native libraries and builds the player, so library files placed there can
 * be found ahead of the packaged ones. Each forwarder checks mUnityPlayer for null because a
 * failed load leaves it unset. Helpers cover dialogs, toasts, manifest meta-data, battery and
 * Wi-Fi levels, asset access and messages to Unity objects.
 */
package com.priletra.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class BaseActivity extends Activity {

    /**
     * Stays null when the native libraries fail to load; every lifecycle and input override then
     * skips the player.
     */
    protected UnityPlayer mUnityPlayer;

    /**
     * Positive-button label shared by the error dialog and both showAlert overloads.
     */
    private final static	String confirmText = "确定";

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        // A window feature must be requested before any content view is set, so this comes ahead
        // of setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The subclass's rewritten arguments are written back under the same "unity" key before
        // the player is created.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        // This must run before loadNativeLibrary so the changed search path is in place when
        // System.loadLibrary resolves the library names.
        SoHelper.InitNativeLibrary(getApplication());
        // Without its libraries no player is built; the error dialog ends the process.
        if (!loadNativeLibrary()) return;

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Loads main, unity and il2cpp in that order. Any Throwable, including a link error, wipes the
     * files directory so the same copied libraries are not picked up on the next launch, and
     * returns false.
     */
    private boolean loadNativeLibrary() {
        try {
            System.loadLibrary("main");
            System.loadLibrary("unity");
            System.loadLibrary("il2cpp");
            return true;
        } catch (Throwable e)
        {
            ClearNativeDirectory();
            showErrorAndExitGame("本地库文件加载失败,请尝试重新启动或者重新安装!"+SoHelper.platformTypeChar);
            return false;
        }
    }

    /**
     * Empties the directory that SoHelper uses as its search path but keeps the directory itself.
     * Any failure is only logged.
     */
    private void ClearNativeDirectory() {
        try {
            File dir = SoHelper.GetAddSoSearchPath(getApplication());
            if (dir.exists()) {
                deleteFolder(dir);
            } 
        } catch (Exception e) {
            Log.d(getPackageName(), "清空本地库文件失败", e);
        }
    }

    /**
     * Walks the tree depth first: a subdirectory's children are removed before the subdirectory,
     * because File.delete fails on a non-empty directory. The directory passed in is not deleted.
     * A failed delete is logged and the walk continues.
     */
    private void deleteFolder(File file) throws Exception
    {
        File[] files = file.listFiles();
        if (files != null)
        {
            for (File f : files)
            {
                if (f.isDirectory())
                    deleteFolder(f);

                if (!f.delete())
                    Log.d(getPackageName(), "删除文件失败:" + f.getPath());
            }
        }
    }

    /**
     * The dialog has a single button that calls System.exit(0), so the process ends only when that
     * button is pressed.
     */
    protected final void showErrorAndExitGame(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("错误");
		alertDialog.setMessage(msg);
		alertDialog.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
			}
		});
		alertDialog.show();
    }

    /**
     * Errors from building or showing the toast are logged instead of thrown to the caller.
     */
    protected final void showToast(String msg) {
        try {
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            Log.d(getPackageName(), "showToast :", e);
        }
    }

    /**
     * Subclass hook. The default returns its argument unchanged, which is null when the intent
     * carries no "unity" extra.
     */
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Later getIntent calls see the newest intent. Unlike onCreate, no argument rewriting
        // happens here.
        setIntent(intent);
    }

    @Override protected void onDestroy ()
    {
        if (mUnityPlayer != null) mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override protected void onPause()
    {
        super.onPause();
        if (mUnityPlayer != null) mUnityPlayer.pause();
    }

    @Override protected void onResume()
    {
        super.onResume();
        if (mUnityPlayer != null) mUnityPlayer.resume();
    }

    @Override protected void onStart()
    {
        super.onStart();
        if (mUnityPlayer != null) mUnityPlayer.start();
    }

    @Override protected void onStop()
    {
        super.onStop();
        if (mUnityPlayer != null) mUnityPlayer.stop();
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        if (mUnityPlayer != null) mUnityPlayer.lowMemory();
    }

    @SuppressLint("NewApi")
    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level reaches the player; every other level goes to the
        // superclass alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL && mUnityPlayer != null)
        {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (mUnityPlayer != null) mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (mUnityPlayer != null) mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events go straight to the player. Other key events take the normal
        // dispatch path, which reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE && mUnityPlayer != null)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Each key and motion handler reports the event as handled only if the player exists and
     * accepts it; with no player the result is false.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer != null && mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer != null && mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer != null && mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer != null && mUnityPlayer.injectEvent(event); }

    /**
     * Falls back to defaultValue when the key is missing or the lookup throws.
     */
    public final int tryGetApplicationMetaDataIntValue(String key, int defaultValue)
    {
        try {
            int res = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getInt(key, defaultValue);
            Log.d(getPackageName(), "getApplicationMetaData : " + key + " -> " + res);
            return res;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns null when the key is missing or the lookup throws.
     */
    public final String tryGetApplicationMetaDataStringValue(String key)
    {
        try {
            String res = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
            Log.d(getPackageName(), "getApplicationMetaData : "+ key + " -> " + res);
            return res;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Registering a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
     * registering anything. The result is a percentage by integer division: level 45 with scale 60
     * gives 4500 / 60 = 75. When either extra is missing or 0, the fixed value 79 is returned
     * instead.
     */
    public final int getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        if (level > 0 && scale > 0)
        {
            return ((level * 100) / scale);
        }
        return 79;
    }

    public final int getWifiState() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Gives a level from 0 to 4 from the RSSI. It is 0 when there is no BSSID, which is the
        // same value as the weakest signal on a live connection.
        return wifiInfo.getBSSID() != null ? WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5) : 0;
    }

    public final boolean copyStreamingAssets(String assetsName, String saveFileName)
    {
        return AssetsHelper.CopyAssets(this, assetsName, saveFileName);
    }

    public final byte[] loadStreamingAssets(String assetsName)
    {
        return AssetsHelper.LoadAssets(this, assetsName);
    }

    /**
     * Calls the named method on the named GameObject with one string argument.
     */
    protected final void SendUnityMessage(String gameObject, String functionName, String para)
    {
        UnityPlayer.UnitySendMessage(gameObject, functionName, para);
    }

    /**
     * Same as above, with the target object fixed to "SDKCallBack".
     */
    protected final void SendUnityMessage(String functionName, String para)
    {
        UnityPlayer.UnitySendMessage("SDKCallBack", functionName, para);
    }

    protected final static void showAlert(Context context, String text)
    {
        showAlert(context, text, null);
    }

    /**
     * Static so it works with any Context. The listener may be null, and the button closes the
     * dialog without further action.
     */
    protected final static void showAlert(Context context, String text, DialogInterface.OnDismissListener listener)
    {
        new AlertDialog.Builder(context).setMessage(text).setPositiveButton(confirmText, null).setOnDismissListener(listener).show();
    }
}
