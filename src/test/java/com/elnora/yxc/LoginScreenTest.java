/*
 * Checks the login screen's local behaviour with no login request sent. It covers the two-page
 * pager and its toggles, the account prefilled from MMKV, the policy and register text spans, and
 * the one-off AppInstall analytics event. It also checks that the form enables login only when
 * both fields are filled and blocks it until the policy is ticked. Finally it checks what
 * LoginActivity.start does on logout and how a new intent refreshes the account.
 */
package com.elnora.yxc;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.ckr.common.util.MMKVHelper;
import com.elnora.yxc.login.LoginActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.elnora.yxc.TestHelper.click;
import static com.elnora.yxc.TestHelper.launch;
import static com.elnora.yxc.TestHelper.page;
import static com.elnora.yxc.TestHelper.toast;
import static com.elnora.yxc.TestHelper.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen and its form, without the network.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void screenOpensWithBothPagesPolicyAndStoredAccount() {
        // Thread-safe list, because the analytics listener may add events from another thread.
        List<String> events = new CopyOnWriteArrayList<>();
        SensorsDataAPI.sharedInstance().addFunctionListener((function, event) -> events.add(event.optJSONObject("eventJSON").optString("event")));
        MMKVHelper.putString("loginResult", "{\"userName\":\"zhang\",\"phone\":\"13800000001\"}");
        LoginActivity activity = launch(LoginActivity.class);
        TestHelper.waitFor(() -> events.contains("AppInstall"));
        ViewPager pager = activity.findViewById(R.id.vp_login);
        // The password page shows the stored user name; the SMS page shows the stored phone.
        assertEquals("zhang", ((TextView) page(activity, 0, R.id.et_account)).getText().toString());
        assertEquals("13800000001", ((TextView) page(activity, 1, R.id.et_account)).getText().toString());
        click(page(activity, 0, R.id.bt_login_toggle));
        assertEquals(1, pager.getCurrentItem());
        click(page(activity, 1, R.id.bt_login_toggle));
        assertEquals(0, pager.getCurrentItem());

        Spanned policy = (Spanned) ((TextView) page(activity, 0, R.id.tv_i_agree_policy)).getText();
        // The policy text holds two clickable spans, in order, over the two document titles.
        ClickableSpan[] spans = policy.getSpans(0, policy.length(), ClickableSpan.class);
        assertEquals("《服务协议》", policy.subSequence(policy.getSpanStart(spans[0]), policy.getSpanEnd(spans[0])).toString());
        assertEquals("《隐私政策》", policy.subSequence(policy.getSpanStart(spans[1]), policy.getSpanEnd(spans[1])).toString());
        Spanned register = (Spanned) ((TextView) page(activity, 0, R.id.tv_quick_register)).getText();
        // The register text has one coloured span, on its trailing link words.
        ForegroundColorSpan suffix = register.getSpans(0, register.length(), ForegroundColorSpan.class)[0];
        assertEquals("立即注册", register.subSequence(register.getSpanStart(suffix), register.getSpanEnd(suffix)).toString());

        launch(LoginActivity.class);
        // Marker is tracked after the second launch, so once it is heard every earlier event has
        // been delivered. AppInstall is then counted once across both launches.
        SensorsDataAPI.sharedInstance().track("Marker");
        TestHelper.waitFor(() -> events.contains("Marker"));
        assertEquals(1, events.stream().filter("AppInstall"::equals).count());
    }

    @Test
    public void passwordPageSkipsExperienceLoginAndPrefersStoredPhone() {
        MMKVHelper.putString("loginResult", "{\"userName\":\"trial\",\"experience\":true}");
        // An experience login's user name is not prefilled, so the account field is empty.
        assertEquals("", ((TextView) page(launch(LoginActivity.class), 0, R.id.et_account)).getText().toString());
        MMKVHelper.putString("loginResult", "{\"userName\":\"zhang\"}");
        MMKVHelper.putString("loginPhone", "13900000002");
        // A stored loginPhone wins over the stored user name on the password page.
        assertEquals("13900000002", ((TextView) page(launch(LoginActivity.class), 0, R.id.et_account)).getText().toString());
    }

    @Test
    public void formRules() {
        LoginActivity activity = launch(LoginActivity.class);
        for (int p = 0; p < 2; p++) {
            int second = p == 0 ? R.id.et_password : R.id.et_verify_code;
            // On each page, login is enabled only while both fields are non-empty.
            assertFalse(page(activity, p, R.id.bt_login).isEnabled());
            type(activity, p, R.id.et_account, "13800000001");
            assertFalse(page(activity, p, R.id.bt_login).isEnabled());
            type(activity, p, second, "123456");
            assertTrue(page(activity, p, R.id.bt_login).isEnabled());
            type(activity, p, R.id.et_account, "");
            assertFalse(page(activity, p, R.id.bt_login).isEnabled());
            type(activity, p, R.id.et_account, "13800000001");
            // With the policy unticked, tapping login only toasts: no loading dialog appears and
            // no loginPhone is stored.
            click(page(activity, p, R.id.bt_login));
            assertEquals(activity.getString(R.string.please_agree_policy), toast());
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(MMKVHelper.getString("loginPhone", null));
        }
        EditText password = page(activity, 0, R.id.et_password);
        click(page(activity, 0, R.id.bt_eye));
        // The eye button toggles between plain text (no transformation) and masked password.
        assertNull(password.getTransformationMethod());
        click(page(activity, 0, R.id.bt_eye));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void logoutStartKeepsLoginMarkedLoggedOutAndNewIntentRefreshes() {
        LoginActivity context = launch(LoginActivity.class);
        MMKVHelper.putString("loginResult", "{\"userName\":\"zhang\",\"login\":true}");
        MMKVHelper.putString("cid", "push-1");
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification.Builder(context).setSmallIcon(android.R.drawable.sym_def_app_icon).build());
        // Logout start rewrites loginResult with login false and removes the cid entry. It also
        // clears the app's notifications and starts LoginActivity.
        LoginActivity.start(context, true);
        assertTrue(MMKVHelper.getString("loginResult", null).contains("\"login\":false"));
        assertNull(MMKVHelper.getString("cid", null));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(LoginActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());

        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        MMKVHelper.putString("loginPhone", "13900000003");
        // A new intent re-reads MMKV, so a phone stored after launch appears in the account field.
        controller.newIntent(new Intent());
        assertEquals("13900000003", ((TextView) page(controller.get(), 0, R.id.et_account)).getText().toString());
    }
}
