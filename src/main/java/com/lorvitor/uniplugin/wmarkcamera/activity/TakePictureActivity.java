/*
 * Runs a back-camera capture screen that overlays caller-supplied title, content and bottom text
 * as a watermark, then returns the path of the saved, watermarked JPEG. onCreate binds the views
 * and fills the text from intent extras, and an orientation listener re-renders the watermark as a
 * bitmap rotated by 0, 90, 180 or 270 degrees. onResume opens the camera and adds the preview
 * views, and onPause releases and removes them. A shutter press keeps the JPEG bytes in imageData,
 * and savePhoto on a pool thread writes them, composes the photo with a capture of layout_parent
 * and shows the result screen. From there the user either retakes, which restarts the preview, or
 * confirms, which returns imagePath under KEY_IMAGE_PATH and finishes.
 */
package com.lorvitor.uniplugin.wmarkcamera.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lorvitor.uniplugin.wmarkcamera.R;
import com.lorvitor.uniplugin.wmarkcamera.camera.AnimSpring;
import com.lorvitor.uniplugin.wmarkcamera.camera.CameraPreview;
import com.lorvitor.uniplugin.wmarkcamera.camera.OverCameraView;
import com.lorvitor.uniplugin.wmarkcamera.utils.BitmapCache;
import com.lorvitor.uniplugin.wmarkcamera.utils.BitmapUtils;
import com.lorvitor.uniplugin.wmarkcamera.utils.CrashHandler;
import com.lorvitor.uniplugin.wmarkcamera.utils.ScreenSwitchUtils;
import com.lorvitor.uniplugin.wmarkcamera.utils.WatermarkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class TakePictureActivity extends AppCompatActivity implements View.OnClickListener {

    private Camera mCamera;
    private CameraPreview preview;
    private FrameLayout mPreviewLayout;
    private ImageView mFlashButton;
    private ImageView mPhotoButton;
    private OverCameraView mOverCameraView;
    /**
     * Created while the activity is constructed on the main thread, so the focus timeout posted
     * here runs on the UI thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Set on a touch that starts focusing; cleared by autoFocusCallback or by the 3000 ms timeout
     * runnable. While set, further touches start no new focus.
     */
    private boolean isFocusing;
    /**
     * Outlives a pause: onResume reads it to light the torch again on the reopened camera.
     */
    private boolean isFlashing;
    /**
     * True from a shutter press until the end of savePhoto. It blocks another shutter press and
     * touch focusing during a capture.
     */
    private boolean isTakePhoto;
    public static final String KEY_IMAGE_PATH = "imagePath";
    /**
     * Holds the most recent timeout runnable so autoFocusCallback can remove it once focusing ends
     * by itself.
     */
    private Runnable mRunnable;

    private LinearLayout layoutWatermark;
    private TextView textTitle;
    private TextView textContent;
    private TextView textBottom;
    private RelativeLayout layoutTakePicture;
    private LinearLayout layoutTakeResult;
    private FrameLayout layoutImage;
    private ImageView imgResult;
    private TextView textCancel;
    private ImageView image_mark;

    /**
     * JPEG bytes from the last capture. They are written by the camera callback and read by
     * savePhoto on a pool thread.
     */
    private byte[] imageData;
    /**
     * Set true when the result screen appears, and cleared on retake and in onDestroy.
     */
    private boolean isTakingFinish = false;

    /**
     * Request code that onActivityResult matches before it treats the result as a picked image.
     */
    private final int REQUEST_IMAGE_OPEN = 2;
    /**
     * Assigned by savePhoto on the pool thread and read on the UI thread when the user confirms.
     * Retake and confirm both reset it to null.
     */
    String imagePath;

    private LinearLayout layout_watermark_image;
    private LinearLayout layout_watermark_content;
    /**
     * The same LayoutParams object that layout_watermark_image holds, taken in initView and
     * changed in place by each watermark re-render.
     */
    private RelativeLayout.LayoutParams params;
    //线程池
    private final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    private RelativeLayout layout_parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_picture);
        initView();
        setOnclickListener();

        // Both singletons are initialised before any watermark bitmap is rendered or cached.
        CrashHandler.getInstance().init(getApplicationContext());
        BitmapCache.getInstance().init(TakePictureActivity.this);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String bottom = intent.getStringExtra("bottom");

        textTitle.setText(title);
        textContent.setText(content);
        textBottom.setText(bottom);

        // Text sizes come from WatermarkUtils settings, read once for each of the three text
        // views.
        textTitle.setTextSize(WatermarkUtils.getSettings(getApplicationContext()).getTitleTextSize());
        textContent.setTextSize(WatermarkUtils.getSettings(getApplicationContext()).getContentTextSize());
        textBottom.setTextSize(WatermarkUtils.getSettings(getApplicationContext()).getBottomTextSize());

        // The listener reports orientation as a status from 0 to 3, which switchWatermark maps to
        // a rotation angle.
        ScreenSwitchUtils.getInstance(this, new ScreenSwitchUtils.OrientationStatusListener() {
            @Override
            public void onStatus(int status) {
                switchWatermark(status);
            }
        }).start(this);
    }

    /**
     * Redraws layoutWatermark into a bitmap rotated for the device orientation and shows it in
     * image_mark. Status 0 gives 0 degrees, 1 gives 90, 2 gives 180 and 3 gives 270. The bottom
     * margin is 400 for every status except 1, which uses 0. Any other status draws nothing.
     */
    private void switchWatermark(int status) {
        // While the result screen is showing, the watermark stays as it was.
        if (layoutTakeResult.getVisibility() == View.VISIBLE) {
            return;
        }
        Bitmap bmp = null;
        switch (status) {
            case 0:
                //正
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.bottomMargin = 400;
                params.topMargin = 0;
                layout_watermark_image.setLayoutParams(params);
                bmp = BitmapUtils.createViewBitmap(layoutWatermark, 0);
                image_mark.setImageBitmap(bmp);
                break;
            case 1:
                //侧向左
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layout_watermark_image.setLayoutParams(params);
                params.bottomMargin = 0;
                params.topMargin = 0;
                bmp = BitmapUtils.createViewBitmap(layoutWatermark, 90);
                image_mark.setImageBitmap(bmp);
                break;
            case 2:
                //倒
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layout_watermark_image.setLayoutParams(params);
                params.bottomMargin = 400;
                params.topMargin = 0;
                bmp = BitmapUtils.createViewBitmap(layoutWatermark, 180);
                image_mark.setImageBitmap(bmp);
                break;
            case 3:
                //侧向右
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.bottomMargin = 400;
                params.topMargin = 0;
                layout_watermark_image.setLayoutParams(params);
                bmp = BitmapUtils.createViewBitmap(layoutWatermark, 270);
                image_mark.setImageBitmap(bmp);
                break;
            default:
                break;
        }

        // Each rendered bitmap goes into BitmapCache under its toString value; onDestroy clears
        // the cache.
        if (null != bmp && !bmp.isRecycled()) {
            BitmapCache.getInstance().putBitmap(bmp.toString(), bmp);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened and new preview views are added on every resume; onPause releases
        // the camera and removes the views.
        mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        preview = new CameraPreview(this, mCamera);
        mOverCameraView = new OverCameraView(this);
        mPreviewLayout.addView(preview);
        mPreviewLayout.addView(mOverCameraView);
        // A torch that was on before the pause is lit again on the reopened camera.
        if (isFlashing) {
            isFlashing = false;
            switchFlash();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The orientation listener is stopped only while finishing; a plain pause keeps it. The
        // camera is released and its preview views removed on every pause, and onResume opens and
        // adds them again.
        if (isFinishing()) {
            //关闭方向监听器
            ScreenSwitchUtils.getInstance(this, null).stop();
        }
        mPreviewLayout.removeView(preview);
        mPreviewLayout.removeView(mOverCameraView);
        try {
            if (mCamera != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera has already been released by onPause, which always runs before onDestroy.
        isTakingFinish = false;
        cachedThreadPool.shutdown();
        //清空图片缓存
        BitmapCache.getInstance().clear();
        ScreenSwitchUtils.getInstance(this, null).stop();
    }

    private void setOnclickListener() {
        mFlashButton.setOnClickListener(this);
        mPhotoButton.setOnClickListener(this);
        textCancel.setOnClickListener(this);
    }

    /**
     * On ACTION_DOWN it asks OverCameraView to focus at the touch point and posts a 3000 ms
     * fallback that resets the focus frame if the autofocus callback never arrives.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isFocusing) {
                return super.onTouchEvent(event);
            }
            float x = event.getX();
            float y = event.getY();
            isFocusing = true;

            // isFocusing is set and the timeout is posted even when no focus is started here, for
            // example during a capture. Touches then stay ignored until the timeout runs.
            if (mCamera != null && !isTakePhoto) {
                mOverCameraView.setTouchFocusRect(mCamera, autoFocusCallback, x, y);
            }

            mRunnable = () -> {
                isFocusing = false;
                //结束对焦后，将对焦框恢复初始位置
                mOverCameraView.setFocusing(isFocusing);
                mOverCameraView.disDrawTouchFocusRect();
            };
            //超时后隐藏对焦框
            mHandler.postDelayed(mRunnable, 3000);
        }
        // The event is always passed to the superclass, and its return value is returned.
        return super.onTouchEvent(event);
    }

    /**
     * Starts a capture: marks the capture in progress, tells the overlay, and asks the camera for
     * a JPEG only, since the first three callbacks are null.
     */
    private void takePhoto() {
        if (mCamera == null) {
            return;
        }
        isTakePhoto = true;
        mOverCameraView.setTaking(true);
        mCamera.takePicture(null, null, null, (data, camera) -> {
            // The bytes are kept in a field because the save runs later on another thread.
            imageData = data;
            // Stopping the preview freezes the frame behind the result screen until a retake
            // starts it again.
            mCamera.stopPreview();
            preview.isPreviewActive = false;
            // Once onDestroy has shut the pool down, the captured bytes are not saved.
            if (!cachedThreadPool.isShutdown()) {
                cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        savePhoto();
                    }
                });
            }
        });
    }

    /**
     * Toggles between torch and off on the open camera, and updates the button icon and its spring
     * rotation.
     */
    private void switchFlash() {
        if (mCamera == null) {
            return;
        }
        // The icon changes even when the device rejects the flash mode, in which case only the
        // toast reports it.
        isFlashing = !isFlashing;
        mFlashButton.setImageResource(isFlashing ? R.mipmap.flash_open : R.mipmap.flash_close);
        AnimSpring.getInstance(mFlashButton).startRotateAnim(120, 360);
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(isFlashing ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            Toast.makeText(this, "该设备不支持闪光灯", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dispatches the three views registered in setOnclickListener by id. The result-screen buttons
     * have their own listeners in initView.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.take_photo_button) {
            // A second press during a capture is ignored until savePhoto clears isTakePhoto.
            if (!isTakePhoto) {
                takePhoto();
            }
        } else if (id == R.id.flash_button) {
            switchFlash();
        } else if (id == R.id.text_cancel) {
            finish();
        }
    }

    /**
     * Ends a touch focus. Whether it succeeds or not, the focus state and frame are reset and the
     * pending timeout is removed, so the reset does not run a second time.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // cancelAutoFocus is called only on success; a failed focus is left to the camera.
            if (success) {
                //停止聚焦
                camera.cancelAutoFocus();
            }
            isFocusing = false;
            //结束对焦后，将对焦框恢复初始位置
            mOverCameraView.setFocusing(isFocusing);
            mOverCameraView.disDrawTouchFocusRect();
            //清除发送的结束对焦消息
            mHandler.removeCallbacks(mRunnable);
        }
    };

    /**
     * Binds the capture-screen and result-screen views, wires the retake and confirm buttons,
     * sizes the watermark content and schedules the first upright watermark render.
     */
    @SuppressLint("CutPasteId")
    private void initView() {
        mPreviewLayout = findViewById(R.id.camera_preview_layout);
        mFlashButton = findViewById(R.id.flash_button);
        mPhotoButton = findViewById(R.id.take_photo_button);

        //数据水印
        layoutWatermark = findViewById(R.id.layout_watermark);
        textTitle = findViewById(R.id.text_title);
        textContent = findViewById(R.id.text_content);
        textBottom = findViewById(R.id.text_bottom);


        layoutTakePicture = findViewById(R.id.layout_take_picture);
        layoutTakeResult = findViewById(R.id.layout_take_result);
        //拍照结果页面
        layoutImage = findViewById(R.id.layout_image);
        imgResult = findViewById(R.id.img_result);
        textCancel = findViewById(R.id.text_cancel);
        TextView textCancelPic = findViewById(R.id.icon_cancel);
        TextView textOkPic = findViewById(R.id.icon_ok);
        // Retake: shows the capture controls and watermark again, hides the result, restarts the
        // preview on the camera that onResume opened, and forgets the saved path.
        textCancelPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重新拍照
                mOverCameraView.setTaking(false);
                //闪光灯
                mFlashButton.setVisibility(View.VISIBLE);
                //摄像头水印
                image_mark.setVisibility(View.VISIBLE);

                layoutTakePicture.setVisibility(View.VISIBLE);
                layoutTakeResult.setVisibility(View.GONE);
                layoutImage.setVisibility(View.GONE);
                imgResult.setImageBitmap(null);

                mCamera.startPreview();
                preview.isPreviewActive = true;
                isTakingFinish = false;
                imagePath = null;
            }
        });
        // Confirm: returns the saved path, turns the flash off, releases the camera and finishes
        // the activity.
        textOkPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra(KEY_IMAGE_PATH, imagePath);
                // The caller receives the saved file path under KEY_IMAGE_PATH.
                setResult(RESULT_OK, intent);
                imagePath = null;
                try {
                    if (mCamera != null) {
                        Camera.Parameters parameters = mCamera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(parameters);
                        // mCamera is not nulled here; onPause then calls getParameters on the
                        // released camera, and the catch there absorbs the exception.
                        mCamera.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });

        //摄像头水印
        int width = getResources().getDisplayMetrics().widthPixels;
        layout_watermark_image = findViewById(R.id.layout_watermark_image);
        image_mark = findViewById(R.id.image_mark);
        layout_watermark_content = findViewById(R.id.layout_watermark_content);
        layout_parent = findViewById(R.id.layout_parent);

        params = (RelativeLayout.LayoutParams)layout_watermark_image.getLayoutParams();


        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)layout_watermark_content.getLayoutParams();
        params1.width = (width / 5) * 3;
        layout_watermark_content.setLayoutParams(params1);

        //必须post，不然获取不到宽度
        layoutWatermark.post(new Runnable() {
            @Override
            public void run() {
                // Repeats status 0 of switchWatermark so an upright watermark shows before the
                // first orientation report.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layout_watermark_image.setLayoutParams(params);
                params.bottomMargin = 400;
                params.topMargin = 0;
                Bitmap bmp = BitmapUtils.createViewBitmap(layoutWatermark, 0);
                image_mark.setImageBitmap(bmp);
                if (null != bmp && !bmp.isRecycled()) {
                    BitmapCache.getInstance().putBitmap(bmp.toString(), bmp);
                }
            }
        });
    }

    /**
     * For a result with REQUEST_IMAGE_OPEN, it turns the returned Uri into a file path and shows
     * that image on the result screen. imagePath is left unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_OPEN) {
            //打开相册
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                String picPath = getPicPath(uri);
                // When no path is found, the screen is left as it was.
                if (TextUtils.isEmpty(picPath)) {
                    return;
                }
                layoutTakePicture.setVisibility(View.GONE);
                layoutTakeResult.setVisibility(View.VISIBLE);
                layoutImage.setVisibility(View.VISIBLE);
                imgResult.setImageURI(Uri.fromFile(new File(picPath)));
            }
        }
    }

    /**
     * Queries the MediaStore DATA column for the Uri, reads the first row and returns that string,
     * closing the cursor before returning.
     */
    private String getPicPath(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(uri, proj, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(proj[0]);
        String path = cursor.getString(columnIndex);
        cursor.close();
        return path;// 图片在的路径
    }

    /**
     * Runs on a pool thread after a capture. It writes the raw JPEG, re-renders it with the
     * watermark layer and hands the result to the UI thread. Every UI change is posted with
     * runOnUiThread.
     */
    @SuppressLint("SimpleDateFormat")
    private void savePhoto() {
        // Saves go to DCIM/Camera/Cameramark under external storage, and the folder is created
        // when it does not exist.
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "DCIM" + File.separator + "Camera" + File.separator + "Cameramark";
        File targetFile = new File(path);
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }

        // The file name is IMG_, then a 14-digit timestamp from year down to second, then .jpg.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        //照片的命名，目标文件夹下，以当前时间数字串为名称，即可确保每张照片名称不相同。
        imagePath = targetFile.getAbsolutePath() + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg";
        FileOutputStream fos = null;
        try {
            File saveFile = new File(imagePath);
            fos = new FileOutputStream(saveFile);
            //保存图片
            fos.write(imageData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Everything below runs only if the stream was opened; if opening failed, the result
            // screen is never shown: the user is told, and the preview is restarted and
            // isTakePhoto cleared, so the shutter accepts a new press.
            if (fos != null) {
                Bitmap layoutBmp = null;
                Bitmap photo = null;
                Bitmap resultBmp = null;
                try {
                    fos.close();

                    // The photo is decoded from the file just written, then passed through
                    // setTakePictureOrientation with angle 0.
                    photo = BitmapFactory.decodeFile(imagePath);
                    photo = BitmapUtils.setTakePictureOrientation(0, photo);

                    // The preview controls are hidden on the UI thread, and the pool thread waits
                    // for that before layout_parent is captured, so the shutter bar and flash
                    // button are not drawn into the watermark bitmap.
                    FutureTask<Void> hideControls = new FutureTask<>(new Runnable() {
                        @Override
                        public void run() {
                            layoutTakePicture.setVisibility(View.GONE);
                            //闪光灯
                            mFlashButton.setVisibility(View.GONE);
                        }
                    }, null);
                    runOnUiThread(hideControls);
                    // get() blocks the pool thread until the UI thread has run hideControls. It
                    // throws ExecutionException if that runnable threw, and InterruptedException
                    // if the wait is interrupted; both are caught below.
                    hideControls.get();
                    // The capture holds the watermark image, already rotated by switchWatermark.
                    layoutBmp = BitmapUtils.createViewBitmap(layout_parent);
                    resultBmp = BitmapUtils.createWatermarkBitmap(photo, layoutBmp);
                    // The crop size is dp2px of 120 times the height ratio of resultBmp. When
                    // resultBmp is null, height 1 is passed in its place.
                    Bitmap compressBmp = BitmapUtils.cropBitmap(resultBmp, WatermarkUtils.dp2px(this, 120 * WatermarkUtils.getHeightRatio(this, resultBmp != null ? resultBmp.getHeight() : 1)));
                    // The cropped bitmap is saved to the same imagePath, in place of the raw bytes
                    // written above.
                    BitmapUtils.saveBitmap(compressBmp,imagePath);

                    // A final copy lets the UI runnable read the bitmap, because resultBmp is
                    // reassigned in this method.
                    Bitmap finalResultBmp = resultBmp;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result screen is shown only while imagePath still holds a path.
                            if (!TextUtils.isEmpty(imagePath)) {
                                isTakingFinish = true;
                                layoutTakePicture.setVisibility(View.GONE);
                                layoutTakeResult.setVisibility(View.VISIBLE);
                                layoutImage.setVisibility(View.VISIBLE);
                                image_mark.setVisibility(View.GONE);
                                imgResult.setImageBitmap(finalResultBmp);
                                mOverCameraView.setTaking(false);
                            }
                        }
                    });
                } catch (IOException | InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                } finally {
                    // photo and layoutBmp are recycled once the file is saved. resultBmp is not
                    // recycled, because imgResult displays it; it goes into BitmapCache instead.
                    if (photo != null && !photo.isRecycled()) {
                        photo.recycle();
                        photo = null;
                    }
                    if (layoutBmp != null && !layoutBmp.isRecycled()) {
                        layoutBmp.recycle();
                        layoutBmp = null;
                    }
                    if (resultBmp != null && !resultBmp.isRecycled()) {
                        BitmapCache.getInstance().putBitmap(resultBmp.toString(), resultBmp);
                    }
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TakePictureActivity.this, "照片保存失败", Toast.LENGTH_SHORT).show();
                        mOverCameraView.setTaking(false);
                        if (mCamera != null) {
                            mCamera.startPreview();
                            preview.isPreviewActive = true;
                        }
                    }
                });
            }
            // Runs after either branch, so the shutter accepts a new press once saving has either
            // finished or failed.
            isTakePhoto = false;
        }
    }
}
