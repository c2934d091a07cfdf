/*
 * Lets an Activity get a local image file path, either from a new camera capture or from an image
 * picked in a gallery, and reports it through PathCallback. startPick checks the permission it
 * needs and either launches the intent at once or requests the permission. The host must forward
 * onRequestPermissionsResult and onActivityResult: the first resumes the same action once the
 * permission is granted, and the second turns the finished activity into a path. The camera branch
 * stores its target file in photoPath before launch and reads it back on return, while the gallery
 * branch resolves the returned Uri through the content resolver. A denied permission, a cancelled
 * pick or a path that cannot be resolved reaches the callback as null.
 */
package com.zenretec.capsule.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Intent 请求系统照相和相册
 * 通过{@link PathCallback} 获取请求的路径
 *
 * 需要调用三个函数:
 *      {@link #startPick(int)}
 *      {@link #onRequestPermissionsResult(int, String[], int[])}
 *      {@link #onActivityResult(int, int, Intent)}
 *
 * 用法:
 *    Activity onRequestPermissionsResult(int requestCode,String[] permission,int[] grantResults ){
 *          mAvatarPicker.onRequestPermissionsResult(requestCode, permission, grantResults);
 *    }
 *
 *    Activity onActivityResult( int requestCode,int resultCode,Intent data) {
 *        mAvatarPicker.onActivityResult(requestCode, resultCode, data);
 *    }
 *
 * */


public class AvatarPicker {

    /**
     * Private request codes for startActivityForResult and requestPermissions. They differ from
     * each other and from the 1 and 2 that startPick accepts, so the two switch statements can
     * tell the four flows apart. A host forwarding its own results here must not reuse these
     * values.
     */
    private static final int REQUEST_FROM_CAMERA = 1000;
    private static final int REQUEST_FROM_GALLERY = 1001;
    private static final int PERMISSION_SDCARD_ON = 2000;
    private static final int PERMISSION_CAMERA_ON = 2001;

    private Activity activity;

    public interface PathCallback{
        //接受选择的文件路径
         void onPathResult(String path);
    }

    private PathCallback callback;
    /**
     * Both are set by captureImage before the camera starts. photoUri only goes into the capture
     * intent, and photoPath is what a camera result delivers.
     */
    private Uri photoUri;
    private String photoPath;

    public AvatarPicker(Activity mActivity,PathCallback pathCallback){
        this.activity = mActivity;
        this.callback = pathCallback;
    }


    /***
     * @param requestCode
     *      1 请求照相, 2 请求相册, 其他值直接回调 null
     */
    public void startPick(int requestCode){
        // The gallery needs READ_EXTERNAL_STORAGE and the camera needs CAMERA. If either is
        // missing, the request is made and the flow continues in onRequestPermissionsResult
        // instead of here.
        if(requestCode == 1)
            checkCameraPermissionAndCapture();
        else if(requestCode == 2) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
                pickFromGallery();
            else
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_SDCARD_ON);
        }
        else
            deliverResult(null);
    }

    /**
     *  打开拍照
     * */
    private void checkCameraPermissionAndCapture() {

        boolean mIspermits = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        if(mIspermits){
            captureImage();
        }else{
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},PERMISSION_CAMERA_ON);
        }
    }


    /**
     * 相机拍照
     * */
    private void captureImage() {
        //获取保存的路径
        File outputImg = new File( activity.getExternalCacheDir(), "output_avatar.jpg");
        // Deleting and recreating leaves an empty file under a fixed name, so each capture
        // overwrites the previous one. An IOException is only printed, and the camera is still
        // launched with this target.
        try {
            if (outputImg.exists()) {
                outputImg.delete();
            }
            outputImg.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //获取URI到outputImg 文件中
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile( activity,
                    "com.zenronex.ikk.fileprovider", outputImg);
        } else {
            photoUri = Uri.fromFile(outputImg);
        }

        // photoPath 保存路径到成员变量
        photoPath = outputImg.getAbsolutePath();
        //设置Intent
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image into the file rather than return a
        // thumbnail, which is why the result handler uses photoPath and ignores the data intent.
        captureIntent.putExtra( MediaStore.EXTRA_OUTPUT, photoUri);
        activity.startActivityForResult(captureIntent, REQUEST_FROM_CAMERA); //跳转照相Activity
    }


    /**
     * 选择相册照片
     * */
    private void pickFromGallery(){
        // 打开相册选择头像
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image MIME type is accepted. The returned Uri may be a document, content or file
        // Uri, and each kind is resolved differently later.
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_FROM_GALLERY );
    }


    /**
     * 提取路径 兼容Api>=19
     * */
    @TargetApi(19)
    private void extractPathFromDocumentUri(Intent data){
        // 4.4及以后
        String imagePath = null;
        Uri uri = data.getData();
        // Document Uris carry an id rather than a path, so the lookup depends on the provider
        // authority. Document Uris from any other provider match neither branch and yield null.
        if (DocumentsContract.isDocumentUri(activity, uri)) {
            // 如果是document类型的Uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals( uri.getAuthority() )) {
                // Media document ids have the form type:number. For example, "image:42" gives id
                // "42" and the selection "_id=42" against external images.
                String id = docId.split( ":" )[1]; // 解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryDataPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals( uri.getAuthority() )) {
                // A downloads document id that is not numeric leaves imagePath null.
                Uri contentUri;
                try {
                    contentUri = ContentUris.withAppendedId( Uri.parse( "content://downloads/public_downloads" ),
                                                            Long.valueOf( docId ));
                } catch (NumberFormatException e) {
                    contentUri = null;
                }
                if (contentUri != null)
                    imagePath = queryDataPath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase( uri.getScheme() )) {
            // 如果是content类型的Uri
            imagePath = queryDataPath(uri, null);
        } else if ("file".equalsIgnoreCase( uri.getScheme() )) {
            // 如果是file类型的Uri，直接获取图片路径即可
            imagePath = uri.getPath();
        }
        deliverPath(imagePath);
    }


    /**
     * 提取路径 兼容Api<19
     * */
    private void extractPathFromLegacyUri(Intent data) {
        //老版本
        Uri uri = data.getData();
        // Before API 19 the picker returns a plain content Uri, so the path is read straight from
        // its _data column.
        String imagePath = queryDataPath(uri, null);
        deliverPath(imagePath);
    }

    /**
     * 根据URI查询文件路径
     */
    private String queryDataPath(Uri uri, String selection) {
        String path = null;
        // A null projection requests all columns. A null cursor, an empty result or a missing
        // _data column each leave path null, and any returned cursor is closed.
        Cursor cursor = activity.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0)
                    path = cursor.getString(index);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 准备路径交付
     */
    private void deliverPath(String imagePath) {
        // Empty strings become null, so the callback only ever sees a non-empty path or null.
        if( !TextUtils.isEmpty( imagePath ))
            deliverResult(imagePath);
        else
            deliverResult(null);
    }

    /**
     * Deliver the result.
     */
    private void deliverResult(String path) {
      // With no callback set, results are dropped without notice.
      if( callback != null )
          callback.onPathResult(path);
    }



    /**
     * 权限开启与否的回调
     * */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
                                        int[] grantResults) {

        // Only the two private permission codes are handled. grantResults can be empty when the
        // request is interrupted, which is why length is checked before index 0 is read.
        switch (requestCode) {
            case PERMISSION_CAMERA_ON:
                // 相机权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureImage();
                } else {
                    Toast.makeText(activity, "摄像头权限未开启", Toast.LENGTH_SHORT).show();
                    deliverResult(null);
                }
                break;
            case PERMISSION_SDCARD_ON:
                // sdcard 读写权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFromGallery();
                } else {
                    Toast.makeText(activity, "SD卡读写权限未开启", Toast.LENGTH_SHORT).show();
                    deliverResult(null);
                }
                break;
        }
    }


    /**
     * 请求照相与相册回调
     * */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored without a callback, so the host can forward
        // every result here.
        switch (requestCode) {
            case REQUEST_FROM_CAMERA:
                // 从相机获取照片成功
                if (resultCode == Activity.RESULT_OK) {
                    deliverPath(photoPath);
                } else
                    deliverResult(null);
                break;
            case REQUEST_FROM_GALLERY:
                // 从相册获取照片成功
                if(resultCode == Activity.RESULT_OK){
                    // From KITKAT the picker may return a document Uri that needs an id lookup, so
                    // the two API levels take different resolvers.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        extractPathFromDocumentUri( data);
                    } else {
                        extractPathFromLegacyUri(data);
                    }
                }else
                    deliverResult(null);

                break;

        }
    }
}
