/*
 * Logs in through LoginActivity against the Backend and checks what each kind of login stores in
 * MMKV and starts. Every flow goes through submit(), which fills one pager page, ticks the policy
 * and taps login. assertOpensMain() then waits for the activity to finish and checks that
 * MainActivity was started. settle() waits out the loading dialog after a failed attempt, so the
 * next toast or request count is read after the reply. The last test checks ApiException's mapping
 * of responses to messages on its own, without the activity.
 */
package com.elnora.yxc;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ckr.common.util.MMKVHelper;
import com.ckr.common.util.ExceptionHandler;
import com.ckr.network.entity.ApiResult;
import com.ckr.network.entity.LoginResult;
import com.ckr.network.exception.ApiException;
import com.elnora.yxc.login.LoginActivity;
import com.elnora.yxc.util.AuthHelper;
import com.elnora.yxc.web.WebActivity;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;
import standin.Backend;

import static com.elnora.yxc.TestHelper.backend;
import static com.elnora.yxc.TestHelper.click;
import static com.elnora.yxc.TestHelper.launch;
import static com.elnora.yxc.TestHelper.page;
import static com.elnora.yxc.TestHelper.toast;
import static com.elnora.yxc.TestHelper.type;
import static com.elnora.yxc.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * Backend for this test. It records requests and exposes the captcha and SMS codes it issued.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = backend();
    }

    /**
     * page 0 is the password form and page 1 the SMS-code form; the second field follows from it.
     * Clicking the policy row toggles it, so it is clicked only when unticked, or a repeat submit
     * would untick it. Returns the activity so calls can be chained.
     */
    private LoginActivity submit(LoginActivity activity, int page, String account, String secret) {
        type(activity, page, R.id.et_account, account);
        type(activity, page, page == 0 ? R.id.et_password : R.id.et_verify_code, secret);
        if (!page(activity, page, R.id.iv_agree_policy).isSelected()) {
            click(page(activity, page, R.id.ll_agree_policy));
        }
        page(activity, page, R.id.bt_login).performClick();
        return activity;
    }

    private void assertOpensMain(LoginActivity activity) {
        // Finishing comes before the started MainActivity, so waiting on it lets the next check
        // read that intent.
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachKindOfAccountLogsIn() {
        LoginActivity activity = submit(launch(LoginActivity.class), 0, "kefu01", "123456");
        // The loading dialog shows while the request is out. The check after the login confirms it
        // is dismissed.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertOpensMain(activity);
        assertTrue(!loading.isShowing());
        assertTrue(MMKVHelper.getString("loginResult", null).contains("\"login\":true"));
        // A plain password login stores an empty loginPhone, and this account stores no role
        // permissions.
        assertEquals("", MMKVHelper.getString("loginPhone", null));
        assertTrue(MMKVHelper.getString("organizationResult", null).contains("华东采购部"));
        assertTrue(MMKVHelper.getString("settings", null).contains("priceDecimals"));
        assertNull(MMKVHelper.getString("rolePermissions", null));

        activity = submit(launch(LoginActivity.class), 0, "admin", "admin888");
        loading = ShadowDialog.getLatestDialog();
        assertOpensMain(activity);
        assertTrue(!loading.isShowing());
        // The admin account also stores admininfoResult.
        assertTrue(MMKVHelper.getString("admininfoResult", null).contains("云采供应链有限公司"));

        assertOpensMain(submit(launch(LoginActivity.class), 0, "zhangsan", "123456"));
        // The third account stores its role permission list.
        assertEquals("[101,102,103]", MMKVHelper.getString("rolePermissions", null));
        assertTrue(MMKVHelper.getString("loginResult", null).contains("\"userName\":\"zhangsan\""));
    }

    @Test
    public void passportAccountChoosesAnAccountThenLogsIn() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // A phone-number account does not reach main directly. It opens a WebActivity to choose an
        // account and stores the phone as loginPhone.
        LoginActivity activity = submit(controller.get(), 0, "13800000004", "123456");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://suite.corp-app.example/manage/pages/accountList/index?isSupportDH=1&isSupportGH=1", intent.getStringExtra("url"));
        assertEquals("13800000004", MMKVHelper.getString("loginPhone", null));

        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // switchAccount closes the web page. Login completes only once LoginActivity resumes,
        // which pause().resume() simulates.
        TestHelper.bridge(web).switchAccount();
        assertTrue(web.isFinishing());
        controller.pause().resume();
        assertOpensMain(activity);
        assertTrue(MMKVHelper.getString("organizationResult", null).contains("华东采购部"));
    }

    private void settle() {
        // Failed logins leave the activity open; the reply has arrived once the latest dialog is
        // hidden.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void captchaFromTheThirdFailedLogin() {
        LoginActivity activity = launch(LoginActivity.class);
        View captchaRow = page(activity, 0, R.id.verify_code_group);
        // The captcha row stays hidden before each of the first three failures and shows after the
        // third, with an image loaded.
        for (int i = 1; i <= 3; i++) {
            assertEquals(View.GONE, captchaRow.getVisibility());
            submit(activity, 0, "zhangsan", "wrong");
            settle();
            assertEquals("用户名或密码错误", toast());
        }
        assertEquals(View.VISIBLE, captchaRow.getVisibility());
        assertNotNull(((ImageView) page(activity, 0, R.id.iv_code)).getDrawable());

        // Adding "9" makes the captcha wrong, and the login is rejected even with the right
        // password.
        type(activity, 0, R.id.et_verify_code, backend.captcha() + "9");
        submit(activity, 0, "zhangsan", "123456");
        settle();
        assertEquals("图形验证码错误", toast());
        // Tapping the captcha image fetches exactly one more captcha.
        long captchas = backend.requests.stream().filter(r -> r.getPath().endsWith("img-verifyCodes")).count();
        click(page(activity, 0, R.id.iv_code));
        settle();
        assertEquals(captchas + 1, backend.requests.stream().filter(r -> r.getPath().endsWith("img-verifyCodes")).count());

        type(activity, 0, R.id.et_verify_code, backend.captcha());
        assertOpensMain(submit(activity, 0, "zhangsan", "123456"));
        // The last login request carries the captcha key header once a captcha was used.
        String key = backend.requests.stream().filter(r -> r.getPath().contains("/login/")).reduce((a, b) -> b).get()
                .getHeader("authService_img_verifyCode_key");
        assertNotNull(key);
    }

    @Test
    public void trialLogin() {
        LoginActivity activity = launch(LoginActivity.class);
        // Trial login needs no form input. It stores a login result flagged as experience whose
        // user name starts with "trial".
        click(page(activity, 0, R.id.bt_experience_immediately));
        assertOpensMain(activity);
        LoginResult result = AuthHelper.getLoginResult();
        assertTrue(result.isExperience() && result.isLogin() && result.getUserName().startsWith("trial"));
        assertTrue(MMKVHelper.getString("organizationResult", null).contains("体验组织"));
    }

    @Test
    public void smsCodeLogin() {
        LoginActivity activity = launch(LoginActivity.class);
        Button send = page(activity, 1, R.id.bt_verify_code);
        // Ten digits is rejected locally: a toast appears, and the send button stays enabled with
        // its original label, so no countdown starts.
        type(activity, 1, R.id.et_account, "1380000000");
        click(send);
        assertEquals(activity.getString(R.string.error_phone_input), toast());
        assertTrue(send.isEnabled());
        assertEquals(activity.getString(R.string.text_get_code), send.getText().toString());

        type(activity, 1, R.id.et_account, "13800000001");
        click(send);
        waitFor(() -> activity.getString(R.string.tip_code_send).equals(toast()));
        // The Backend exposes the code it sent; appending "1" makes it wrong.
        String code = backend.smsCode("13800000001");
        submit(activity, 1, "13800000001", code + "1");
        settle();
        assertEquals("短信验证码错误", toast());
        assertOpensMain(submit(activity, 1, "13800000001", code));
        // The SMS login request body sets specialApp to true.
        assertTrue(backend.requests.stream().filter(r -> r.getPath().contains("/login/")).reduce((a, b) -> b).get()
                .getBody().readUtf8().contains("\"specialApp\":true"));

        LoginActivity quick = launch(LoginActivity.class);
        // The toggle on page 0 moves to the SMS page before three failed attempts.
        click(page(quick, 0, R.id.bt_login_toggle));
        for (int i = 0; i < 3; i++) {
            submit(quick, 1, "13800000002", "000000");
            settle();
        }
        // Failed SMS logins still cause a captcha fetch, yet the password page's captcha row stays
        // hidden.
        assertTrue(backend.requests.stream().anyMatch(r -> r.getPath().endsWith("img-verifyCodes")));
        assertEquals(View.GONE, page(quick, 0, R.id.verify_code_group).getVisibility());
        // Failures do not overwrite loginResult: it still holds the user from the earlier
        // successful SMS login.
        assertTrue(MMKVHelper.getString("loginResult", null).contains("\"userName\":\"zhangsan\""));
    }

    @Test
    public void responseRules() {
        ApiResult<Object> answer = new ApiResult<>();
        answer.code = 400;
        answer.msg = "用户名或密码错误";
        // The server message is used when present. With none, the fallback for type 1 is used.
        assertEquals(answer.msg, ApiException.analyzeResponse(null, Response.success(answer), 1).getMessage());
        answer.msg = null;
        assertEquals("登录失败", ApiException.analyzeResponse(null, Response.success(answer), 1).getMessage());
        answer.code = ApiResult.SUCCESS_CODE;
        // A success code gives no exception.
        assertNull(ApiException.analyzeResponse(null, Response.success(answer), 1));
        Response<ApiResult<Object>> httpError = Response.error(500, ResponseBody.create(MediaType.get("text/plain"), ""));
        // An HTTP error uses the fallback for the request type, here 10.
        assertEquals("获取配置项失败", ApiException.analyzeResponse(null, httpError, 10).getMessage());
        assertNotNull(ApiException.analyzeResponse(null, Response.success(null), 2));
        // A null body is an error unless the last argument is true.
        assertNull(ApiException.analyzeResponse(null, Response.success(null), 2, true));
        ExceptionHandler.handleError(new IOException("reset"));
        // An IOException turns into the network error toast.
        assertEquals(ApiException.NETWORK_ERROR, toast());
    }
}
