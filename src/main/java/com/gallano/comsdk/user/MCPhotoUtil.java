/*
 * Lets Unity take a photo or pick one from the gallery, crop it square with UCrop and receive it
 * as Base64 text. takePhotoChoose and takePickChoose start system activities, and the host has to
 * forward their results to onActivityResult. That method sends camera and gallery results to
 * startPhotoZoom, and sends the crop result to SendMsgToCSharp, which hands it to
 * MCGClientUserCallback under code 200. The singleton holds uriOutFile, which initOutUri sets
 * before the camera starts and which is read again when the camera returns. The static helpers
 * further down scale, compress and save bitmaps taken from a path or from a bitmap.
 */
package com.gallano.comsdk.user;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.gallano.comsdk.JoinPlatform.MCGClientUserCallback;
import com.unity3d.player.UnityPlayer;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MCPhotoUtil {
    private static final String 		IMAGE_TYPE			                       = "image/*";
    /**
     * Request codes for startActivityForResult. onActivityResult tells the camera (1) from the
     * gallery (2), while the crop result arrives under UCrop.REQUEST_CROP.
     */
    private static final int 			PIC_TAKE_PHOTO							= 1;
    private static final int 			PIC_TAKE_PICK							= 2;
    private static final int 			PIC_CUT						    		= 3;  // 裁剪
    private static MCPhotoUtil			_instance;                              // 单例对象

    /**
     * startPhotoZoom caps the cropped output at 140 by 140 pixels at a 1:1 ratio.
     */
    private final int                   IMG_SIZE_HEIGHT                   		= 140;
    private final int                   IMG_SIZE_WIDTH                    	  	= 140;
    private final String                PHOTO_FILE_NAME 						= "output_image.png";         // 图片名称
    private final Bitmap.CompressFormat OUTPUT_FILE_FORMAT  				    = Bitmap.CompressFormat.PNG;  // 图片格式
    /**
     * Set once when the singleton is built: a PNG path at the root of external storage, which
     * initOutUri deletes and recreates empty before each use.
     */
    private final String                outFilePath = Environment.getExternalStorageDirectory().getPath()  + File.separator + PHOTO_FILE_NAME;
    private Uri uriOutFile;                 // 相机Out
	private Uri uriTempFile;                //Crop输入文件
    
    private MCPhotoUtil() {
    	
    }

    public static MCPhotoUtil getInstance() {  
        if (_instance == null) {  
        	// Created on first use; the URI fields below live on this one shared instance across
        	// calls.
        	_instance = new MCPhotoUtil();  
        } 
        return _instance;  
    }  
    
    private void initOutUri(){
        // The output file is always recreated first. The URI is then chosen by API level. On 29
        // and above it is an empty MediaStore row, and the recreated file is not what it points
        // at. On 24 to 28 it is a FileProvider URI with authority "<package>.fileProvider", which
        // must match the provider declared in the manifest. Older levels use a plain file URI.
        File file = getPictureOutFile(outFilePath);
        //使用FileProvider存储图片
        if (Build.VERSION.SDK_INT >= 29) {
        	uriOutFile = createImageUri();
        } else {
            if (Build.VERSION.SDK_INT >= 24) {
                String packageName = UnityPlayer.currentActivity.getPackageName();
                uriOutFile = FileProvider.getUriForFile(UnityPlayer.currentActivity, packageName + ".fileProvider", file);
            } else {
                uriOutFile = Uri.fromFile(file);
            }
        }
    }

    private Uri createImageUri(){
        ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();
        Uri imageUri;
        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Adds an empty image row so the camera has a content URI to write into. The external
        // volume is used when storage is mounted; otherwise the internal volume is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            imageUri = resolver.insert(external, new ContentValues());
        } else {
            imageUri = resolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }

        return imageUri;
    }

    // 打开相机拍照
    public void takePhotoChoose() {
    	Log.d("MCPhotoUtil", "MCPhotoUtil 打开相机");
        try{
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            initOutUri();
            //添加权限
            if (Build.VERSION.SDK_INT >= 24) {
                // The flag is added only on API 24 and above, matching the non-file URIs that
                // initOutUri creates there.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOutFile);
            UnityPlayer.currentActivity.startActivityForResult(intent, PIC_TAKE_PHOTO);
        }catch (Exception e){
        	// Any failure, such as no app handling the capture intent, is only logged, and nothing
        	// is sent to Unity.
        	Log.d("MCPhotoUtil", "MCPhotoUtil 打开相机失败");
        	e.printStackTrace();
        }
    }
    
    // 从相册选取
    public void takePickChoose() {
    	Log.d("MCPhotoUtil", "MCPhotoUtil 打开相册");
        Intent intent = new Intent(Intent.ACTION_PICK, null);// 调用系统图库
        // The chosen image's URI comes back as the data of the result intent.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE);
        UnityPlayer.currentActivity.startActivityForResult(intent, PIC_TAKE_PICK);
    }
    
    //截图
    public void startPhotoZoom(Uri uri) {
    	UCrop.Options option = new UCrop.Options();
		// The crop reads from the given URI and writes output_image.png in the app cache
		// directory. uriOutFile is only logged here.
		uriTempFile = uri;
		option.setHideBottomControls(true);//ucrop库对底下的工具栏有一个默认选项，这个选项会显示一个旋转等工具的图标，这个是通过ucrop的options进行设置的
		Log.d("startPhotoZoom","uri:"+uri+"uriOutFile:"+uriOutFile);
		// UCrop.start launches its own activity. Its result returns through the host's
		// onActivityResult with request code UCrop.REQUEST_CROP.
		UCrop.of(uriTempFile, Uri.fromFile(new File(UnityPlayer.currentActivity.getCacheDir(), PHOTO_FILE_NAME)))
				.withAspectRatio(1,1)
				.withMaxResultSize(IMG_SIZE_WIDTH,IMG_SIZE_HEIGHT)
				.start(UnityPlayer.currentActivity);
    }

    // 拍照/选择照片 返回
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Cancelled or failed results are dropped without any callback to Unity.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case UCrop.REQUEST_CROP:
                Log.d("Unity", "REQUEST_CROP");
                try {
                    // Reads the file that startPhotoZoom told UCrop to write, decodes it and sends
                    // it as Base64.
                    Uri resultUri = UCrop.getOutput(data);//通过UCrop得到了输出Uri
                    InputStream file = UnityPlayer.currentActivity.getContentResolver().openInputStream(resultUri);
                    Bitmap bitmap = BitmapFactory.decodeStream(file);
                    file.close();
                    SendMsgToCSharp(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case PIC_TAKE_PHOTO:// 拍摄图片
                Log.d("Unity", "PIC_TAKE_PHOTO");
                // The camera wrote into uriOutFile from takePhotoChoose, so that URI is cropped
                // and the result intent is not read.
                startPhotoZoom(uriOutFile);
                break;

            case PIC_TAKE_PICK:// 从相册选择
                Log.d("Unity", "PIC_TAKE_PICK");
                Uri uri = data.getData();
                // A null URI ends the flow without cropping or notifying Unity.
                if(uri != null){
                    // URIs containing this authority string are first resolved to a file path.
                    // That path is then looked up again as a MediaStore content URI before
                    // cropping.
                    if(uri.toString().contains("com.miui.gallery.open")){
                        initOutUri();
                        String filePath = getRealFilePath(UnityPlayer.currentActivity, uri);
                        // Without a path the picked URI is cropped as it is.
                        if (filePath != null) {
                            File img = new File(filePath);
                            uri = getImageContentUri(UnityPlayer.currentActivity, img);
                        }
                        startPhotoZoom(uri);
                    }else {
                        Log.d("Unity startPhotoZoom", "uri =" + uri);
                        initOutUri();
                        startPhotoZoom(uri);
                    }
                }
                break;
        }
    }

    //MIUI Get img path
    public String getRealFilePath(Context context, Uri uri ) {
        // Resolves a URI to a file path. A URI with no scheme, or a file URI, gives its path
        // directly. A content URI gives the DATA column of the first row. Any other scheme, an
        // empty result or a missing column gives null.
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    //img path to img uri
    public Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if(cursor != null && cursor.moveToFirst()){
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        }else{
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()){
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA,filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }else{
                return null;
            }
        }
    }

    public void SendMsgToCSharp(final Bitmap bitmap){
    	MCGClientUserCallback.SendPhotoData(getBitmapStrBase64(bitmap));
    }

    //bitmap tp Strbase64
    public static String getBitmapStrBase64(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 100 even though the crop output is PNG, so any transparency
        // is dropped. Base64.DEFAULT inserts line breaks into the text sent to Unity.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] byteArray = bos.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }
       
    //读取bitmap
    public static Bitmap getImageFromPath(String path, int quality, float hh, float ww) {   	
    	Bitmap bmp = null;    	
    	Log.d("Unity", "path:" + path);
    	// Reads only the bounds first, then picks an integer sample size. The size is width/ww
    	// when the image is wider than ww, and is replaced by height/hh for a portrait image
    	// taller than hh. A 1000x2000 image with hh = ww = 500 gives 2, then 4, so it decodes at
    	// 250x500. BitmapFactory rounds the sample size down to a power of two, so 3 acts as 2.
    	BitmapFactory.Options newOpts = new BitmapFactory.Options();    
	    // 开始读入图片，此时把options.inJustDecodeBounds 设回true了  
	    newOpts.inJustDecodeBounds = true;      
	    BitmapFactory.decodeFile(path, newOpts);//此时返回bm为空
	    // 获取图片宽高
	    newOpts.inJustDecodeBounds = false;    
	    int width = newOpts.outWidth;    
	    int height = newOpts.outHeight;   
	    Log.d("Unity", "WandH:" + String.valueOf(width) + " " + String.valueOf(height));
	  
	    // 宽度固定的等比缩放
	    int scale = 1;    
	    if (width > ww)
	    	scale = (int) (newOpts.outWidth / ww);
	  
	    // 高度固定的等比缩放
	    if (width < height && height > hh)
	    	scale = (int) (newOpts.outHeight / hh);
	    scale = scale > 0 ? scale : 1;
	    newOpts.inSampleSize = scale;    
	    // 压缩好比例大小后加载
	    bmp = BitmapFactory.decodeFile(path, newOpts); 
	    // Quality 100 returns the scaled bitmap as is; any other value goes through a JPEG round
	    // trip.
	    if (quality == 100) {
	    	return bmp;
	    }		
	 
	    bmp = compressImage(bmp, quality);    
	    return bmp;
	}
    
    //质量压缩  
    public static Bitmap compressImage(Bitmap image, int size) {      
        // size is the JPEG quality from 0 to 100, not a byte count. The result is decoded back
        // into a full bitmap that keeps the JPEG artifacts.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();      
        image.compress(Bitmap.CompressFormat.JPEG, size, baos);
        //把压缩后的数据baos存放到ByteArrayInputStream中     
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        //把ByteArrayInputStream数据生成图片      
        return BitmapFactory.decodeStream(isBm, null, null);
    }


    public static void saveBitmap(Bitmap bitmap, String img_url) throws IOException {
        // Writes under the external storage root at the given relative name, replacing any
        // existing file. PNG is lossless, so the quality value 50 has no effect. The stream is
        // flushed and closed only inside the success branch of compress.
        File f = new File(Environment.getExternalStorageDirectory().getPath() + "/" + img_url);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 50, out)) {
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //按比例压缩图片
    public static Bitmap compBitmap(Bitmap bitmap, float hh, float ww){
        // Applies the same sample-size rule as getImageFromPath to the bitmap after a JPEG round
        // trip at quality 50. The bounds are read from one stream and the pixels from a new stream
        // over the same bytes, because the first stream has already been read.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(isBm, null, newOpts);
        // 获取图片宽高
        newOpts.inJustDecodeBounds = false;
        int width = newOpts.outWidth;
        int height = newOpts.outHeight;

        // 宽度固定的等比缩放
        int scale = 1;
        if (width > ww)
            scale = (int) (newOpts.outWidth / ww);

        // 高度固定的等比缩放
        if (width < height && height > hh)
            scale = (int) (newOpts.outHeight / hh);
        scale = scale > 0 ? scale : 1;
        newOpts.inSampleSize = scale;
        // 压缩好比例大小后加载
        bitmap = BitmapFactory.decodeStream (new ByteArrayInputStream (baos.toByteArray()), null, newOpts);
        return bitmap;
    }

    //生成图片
    private void saveImgToDisk(String uriStr, Uri uri) {
        Bitmap bitmap;
        try {
            // Copies the image at uri into the file at uriStr as PNG at full quality, recreating
            // the file first. Errors are only logged.
            bitmap = MediaStore.Images.Media.getBitmap(UnityPlayer.currentActivity.getContentResolver(), uri);
            File file = getPictureOutFile(uriStr);
            OutputStream stream = new FileOutputStream(file);
            bitmap.compress(OUTPUT_FILE_FORMAT,  100, stream);
            stream.flush();
            stream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    //获取图片保存位置
    private File getPictureOutFile(String path) {
        // Deletes any existing file and creates an empty one at path. Failures are only logged,
        // and the File object is returned either way.
        File file = new File(path);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

}
