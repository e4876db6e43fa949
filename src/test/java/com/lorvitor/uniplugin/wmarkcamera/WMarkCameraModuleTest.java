/*
 * Robolectric tests drive WMarkCameraModule the way the JS bridge would, and collect every
 * callback reply in replies in the order it arrives. Permission prompts are answered by calling
 * onRequestPermissionsResult directly, with request code 5 for the camera and 6 for the picker.
 * Screens the module starts are read from the host's shadow, and their results go back through
 * onActivityResult with code 200 for the camera and 3 for the picker. Media, registered under
 * media.test, lets picked content Uris resolve to real files. Helpers make JPEG files, poll for
 * asynchronous work, build option maps and fire the camera shutter.
 */
package com.lorvitor.uniplugin.wmarkcamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.lorvitor.uniplugin.wmarkcamera.activity.TakePictureActivity;
import com.lorvitor.uniplugin.wmarkcamera.activity.TestActivity;
import com.lorvitor.uniplugin.wmarkcamera.model.WatermarkSettings;
import com.lorvitor.uniplugin.wmarkcamera.module.WMarkCameraModule;
import com.lorvitor.uniplugin.wmarkcamera.utils.WatermarkUtils;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

@RunWith(RobolectricTestRunner.class)
public class WMarkCameraModuleTest {
    /**
     * Result arrays are matched to this order by index. Writing storage comes first and the camera
     * comes third.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Zero is PackageManager.PERMISSION_GRANTED for each permission; the denial tests use -1
     * instead.
     */
    static final int[] GRANTED = {0, 0, 0};

    Activity host;
    WMarkCameraModule module;
    final List<JSONObject> replies = new ArrayList<>();
    /**
     * Both entry points record the reply. The cast means every reply read here must be a
     * JSONObject.
     */
    final UniJSCallback callback = new UniJSCallback() {
        public void invoke(Object data) { replies.add((JSONObject) data); }
        public void invokeAndKeepAlive(Object data) { replies.add((JSONObject) data); }
    };

    /** Answers a media query with the file path in the DATA column, as the media store does. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        module = new WMarkCameraModule();
        // Both instance fields get the same WXSDKInstance, so whichever one the module reads, it
        // sees the host activity as its context.
        module.mUniSDKInstance = module.mWXSDKInstance = new WXSDKInstance(host);
        Robolectric.setupContentProvider(Media.class, "media.test");
    }

    /**
     * The photo is a uniform grey at JPEG quality 90, so later checks rely only on its width and
     * height.
     */
    static File photo(File dir, String name, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 200, 200));
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Polls up to 500 times, 20 ms apart, about 10 s in all. Each round idles the main looper so
     * that posted UI work runs alongside background threads. The test fails if the condition is
     * still false at the end.
     */
    void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Arguments alternate key and value; an odd count makes pairs[i + 1] run past the end.
     */
    static JSONObject options(Object... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) json.put((String) pairs[i], pairs[i + 1]);
        return json;
    }

    @Test
    public void settingsAreStoredAndUsedByWatermarks() {
        module.settings(options("titleTextSize", 30, "contentTextSize", 20, "bottomTextSize", 10), callback);
        assertEquals(0, replies.get(0).getIntValue("code"));
        WatermarkSettings settings = WatermarkUtils.getSettings(host);
        assertEquals(30, settings.getTitleTextSize());
        assertEquals(20, settings.getContentTextSize());
        assertEquals(10, settings.getBottomTextSize());

        Bitmap plain = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.WHITE);
        // The watermark goes onto a new bitmap and leaves the input white. Pixel 60,360, near the
        // bottom left of the 320x400 image, changes only in the copy.
        Bitmap marked = WatermarkUtils.drawWatermark2Bitmap(host, plain, "line 1\nline 2", "Title", "bottom", 25, 40);
        assertNotSame(plain, marked);
        assertEquals(Color.WHITE, plain.getPixel(60, 360));
        assertNotEquals(Color.WHITE, marked.getPixel(60, 360));
    }

    @Test
    public void settingsDefaultsAndFailures() {
        // A null context gives defaults of 18 and 16, which differ from the 14 and 12 read from
        // the host before anything is stored in this test.
        assertEquals(18, WatermarkUtils.getSettings(null).getTitleTextSize());
        assertEquals(16, WatermarkUtils.getSettings(null).getBottomTextSize());
        assertEquals(14, WatermarkUtils.getSettings(host).getTitleTextSize());
        assertEquals(12, WatermarkUtils.getSettings(host).getContentTextSize());
        module.settings(null, callback);
        assertEquals(-1, replies.get(0).getIntValue("code"));
        Bitmap plain = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // With no content, an empty title and no bottom text, the very same bitmap comes back.
        assertSame(plain, WatermarkUtils.drawWatermark2Bitmap(host, plain, null, "", null, 25, 40));
    }

    /** Opens the camera screen as the module starts it, after the permissions are granted. */
    ActivityController<TakePictureActivity> openCamera() {
        // Camera 0 is registered with a sensor orientation of 90 so the screen has a camera to
        // open; the saved photo later comes out turned.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Nothing starts until the three permissions are answered as granted. Only then is the
        // camera screen started for result 200, with the options as extras.
        module.takePicture(options("title", "Site A", "content", "Room 1", "bottom", "2026-12-24"), callback);
        assertEquals(5, shadowOf(host).getLastRequestedPermission().requestCode);
        module.onRequestPermissionsResult(5, PERMISSIONS, GRANTED);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        assertEquals("Site A", started.intent.getStringExtra("title"));
        // setup() takes the screen through create, start and resume, as the launched activity
        // would go.
        return Robolectric.buildActivity(TakePictureActivity.class, started.intent).setup();
    }

    /** The camera the screen holds now. */
    static Camera device(TakePictureActivity camera) throws Exception {
        // mCamera is private, so it is read by reflection; after a pause and resume it points at a
        // different camera.
        Field opened = TakePictureActivity.class.getDeclaredField("mCamera");
        opened.setAccessible(true);
        return (Camera) opened.get(camera);
    }

    /** Presses the shutter and lets the camera deliver a picture of one colour. */
    static Camera shoot(TakePictureActivity camera, int color) throws Exception {
        // The shutter click leaves the JPEG callback in Camera's mJpegCallback field. Calling it
        // by hand delivers a 480x640 picture filled with one colour.
        camera.findViewById(R.id.take_photo_button).performClick();
        Camera device = device(camera);
        Field jpeg = Camera.class.getDeclaredField("mJpegCallback");
        jpeg.setAccessible(true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap shot = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        shot.eraseColor(color);
        shot.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        ((Camera.PictureCallback) jpeg.get(device)).onPictureTaken(bytes.toByteArray(), device);
        return device;
    }

    @Test
    public void takePictureReturnsTheWatermarkedPhoto() throws Exception {
        ActivityController<TakePictureActivity> controller = openCamera();
        TakePictureActivity camera = controller.get();
        ViewGroup previewLayout = camera.findViewById(R.id.camera_preview_layout);
        Camera first = device(camera);
        // leaving the screen for a while and coming back: a new camera and one set of preview views
        controller.pause().resume();
        // Pausing must release the first camera. After resuming, the preview layout must still
        // hold exactly two children, not a second set.
        assertTrue(shadowOf(first).isReleased());
        assertEquals(2, previewLayout.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        View parent = camera.findViewById(R.id.layout_parent), flash = camera.findViewById(R.id.flash_button);
        // The flash button's centre is kept as a fraction of the parent: a centre at 540 in a
        // 1080-wide parent gives 0.5.
        float flashX = (flash.getLeft() + flash.getRight()) / 2f / parent.getWidth();
        float flashY = (flash.getTop() + flash.getBottom()) / 2f / parent.getHeight();
        shoot(camera, Color.BLUE);
        Thread.sleep(500); // the save must wait for the UI thread to hide the controls
        View result = camera.findViewById(R.id.layout_take_result);
        waitFor(() -> result.getVisibility() == View.VISIBLE);

        // Pressing ok finishes the screen with a result, which the test hands to the module as the
        // host would.
        camera.findViewById(R.id.icon_ok).performClick();
        assertTrue(camera.isFinishing());
        Intent data = shadowOf(camera).getResultIntent();
        module.onActivityResult(200, shadowOf(camera).getResultCode(), data);
        String path = replies.get(0).getString("result");
        assertEquals(0, replies.get(0).getIntValue("code"));
        assertTrue(path.contains("DCIM/Camera/Cameramark/IMG_"));
        // Where the flash button stood, the saved photo keeps the picture's blue (turned 90° by the camera).
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The y fraction is scaled by 480, the height of the 480x640 shot once it is turned 90
        // degrees to 640x480.
        int pixel = saved.getPixel((int) (flashX * saved.getWidth()), (int) (flashY * 480));
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) + Color.green(pixel) < 60);
    }

    @Test
    public void takePictureUnsavedRestartsThePreview() throws Exception {
        // A plain file named Cameramark takes the folder's place, so saving the photo fails.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        assertTrue(new File(dir, "Cameramark").createNewFile()); // a file where the folder should be
        TakePictureActivity camera = openCamera().get();
        Camera device = shoot(camera, Color.BLUE);
        waitFor(() -> "照片保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, the preview is running again and the result layout stays
        // hidden.
        assertTrue(shadowOf(device).isPreviewing());
        assertEquals(View.GONE, camera.findViewById(R.id.layout_take_result).getVisibility());
    }

    @Test
    public void deniedPermissionsOpenNothing() {
        module.takePicture(null, callback);
        // The camera permission, listed third, is denied while the other two are granted.
        module.onRequestPermissionsResult(5, PERMISSIONS, new int[]{0, 0, -1});
        // the last screen started is the permission dialog, not the camera
        assertEquals(5, shadowOf(host).getNextStartedActivityForResult().requestCode);
        assertEquals("权限被禁止，请开启相机和储存权限", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        module.selectPicture(null, callback);
        // Here the first permission is denied. After this no screen is started for a result, the
        // same toast shows, and neither call replies.
        module.onRequestPermissionsResult(6, PERMISSIONS, new int[]{-1, 0, 0});
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        assertEquals("权限被禁止，请开启相机和储存权限", ShadowToast.getTextOfLatestToast());
        assertTrue(replies.isEmpty());
    }

    @Test
    public void takePictureCancelledSendsNothing() {
        module.takePicture(null, callback);
        // Neither a cancelled result nor an OK result with empty data produces a reply.
        module.onActivityResult(200, Activity.RESULT_CANCELED, null);
        module.onActivityResult(200, Activity.RESULT_OK, new Intent());
        assertTrue(replies.isEmpty());
    }

    @Test
    public void selectPictureWatermarksEachPickedImage() throws Exception {
        // One landscape and one portrait file, so each result can be matched to its source by
        // width.
        File a = photo(host.getCacheDir(), "a.jpg", 300, 200);
        File b = photo(host.getCacheDir(), "b.jpg", 200, 300);
        // An account of 2 must open ACTION_GET_CONTENT with multiple selection, after permission
        // code 6, for result 3.
        module.selectPicture(options("title", "T", "content", "C", "bottom", "B", "account", 2), callback);
        assertEquals(6, shadowOf(host).getLastRequestedPermission().requestCode);
        module.onRequestPermissionsResult(6, PERMISSIONS, GRANTED);
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(3, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        Intent data = new Intent();
        // Both Uris carry a file's path under the media.test authority, and Media maps each back
        // to that path.
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://media.test" + a.getPath()));
        clip.addItem(new ClipData.Item(Uri.parse("content://media.test" + b.getPath())));
        data.setClipData(clip);
        module.onActivityResult(3, Activity.RESULT_OK, data);
        // The picked images are processed asynchronously, so the test waits for the single reply.
        waitFor(() -> !replies.isEmpty());
        List<?> paths = replies.get(0).getJSONArray("result");
        // Paths come back in pick order with the source widths unchanged. The second file's name
        // holds IMG_1_, the index of its pick.
        assertEquals(2, paths.size());
        Bitmap first = BitmapFactory.decodeFile((String) paths.get(0));
        assertEquals(300, first.getWidth());
        assertEquals(200, BitmapFactory.decodeFile((String) paths.get(1)).getWidth());
        assertTrue(((String) paths.get(1)).contains("/Cameramark/IMG_1_"));
    }

    @Test
    public void selectPictureAccountZeroAllowsNine() {
        // An account of 1 turns multiple selection off, while an account of 0 turns it on.
        module.selectPicture(options("account", 1), callback);
        module.onRequestPermissionsResult(6, PERMISSIONS, GRANTED);
        assertFalse(shadowOf(host).getNextStartedActivityForResult().intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        module.selectPicture(options("account", 0), callback);
        module.onRequestPermissionsResult(6, PERMISSIONS, GRANTED);
        assertTrue(shadowOf(host).getNextStartedActivityForResult().intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    }

    @Test
    public void deletePicturesEmptiesTheFolder() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/Cameramark");
        dir.mkdirs();
        photo(dir, "IMG_0.jpg", 10, 10);
        module.deletePictures(callback);
        assertEquals(0, replies.get(0).getIntValue("code"));
        // The files inside are removed but the folder itself stays, since list() returns an empty
        // array rather than null.
        assertEquals(0, dir.list().length);
    }

    @Test
    public void testActivityShowsTheImage() throws Exception {
        File file = photo(host.getCacheDir(), "t.jpg", 40, 30);
        // The image path goes in the imagePath extra; started without it, the screen shows no
        // drawable.
        Intent intent = new Intent(host, TestActivity.class).putExtra("imagePath", file.getPath());
        TestActivity shown = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        assertNotNull(((ImageView) shown.findViewById(R.id.test_img)).getDrawable());
        TestActivity empty = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertNull(((ImageView) empty.findViewById(R.id.test_img)).getDrawable());
    }
}
