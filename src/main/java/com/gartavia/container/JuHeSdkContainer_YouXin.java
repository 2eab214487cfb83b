/*
 * Connects the aggregation layer's IContainer calls to the MCApiFactory channel SDK. Init reads
 * seven settings from channel_config.xml and hands them to the SDK. Login and pay turn the SDK's
 * result codes into the caller's callbacks, and submitted game data is both stored and forwarded.
 * The activity field, set by doChannelInit or onCreate, is used by later SDK calls, so one of
 * those must run first. Role and server fields filled by doChannelSubmitGameData are read back
 * when building orders, and the user id saved at login is attached to GDTAction events.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.weldatra.open.AnnounceTimeCallBack;
import com.weldatra.open.ChangePlayerLevelCallback;
import com.weldatra.open.ChangeRoleNameCallback;
import com.weldatra.open.GPExitResult;
import com.weldatra.open.GPUserResult;
import com.weldatra.open.IGPExitObsv;
import com.weldatra.open.IGPUserObsv;
import com.weldatra.open.MCApiFactory;
import com.weldatra.open.OrderInfo;
import com.weldatra.open.PayCallback;
import com.weldatra.open.SubmitRoleLoginCallback;
import com.weldatra.paysdk.utils.TextUtils;
import com.qq.gdt.action.GDTAction;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeXmlTools;

import org.json.JSONException;
import org.json.JSONObject;

public class JuHeSdkContainer_YouXin implements IContainer {

	private Activity activity;
	private boolean isLandScape = false;
	private String userid_youxin;
	private String username_youxin;
	/**
	 * Holds the token from the last successful login; it is passed on as the channel token in
	 * ChannelUserInfo.
	 */
	private String accesstokenString;
	private OnPayCallBack pcb;
	private OnChannelLoginCallback lcb;
	private String ChannelId;
	private String ChannelName;
	private String GameId;
	private String GameName;
	private String GameAppId;
	private String APPSecret;
	private String SDKURL;

	// 初始化参数，用于上传角色信息
	private String server_id;
	private String server_name;
	private String role_id;
	private String role_name;
	private String role_level;


	/**
	 * Registered with the SDK during doChannelInit; only result code -4 is acted on, by logging,
	 * and every other code is ignored.
	 */
	private IGPExitObsv mExitObsvPerson = new IGPExitObsv() {
		@Override
		public void onExitFinish(GPExitResult res) {
			switch (res.mResultCode) {
			case -4:
				Log.i("kxd", "退出回调:执行SDK个人中心退出方法");
				break;
			}
		}
	};

	private AnnounceTimeCallBack announceTimeCallBack = new AnnounceTimeCallBack() {
		@Override
		public void callback(String result) {
			Log.i("kxd", "result: " + result);
			if (!TextUtils.isEmpty(result)) {
				if ("1".equals(result)) {
					Log.i("kxd", "第一次到时通知");
				}
				if ("2".equals(result)) {
					Log.i("kxd", "第二次到时通知");
				}
				if ("3".equals(result)) {
					Log.e("kxd", "时间到，停止计时。");
				}
			}
		}
	};


	@Override
	public String getChannelSdkVersion() {

		// A fixed string, not read from the SDK or from the config file.
		return "V1.0.0";
	}

	@Override
	public void doChannelInit(Activity activity, OnInitCallBack icb) {
		this.activity = activity;
		Log.d("kxd", "do youxin init");

		// All seven keys come from the same channel_config.xml and are passed to setParams by
		// position, so each value must land in its matching argument slot.
		ChannelId = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml", "Channel_YouXin_ChannelId");
		ChannelName = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml", "Channel_YouXin_ChannelName");
		GameId = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml", "Channel_YouXin_GameId");
		GameName = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml", "Channel_YouXin_GameName");
		GameAppId = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml", "Channel_YouXin_GameAppId");
		APPSecret = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml", "Channel_YouXin_APPSecret");
		SDKURL = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml", "Channel_YouXin_SDKURL");

		// setParams runs before init so the SDK has its settings when it starts.
		MCApiFactory.getMCApi().setParams(ChannelId, ChannelName, GameId, GameName, GameAppId, APPSecret, SDKURL);
		MCApiFactory.getMCApi().init(activity, true);
		MCApiFactory.getMCApi().initJBY(GameAppId, activity);
		MCApiFactory.getMCApi().initExitFromPersonInfoParams(mExitObsvPerson);// 注册退出接口广播
		// Success is reported right after the SDK calls return, with a null argument, without
		// waiting for any SDK result.
		icb.onInitSuccess(null);
		Log.d("kxd", "do youxin init 11111111111");

	}

	@Override
	public void doChannelLogin(OnChannelLoginCallback lcb) {
		Log.d("kxd", "do youxin login");
		this.lcb = lcb;
		MCApiFactory.getMCApi().startlogin(activity, new IGPUserObsv() {

			@Override
			public void onFinish(GPUserResult result) {
				// 1 is success, -1 is failure, and 2 is an account switch from inside the SDK.
				// Failure and any other code reach lcb as a failed login.
				switch (result.getmErrCode()) {
				case 1:
					String uid = result.getAccountNo();
					String token = result.getToken();
					Log.w("kxd", "userid = " + uid);

					userid_youxin = uid;
					accesstokenString = token;
					username_youxin = result.getAccount();

					ChannelUserInfo userInfo = new ChannelUserInfo();
					// The device id field is filled with a fixed tag rather than a real device
					// identifier.
					userInfo.setChannel_deviceid("youxinsdk");
					userInfo.setChannel_token(accesstokenString);
					userInfo.setChannel_userid(userid_youxin);
					userInfo.setChannel_username(username_youxin);

					lcb.onLoginSuccess(userInfo);
					// The floating window is started only after the success callback has been
					// delivered to lcb.
					MCApiFactory.getMCApi().startFloating(activity);
					break;
				case -1:
				default:
					Log.w("kxd", "登录失败");
					lcb.onLoginFailed(String.valueOf(result.getmErrCode()), "登录失败", "");
					break;
				// An in-SDK account switch reaches the caller as a logout through lcb, so the game
				// returns to its login flow.
				case 2: // 切换游戏账号
					MCApiFactory.getMCApi().stopFloating(activity);
					lcb.onLogoutSuccess("channel youxinsdk logout");
					Log.i("kxd", "登出成功");
					break;
				}
			}
		});
	}

	@Override
	public void doChannelSwitchAccount(OnLogoutCallBack logoutcb) {
		// Switching accounts does the same thing as logout; logoutcb is told of success as soon as
		// loginout returns.
		MCApiFactory.getMCApi().loginout(activity);
		logoutcb.onLogoutSuccess("channel youxinsdk logout");

	}

	@Override
	public void doChannelLogout(OnLogoutCallBack logoutcb) {
		Log.d("kxd", "do youxin logout");
		MCApiFactory.getMCApi().loginout(activity);
		logoutcb.onLogoutSuccess("channel youxinsdk logout");
	}

	@Override
	public void doChannelShowGameCenter() {

	}

	@Override
	public void doChannelShowFloat() {

		Log.d("kxd", "do youxin doChannelShowFloat1");
		MCApiFactory.getMCApi().startFloating(activity);
		
	}

	@Override
	public void doChannelShowFloat(Activity activity) {
		Log.d("kxd", "do youxin doChannelShowFloat2");
		MCApiFactory.getMCApi().startFloating(activity);
		
	}


	@Override
	public void doChannelHideFloat() {

		// Only logs; the floating window started at login stays visible.
		Log.d("kxd", "do youxin doChannelHideFloat");
		
	}

	@Override
	public void doChannelPay(final JuHePayInfo payInfo, final OnPayCallBack pcb) {
		Log.d("kxd", "do youxin Pay");
		this.pcb = pcb;
		OrderInfo order = new OrderInfo();
		order.setProductName(payInfo.getProductName());
		// The description reuses the product name, because JuHePayInfo supplies no separate
		// description here.
		order.setProductDesc(payInfo.getProductName());
		// The price must be a whole-number string, and it is scaled by 100: "6" gives 600. A value
		// such as "6.5" throws NumberFormatException before the SDK is called.
		order.setAmount(Integer.parseInt(payInfo.getProductPrice()) * 100);
		// The aggregation order id travels in the extend field, so the order can be matched back
		// to it.
		order.setExtendInfo(payInfo.getJuHeOrderId());

		// These are the values from the latest doChannelSubmitGameData call; they stay null if no
		// game data was submitted before paying.
		order.setGameServerId(server_id);
		order.setServerName(server_name);
		order.setRoleId(role_id);
		order.setRoleName(role_name);

		MCApiFactory.getMCApi().pay(activity, order, new PayCallback() {
			
			@Override
			public void callback(String errorcode) {
				
				// A null or empty code gives no callback at all, so pcb is never called for that
				// payment.
				if (!TextUtils.isEmpty(errorcode)) {
					Log.w("kxd", errorcode);

					if ("0".equals(errorcode)) {
						Toast.makeText(activity, "支付成功  ", Toast.LENGTH_LONG).show();
						JSONObject actionParam = new JSONObject();

						try {
							// The amount is built by appending text: "6" becomes "600", which
							// matches the integer amount sent in the order.
							actionParam.put("price", payInfo.getProductPrice() +"00");
							actionParam.put("value", payInfo.getProductPrice() + "00");
							actionParam.put("ordernum", payInfo.getJuHeOrderId());
							actionParam.put("userid", userid_youxin);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						GDTAction.logAction("PURCHASE",actionParam );
						
						pcb.onPaySuccess(errorcode);
					} else if ("1".equals(errorcode)) {
						Toast.makeText(activity, "支付正在确认", Toast.LENGTH_LONG).show();

						pcb.onPaySuccess(errorcode);
					} else if ("2".equals(errorcode)) {
						Toast.makeText(activity, "未获取到支付结果", Toast.LENGTH_LONG).show();

						pcb.onPayFailed(errorcode, errorcode, "");
					} else {
						Toast.makeText(activity, "kxd支付失败", Toast.LENGTH_LONG).show();

						pcb.onPayFailed(errorcode, errorcode, "");
					}
				}
			}
		});

	}

	@Override
	public void doChannelSubmitGameData(JuHeGameData gameData, String dataType) {
		Log.d("kxd", "do youxin SubmitGameData "+dataType);
		// The fields are overwritten on every call, whatever the dataType, so a later payment uses
		// the most recently submitted role.
		role_id = gameData.getRoleId();
		role_name = gameData.getRoleName();
		server_id = gameData.getServerId();
		server_name = gameData.getServerName();
		role_level = gameData.getRoleLevel();

		Log.d("kxd", "do youxin SubmitGameData role_id==" + role_id + "/nrole_name==" + role_name
				+ "/nserver_id==" + server_id + "/nserver_name==" + server_name + "/nrole_level==" + role_level + "/n");
		// dataType is compared with equals on itself, so a null dataType throws; a type that
		// matches none of the three constants only updates the stored fields.
		if (dataType.equals(JuHeConstants.JUHE_DATA_CREATE_ROLE)) {
			MCApiFactory.getMCApi().changeRoleName(role_id, role_name, server_id, server_name,
					new ChangeRoleNameCallback() {

						@Override
						public void callback(String str) {
							
						}
					});

			// The REGISTER event is sent only when a role is created, and it uses the user id
			// saved at the last successful login.
			JSONObject actionParam = new JSONObject();

			try {
				actionParam.put("userid", userid_youxin);
				actionParam.put("serverid", gameData.getServerId());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			GDTAction.logAction("REGISTER",actionParam );
			
		} else if (dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LEVELUP)) {
			MCApiFactory.getMCApi().changePlayerLevel(role_id, role_level, server_id, server_name,
					new ChangePlayerLevelCallback() {

						@Override
						public void callback(String str) {
							
						}
					});
		} else if (dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LOGIN)) {
			// The first two, eighth and ninth arguments are passed as empty strings; only server,
			// role and level data are supplied.
			MCApiFactory.getMCApi().submitRoleLogin("", "", server_id, server_name, role_id, role_name, role_level, "", "",
					new SubmitRoleLoginCallback() {

						@Override
						public void callback(String paramString) {
							
						}
					});
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onBackPressed(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {

		// Stops the floating window started at login or by doChannelShowFloat.
		MCApiFactory.getMCApi().stopFloating(activity);

	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onRestart(Activity activity) {

	}

	@Override
	public void onResume(Activity activity) {
		// Resume is the only foreground lifecycle event passed to the SDK; onStart and onRestart
		// do nothing.
		MCApiFactory.getMCApi().onResume();
	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {
		Log.d("kxd", "onStop  stopFloating");
		// The stop event is handed to the SDK's own onStop, not to stopFloating, whatever the log
		// line says.
		MCApiFactory.getMCApi().onStop(activity);
	}

	@Override
	public void onCreate(Activity activity) {
		// Setting activity here as well lets the SDK calls work even if this runs before
		// doChannelInit.
		this.activity = activity;

	}

	@Override
	public void doChannelAppExit(OnAppExitCallBack exit) {
		// Only result codes -1 and -2 are handled; with -1 the failure is only logged and exit is
		// never called.
		MCApiFactory.getMCApi().exitDialog(activity, new IGPExitObsv() {

			@Override
			public void onExitFinish(GPExitResult exitResult) {
				switch (exitResult.mResultCode) {
				case -1:
					Log.e("kxd", "退出回调:调用退出弹框失败");
					break;
				case -2:
					Log.e("kxd", "退出回调:退出方法回调");
					// The floating window is stopped, the activity finished and the caller told
					// before the process is killed.
					MCApiFactory.getMCApi().stopFloating(activity);
					activity.finish();
					exit.ChannelSDKExit();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
					break;
				}
			}
		});

	}

	@Override
	public void doChannelShiMing(int flag, OnShiMingCallBack smcb) {

	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d("kxd", "channel onRequestPermissionsResult");
		switch (requestCode) {
		// Only request code 1 is handled; an empty grantResults array counts as denied.
		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 申请成功后的操作
				Toast.makeText(activity, "请尽情玩耍吧~", Toast.LENGTH_LONG).show();
			} else {
				// 申请失败后的操作
				Toast.makeText(activity, "限制后，无法使用第三方登录！", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}


}
