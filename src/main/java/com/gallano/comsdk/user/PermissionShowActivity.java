/*
 * Walks the user through the storage permissions one at a time before handing off to MainActivity.
 * onCreate fills a queue with the missing permissions and, after a 100 ms delay, starts the check.
 * showPermissions is then driven by onResume, by the permission result and by the dialog button.
 * curCheckPermission holds the permission being asked for, and tipDialog holds the dialog being
 * shown. Once the queue has no ungranted entry, callPermissionOkCallback starts MainActivity if
 * needed and closes this screen. The static PermissionUtil.context is set to this activity, and
 * every PermissionUtil call here depends on it.
 */
package com.gallano.comsdk.user;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.gallano.comsdk.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionShowActivity extends Activity {

    /**
     * Message shown in both the settings dialog and the confirm dialog when a required permission
     * is missing.
     */
    private static final String lackClosePermissionsTip = "當前應用缺少必要權限，如缺少【訪問媒體內容和文件權限】，應用將無法加載儲存遊戲資料，無法確保更新資源成功存儲到手機客戶端，無法正常運行應用。";
    private static final String[] needPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Permissions that are asked for again after a denial and that get a dialog. It holds the same
     * two entries as needPermissions, so every missing permission is treated this way.
     */
    private static final String[] needAlwayPermissions = new String[]{
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Queue of permissions still to check; showPermissions always looks at index 0. Entries are
     * removed when they are granted, or when a denial is taken as final for a permission outside
     * needAlwayPermissions.
     */
    protected List<String> actCheckPermissions = new ArrayList<>();
    /**
     * Permission whose request or dialog is in progress. An empty string means none, which makes
     * showPermissions pick the next one from the queue.
     */
    protected String curCheckPermission = "";
    /**
     * Stays false until onClickCheckPermissions runs, so the onResume that follows onCreate does
     * nothing before the delayed start.
     */
    protected boolean isStartCheck = false;
    /**
     * Set once control has been handed off, so that later resumes or callbacks do not request
     * again.
     */
    protected boolean isFinish = false;
    protected AlertDialog tipDialog = null;
    protected SharedPreferences actReferences;
    /**
     * Resets the state flags and points PermissionUtil.context at this activity before the loop
     * calls isHadPermission. It then queues each ungranted permission and either hands off at once
     * or shows the layout and schedules the first check.
     */
    protected void onCreate(Bundle savedInstanceState) {
        //清空状态机
        isStartCheck = false;
        isFinish = false;
        PermissionUtil.context = this;
        super.onCreate(savedInstanceState);
        // A value of 1 under a permission name marks it as recorded permanently denied.
        actReferences = PermissionShowActivity.this.getSharedPreferences("permissionAlwayDenied", Context.MODE_PRIVATE);
        //检查权限
        actCheckPermissions.clear();
        for (int i = 0; i < needPermissions.length; i++) {
            String name = needPermissions[i];
            if (!PermissionUtil.isHadPermission(name)) {
                Log.d("PermissionShow", "CheckPermissions--------------" + name);
                // Because both lists match, this branch is taken for every missing permission; the
                // recorded-denial check below only matters for names outside needAlwayPermissions.
                if (isNeedAlwayPermission(name)) {
                    actCheckPermissions.add(name);
                } else {
                    if (!isRecordAlwayDeniedPermission(name)) {
                        actCheckPermissions.add(name);
                    }
                }
            }
        }
        // Nothing is missing, so the layout is never set and the flow hands off directly.
        if (actCheckPermissions.size() <= 0) {
            callPermissionOkCallback(false);
            return;
        }
        // The layout is looked up by its name at runtime rather than through a generated resource
        // field.
        setContentView(
                getResources().getIdentifier("activity_permission_show", "layout", getPackageName()));
        //权限检查控制句柄
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                onClickCheckPermissions();
            }
        }, 100);
    }

    private void showPermissions() {
        if (!isStartCheck) {
            return;
        }
        if (isFinish) {
            return;
        }
        if (this.curCheckPermission.equals("")) {
            //取一个未检查的权限
            int len = actCheckPermissions.size();
            String checkPermissionName = "";

            Log.d("TopGameSDK", "actCheckPermissions--------------" + this.actCheckPermissions.toString());

            // Runs at most as many times as the queue's starting size and drops granted heads
            // until an ungranted one is found. For example, with [WRITE, READ] and WRITE already
            // granted, the first pass removes WRITE and the second picks READ, which stays in the
            // queue.
            for (int i = 0; i < len; i++) {
                if (actCheckPermissions.size() > 0) {
                    Log.d("TopGameSDK", "actCheckPermissions.get(0)--------------" + this.actCheckPermissions.get(0));
                    if (!PermissionUtil.isHadPermission(actCheckPermissions.get(0))) {
                        checkPermissionName = actCheckPermissions.get(0);
                        break;
                    }
                    actCheckPermissions.remove(0);
                }
            }
            //所有权限检查完成
            if (checkPermissionName.equals("")) {
                callPermissionOkCallback(true);
            } else {
                this.curCheckPermission = checkPermissionName;
                // The answer comes back through onRequestPermissionsResult, and again through
                // onResume when the system prompt closes.
                PermissionUtil.requestPermission(checkPermissionName);
            }
            return;
        }

        // Covers a permission granted outside the prompt, such as in the settings screen, and
        // noticed on resume; the next one is then picked.
        if (PermissionUtil.isHadPermission(this.curCheckPermission)) {
            this.curCheckPermission = "";
            showPermissions();
            return;
        }

        if (!isNeedAlwayPermission(this.curCheckPermission)) {
            return;
        }

        // The result callback and the resume after it both get here; a dialog still showing is
        // not shown twice.
        if (tipDialog != null && tipDialog.isShowing()) {
            return;
        }

        // A permission already denied for good gets the settings-or-exit dialog. Otherwise the
        // confirm button clears curCheckPermission and reruns this method, and since the
        // permission is still ungranted at the queue head, it is requested again.
        if (PermissionUtil.isAlwayDeniedPermission(this.curCheckPermission)) {
            tipDialog = PermissionUtil.showRequestSettingDialog(lackClosePermissionsTip);
        } else {
            AlertDialog.Builder dialog = PermissionUtil.getDialogBuilder();
            dialog.setMessage(lackClosePermissionsTip);
            dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    curCheckPermission = "";
                    showPermissions();
                }
            });
            tipDialog = dialog.create();
            tipDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks state whenever the user comes back from the system prompt or from the settings
        // screen.
        showPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores other request codes and an empty result array.
        if (requestCode == PermissionUtil.PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                String requestPermissionName = permissions[i];
                Log.d("TopGameSDK", "onRequestPermissionsResult--------------" + requestPermissionName + "  " + grantResults[i]);
                //允许权限
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // A grant clears the stored denial mark, drops the name from the queue and
                    // frees curCheckPermission for the next pick.
                    clearRecordAlwayDeniedPermission(requestPermissionName);
                    ClearRecordPermission(requestPermissionName);

                    this.curCheckPermission = "";
                } else {
                    // A denial is recorded as permanent only when PermissionUtil sees the
                    // permission as asked with no rationale to show.
                    if (PermissionUtil.isAlwayDeniedPermission(requestPermissionName)) {
                        setRecordAlwayDeniedPermission(requestPermissionName);
                    }
                    // Only permissions outside needAlwayPermissions are given up on here. Required
                    // ones stay current, so the showPermissions call below shows a dialog for
                    // them.
                    if (!isNeedAlwayPermission(requestPermissionName)) {
                        ClearRecordPermission(requestPermissionName);
                        this.curCheckPermission = "";
                    }
                }
            }
            //触发下一个权限检查
            showPermissions();
        }

    }

    /**
     * Removes only the first matching entry; a missing name leaves the queue unchanged.
     */
    private void ClearRecordPermission(String permissionName) {
        for (int i = 0; i < actCheckPermissions.size(); ++i) {
            if (actCheckPermissions.get(i).equals(permissionName)) {
                actCheckPermissions.remove(i);
                break;
            }
        }
    }


    public boolean isNeedAlwayPermission(String checkPermissionName) {
        int len = needAlwayPermissions.length;
        for (int i = 0; i < len; i++) {
            if (needAlwayPermissions[i].equals(checkPermissionName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isRecordAlwayDeniedPermission(String permissionName) {
        // A missing key reads as 0, so a permission with no record counts as not denied.
        int value = actReferences.getInt(permissionName, 0);
        if (value == 1) {
            return true;
        }
        return false;
    }

    public void setRecordAlwayDeniedPermission(String permissionName) {
        // Writes only when the stored value would change; apply() saves in the background.
        if (!isRecordAlwayDeniedPermission(permissionName)) {
            SharedPreferences.Editor editor = actReferences.edit();
            editor.putInt(permissionName, 1);
            editor.apply();
        }
    }


    public void clearRecordAlwayDeniedPermission(String permissionName) {
        if (isRecordAlwayDeniedPermission(permissionName)) {
            SharedPreferences.Editor editor = actReferences.edit();
            editor.putInt(permissionName, 0);
            editor.apply();
        }
    }


    /**
     * Starts the check from the delayed runnable in onCreate. Setting the flag first lets
     * showPermissions act.
     */
    public void onClickCheckPermissions() {
        this.isStartCheck = true;
        showPermissions();
    }

    /**
     * Sets isFinish, then checks whether the base activity of the top running task is
     * MainActivity. MainActivity is started only when it is not already there, and this activity
     * finishes in both cases. getRunningTasks(1) asks for at most one task.
     */
    private void callPermissionOkCallback(boolean isRecheck) {
        this.isFinish = true;
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) getSystemService(
                Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);

        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.baseActivity.getClassName().equals(MainActivity.class.getName())) {
                isRunning = true;

                break;
            }

        }

        if (!isRunning) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

}
