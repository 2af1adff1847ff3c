/*
 * Drives the web page's native bridge for viewing, saving, downloading, selecting, encoding and
 * uploading files, against the Backend that TestHelper sets up. Each test opens a WebActivity on
 * one page and calls HybridPlugin methods. A result comes back in one of three ways: as the
 * method's return value, as a started activity read through started(web), or as a javascript: call
 * that heard() parses. pick() answers whatever picker the bridge opened, and file() writes the
 * user's files into the cache directory. heard() keeps the last call it parsed in lastHeard, so
 * successive callbacks with the same name are read in order.
 */
package com.elnora.yxc;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnora.yxc.util.DownloadHelper;
import com.elnora.yxc.web.FileDisplayActivity;
import com.elnora.yxc.web.ImageDisplayActivity;
import com.elnora.yxc.web.WebActivity;
import com.elnora.yxc.web.interaction.HybridPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.concurrent.FutureTask;

import standin.Backend;

import static com.elnora.yxc.TestHelper.bridge;
import static com.elnora.yxc.TestHelper.click;
import static com.elnora.yxc.TestHelper.idle;
import static com.elnora.yxc.TestHelper.loginAs;
import static com.elnora.yxc.TestHelper.openPage;
import static com.elnora.yxc.TestHelper.pageHeard;
import static com.elnora.yxc.TestHelper.started;
import static com.elnora.yxc.TestHelper.string;
import static com.elnora.yxc.TestHelper.toast;
import static com.elnora.yxc.TestHelper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Viewing and downloading, selecting and uploading files, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Page the WebActivity opens in every test.
     */
    private static final String PAGE = "https://suite.corp-app.example/client/pages/order/index";
    /**
     * Upload settings shared by the upload tests; each test splices them into its JSON after its
     * own keys.
     */
    private static final String UPLOAD = "\"signatureUrl\":\"/oss/signature\",\"uploadUrl\":\"https://suite.corp-app.example/oss/upload\"";
    /**
     * Storage permissions. Several tests grant these before calling the bridge, because file calls
     * fail until both are held.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Activity under test, rebuilt for each test.
     */
    private WebActivity web;
    /**
     * Bridge of that activity; tests call it as the page would.
     */
    private HybridPlugin bridge;
    /**
     * Last javascript: call that heard() consumed. Null until the first one.
     */
    private String lastHeard;

    @Before
    public void setUp() {
        // Backend is set up before the page opens, so the page's first requests already reach it.
        TestHelper.backend();
        web = openPage(WebActivity.class, PAGE);
        bridge = bridge(web);
    }

    @After
    public void tearDown() {
        // Clears Glide's singleton, which otherwise outlives the test's application.
        Glide.tearDown();
    }

    /**
     * A file of the user's: a PNG of noise (about 4 bytes a pixel), or bytes.
     */
    private static Uri file(String name, int side) throws Exception {
        // Files go in the cache dir, and a later call with the same name overwrites them.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".png")) {
                // Seeding Random with side makes each image repeatable. Random ARGB noise leaves
                // PNG little to compress: side 700 gives 490,000 pixels, about 1.96 MB.
                int[] pixels = new Random(side).ints(side * side).toArray();
                Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                // A non-PNG file holds side zero bytes, so its size is exactly side. For example,
                // clip.mp4 is 3000 bytes and contract.pdf is 1234.
                out.write(new byte[side]);
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * Calls the bridge as a WebView does, on its own JavaBridge thread.
     */
    private static void onJavaBridge(Runnable call) throws Exception {
        FutureTask<Void> task = new FutureTask<>(call, null);
        new Thread(task, "JavaBridge").start();
        // get() blocks until the call ends and rethrows any failure wrapped in ExecutionException.
        task.get();
    }

    /**
     * Answers the picker or chooser that the page opened with these files.
     */
    private ShadowActivity.IntentForResult pick(Uri... files) {
        // The picker must already have been started when it is read, so idle() runs first.
        idle();
        // Consumes the started intent, so the next pick() reads the next picker.
        ShadowActivity.IntentForResult picker = shadowOf(web).getNextStartedActivityForResult();
        ClipData clip = ClipData.newRawUri("", files[0]);
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(files[i]));
        }
        // One file goes back as the data Uri, and several go back as ClipData. Each case leaves
        // the other slot null, as a picker returns them.
        Intent data = new Intent().setData(files.length == 1 ? files[0] : null);
        data.setClipData(files.length == 1 ? null : clip);
        shadowOf(web).receiveResult(picker.intent, WebActivity.RESULT_OK, data);
        return picker;
    }

    /**
     * The JSON that the page heard through javascript:name(json).
     */
    private JSONObject heard(String name) throws Exception {
        // Waits for a call that differs from lastHeard and has this prefix. This keeps two
        // successive PAGE_CALLBACK results from being read as one.
        waitFor(() -> pageHeard(web) != null && !pageHeard(web).equals(lastHeard) && pageHeard(web).startsWith("javascript:" + name + "("));
        String js = lastHeard = pageHeard(web);
        // Strips "javascript:" (11 chars), the name and "(" at the front and ")" at the end. For
        // name "cb", "javascript:cb({..})" loses 14 chars at the front and 1 at the end.
        return new JSONObject(js.substring(name.length() + 12, js.length() - 1));
    }

    @Test
    public void viewAndDownload() throws Exception {
        // Without storage permission, downloadFile returns false and asks for permission with
        // request code 106. saveImage also refuses.
        assertFalse(bridge.downloadFile("{\"url\":\"" + Backend.FILES_HOST + "docs.zip\",\"name\":\"docs.zip\"}"));
        assertEquals(106, shadowOf(web).getLastRequestedPermission().requestCode);
        assertFalse(bridge.saveImage("{\"url\":\"" + Backend.FILES_HOST + "icon.png\",\"name\":\"icon.png\"}"));
        shadowOf(web.getApplication()).grantPermissions(STORAGE);

        // With permission, saveImage starts ImageDisplayActivity. Its save button writes the image
        // into the download dir once the image has loaded.
        assertTrue(bridge.saveImage("{\"url\":\"" + Backend.FILES_HOST + "icon.png\",\"name\":\"icon.png\"}"));
        ImageDisplayActivity image = Robolectric.buildActivity(ImageDisplayActivity.class, started(web)).setup().get();
        waitFor(() -> ((ImageView) image.findViewById(R.id.iv_image)).getDrawable() != null);
        click(image.findViewById(R.id.bt_save));
        waitFor(() -> new File(DownloadHelper.getDownloadDir(), "icon.png").isFile());

        // A PDF opens FileDisplayActivity instead of downloading. Its reader gains one TextView
        // whose text starts with the file name and a line beginning 193.
        bridge.downloadFile("{\"url\":\"" + Backend.FILES_HOST + "manual.pdf\",\"name\":\"manual.pdf\"}");
        Intent intent = started(web);
        assertEquals(FileDisplayActivity.class.getName(), intent.getComponent().getClassName());
        FrameLayout reader = Robolectric.buildActivity(FileDisplayActivity.class, intent).setup().get().findViewById(R.id.fl_reader);
        waitFor(() -> reader.getChildCount() == 1);
        assertTrue(((TextView) reader.getChildAt(0)).getText().toString().startsWith("manual.pdf\n193"));

        // A GIF is shown in ImageDisplayActivity. A ZIP is saved directly: downloadFile returns
        // true and the toast ends with the download dir path.
        bridge.downloadFile("{\"url\":\"" + Backend.FILES_HOST + "banner.gif\",\"name\":\"banner.gif\"}");
        assertEquals(ImageDisplayActivity.class.getName(), started(web).getComponent().getClassName());
        assertTrue(bridge.downloadFile("{\"url\":\"" + Backend.FILES_HOST + "docs.zip\",\"name\":\"docs.zip\"}"));
        assertTrue(new File(DownloadHelper.getDownloadDir(), "docs.zip").isFile());
        assertTrue(toast().endsWith(DownloadHelper.getDownloadDir().toString()));
        // An empty name is refused, with a null-parameter toast naming fileName.
        assertFalse(bridge.downloadFile("{\"url\":\"" + Backend.FILES_HOST + "docs.zip\",\"name\":\"\"}"));
        assertEquals(String.format(string(R.string.common_exception_null_params), "fileName"), toast());
    }

    @Test
    public void selectFilesWithinTheLimits() throws Exception {
        shadowOf(web.getApplication()).grantPermissions(STORAGE);
        Uri small = file("a.bin", 100);
        Uri big = file("big.bin", 5000);
        // Four files are picked: 100, 5000, 200 and 300 bytes. The 5000-byte file exceeds
        // maxFileSize 1000, and maxFileCount 2 keeps only a.bin and b.bin, so the page hears 2
        // files and the second is 200 bytes.
        bridge.selectFiles("{\"isSelectOnlyImage\":true,\"maxFileCount\":2,\"maxFileSize\":1000}");
        Intent picker = pick(small, big, file("b.bin", 200), file("c.bin", 300)).intent;
        assertEquals("image/*", picker.getType());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        JSONArray files = heard(AppActivity.PAGE_CALLBACK).getJSONArray("files");
        assertEquals(2, files.length());
        assertEquals("a.bin", files.getJSONObject(0).getString("fileName"));
        assertEquals(200, files.getJSONObject(1).getLong("fileSize"));

        // mimeTypes pass through as EXTRA_MIME_TYPES. With maxFileCount 1, EXTRA_ALLOW_MULTIPLE is
        // set to false; a default of true is given, so a missing extra would fail.
        bridge.selectFiles("{\"mimeTypes\":[\"application/pdf\",\"text/plain\"],\"maxFileCount\":1}");
        picker = pick(small).intent;
        assertArrayEquals(new String[]{"application/pdf", "text/plain"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertFalse(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        String filePath = heard(AppActivity.PAGE_CALLBACK).getJSONArray("files").getJSONObject(0).getString("filePath");
        // The filePath returned by selectFiles can be read back: its Base64 decodes to small's
        // bytes. The big file's Uri gets a reply with no code key.
        String code = new JSONObject(bridge.encodeFileToBase64("{\"filePath\":\"" + filePath + "\"}")).getString("code");
        assertArrayEquals(Files.readAllBytes(Paths.get(small.getPath())), Base64.decode(code, Base64.DEFAULT));
        assertFalse(new JSONObject(bridge.encodeFileToBase64("{\"filePath\":\"" + big + "\"}")).has("code"));
    }

    @Test
    public void uploadImagesVideosAndFiles() throws Exception {
        shadowOf(web.getApplication()).grantPermissions(STORAGE);
        shadowOf(web.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Uploads run with a logged-in user.
        loginAs("zhangsan", "123456");
        // max 0 is refused at once with the image limit toast.
        assertFalse(bridge.uploadImage("{\"max\":0," + UPLOAD + "}"));
        assertEquals(string(R.string.common_upload_image_limit), toast());

        Uri photo = file("photo.png", 700);
        long photoSize = new File(photo.getPath()).length();
        // Each upload runs on a JavaBridge thread, and the bridge starts a picker that pick() then
        // answers.
        onJavaBridge(() -> bridge.uploadImage("{\"max\":1," + UPLOAD + "}"));
        pick(photo);
        JSONObject image = heard("uploadImageSuccess").getJSONArray("imageInfo").getJSONObject(0);
        assertTrue(image.getString("url").startsWith(Backend.FILES_HOST + "uploads/"));
        // The reported size is below the 1.96 MB source, so the image sent is not the file as
        // picked.
        assertTrue(image.getLong("size") < photoSize);

        // A document Uri whose bytes come from a 40-pixel PNG, registered with the content
        // resolver. It checks that content Uris upload alongside file Uris.
        Uri label = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Flabel.png");
        shadowOf(web.getContentResolver()).registerInputStream(label, new FileInputStream(file("label.png", 40).getPath()));
        onJavaBridge(() -> bridge.uploadImage("{\"max\":3,\"multiple\":true," + UPLOAD + "}"));
        pick(file("one.png", 700), label);
        JSONArray images = heard("uploadImageSuccess").getJSONArray("imageInfo");
        assertEquals(2, images.length());
        assertTrue(images.getJSONObject(0).getLong("size") < photoSize);

        onJavaBridge(() -> bridge.uploadVideo("{\"max\":1," + UPLOAD + "}"));
        assertEquals("video/*", ((Intent) pick(file("clip.mp4", 3000)).intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals(3000, heard("uploadVideoSuccess").getJSONObject("videoInfo").getLong("size"));

        onJavaBridge(() -> bridge.uploadFile("{\"uid\":\"u1\",\"code\":\"c1\"," + UPLOAD + "}"));
        // uploadFile's picker uses request code 100. Its result reaches PAGE_CALLBACK with action
        // uploadFile, the uid echoed back and the file's name and byte size.
        assertEquals(100, pick(file("contract.pdf", 1234)).requestCode);
        JSONObject uploaded = heard(AppActivity.PAGE_CALLBACK);
        assertEquals("uploadFile", uploaded.getString("action"));
        assertEquals("u1", uploaded.getString("uid"));
        assertEquals("contract.pdf", uploaded.getJSONObject("fileInfo").getString("name"));
        assertEquals(1234, uploaded.getJSONObject("fileInfo").getLong("size"));
    }
}
