/*
 * Reports SDK results to the Unity side. Each named wrapper fixes one integer result code and
 * passes through onResultCallback. That method builds "code=<n>&msg=<text>" and sends it to the
 * Unity object "Shell" as the method UserExternalCall. onObbFinish works differently: it sends an
 * empty string to ObbFinishCall instead. Every member is static, so any Java code can report a
 * result without holding an instance.
 */
package com.gallano.comsdk.JoinPlatform;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class MCGClientUserCallback
{

	/**
	 * Name of the Unity GameObject that receives every message sent from this class.
	 */
	private static final String TARGET = "Shell";
	private static final String TAG = "MCGClientUserCallback";
	/**
	 * Values for the code field. Codes 0 to 19 run in sequence, photo data uses 200 and extension
	 * results use 50000, so a receiver can tell the groups apart by value alone.
	 */
	public static final int ACTION_RET_INIT_SUCCESS = 0;
	public static final int ACTION_RET_INIT_FAIL = 1;
	public static final int ACTION_RET_LOGIN_SUCCESS = 2;
	public static final int ACTION_RET_LOGIN_TIMEOUT = 3;
	public static final int ACTION_RET_LOGIN_NO_NEED = 4;
	public static final int ACTION_RET_LOGIN_FAIL = 5;
	public static final int ACTION_RET_LOGIN_CANCEL = 6;
	public static final int ACTION_RET_LOGOUT_SUCCESS = 7;
	public static final int ACTION_RET_LOGOUT_FAIL = 8;
	public static final int ACTION_RET_PLATFORM_ENTER = 9;
	public static final int ACTION_RET_PLATFORM_BACK = 10;
	public static final int ACTION_RET_PAUSE_PAGE = 11;
	public static final int ACTION_RET_EXIT_PAGE = 12;
	public static final int ACTION_RET_ANTIADDICTIONQUERY = 13;
	public static final int ACTION_RET_REALNAMEREGISTER = 14;
	public static final int ACTION_RET_ACCOUNTSWITCH_SUCCESS = 15;
	public static final int ACTION_RET_ACCOUNTSWITCH_FAIL = 16;
	public static final int ACTION_RET_OPENSHOP = 17;
	public static final int ACTION_RET_LOWMEMORY = 18;
	public static final int ACTION_RET_EXIT_WITH_DEFAULT = 19;
	public static final int ACTION_RET_PHOTO_DATA = 200;
	public static final int ACTION_RET_USEREXTENSION = 50000;
	public MCGClientUserCallback()
	{
	}


	//展示结果 code:结果码; msg:跟结果码相关的数据信息
	public static void onResultCallback(int code, String msg) {
		Log.d(TAG, "send message to Unity3D, message result=, " + code + "msg=" + msg);

		// msg is inserted without escaping. For code 2 and msg "ok" the result is "code=2&msg=ok".
		// Any '&' or '=' inside msg, such as Base64 padding from SendPhotoData, appears as it is
		// after "msg=".
		String args = String.format("%s=%s&%s=%s", "code", String.valueOf(code) , "msg", msg);
		UnityPlayer.UnitySendMessage(TARGET,"UserExternalCall", args);
	}

	/**
	 * These wrappers only choose the code; reason becomes the msg field unchanged.
	 */
	public static void initSuccessCallback(String reason)
	{
		onResultCallback(ACTION_RET_INIT_SUCCESS,reason);
	}
	public static void initFailCallback(String reason)
	{
		onResultCallback(ACTION_RET_INIT_FAIL,reason);
	}
	public static void loginSuccessCallback(String reason)
	{
		onResultCallback(ACTION_RET_LOGIN_SUCCESS,reason);
	}
	public static void loginFailCallback(String reason)
	{
		onResultCallback(ACTION_RET_LOGIN_FAIL,reason);
	}
	public static void logoutSuccessCallback(String reason)
	{
		onResultCallback(ACTION_RET_LOGOUT_SUCCESS,reason);
	}
	public static void logoutFailCallback(String reason)
	{
		onResultCallback(ACTION_RET_LOGOUT_FAIL,reason);
	}
	public static void accountSwitchSuccessCallback(String reason)
	{
		onResultCallback(ACTION_RET_ACCOUNTSWITCH_SUCCESS,reason);
	}
	public static void exitCallback(String reason)
	{
		onResultCallback(ACTION_RET_EXIT_PAGE,reason);
	}
	public static void exitWithDefaultCallback(String reason)
	{
		onResultCallback(ACTION_RET_EXIT_WITH_DEFAULT,reason);
	}
	public static void onLowMemory()
	{
		// Low memory carries no caller text, so the fixed text "lowMemory" is sent as msg.
		onResultCallback(ACTION_RET_LOWMEMORY,"lowMemory");
	}

	public static void onObbFinish() {
		Log.i(TAG, "onObbFinish, call to unity");
		// Goes to a separate Unity method with an empty argument, outside the code/msg format.
		UnityPlayer.UnitySendMessage(TARGET,"ObbFinishCall", "");
	}

	/**
	 * Receives the Base64 text of a cropped photo from MCPhotoUtil and sends it under code 200.
	 */
	public static void SendPhotoData(String reason){
		onResultCallback(ACTION_RET_PHOTO_DATA,reason);
	}
}
