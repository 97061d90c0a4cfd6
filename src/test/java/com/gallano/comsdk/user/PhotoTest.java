/*
 * Drives the photo flow end to end under Robolectric. A game call starts a gallery pick or a
 * camera capture, and the test answers it as that app would. The crop screen then runs and
 * answers, and the last message sent to the game must carry a 140 by 140 JPEG. Each test starts
 * from the MainActivity built in startGame, and shadowOf(main) queues started activities that the
 * helpers take in order, so every answer must follow the request it answers. The last test calls
 * MCPhotoUtil's scaling helpers directly.
 */
package com.gallano.comsdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;

import com.gallano.comsdk.JoinPlatform.MCGClientUser;
import com.gallano.comsdk.MainActivity;
import com.gallano.comsdk.UnityHost;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private MainActivity main;

    @Before
    public void startGame() throws Exception {
        main = UnityHost.startGame().get();
    }

    /**
     * Builds PNG bytes of a blank bitmap of the given size, which the tests register as the picked
     * or captured image.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Answers the request as the picker or camera would, then lets the crop screen run and answer. */
    private void answerAndCrop(IntentForResult request, Intent data) {
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, data);
        crop();
    }

    private void crop() {
        // The crop request must be the next activity started after the answer was delivered, so
        // any other start in between fails this check.
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // Creating UCropActivity runs its whole onCreate, which writes the crop and sets its
        // result, so the result can be read straight after create().
        Activity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
    }

    /**
     * From a 300 by 200 source, UCropActivity cuts a centred 200 by 200 square at x 50 and scales
     * it by 140/200 = 0.7. So 140 on both sides holds only when the crop was asked for a square
     * ratio and a smaller maximum side of 140.
     */
    private void assertGameGotSquarePhoto() {
        List<String> messages = UnityHost.gameMessages();
        String last = messages.get(messages.size() - 1);
        String prefix = "Shell UserExternalCall code=200&msg=";
        assertTrue(last, last.startsWith(prefix));
        byte[] jpeg = Base64.decode(last.substring(prefix.length()), Base64.DEFAULT);
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(140, photo.getWidth());
        assertEquals(140, photo.getHeight());
    }

    @Test
    public void galleryPhotoReachesGameCropped() {
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(300, 200)));
        MCGClientUser.getInstance().AndCall("TakePhotoChoose", "");
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        answerAndCrop(pick, new Intent().setData(picked));
        assertGameGotSquarePhoto();
        // A MIUI gallery URI that gives no file path is cropped as picked.
        Uri miui = Uri.parse("content://com.miui.gallery.open/raw/8.png");
        shadowOf(main.getContentResolver()).registerInputStream(miui, new ByteArrayInputStream(png(300, 200)));
        MCGClientUser.getInstance().AndCall("TakePhotoChoose", "");
        // Counted after the request starts and before the answer, so the check below proves that
        // the MIUI answer gives exactly one message.
        int before = UnityHost.gameMessages().size();
        answerAndCrop(shadowOf(main).getNextStartedActivityForResult(), new Intent().setData(miui));
        assertEquals(before + 1, UnityHost.gameMessages().size());
        assertGameGotSquarePhoto();
        // Below API 24 the picked photo is cropped too, not the camera's output file.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            MCPhotoUtil.getInstance().onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        } finally {
            // Set in finally so that crop() and the rest of the run see 35 even when the call
            // throws.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        crop();
        assertEquals(before + 2, UnityHost.gameMessages().size());
        assertGameGotSquarePhoto();
    }

    @Test
    public void cameraPhotoReachesGameCropped() {
        MCGClientUser.getInstance().AndCall("TakeCameraChoose", "");
        IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera writes into the URI that the request names, so the image is registered there
        // and the answer carries no data.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(main.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(png(200, 300)));
        // From 200 by 300, the crop cuts 200 by 200 at y 50 and scales it by 0.7 to 140 by 140.
        answerAndCrop(capture, null);
        assertGameGotSquarePhoto();
    }

    @Test
    public void cancelledPickSendsGameNothing() {
        MCGClientUser.getInstance().AndCall("TakePhotoChoose", "");
        int before = UnityHost.gameMessages().size();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // Drops any other queued starts so that the null check below sees only what the cancel
        // started.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
        assertEquals(before, UnityHost.gameMessages().size());
    }

    @Test
    public void sampleSizeFollowsTheLongerSideOverItsBound() throws Exception {
        // Dividing by the longer side's excess, 400/100 = 4, turns 400 by 200 into 100 by 50.
        Bitmap wide = BitmapFactory.decodeByteArray(png(400, 200), 0, png(400, 200).length);
        Bitmap scaled = MCPhotoUtil.compBitmap(wide, 100, 100);
        assertEquals(100, scaled.getWidth());
        assertEquals(50, scaled.getHeight());
        // A tall image is sampled by its height, even when its width is within bounds.
        MCPhotoUtil.saveBitmap(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888), "tall.png");
        // saveBitmap writes under external storage, where this path reads the file back; by
        // height, 400/100 = 4 gives 50 by 100.
        Bitmap tall = MCPhotoUtil.getImageFromPath(android.os.Environment.getExternalStorageDirectory() + "/tall.png", 100, 100, 400);
        assertEquals(50, tall.getWidth());
        assertEquals(100, tall.getHeight());
        // Smaller than the bounds: sample size 1.
        assertEquals(60, MCPhotoUtil.compBitmap(Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888), 100, 100).getWidth());
    }
}
