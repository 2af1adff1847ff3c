/*
 * Drives WebActivity's HybridPlugin the way a page would, through TestHelper. It checks the
 * Android side: intents started, permission requests and their request codes, clipboard and
 * network state, settings results sent back to the page, and WeChat messages. Robolectric shadows
 * supply the device state. Recorder takes the place of the WeChat provider and the media store, so
 * the test can see what the SDK sends and what the gallery save writes.
 */
package com.elnora.yxc;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnora.yxc.web.WebActivity;
import com.elnora.yxc.web.interaction.HybridPlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.elnora.yxc.TestHelper.bridge;
import static com.elnora.yxc.TestHelper.click;
import static com.elnora.yxc.TestHelper.openPage;
import static com.elnora.yxc.TestHelper.pageHeard;
import static com.elnora.yxc.TestHelper.started;
import static com.elnora.yxc.TestHelper.string;
import static com.elnora.yxc.TestHelper.toast;
import static com.elnora.yxc.TestHelper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device actions, permissions and settings, WeChat.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private static final String PAGE = "https://suite.corp-app.example/client/pages/order/index";
    private static final String ICON = "https://suite.corp-app.example/files/icon.png";
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void deviceActions() throws Exception {
        WebActivity web = openPage(WebActivity.class, PAGE);
        HybridPlugin bridge = bridge(web);
        // A phone number first brings up a confirmation dialog. Confirming without the permission
        // makes the activity request CALL_PHONE with code 105 instead of dialing.
        assertTrue(bridge.call("{\"phone\":\"4008008000\"}"));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        ShadowActivity.PermissionsRequest request = shadowOf(web).getLastRequestedPermission();
        assertEquals(105, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        shadowOf(web.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the permission granted, this call starts ACTION_CALL with no dialog click in
        // between.
        bridge.call("{\"phone\":\"4008008000\"}");
        Intent call = started(web);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008008000", call.getDataString());
        // A missing phone returns false and toasts the null-parameter message filled in with the
        // field name.
        assertFalse(bridge.call("{}"));
        assertEquals(String.format(string(R.string.common_exception_null_params), "phone"), toast());

        bridge.openEmail("{\"email\":\"service@corp-app.example\"}");
        // The mail intent arrives wrapped in a chooser, so its mailto data is read from
        // EXTRA_INTENT.
        Intent chooser = started(web);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:service@corp-app.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        bridge.copyText("{\"text\":\"订单号 P1\"}");
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("订单号 P1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) web.getSystemService(Context.CONNECTIVITY_SERVICE);
        // isWifi follows the active network's type: Wi-Fi gives true and mobile gives false.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(new JSONObject(bridge.getNetwork()).getBoolean("isWifi"));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(new JSONObject(bridge.getNetwork()).getBoolean("isWifi"));
    }

    @Test
    public void permissionsAndSettings() throws Exception {
        WebActivity web = openPage(WebActivity.class, PAGE);
        HybridPlugin bridge = bridge(web);
        // With notifications off, no location permission and both location providers disabled,
        // each of the three checks reports false.
        shadowOf((NotificationManager) web.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(new JSONObject(bridge.checkPermission("{\"permissionName\":\"NOTIFICATION\"}")).getBoolean("isGranted"));
        assertFalse(new JSONObject(bridge.checkPermission("{\"permissionName\":\"LOCATION\"}")).getBoolean("isGranted"));
        LocationManager location = (LocationManager) web.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(new JSONObject(bridge.checkSetting("{\"settingName\":\"LOCATION\"}")).getBoolean("isOpened"));

        bridge.requestPermission("{\"permissionName\":\"LOCATION\"}");
        ShadowActivity.PermissionsRequest request = shadowOf(web).getLastRequestedPermission();
        assertEquals(103, request.requestCode);
        assertArrayEquals(LOCATION, request.requestedPermissions);
        shadowOf(web.getApplication()).grantPermissions(LOCATION);
        // The grant result is delivered by hand, and the page must hear it as an onNativeResult
        // call that names the permission.
        web.onRequestPermissionsResult(103, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("javascript:onNativeResult({\"action\":\"requestPermission\",\"permissionName\":\"LOCATION\",\"isGranted\":true})", pageHeard(web));
        assertTrue(new JSONObject(bridge.checkPermission("{\"permissionName\":\"LOCATION\"}")).getBoolean("isGranted"));

        bridge.openSettingPage("{\"settingName\":\"LOCATION_SERVICE\"}");
        ShadowActivity.IntentForResult settings = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(10003, settings.requestCode);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Although the result is CANCELED, the page hears isOpened true, now that the GPS provider
        // is enabled.
        shadowOf(web).receiveResult(settings.intent, WebActivity.RESULT_CANCELED, null);
        assertTrue(pageHeard(web).contains("\"settingName\":\"LOCATION_SERVICE\",\"isOpened\":true"));
        assertTrue(new JSONObject(bridge.checkSetting("{\"settingName\":\"LOCATION\"}")).getBoolean("isOpened"));

        bridge.openSettingPage("{\"settingName\":\"LOCATION_PERMISSION\"}");
        settings = shadowOf(web).getNextStartedActivityForResult();
        // The permission page targets this package's details screen with code 10004. The page
        // again hears true, since the location permission was granted earlier.
        assertEquals(Uri.parse("package:" + web.getPackageName()), settings.intent.getData());
        assertEquals(10004, settings.requestCode);
        shadowOf(web).receiveResult(settings.intent, WebActivity.RESULT_CANCELED, null);
        assertTrue(pageHeard(web).contains("\"settingName\":\"LOCATION_PERMISSION\",\"isOpened\":true"));

        bridge.jumpAppPermissions("{}");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(web).getAction());
    }

    /**
     * A provider of another app (WeChat) or of the device (the media store): records what it is
     * asked and takes what is written to it.
     */
    private static class Recorder extends ContentProvider {
        /**
         * Each query adds "lastPathSegment [args]" and each insert adds the ContentValues text, in
         * call order.
         */
        final List<String> received = new ArrayList<>();
        /**
         * Every openFile call opens this one file, whatever the Uri, so bytes written through any
         * returned Uri end up here.
         */
        final File written = new File(RuntimeEnvironment.getApplication().getCacheDir(), "written");

        Recorder(String authority) {
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            attachInfo(RuntimeEnvironment.getApplication(), info);
            // Registering with Robolectric's resolver routes every Uri under this authority to
            // this instance.
            ShadowContentResolver.registerProviderInternal(authority, this);
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            received.add(uri.getLastPathSegment() + " " + Arrays.toString(args));
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            received.add(values.toString());
            // The returned Uri is the insert Uri with /1 appended. A later openOutputStream on it
            // reaches openFile.
            return Uri.withAppendedPath(uri, "1");
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(written, ParcelFileDescriptor.parseMode(mode));
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Installs WeChat in the package manager, with its public certificate that the OpenSDK checks.
     */
    private static Recorder installWechat(WebActivity web) throws Exception {
        // The SDK's own expected signature is read by reflection, so the installed package passes
        // its signature check without the value being copied here.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        shadowOf(web.getPackageManager()).installPackage(wechat);
        // The Recorder takes the provider authority the SDK queries, so calls such as launching a
        // mini program get recorded.
        return new Recorder("com.tencent.mm.sdk.comm.provider");
    }

    /**
     * The message that the OpenSDK handed to WeChat's entry activity.
     */
    private static Bundle sentToWechat(WebActivity web) {
        // Starting the activity can follow asynchronous work, so the test waits until one is
        // pending before taking it.
        waitFor(() -> shadowOf(web.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(web.getApplication()).getNextStartedActivity().getExtras();
    }

    @Test
    public void wechat() throws Exception {
        WebActivity web = openPage(WebActivity.class, PAGE);
        HybridPlugin bridge = bridge(web);
        bridge.shareWechat("{\"url\":\"" + PAGE + "\",\"title\":\"订单\"}");
        // Before WeChat is installed, sharing stops at the not-installed toast.
        assertEquals("您还没有安装微信", toast());

        Recorder wechat = installWechat(web);
        bridge.shareWechat("{\"url\":\"" + PAGE + "\",\"title\":\"订单\",\"description\":\"订单详情\",\"icon\":\"" + ICON + "\"}");
        Bundle share = sentToWechat(web);
        assertEquals(PAGE, share.getString("_wxwebpageobject_webpageUrl"));
        assertEquals("订单", share.getString("_wxobject_title"));
        assertEquals("订单详情", share.getString("_wxobject_description"));
        // The icon URL must have become a non-empty thumbnail.
        assertTrue(share.getByteArray("_wxobject_thumbdata").length > 0);

        bridge.launchMiniProgram("{\"userName\":\"gh_0001\",\"path\":\"pages/order?id=1\",\"miniprogramType\":2}");
        // Launching a mini program goes through the provider query, with the user name, path and
        // type among its arguments.
        assertTrue(wechat.received.contains("launchWXMiniprogram [YOUR_WECHAT_APP_ID, gh_0001, pages/order?id=1, 2, ]"));

        String content = "{\"image\":\"" + ICON + "\",\"webpageUrl\":\"" + PAGE + "\",\"shareMiniProgram\":true,\"userName\":\"gh_0001\",\"path\":\"pages/index\"}";
        Recorder gallery = new Recorder(MediaStore.AUTHORITY);
        // The positive button saves to the gallery and the negative one shares the card. Each
        // round waits for the image, so getBitmap does not return null.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            bridge.shareContent(content);
            AlertDialog window = ShadowAlertDialog.getLatestAlertDialog();
            ImageView image = (ImageView) shadowOf(window).getView();
            waitFor(() -> image.getDrawable() != null);
            click(window.getButton(button));
        }
        // The first insert into the media store is the JPEG entry, and its bytes must reach the
        // Recorder's file.
        assertTrue(gallery.received.get(0).contains("mime_type=image/jpeg"));
        assertTrue(gallery.written.length() > 0);
        // The card carries the mini-program fields and a thumbnail scaled from the loaded image.
        Bundle card = sentToWechat(web);
        assertEquals("gh_0001", card.getString("_wxminiprogram_username"));
        assertEquals("pages/index", card.getString("_wxminiprogram_path"));
        assertEquals(PAGE, card.getString("_wxminiprogram_webpageurl"));
        assertNotNull(card.getByteArray("_wxobject_thumbdata"));
    }
}
