/*
 * Static permission helpers that all work through one shared Activity held in context. A caller
 * must assign it before any call. requestPermission marks each permission as asked in a private
 * preferences file, before starting the system prompt with request code 200.
 * isAlwayDeniedPermission combines that mark with the rationale flag to tell a lasting denial from
 * one never asked. The same builder is used for the dialogs that send the user to the settings
 * screen. The voice and camera helpers give a "lock" string when access is not available.
 */
package com.gallano.comsdk.user;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {

    /**
     * Used for every permission check, request, dialog and preferences lookup; stays null until a
     * caller assigns it.
     */
    public static Activity context = null;
    /**
     * Code that the receiving activity compares against in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * 是否授予权限
     */
    public static  boolean isHadPermission(String permissionName){
        // Returns true only when the permission is granted right now.
        return ContextCompat.checkSelfPermission(context, permissionName) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否为永久拒绝权限
     */
    public static boolean isAlwayDeniedPermission(String permissionName){
        // The rationale flag is also false before the first request, so a permission never asked
        // for through requestPermission does not count as denied.
        return getAskedPermissions().getBoolean(permissionName, false)
                && !(ActivityCompat.shouldShowRequestPermissionRationale(context, permissionName));
    }

    /**
     * Separate "permissionAsked" file, keyed by permission name, with the value true once
     * requestPermission has run for that name.
     */
    private static SharedPreferences getAskedPermissions() {
        return context.getSharedPreferences("permissionAsked", Context.MODE_PRIVATE);
    }

    /**
     * 是否开启悬浮窗
     */
    public static boolean isAlertWindowOpen(){
        // Before API 23 the method returns true without checking, and it also returns true if the
        // check throws.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                return Settings.canDrawOverlays(context);
            } catch (Exception e) {
                Log.e("TopGameSDK", Log.getStackTraceString(e));
            }
        }
        return true;
    }

    public static void requestPermission(String permissionName) {
        String[] permissions = new String[1];
        permissions[0] = permissionName;
        // The asked mark is written before the prompt so that a later denial can be told apart
        // from one never requested.
        getAskedPermissions().edit().putBoolean(permissionName, true).apply();
        ActivityCompat.requestPermissions(context,permissions,PERMISSION_REQUEST_CODE);
    }

    public static AlertDialog.Builder getDialogBuilder(){
        // The dialog is not cancelable, so it can only be closed through one of its buttons.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setTitle("提示");
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * The settings button opens the settings screen, and the exit button finishes the shared
     * activity. The shown dialog is returned so the caller can check whether it is still showing.
     */
    public static AlertDialog showRequestSettingDialog(String tip){
        AlertDialog.Builder dialog = getDialogBuilder();
        dialog.setMessage(tip);
        dialog.setPositiveButton("設置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goSettingView();
            }
        });
        dialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                context.finish();
            }
        });
        AlertDialog tipDialog = dialog.create();
        tipDialog.show();
        return tipDialog;
    }

    /**
     * Same as showRequestSettingDialog, but cancel only dismisses it and nothing is returned.
     */
    public static void showRequestSettingDialogNotClose(String tip){
        AlertDialog.Builder dialog = getDialogBuilder();
        dialog.setMessage(tip);
        dialog.setPositiveButton("設置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goSettingView();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    public static void goSettingView(){
        PermissionGoSetting.start(context);
    }

    public static String getIsVoiceLock() {
        // Returns an empty string when recording is allowed and "lock" otherwise. Calling it can
        // also show a dialog or a permission prompt.
        return getIsVoiceOpen() ? "" : "lock";
    }

    // Voice
    public static boolean getIsVoiceOpen() {
        // Returns false whenever the permission is missing. A grant from the prompt started here
        // can only show up on a later call, because the result arrives in the shared activity's
        // onRequestPermissionsResult.
        boolean isVoiceOpen = false;
        if (isHadPermission(Manifest.permission.RECORD_AUDIO) ) {
            isVoiceOpen = true;
        } else {
            if (isAlwayDeniedPermission(Manifest.permission.RECORD_AUDIO)) {
                showRequestSettingDialogNotClose("錄音需要設置語音權限，請前往設置界面設置");
            } else {
                requestPermission(Manifest.permission.RECORD_AUDIO);
            }
        }
        return isVoiceOpen;
    }

    public static String getIsCameraLock(){
        return getIsCameraOpen() ? "" : "lock";
    }

    /**
     * Only logs and reports the camera as open.
     */
    public static boolean getIsCameraOpen() {
        Log.d("PermissionUtil", "MCPhotoUtil 检查相机权限");
        return true;
    }

}
