/*
 * Gives uni-app JavaScript four operations: set the watermark text sizes, take a photo, pick
 * gallery images, and delete the output folder. takePicture and selectPicture store the JS
 * callback and the watermark texts in fields, then request storage and camera permissions.
 * onRequestPermissionsResult then opens either TakePictureActivity (request 200) or the Matisse
 * picker, and onActivityResult answers through the stored callback. Picked images are watermarked
 * on a background pool and saved under DCIM/Camera/Cameramark while a loading dialog is shown. The
 * callback and texts are shared fields, so a new call replaces those of one still pending.
 */
package com.lorvitor.uniplugin.wmarkcamera.module;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lorvitor.uniplugin.wmarkcamera.activity.TakePictureActivity;
import com.lorvitor.uniplugin.wmarkcamera.callback.AddWatermarkCallback;
import com.lorvitor.uniplugin.wmarkcamera.dialog.LoadingDialog;
import com.lorvitor.uniplugin.wmarkcamera.model.WatermarkContent;
import com.lorvitor.uniplugin.wmarkcamera.model.WatermarkSettings;
import com.lorvitor.uniplugin.wmarkcamera.utils.BitmapUtils;
import com.lorvitor.uniplugin.wmarkcamera.utils.CommonUtils;
import com.lorvitor.uniplugin.wmarkcamera.utils.WatermarkUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import io.dcloud.common.core.permission.PermissionControler;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WMarkCameraModule extends UniModule {

    private final String TAG = WMarkCameraModule.class.getSimpleName();

    // 打开照片程序
    private final int REQUEST_IMAGE_OPEN = 3;
    /**
     * The JS callback of the latest takePicture or selectPicture call. Because onActivityResult
     * answers through this field, only the most recent caller receives a result.
     */
    private UniJSCallback callback;
    /**
     * Runs the watermark jobs off the main thread. It is shut down in onActivityDestroy, and after
     * that addWatermark queues nothing.
     */
    private final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    //水印序号
    private int index = 0;
    //水印内容
    private WatermarkContent watermarkContent = null;

    //请求权限
    private final String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};


    /**
     * Requests all three permissions in a single call, and the outcome comes back to
     * onRequestPermissionsResult with the same requestCode. Nothing is requested when the instance
     * has no context.
     */
    private void requestPermissions(int requestCode) {
        if (mUniSDKInstance.getContext() != null) {
            PermissionControler.requestPermissions((Activity) mUniSDKInstance.getContext(), permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Activity activity = null;
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            activity = (Activity) mUniSDKInstance.getContext();
        }
        // With no Activity there is nothing to launch, so the result is dropped before the
        // superclass sees it.
        if (activity == null) {
            return;
        }
        boolean hasPermission = true;
        // hasPermission starts true. Any requested permission that is not granted clears it.
        if (requestCode == TAKE_REQUEST_CODE) {
            // Walks the platform's result array and stops at the first permission that was denied.
            for (int i = 0; i < permissions.length; i++) {
                int result = grantResults[i];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    break;
                }
            }
            if (hasPermission) {
                Intent intent = new Intent(activity, TakePictureActivity.class);
                // The texts come from the takePicture call that started this request. Empty
                // strings are sent when no content object is stored.
                String title = watermarkContent != null ? watermarkContent.getTitle() : "";
                String content = watermarkContent != null ? watermarkContent.getContent() : "";
                String bottom = watermarkContent != null ? watermarkContent.getBottom() : "";
                intent.putExtra("title", title);
                intent.putExtra("content", content);
                intent.putExtra("bottom", bottom);
                // Request code 200 is matched in onActivityResult, which reads the photo path from
                // the returned intent.
                activity.startActivityForResult(intent, 200);
            } else {
                showToast("权限被禁止，请开启相机和储存权限");
            }
        } else if (requestCode == IMAGE_REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                int result = grantResults[i];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    break;
                }
            }
            if (hasPermission) {
                // Only JPEG and PNG images are offered. At most maxSelectCount images can be
                // chosen, the value that selectPicture set, or 9 by default.
                Set<MimeType> mimeTypes = new HashSet<>();
                mimeTypes.add(MimeType.JPEG);
                mimeTypes.add(MimeType.PNG);
                // The picker's selection comes back to onActivityResult under REQUEST_IMAGE_OPEN.
                Matisse.from(activity)
                        .choose(mimeTypes, true)
                        .countable(true)
                        .maxSelectable(maxSelectCount)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .showPreview(true)
                        .forResult(REQUEST_IMAGE_OPEN);
            } else {
                showToast("权限被禁止，请开启相机和储存权限");
            }
        }
        // Forwarded after the module's own handling, whatever the request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @UniJSMethod(uiThread = true)
    public void settings(JSONObject options, UniJSCallback uniJSCallback) {
        // Starts from a failure result, so null options or a non-Activity context produce code -1
        // with 操作失败.
        JSONObject result = new JSONObject();
        result.put("code", -1);
        result.put("result", "操作失败");
        if (options != null) {
            // getInteger returns an Integer, and unboxing it into int throws when a key is absent.
            // All three sizes must therefore be present.
            int titleTextSize = options.getInteger("titleTextSize");
            int contentTextSize = options.getInteger("contentTextSize");
            int bottomTextSize = options.getInteger("bottomTextSize");
            WatermarkSettings settings = new WatermarkSettings();
            settings.setTitleTextSize(titleTextSize);
            settings.setContentTextSize(contentTextSize);
            settings.setBottomTextSize(bottomTextSize);
            if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
                Activity activity = (Activity) mUniSDKInstance.getContext();
                // Reports code 0 with 操作成功 only when WatermarkUtils.setSettings returns true.
                boolean isSuccess = WatermarkUtils.setSettings(activity, settings);
                result.put("code", isSuccess ? 0 : -1);
                result.put("result", isSuccess ? "操作成功" : "操作失败");
            }
        }
        // Every path that reaches this line replies exactly once.
        uniJSCallback.invoke(result);
    }

    @UniJSMethod(uiThread = true)
    public void takePicture(JSONObject options, UniJSCallback uniJSCallback) {
        // Kept in a field because the answer arrives later, in onActivityResult.
        callback = uniJSCallback;
        String title = "";
        String content = "";
        String bottom = "";
        if (options != null) {
            // getString yields null for an absent key, so a given options object can leave a text
            // null rather than empty.
            title = options.getString("title");
            content = options.getString("content");
            bottom = options.getString("bottom");
        }
        // Each call starts from a fresh WatermarkContent, which drops the texts of any earlier
        // call.
        if (watermarkContent != null) {
            watermarkContent = null;
        }
        watermarkContent = new WatermarkContent();
        watermarkContent.setTitle(title);
        watermarkContent.setContent(content);
        watermarkContent.setBottom(bottom);
        // The camera screen opens only after the permission result comes back granted.
        requestPermissions(TAKE_REQUEST_CODE);
    }

    private void showToast(String msg) {
        // Skipped silently when the context is not an Activity.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @UniJSMethod(uiThread = false)
    public void deletePictures(UniJSCallback uniJSCallback) {
        JSONObject result = new JSONObject();
        // Empties the same Cameramark folder that addWatermark writes to. Any exception thrown
        // while deleting turns into code -1. The method runs off the UI thread.
        try {
            String pathStr = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + "DCIM"
                    + File.separator + "Camera"
                    + File.separator + "Cameramark";
            File file = new File(pathStr);
            CommonUtils.deleteAllFiles(file);
            result.put("code", 0);
            result.put("result", "操作成功");
        } catch (Exception exception) {
            result.put("code", -1);
            result.put("result", "操作失败");
        }
        uniJSCallback.invoke(result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = null;
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            activity = (Activity) mUniSDKInstance.getContext();
        }
        // A photo path is sent only when the result is RESULT_OK and the imagePath extra is
        // non-empty. A cancelled capture sends nothing to the JS side.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String imagePath = data.getStringExtra("imagePath");
                if (!TextUtils.isEmpty(imagePath)) {
                    JSONObject result = new JSONObject();
                    result.put("code", 0);
                    result.put("result", imagePath);
                    if (callback != null) {
                        callback.invoke(result);
                    }
                }
            }
        }
        // Proceeds whenever an intent comes back. Each returned content URI is turned into a file
        // path for the watermark job.
        if (requestCode == REQUEST_IMAGE_OPEN) {
            if (data != null) {
                List<String> selectedPhotoPath = new ArrayList<>();
                List<Uri> photoUris = Matisse.obtainResult(data);
                if (photoUris != null && photoUris.size() > 0) {
                    for (Uri photoUri : photoUris) {
                        // getPicPath returns an empty string for a URI it cannot resolve, and that
                        // entry stays in the list.
                        selectedPhotoPath.add(getPicPath(photoUri, activity));
                    }
                }
                if (selectedPhotoPath.size() > 0 && activity != null) {
                    Activity finalActivity = activity;
                    // The dialog is posted to the UI thread, while addWatermark queues the image
                    // work on the pool.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.showDialogLoading(finalActivity, "处理中...", true);
                        }
                    });
                    addWatermark(selectedPhotoPath, activity, new AddWatermarkCallback() {
                        @Override
                        public void onResult(List<String> paths) {
                            // onResult runs on the pool thread after the last image has been
                            // handled.
                            LoadingDialog.closeLoading();
                            if (callback != null) {
                                JSONObject result = new JSONObject();
                                result.put("code", 0);
                                // The list holds only images that were saved, so it can be shorter
                                // than the selection. For example, picking three images where one
                                // fails to save returns two paths.
                                result.put("result", paths);
                                if (callback != null) {
                                    callback.invoke(result);
                                }
                            }

                        }
                    });
                }
            }
        }
    }

    //根据Uri获取图片路径
    private String getPicPath(Uri photoUri, Activity activity) {
        if (activity == null) {
            return "";
        }

        String imgPath;
        // Asks the content resolver for the MediaStore DATA column, the file-system path of the
        // image behind this URI.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(photoUri, proj, null, null, null);
        if (cursor == null) {
            return "";
        }
        // Reads only the first row, because one URI identifies one image. The cursor is closed
        // before the path is returned.
        cursor.moveToFirst();
        imgPath = cursor.getString(cursor.getColumnIndex(proj[0]));
        cursor.close();
        return imgPath;
    }

    @UniJSMethod(uiThread = true)
    public void selectPicture(JSONObject options, UniJSCallback uniJSCallback) {
        // Kept in a field because the picked and watermarked paths arrive later, through
        // onActivityResult.
        callback = uniJSCallback;
        String title = "";
        String content = "";
        String bottom = "";
        if (options != null) {
            title = options.getString("title");
            content = options.getString("content");
            bottom = options.getString("bottom");
            // account sets the maximum number of images, and getIntValue gives 0 for an absent
            // key, which maps to 9. For example, account 3 allows three picks, and leaving it out
            // allows nine.
            int maxCount = options.getIntValue("account");
            maxSelectCount = (maxCount == 0 ? 9 : maxCount);
        }
        if (watermarkContent != null) {
            watermarkContent = null;
        }
        watermarkContent = new WatermarkContent();
        watermarkContent.setTitle(title);
        watermarkContent.setContent(content);
        watermarkContent.setBottom(bottom);
        // The picker opens only after the permission result comes back granted.
        requestPermissions(IMAGE_REQUEST_CODE);
    }

    /**
     * 拍照和选择图片时的权限请求码
     */
    private final int TAKE_REQUEST_CODE = 5;
    /**
     * The two codes only need to differ from each other, so that onRequestPermissionsResult can
     * tell which action to continue.
     */
    private final int IMAGE_REQUEST_CODE = 6;
    // 默认最多选择9张
    private int maxSelectCount = 9;

    private void addWatermark(List<String> selectedPhotoPath, Activity activity, AddWatermarkCallback callback) {
        if (activity == null) {
            return;
        }
        // Once the pool is shut down the job is dropped, and the callback is never called.
        if (!cachedThreadPool.isShutdown()) {
            cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    List<String> paths = new ArrayList<>();
                    File startFile = null;
                    try {
                        // The same folder that deletePictures clears. mkdirs also creates any
                        // missing parent folders.
                        String pathStr = Environment.getExternalStorageDirectory().getPath()
                                + File.separator + "DCIM"
                                + File.separator + "Camera"
                                + File.separator + "Cameramark";
                        startFile = new File(pathStr);
                        if (!startFile.exists()) {
                            startFile.mkdirs();
                        }
                        // Each image has its own try block, so a failure skips only that image and
                        // the loop continues with the next.
                        for (int i = 0; i < selectedPhotoPath.size(); i++) {
                            String photoPath = selectedPhotoPath.get(i);
                            Bitmap bitmap = null;
                            Bitmap newBitmap = null;
                            try {
                                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                // A name looks like IMG_4_ followed by the 14-digit yyyyMMddHHmmss
                                // stamp and .jpg. The index field is never reset, so it keeps
                                // names distinct when several images are saved within the same
                                // second. It is incremented before decoding, so an image that
                                // fails still uses up a number.
                                String outputPath = startFile.getAbsolutePath() + File.separator + "IMG_" + index + "_" + sdf.format(new Date()) + ".jpg";
                                index++;
                                // 待添加水印的原图
                                bitmap = BitmapFactory.decodeFile(photoPath);
                                // 生成的新图
                                String title = watermarkContent != null ? watermarkContent.getTitle() : "";
                                String content = watermarkContent != null ? watermarkContent.getContent() : "";
                                String bottom = watermarkContent != null ? watermarkContent.getBottom() : "";
                                // The texts are read from the shared field on this worker thread
                                // and passed in the order content, title, bottom.
                                newBitmap = WatermarkUtils.drawWatermark2Bitmap(activity, bitmap, content, title, bottom, 25, 40);
                                // 将Bitmap 保存为图片; only an image that was saved appears in the
                                // result.
                                if (BitmapUtils.saveBitmap(newBitmap, outputPath)) {
                                    paths.add(outputPath);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Both bitmaps are recycled whether the step succeeded or failed,
                                // which frees their pixel memory before the next image is decoded.
                                if (null != bitmap && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                                if (null != newBitmap && !newBitmap.isRecycled()) {
                                    newBitmap.recycle();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Always reports, even with a partial or empty list. The content is
                        // cleared first, so a call made on the result keeps the texts it sets.
                        watermarkContent = null;
                        callback.onResult(paths);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Stops the pool from accepting new jobs. A job already running or queued still finishes
        // and calls back.
        cachedThreadPool.shutdown();
    }
}
