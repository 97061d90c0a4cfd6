/*
 * Unity host activity that wires the platform SDK bridge into the Android lifecycle and can lay a
 * timed splash image over the Unity view. onCreate loads named resources, relays creation to
 * MCGClientUser, stores the static context and activity, starts the bridge and MCGClientUtil, and
 * then builds the splash. Most lifecycle overrides call super first and then relay to
 * MCGClientUser; save, restore and configuration changes only call super. The Unity object "Shell"
 * gets SplashEndCall after the image has shown for its time, when the time isn't positive, or when
 * the image fails to load; an empty time sends nothing.
 */
package com.gallano.comsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gallano.comsdk.JoinPlatform.MCGClientUser;
import com.gallano.comsdk.JoinPlatform.MCGClientUserCallback;
import com.gallano.comsdk.utils.MCGClientUtil;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;

public class MainActivity extends UnityPlayerActivity
{
    /**
     * Both statics are set in onCreateNormal and stay unset until this activity has been created.
     */
    public static Context m_Context;
	public static Activity m_currActivity;

    /**
     * Kept only while the splash is on screen; cleared once the delayed task removes it.
     */
    private ImageView splashImage = null;

    @Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        //初始化字符串
        MResource.init(this);

		MCGClientUser.getInstance().onCreate();
		MCGClientUser.getInstance().onCreateWithBundle(savedInstanceState);

		// init goes through runOnUiThread from the UI thread, so initSDK runs here, before the
		// splash is built.
		onCreateNormal(savedInstanceState);
        onCreateTopImage();
    }

    protected void onCreateTopImage() {
        String splashTime = MCGClientUtil.getInstance().getSplashShowTime();
        Log.d("MCSDK", "splashTime = " + splashTime);
        // An empty time means no splash and no SplashEndCall.
        if (splashTime.equals("")) {
            return;
        }
        // Example: "2000" keeps the image for two seconds, while "0" or "-5" sends SplashEndCall
        // at once.
        long splashMilliSecond = Long.valueOf(splashTime);
        if (splashMilliSecond <= 0) {
            Log.d("MCSDK", "splashMilliSecond <= 0");
            sendSplashEndCall();
            return;
        }
        String splashType = MResource.getStringByName("splash_type");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        ImageView view = new ImageView(this);
        // splash_type "0" uses the packaged drawable; any other value reads bin/Data/splash.png
        // from assets, and any failure there ends the splash at once.
        if (splashType.equals("0")) {
            view.setImageResource(MResource.getDrawableByName("splashwelcom"));
        } else {
            AssetManager assetManager = getResources().getAssets();
            try {
                InputStream splashStream = assetManager.open("bin/Data/splash.png");
                if (splashStream == null) {
                    Log.d("MCSDK", "missing splash.png");
                    sendSplashEndCall();
                    return;
                }
                view.setImageBitmap(BitmapFactory.decodeStream(splashStream));
                splashStream.close();
            } catch (Exception e) {
                Log.d("MCSDK", "get splash false");
                sendSplashEndCall();
                return;
            }
        }
        // FIT_XY stretches the image to fill the view, ignoring its aspect ratio.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        splashImage = view;
        mUnityPlayer.addView(splashImage, params);
        Handler handler= new Handler();
        // The Handler is tied to the UI thread's looper, so the view is removed on that thread
        // after the delay, and SplashEndCall is sent only then.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mUnityPlayer.removeView(splashImage);
                sendSplashEndCall();
                splashImage = null;
            }
        }, splashMilliSecond);
    }

    private void sendSplashEndCall() {
        Log.d("MCSDK", "sendSplashCall ---------");
        // The flag is set before the message is sent, so it already reads true when Unity receives
        // SplashEndCall.
        MCGClientUtil.isShowSplashView = true;
        UnityPlayer.UnitySendMessage("Shell", "SplashEndCall", "");
    }

    private void onCreateNormal(Bundle savedInstanceState)
    {
        // The application context outlives this activity, unlike m_currActivity.
        m_Context = UnityPlayer.currentActivity.getApplicationContext();
        m_currActivity = this;

        initClient();
    }

    public void initClient()
    {
        MCGClientUser.getInstance().init();

        MCGClientUtil.getInstance().init();
    }

    @Override
    public void onLowMemory()
    {
        Log.e("memory", " onLowMemory ... ");
        MCGClientUserCallback.onLowMemory();

    }

    @Override
    protected void onStart()
    {
        super.onStart();

        MCGClientUser.getInstance().onStart();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        MCGClientUser.getInstance().onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        MCGClientUser.getInstance().onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        MCGClientUser.getInstance().onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        MCGClientUser.getInstance().onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        MCGClientUser.getInstance().onDestroy();

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        MCGClientUser.getInstance().onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        MCGClientUser.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        MCGClientUser.getInstance().onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean focus)
    {
        super.onWindowFocusChanged(focus);

        MCGClientUser.getInstance().onWindowFocusChanged(focus);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        MCGClientUser.getInstance().onRequestPermissionsResult( requestCode, permissions, grantResults);
    }


    /**
     * Not relayed to MCGClientUser, unlike most lifecycle callbacks; restore and configuration
     * changes below behave the same way.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
