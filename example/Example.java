// The example host: plays the uni-app host and the user under Robolectric for one job, or for a
// comma-separated list of jobs run in order on one host.
// See README.md, "Example", for the commands.
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lorvitor.uniplugin.wmarkcamera.R;
import com.lorvitor.uniplugin.wmarkcamera.activity.TakePictureActivity;
import com.lorvitor.uniplugin.wmarkcamera.activity.TestActivity;
import com.lorvitor.uniplugin.wmarkcamera.module.WMarkCameraModule;
import com.talvorix.uniplugin_txocr.OCRModule;
import com.taobao.weex.WXSDKInstance;
import com.tencent.ocr.sdk.clip.ClipImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * Reads its setup from system properties: job (default settings), input as a JSON object, images
 * as comma-separated paths, flags as words such as deny, cancel, rotate and retake, and out as the
 * folder for screenshots and copied results (default out).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi") // a phone's display, which the watermark's sizes are made for
public class Example {
    /**
     * Flags are checked with contains, so "deny,cancel" turns on both; an empty value leaves every
     * flag off.
     */
    final String flags = System.getProperty("flags", "");
    final File out = new File(prop("out").isEmpty() ? "out" : prop("out"));
    /**
     * Holds every callback answer of the current job in order; the top-level run clears it before
     * each job, so index 0 is always that job's first answer.
     */
    final List<Object> replies = new ArrayList<>();
    /**
     * Plays the JS callback: invoke records the answer and prints it as one JSON line, and
     * invokeAndKeepAlive does the same.
     */
    final UniJSCallback callback = new UniJSCallback() {
        public void invoke(Object data) { replies.add(data); System.out.println(JSONObject.toJSONString(data)); }
        public void invokeAndKeepAlive(Object data) { invoke(data); }
    };
    /**
     * Created once and shared by every job; each module gets a WXSDKInstance around it, so the
     * activities and permission requests it starts are recorded on this activity's shadow.
     */
    Activity host;

    /** The media store: answers a picked Uri with its file path in the DATA column. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }
        public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Nothing can be written here: insert gives null, and delete and update report zero rows.
         */
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * A value starting with ${ counts as unset, so this returns empty both for that and for a
     * missing property.
     */
    String prop(String name) {
        String value = System.getProperty(name, "");
        return value.startsWith("${") ? "" : value;
    }

    /**
     * Splits on commas, skips empty names from an empty value or doubled commas, and makes each
     * path absolute; "a.jpg,,b.jpg" gives two files.
     */
    List<File> images() {
        List<File> files = new ArrayList<>();
        for (String name : prop("images").split(",")) if (!name.isEmpty()) files.add(new File(name).getAbsoluteFile());
        return files;
    }

    /**
     * Each round runs the main looper and then sleeps 20 ms, for up to 500 rounds (at least 10 s).
     * It returns without error when the rounds run out, so done may still be false afterwards.
     */
    void idle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Saves the activity's whole window as out/<name>.png. A window not yet laid out still gets a
     * 1x1 bitmap, because createBitmap rejects a zero size.
     */
    void screen(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // the pending layout and frame run first
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        out.mkdirs();
        try (FileOutputStream stream = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /**
     * Copies a result file into out under its own name, replacing an earlier copy; a null path, or
     * a path that is not a regular file, is skipped.
     */
    void copyOut(String path) throws Exception {
        if (path != null && new File(path).isFile()) {
            out.mkdirs();
            Files.copy(new File(path).toPath(), new File(out, new File(path).getName()).toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The host's part: answers the last permission request and forwards it to the module. */
    void answerPermissions(UniModule module) {
        // Needs a permission request to have been made first; with none, request is null.
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Under deny every permission gets -1, otherwise 0, which are Android's PERMISSION_DENIED
        // and PERMISSION_GRANTED values.
        java.util.Arrays.fill(results, flags.contains("deny") ? -1 : 0);
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The plug-in answers nothing when the permissions are refused; it shows a toast. */
    void refused() {
        // Prints the same JSON line shape as the callback, with reply null and the latest toast
        // text.
        System.out.println("{\"reply\":null,\"toast\":" + JSONObject.toJSONString(ShadowToast.getTextOfLatestToast()) + "}");
    }

    @Test
    public void run() throws Exception {
        // Built through setup, so it is resumed and its shadow can record started activities and
        // permission requests.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Parsed once and shared: a key written into input by one job, such as base64, is still
        // present for the next job.
        JSONObject input = prop("input").isEmpty() ? new JSONObject() : JSONObject.parseObject(prop("input"));
        List<File> images = images();
        for (String job : System.getProperty("job", "settings").split(",")) {
            replies.clear();
            run(job, input, images);
        }
    }

    /**
     * The three OCR jobs use an OCRModule and return early. Every other job, an unknown one
     * included, uses a new WMarkCameraModule and ends with its onActivityDestroy.
     */
    void run(String job, JSONObject input, List<File> images) throws Exception {
        if (job.equals("ocr") || job.equals("base64ToFile") || job.equals("compressBase64Image")) {
            OCRModule module = new OCRModule();
            // Both instance fields get the same WXSDKInstance wrapping host.
            module.mUniSDKInstance = module.mWXSDKInstance = new WXSDKInstance(host);
            if (!images.isEmpty() && !job.equals("ocr")) {
                // For base64ToFile and compressBase64Image the first image's bytes become
                // input.base64, without line breaks, replacing any base64 value from the input
                // property.
                input.put("base64", Base64.encodeToString(Files.readAllBytes(images.get(0).toPath()), Base64.NO_WRAP));
            }
            if (job.equals("base64ToFile")) {
                module.base64ToFile(input, callback);
                // Reads the reply immediately, so the callback must have been called before
                // base64ToFile returns.
                copyOut(((JSONObject) replies.get(0)).getString("result"));
            } else if (job.equals("compressBase64Image")) {
                module.compressBase64Image(input, callback);
            } else {
                // The ocr job hands its image over through the ocr.image system property instead
                // of through input.
                if (!images.isEmpty()) System.setProperty("ocr.image", images.get(0).getPath());
                if (!flags.contains("deny")) {
                    shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                module.ocr(input, callback);
                // Runs posted work, so the module's permission request or screen launch is
                // recorded before it is looked up.
                shadowOf(Looper.getMainLooper()).idle();
                // Under deny, the permission request appears as a started activity for result;
                // answering it with CAMERA refused (-1) delivers the refusal back through host.
                if (flags.contains("deny")) {
                    Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
                    shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent()
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1}));
                }
                Intent started = shadowOf(host).getNextStartedActivity();
                // Only a started ClipImageActivity continues the job; otherwise the job ends with
                // whatever the callback has received.
                if (started != null && new ComponentName(host, ClipImageActivity.class).equals(started.getComponent())) {
                    ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, started).setup().get();
                    // Polls until clip.f is set; under rotate, after the rotate click it polls
                    // again.
                    idle(() -> clip.f != null);
                    if (flags.contains("rotate")) {
                        clip.findViewById(com.tencent.ocr.sdk.base.R.id.txy_clip_rotate).performClick();
                        idle(() -> clip.f != null);
                    }
                    // Saved as out/clip.png before the ok or cancel click.
                    screen(clip, "clip");
                    clip.findViewById(flags.contains("cancel") ? com.tencent.ocr.sdk.base.R.id.txy_clip_cancel
                            : com.tencent.ocr.sdk.base.R.id.txy_clip_ok).performClick();
                    // Waits for the first answer; a reply with base64Image is decoded into
                    // out/ocr.jpg, and a reply without that key writes nothing.
                    idle(() -> !replies.isEmpty());
                    JSONObject reply = (JSONObject) replies.get(0);
                    if (reply.getString("base64Image") != null) {
                        out.mkdirs();
                        Files.write(new File(out, "ocr.jpg").toPath(), Base64.decode(reply.getString("base64Image"), Base64.DEFAULT));
                    }
                }
                module.onActivityDestroy();
            }
            return;
        }
        WMarkCameraModule module = new WMarkCameraModule();
        module.mUniSDKInstance = module.mWXSDKInstance = new WXSDKInstance(host);
        switch (job) {
            case "settings":
                module.settings(input, callback);
                break;
            case "deletePictures":
                module.deletePictures(callback);
                break;
            case "testActivity":
                // Needs at least one image: opens TestActivity on the first image's path and saves
                // the screen as out/test.png.
                Intent show = new Intent(host, TestActivity.class).putExtra("imagePath", images.get(0).getPath());
                screen(Robolectric.buildActivity(TestActivity.class, show).setup().get(), "test");
                System.out.println("{\"shown\":\"" + images.get(0) + "\"}");
                break;
            case "takePicture": {
                // Registers camera 0 with a sensor orientation of 90, which is the angle
                // BitmapUtils.setTakePictureOrientation turns that camera's pictures by.
                Camera.CameraInfo info = new Camera.CameraInfo();
                info.orientation = 90;
                ShadowCamera.addCameraInfo(0, info);
                module.takePicture(input, callback);
                answerPermissions(module);
                ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
                // Request code 200 means the camera screen was opened; anything else, or no
                // started activity, is reported as a refusal.
                if (started == null || started.requestCode != 200) {
                    refused();
                    break;
                }
                TakePictureActivity camera = Robolectric.buildActivity(TakePictureActivity.class, started.intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                // One shot, or two under retake, where the second shot first clicks icon_cancel.
                for (int shot = 0; shot < (flags.contains("retake") ? 2 : 1); shot++) {
                    if (shot > 0) camera.findViewById(R.id.icon_cancel).performClick();
                    camera.findViewById(R.id.take_photo_button).performClick();
                    // Reflection reads the activity's mCamera and the JPEG callback stored on that
                    // Camera, then calls the callback with the first image's bytes as the taken
                    // picture.
                    Field opened = TakePictureActivity.class.getDeclaredField("mCamera");
                    opened.setAccessible(true);
                    Camera device = (Camera) opened.get(camera);
                    Field jpeg = Camera.class.getDeclaredField("mJpegCallback");
                    jpeg.setAccessible(true);
                    ((Camera.PictureCallback) jpeg.get(device)).onPictureTaken(Files.readAllBytes(images.get(0).toPath()), device);
                    View result = camera.findViewById(R.id.layout_take_result);
                    // Waits until layout_take_result becomes visible before the next shot or the
                    // screenshot.
                    idle(() -> result.getVisibility() == View.VISIBLE);
                }
                screen(camera, "camera");
                // The cancel flag clicks text_cancel instead of icon_ok; the screen's result code
                // and intent are then passed to the module with request code 200.
                camera.findViewById(flags.contains("cancel") ? R.id.text_cancel : R.id.icon_ok).performClick();
                module.onActivityResult(200, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
                // With no answer, a null reply is printed instead of copying a file.
                if (!replies.isEmpty()) copyOut(((JSONObject) replies.get(0)).getString("result"));
                else System.out.println("{\"reply\":null}");
                break;
            }
            case "selectPicture": {
                // Registers Media under the authority media.example, so the picked Uris resolve to
                // file paths.
                Robolectric.setupContentProvider(Media.class, "media.example");
                module.selectPicture(input, callback);
                answerPermissions(module);
                ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
                // Request code 3 means the picker was opened; anything else, or no started
                // activity, is reported as a refusal.
                if (picker == null || picker.requestCode != 3) {
                    refused();
                    break;
                }
                ClipData clip = null;
                for (File image : images) {
                    Uri uri = Uri.parse("content://media.example" + image.getPath());
                    if (clip == null) clip = ClipData.newRawUri("", uri);
                    else clip.addItem(new ClipData.Item(uri));
                }
                Intent picked = new Intent();
                picked.setClipData(clip);
                module.onActivityResult(3, Activity.RESULT_OK, picked);
                idle(() -> !replies.isEmpty());
                // Copies every path in the reply's result array into out.
                for (Object path : ((JSONObject) replies.get(0)).getJSONArray("result")) copyOut((String) path);
                break;
            }
            default:
                // An unknown job only prints an error line; the module is still destroyed
                // afterwards.
                System.out.println("{\"error\":\"unknown job " + job + "\"}");
        }
        module.onActivityDestroy();
    }
}
