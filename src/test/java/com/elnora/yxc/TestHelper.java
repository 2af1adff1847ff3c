package com.elnora.yxc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ckr.common.util.MMKVHelper;
import com.ckr.network.api.ApiFactory;
import com.ckr.network.entity.LoginResult;
import com.ckr.network.util.JacksonEngine;
import com.elnora.yxc.login.LoginActivity;
import com.elnora.yxc.web.WebActivity;
import com.elnora.yxc.web.interaction.HybridPlugin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import standin.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: launching, idling the main looper, tapping and typing.
 */
public final class TestHelper {

    static {
        // before the app builds its one OkHttpClient, which reads the trust store then
        backend();
    }

    /**
     * The backend stand-in, up with its data as in its data file.
     */
    public static Backend backend() {
        try {
            return Backend.start();
        } catch (Exception e) {
            // Unchecked, so it can run in the static initializer and in tests without a throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores the stand-in's login of this account, as a login through the app would.
     */
    public static void loginAs(String userName, String password) throws Exception {
        // Both values go into the JSON unescaped, so they must hold no quotes or backslashes.
        RequestBody body = RequestBody.create(MediaType.get("application/json"),
                "{\"userName\":\"" + userName + "\",\"password\":\"" + password + "\",\"loginType\":1}");
        LoginResult result = new ApiFactory().createUserService(AppActivity.SUITE_API).login("YOUR_PRO_ID", body).execute().body().data;
        // Marked logged in, since the app reads isLogin from this stored login.
        result.setLogin(true);
        MMKVHelper.putString("loginResult", JacksonEngine.toJson(result));
    }

    /**
     * What the page heard last, as javascript:NAME(json).
     */
    public static String pageHeard(Activity host) {
        // Null if nothing has been evaluated yet.
        return shadowOf(webView(host)).getLastEvaluatedJavascript();
    }

    public static <T extends Activity> T launch(Class<T> clazz) {
        T activity = Robolectric.setupActivity(clazz);
        // Runs work posted to the main looper, so the page load has happened before the test goes
        // on.
        idle();
        return activity;
    }

    /**
     * A page host opened on this url, as WebActivity.start would open it.
     */
    public static <T extends WebActivity> T openPage(Class<T> clazz, String url) {
        // The url goes in as the "url" extra, which the hosts read.
        T activity = Robolectric.buildActivity(clazz, new Intent().putExtra("url", url)).setup().get();
        idle();
        return activity;
    }

    public static WebView webView(Activity host) {
        // The WebView is the first child of web_container; a camera view added later sits after
        // it.
        return (WebView) ((ViewGroup) host.findViewById(R.id.web_container)).getChildAt(0);
    }

    /**
     * The bridge that the host registered in its page.
     */
    public static HybridPlugin bridge(Activity host) {
        // Null if the host registered nothing under JS_NAME.
        return (HybridPlugin) shadowOf(webView(host)).getJavascriptInterface(WebActivity.JS_NAME);
    }

    /**
     * The next activity that this one started, or null.
     */
    public static Intent started(Activity activity) {
        // Idles first so that starts posted to the looper are counted. Each call takes one started
        // intent off the queue.
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds (work on other threads comes back through it).
     */
    public static void waitFor(BooleanSupplier condition) {
        // At most 1000 polls 10 ms apart, about 10 s, before the final assertion fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    public static void click(View view) {
        // Fails if the view has no click listener.
        assertTrue(view.performClick());
        idle();
    }

    /**
     * A view of the login screen's page (0: password, 1: quick).
     */
    public static <V extends View> V page(LoginActivity activity, int page, int id) {
        // The index follows the fragment order in the fragment manager.
        return activity.getSupportFragmentManager().getFragments().get(page).getView().findViewById(id);
    }

    public static void type(LoginActivity activity, int page, int id, String text) {
        TextView view = page(activity, page, id);
        view.setText(text);
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
