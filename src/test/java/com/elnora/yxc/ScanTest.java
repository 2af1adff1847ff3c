/*
 * These Robolectric tests cover barcode scanning started from the WebActivity bridge, feeding
 * ScanView synthetic NV21 preview frames that hold a ZXing-drawn code. The first test covers the
 * camera permission request and the full-screen ScannerActivity returning its code through the
 * activity result. The second covers a camera view placed over the page and removed again. In
 * both, the decoded text reaches the page as an onNativeResult call, read back with pageHeard.
 */
package com.elnora.yxc;

import android.Manifest;
import android.view.ViewGroup;

import com.elnora.yxc.scan.ScanView;
import com.elnora.yxc.scan.ScannerActivity;
import com.elnora.yxc.web.WebActivity;
import com.elnora.yxc.web.interaction.HybridPlugin;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static com.elnora.yxc.TestHelper.bridge;
import static com.elnora.yxc.TestHelper.openPage;
import static com.elnora.yxc.TestHelper.pageHeard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scanning, with preview frames fed as the camera would give them (640x480 NV21).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Both tests open their page host on this URL.
     */
    private static final String PAGE = "https://suite.corp-app.example/client/pages/stock/index";

    /**
     * The frame in which the code shows level on the portrait screen (480x640, the preview turned 90°).
     */
    private static byte[] frame(BarcodeFormat format, String text) throws Exception {
        // The code is drawn 480 wide and 640 tall, in portrait, then turned into the landscape
        // 640x480 buffer.
        BitMatrix code = new MultiFormatWriter().encode(text, format, 480, 640);
        // NV21 is a full luminance plane followed by half as many chroma bytes: 640*480 +
        // 640*480/2 = 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // 128 is neutral chroma, so the trailing plane adds no color. The loop then overwrites
        // only the luminance plane.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Frame pixel (x, y) takes the code's pixel at column 479-y, row x, a quarter
                // turn. For example, frame row 0 comes from the code's last column. Dark modules
                // become 0 and light ones 255.
                frame[y * 640 + x] = code.get(479 - y, x) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    @Test
    public void scanCodeAndCameraPermission() throws Exception {
        WebActivity web = openPage(WebActivity.class, PAGE);
        HybridPlugin bridge = bridge(web);
        // Without CAMERA permission, scanCode requests it with request code 101, and
        // requestCameraPermission reports false.
        bridge.scanCode();
        assertEquals(101, shadowOf(web).getLastRequestedPermission().requestCode);
        assertFalse(bridge.requestCameraPermission());
        shadowOf(web.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(bridge.requestCameraPermission());

        // With the permission granted, scanCode starts ScannerActivity for a result under request
        // code 79.
        bridge.scanCode();
        ShadowActivity.IntentForResult scan = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(79, scan.requestCode);
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan.intent).setup().get();
        ScanView view = scanner.findViewById(R.id.scan_view);
        // An all-zero frame holds no code, so the scanner stays open. A frame with a QR code
        // finishes it with the text in its result intent.
        view.onPreviewFrame(new byte[640 * 480 * 3 / 2], null);
        assertFalse(scanner.isFinishing());
        view.onPreviewFrame(frame(BarcodeFormat.QR_CODE, "P-0001"), null);
        assertTrue(scanner.isFinishing());
        // Handing that result back to the host makes it call onNativeResult with action scanCode
        // and the decoded code.
        shadowOf(web).receiveResult(scan.intent, ScannerActivity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("javascript:onNativeResult({\"action\":\"scanCode\",\"code\":\"P-0001\"})", pageHeard(web));
    }

    @Test
    public void cameraOverThePage() throws Exception {
        WebActivity web = openPage(WebActivity.class, PAGE);
        HybridPlugin bridge = bridge(web);
        // showCamera returns null without camera permission. Once the permission is granted, it
        // returns JSON with the height given to the camera view.
        assertNull(bridge.showCamera("{\"marginTop\":120,\"type\":1}"));
        shadowOf(web.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        int cameraHeight = new JSONObject(bridge.showCamera("{\"marginTop\":120,\"type\":1}")).getInt("cameraHeight");
        ViewGroup container = web.findViewById(R.id.web_container);
        // The ScanView is the container's second child, stacked with the WebView, and takes
        // marginTop as its top margin.
        ScanView view = (ScanView) container.getChildAt(1);
        assertEquals(120, ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin);
        assertEquals(cameraHeight, view.getLayoutParams().height);
        assertTrue(cameraHeight > 0);
        // A CODE_128 code is reported with action showCamera and the type passed to showCamera.
        view.onPreviewFrame(frame(BarcodeFormat.CODE_128, "S-42"), null);
        assertEquals("javascript:onNativeResult({\"action\":\"showCamera\",\"type\":1,\"code\":\"S-42\"})", pageHeard(web));
        // hideCamera removes the camera view, leaving only the WebView in the container.
        bridge.hideCamera();
        assertEquals(1, container.getChildCount());
    }
}
