/*
 * These Robolectric tests drive the app's page hosts (MainActivity, WebActivity, PayActivity) and
 * LoginActivity through the HybridPlugin object each host registers in its WebView. They check
 * which URL is loaded, which activity is started, what JavaScript the page receives and what the
 * bridge keeps in MMKV. Each test gets hosts from TestHelper's launch or openPage, reaches the
 * bridge with bridge(host), and reads results from Robolectric shadows: the last loaded URL, the
 * last evaluated script, the next started intent, and the latest toast or dialog. Some checks rest
 * on state that outlives one activity: MMKV entries, AuthHelper's login result, and the static
 * fields HybridPlugin.isFromAccountAssistant, isRefresh and pageName.
 */
package com.elnora.yxc;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.ckr.common.util.MMKVHelper;
import com.elnora.yxc.login.LoginActivity;
import com.elnora.yxc.util.AuthHelper;
import com.elnora.yxc.util.SensorsDataUtil;
import com.elnora.yxc.web.PayActivity;
import com.elnora.yxc.web.PrivacyAndServiceActivity;
import com.elnora.yxc.web.WebActivity;
import com.elnora.yxc.web.interaction.HybridPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.elnora.yxc.TestHelper.bridge;
import static com.elnora.yxc.TestHelper.click;
import static com.elnora.yxc.TestHelper.launch;
import static com.elnora.yxc.TestHelper.openPage;
import static com.elnora.yxc.TestHelper.page;
import static com.elnora.yxc.TestHelper.pageHeard;
import static com.elnora.yxc.TestHelper.started;
import static com.elnora.yxc.TestHelper.string;
import static com.elnora.yxc.TestHelper.toast;
import static com.elnora.yxc.TestHelper.waitFor;
import static com.elnora.yxc.TestHelper.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page hosts and the bridge's core jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class PageHostTest {
    /**
     * Every WebActivity or PayActivity here is opened on this URL. Navigation checks compare
     * against it to show when a URL passes through the bridge unchanged.
     */
    private static final String PAGE = "https://suite.corp-app.example/client/pages/order/index";

    /**
     * Reads the class name of an explicitly targeted intent. For an implicit intent getComponent()
     * returns null, so this would throw.
     */
    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Both host kinds load a URL at startup: MainActivity loads its HOME_URL constant, and
     * WebActivity loads the url extra that openPage put in its intent.
     */
    @Test
    public void hostsLoadTheirPageWithTheBridge() {
        MainActivity main = launch(MainActivity.class);
        assertEquals(MainActivity.HOME_URL, shadowOf(webView(main)).getLastLoadedUrl());
        WebActivity web = openPage(WebActivity.class, PAGE);
        assertEquals(PAGE, shadowOf(webView(web)).getLastLoadedUrl());
        assertTrue(bridge(main) != null && bridge(web) != null);
        // The host answers the page by wrapping the JSON argument verbatim in
        // javascript:uploadImageSuccess(...).
        web.uploadImageSuccess("{\"imageInfo\":[]}");
        assertEquals("javascript:uploadImageSuccess({\"imageInfo\":[]})", shadowOf(webView(web)).getLastEvaluatedJavascript());
    }

    @Test
    public void accountData() throws Exception {
        HybridPlugin bridge = bridge(launch(MainActivity.class));
        // With nothing stored, getAccountData answers an empty JSON object rather than null or an
        // empty string.
        assertEquals("{}", bridge.getAccountData());
        // saveAccountData returns true for parsable JSON, and getAccountData reads back all four
        // fields with their types, including the boolean.
        assertTrue(bridge.saveAccountData("{\"userName\":\"zhangsan\",\"jwtToken\":\"t1\",\"dbid\":\"db-1\",\"isPassPortAccount\":true}"));
        JSONObject account = new JSONObject(bridge.getAccountData());
        assertEquals("zhangsan", account.getString("userName"));
        assertEquals("t1", account.getString("jwtToken"));
        assertEquals("db-1", account.getString("dbid"));
        assertTrue(account.getBoolean("isPassPortAccount"));
        // The organization, supplier and permission getters return the raw strings under these
        // MMKV keys unchanged, so the test writes those keys directly.
        MMKVHelper.putString("organizationResult", "{\"orgId\":1}");
        MMKVHelper.putString("admininfoResult", "{\"supplierId\":2}");
        MMKVHelper.putString("rolePermissions", "[101]");
        assertEquals("{\"orgId\":1}", bridge.getOrganization());
        assertEquals("{\"supplierId\":2}", bridge.getSupplierInfo());
        assertEquals("[101]", bridge.getRolePermissions());

        // After autoLogin, AuthHelper reports the given userName but a null jwtToken, and the
        // organization getter is back to {}.
        assertTrue(bridge.autoLogin("{\"userName\":\"lisi\",\"jwtToken\":\"t2\"}"));
        assertEquals("lisi", AuthHelper.getLoginResult().getUserName());
        assertNull(AuthHelper.getLoginResult().getJwtToken());
        assertEquals("{}", bridge.getOrganization());
        // Unparsable input makes saveAccountData return false and toast the generic
        // parameter-error string.
        assertFalse(bridge.saveAccountData("not json"));
        assertEquals(string(R.string.common_exception_error_params), toast());
    }

    @Test
    public void session() {
        WebActivity web = openPage(WebActivity.class, PAGE);
        // switchAccount finishes the calling page and sets the static isFromAccountAssistant flag.
        bridge(web).switchAccount();
        assertTrue(web.isFinishing() && HybridPlugin.isFromAccountAssistant);
        // The flag is static, so it is reset by hand to keep later checks from seeing it set.
        HybridPlugin.isFromAccountAssistant = false;
        MainActivity main = launch(MainActivity.class);
        // On the main host, switchExperienceAccount reloads the existing WebView exactly once
        // rather than starting another activity.
        bridge(main).switchExperienceAccount();
        assertEquals(1, shadowOf(webView(main)).getReloadInvocations());

        web = openPage(WebActivity.class, PAGE);
        // openLoginActivity both finishes the page and starts LoginActivity. openLoginPage, given
        // an empty object, also starts LoginActivity.
        bridge(web).openLoginActivity();
        assertTrue(web.isFinishing());
        assertEquals(LoginActivity.class.getName(), target(started(web)));
        web = openPage(WebActivity.class, PAGE);
        bridge(web).openLoginPage("{}");
        assertEquals(LoginActivity.class.getName(), target(started(web)));

        // A stored loginResult with login true gives logOut a session to end. logOut starts
        // LoginActivity, finishes both the page and the MainActivity launched just before it, and
        // leaves AuthHelper reporting logged out.
        MMKVHelper.putString("loginResult", "{\"userName\":\"zhangsan\",\"login\":true}");
        main = launch(MainActivity.class);
        web = openPage(WebActivity.class, PAGE);
        bridge(web).logOut();
        assertEquals(LoginActivity.class.getName(), target(started(web)));
        assertTrue(main.isFinishing() && web.isFinishing());
        assertFalse(AuthHelper.getLoginResult().isLogin());

        web = openPage(WebActivity.class, PAGE);
        // The register URL embeds the current anonymous id as touristId. The expected value is
        // therefore built from the same SensorsDataUtil call rather than written as a fixed
        // string.
        bridge(web).openRegisterPage();
        assertEquals("https://accounts.vendor.example/client/pages/init/init?touristId=" + SensorsDataUtil.getAnonymousId()
                + "&tenantId=YOUR_TENANT_ID&targetPage=register", started(web).getStringExtra("url"));
        web = openPage(WebActivity.class, PAGE);
        bridge(web).goHome();
        assertEquals(MainActivity.class.getName(), target(started(web)));
    }

    @Test
    public void navigation() {
        WebActivity web = openPage(WebActivity.class, PAGE);
        // For this path, openPage does three things to the URL: it drops the page's own query
        // (x=1), replaces the host, and appends isSupportDH=1&isSupportGH=1 before starting the
        // next page.
        bridge(web).openPage("{\"url\":\"https://suite.corp-app.example/manage/pages/accountList/index?x=1\"}");
        assertEquals("https://suite-app.vendor.example/manage/pages/accountList/index?isSupportDH=1&isSupportGH=1",
                started(web).getStringExtra("url"));
        // PAGE comes back unchanged, so the rewrite above does not apply to every URL.
        bridge(web).openPage("{\"url\":\"" + PAGE + "\"}");
        assertEquals(PAGE, started(web).getStringExtra("url"));
        bridge(web).openPayPage("{\"url\":\"" + PAGE + "\"}");
        assertEquals(PayActivity.class.getName(), target(started(web)));
        // Without a url key, openPage returns false and toasts the null-parameter message
        // formatted with the missing key's name.
        assertFalse(bridge(web).openPage("{\"title\":\"无地址\"}"));
        assertEquals(String.format(string(R.string.common_exception_null_params), "url"), toast());
        bridge(web).finishPage();
        assertTrue(web.isFinishing());

        // The first page is built by hand so its controller can later drive pause and resume.
        // openPage would set the page up but keep no controller.
        ActivityController<WebActivity> firstPage = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", PAGE)).setup();
        WebActivity first = firstPage.get();
        WebActivity second = openPage(WebActivity.class, PAGE);
        WebActivity third = openPage(WebActivity.class, PAGE);
        WebActivity fourth = openPage(WebActivity.class, PAGE);
        // A hierarchy of 3 closes the calling page and the two beneath it (fourth, third, second)
        // and leaves first open. isRefresh and pageName go into HybridPlugin's static fields for
        // the page that becomes visible.
        bridge(fourth).goBack("{\"hierarchy\":3,\"isRefresh\":true,\"pageName\":\"orders\"}");
        assertTrue(fourth.isFinishing() && third.isFinishing() && second.isFinishing());
        assertFalse(first.isFinishing());
        assertTrue(HybridPlugin.isRefresh);
        assertEquals("orders", HybridPlugin.pageName);
        // Pausing and resuming the surviving page consumes the static flag. The page calls
        // refreshPage with the stored pageName as a JSON string, and isRefresh is back to false.
        firstPage.pause().resume();
        assertEquals("javascript:refreshPage(\"orders\")", pageHeard(first));
        assertFalse(HybridPlugin.isRefresh);
        // A hierarchy of 1 closes only the calling page, which here is the last one left.
        bridge(first).goBack("{\"hierarchy\":1}");
        assertTrue(first.isFinishing());
    }

    @Test
    public void checkUpgradeAgainstTheNewestVersion() {
        MainActivity main = launch(MainActivity.class);
        // The version check completes asynchronously, so the dialog is awaited with waitFor
        // instead of a single idle.
        bridge(main).checkUpgrade();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.0.1", shadowOf(dialog).getTitle().toString());
        // Confirming the dialog starts an intent whose data is the download address of the newer
        // package.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("https://suite.corp-app.example/files/yxc-1.0.1.apk", started(main).getDataString());

        // Raising the installed versionCode from 100 to 101 makes the same check end in the
        // up-to-date toast instead of a dialog.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 101;
        bridge(main).checkUpgrade();
        waitFor(() -> "当前已是最新版本".equals(toast()));
    }

    @Test
    public void appInfo() throws Exception {
        HybridPlugin bridge = bridge(launch(MainActivity.class));
        // Version fields come back as strings inside JSON, versionCode included, so they are
        // compared as text.
        JSONObject version = new JSONObject(bridge.getVersion());
        assertEquals("100", version.getString("versionCode"));
        assertEquals("1.0.0", version.getString("versionName"));
        assertEquals("100", new JSONObject(bridge.getVersionCode()).getString("versionCode"));
        assertFalse(new JSONObject(bridge.isBrandApp()).getBoolean("isBrand"));
        // canIUseMethod answers true for an existing bridge method such as scanCode, and false for
        // an unknown name.
        assertTrue(new JSONObject(bridge.canIUseMethod("{\"methodName\":\"scanCode\"}")).getBoolean("canIUse"));
        assertFalse(new JSONObject(bridge.canIUseMethod("{\"methodName\":\"noSuchMethod\"}")).getBoolean("canIUse"));
        assertTrue(new JSONObject(bridge.getProtocol()).getString("privacy").contains("/policy/"));
        assertEquals("1.0.0", new JSONObject(bridge.getPluginVersion()).getString("versionName"));
        // appType is a fixed JSON string, compared whole.
        assertEquals("{\"type\":\"Android\"}", bridge.appType());
    }

    @Test
    public void preferencesAndStatusBar() throws Exception {
        WebActivity web = openPage(WebActivity.class, PAGE);
        HybridPlugin bridge = bridge(web);
        // A voice setting of type 2 with turnOn true switches memberOrderVoice on and leaves
        // customerOrderVoice off, so the type chooses which of the two flags is written.
        assertTrue(bridge.saveVoiceSetting("{\"type\":2,\"turnOn\":true}"));
        JSONObject voice = new JSONObject(bridge.getVoiceSetting());
        assertTrue(voice.getBoolean("memberOrderVoice"));
        assertFalse(voice.getBoolean("customerOrderVoice"));
        assertTrue(bridge.setVideoNetwork("{\"type\":1}"));
        assertEquals(1, new JSONObject(bridge.getVideoNetwork()).getInt("type"));
        // statusBar paints the host's status-bar padding view. "#549000" has no alpha part, so the
        // drawable's color is the opaque 0xFF549000.
        assertTrue(bridge.statusBar("{\"backgroundColor\":\"#549000\"}"));
        assertEquals(0xFF549000, ((ColorDrawable) web.getStatusBarPaddingView().getBackground()).getColor());
    }

    @Test
    public void cmbPayUsesTheBankAppOrItsPage() {
        PayActivity pay = openPage(PayActivity.class, PAGE);
        // The info value is itself JSON nested as a string. With no app handling the bank's
        // scheme, CMBPay loads an HTML form into the WebView that posts to the bank's payment
        // page, with the info JSON HTML-escaped inside the form.
        bridge(pay).CMBPay("{\"info\":\"{\\\"orderNo\\\":\\\"P1\\\"}\"}");
        String form = shadowOf(webView(pay)).getLastLoadDataWithBaseURL().data;
        assertTrue(form.contains("action=\"https://netpay.cmbchina.com/netpayment/BaseHttp.dll?H5PayJsonSDK\""));
        assertTrue(form.contains("{&quot;orderNo&quot;:&quot;P1&quot;}"));

        // Once an activity accepts VIEW on the cmbmobilebank scheme, the same call starts that app
        // instead. The info is URL-encoded as a pay parameter at the end of the intent's data.
        ComponentName bank = new ComponentName("cmb.pb", "cmb.pb.ui.PBMainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("cmbmobilebank");
        shadowOf(pay.getPackageManager()).addActivityIfNotPresent(bank);
        shadowOf(pay.getPackageManager()).addIntentFilterForActivity(bank, filter);
        bridge(pay).CMBPay("{\"info\":\"{\\\"orderNo\\\":\\\"P1\\\"}\"}");
        assertTrue(started(pay).getDataString().endsWith("&pay=%7B%22orderNo%22%3A%22P1%22%7D"));
    }

    @Test
    public void loginScreenLinks() {
        LoginActivity login = launch(LoginActivity.class);
        // Page 0 of the login screen is the password page. Its find-password and quick-register
        // buttons each start a page identified by its url extra.
        click(page(login, 0, R.id.bt_find_password));
        assertEquals("https://suite-app.myapp.example/manage/pages/forgetpassword/index", started(login).getStringExtra("url"));
        click(page(login, 0, R.id.bt_quick_register));
        assertTrue(started(login).getStringExtra("url").endsWith("touristId=" + SensorsDataUtil.getAnonymousId() + "&tenantId=3474451&targetPage=register"));

        // The agreement text carries clickable spans. On the password page, span 1 opens
        // PrivacyAndServiceActivity.
        TextView policy = page(login, 0, R.id.tv_i_agree_policy);
        ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class)[1].onClick(policy);
        Intent intent = started(login);
        assertEquals(PrivacyAndServiceActivity.class.getName(), target(intent));
        // The started intent is fed to a real PrivacyAndServiceActivity to check the title it
        // shows.
        PrivacyAndServiceActivity document = Robolectric.buildActivity(PrivacyAndServiceActivity.class, intent).setup().get();
        assertEquals("《隐私政策》", ((TextView) document.findViewById(R.id.tv_title)).getText().toString());

        // On the quick page, span 0 instead opens a WebActivity whose url contains the service
        // path.
        policy = page(login, 1, R.id.tv_i_agree_policy);
        ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class)[0].onClick(policy);
        intent = started(login);
        assertEquals(WebActivity.class.getName(), target(intent));
        assertTrue(intent.getStringExtra("url").contains("/product/service/"));
    }
}
