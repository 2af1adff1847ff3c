/*
 * Runs the login screen: a two-page pager holds a LoginFragment and a QuickLoginFragment, and
 * public methods here log in, send a phone verification code and load a captcha image. Each
 * request runs synchronously on an RxJava IO thread, and its result is handled on the main thread.
 * A successful login stores the result in MMKV and then starts two parallel follow-up chains:
 * organization (or admin info) plus role permissions, and settings. The shared counters
 * mSuccessCount and mFinishCount join those chains: two successes open the main screen, and two
 * finishes hide the loading dialog. A failed login asks the server for the user's attempt count,
 * and from three on a captcha is fetched whose cookie key is sent with the next login.
 */
package com.elnora.yxc.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ckr.common.mvp.MvpPresenter;
import com.ckr.common.util.ExceptionHandler;
import com.ckr.common.util.MMKVHelper;
import com.ckr.common.util.ToastUtil;
import com.ckr.logger.log.CommonLogger;
import com.ckr.network.api.AccountsService;
import com.ckr.network.api.ApiFactory;
import com.ckr.network.api.UserService;
import com.ckr.network.entity.ApiResult;
import com.ckr.network.entity.LoginResult;
import com.ckr.network.entity.OrganizationResult;
import com.ckr.network.entity.SettingResult;
import com.ckr.network.exception.ApiException;
import com.ckr.network.network.RetrofitFactory;
import com.ckr.network.util.JacksonEngine;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.AppFragment;
import com.elnora.yxc.DebugActivity;
import com.elnora.yxc.MainActivity;
import com.elnora.yxc.MyApplication;
import com.elnora.yxc.R;
import com.elnora.yxc.adapter.MainFragmentPagerAdapter;
import com.elnora.yxc.push.PushHelper;
import com.elnora.yxc.util.AuthHelper;
import com.elnora.yxc.util.SensorsDataUtil;
import com.elnora.yxc.web.WebActivity;
import com.elnora.yxc.web.interaction.HybridPlugin;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import butterknife.BindView;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * 登录页面
 */
public class LoginActivity extends AppActivity {
    private static final String TAG = "LoginActivity";

    /**
     * Number of pager pages; it sizes mAppFragments and must match the cases handled by the
     * fragment factory in initFragment.
     */
    private final static int FRAGMENT_SIZE = 2;
    public static final String IS_PRIVACY_SELECTED = "IS_PRIVACY_SELECTED";
    /**
     * MMKV key for the first-install flag; a missing key reads as true, so reportInstallEvent
     * treats the first run on this storage as the install.
     */
    private static final String IS_FIRST_INSTALL = "is_first_install";
    /**
     * Page indices used by the fragment factory and by callers of setCurrentItem; page INDEX_LOGIN
     * is the only page whose fragment can receive captcha images.
     */
    final static int INDEX_LOGIN = 0;
    final static int INDEX_QUICK_LOGIN = 1;

    private MainFragmentPagerAdapter mPagerAdapter;
    /**
     * Updated by the page-change listener so getImgVerifyCode can pick the fragment on the visible
     * page; it starts on the login page.
     */
    private int mCurrentPos = INDEX_LOGIN;
    private AppFragment[] mAppFragments;
    @BindView(R.id.vp_login)
    ViewPager mViewPager;

    /**
     * Both services are built together once in initLoginService; the user service's base URL is
     * the stored domain when one is set, else the default.
     */
    private UserService userService;
    private AccountsService experienceService;
    /**
     * Number of follow-up chains that stored their data; each login attempt resets it, and
     * onSuccess resets it on reaching 2.
     */
    private int mSuccessCount;
    /**
     * Number of follow-up chains that have ended, by completion or by error; reaching 2 hides the
     * loading dialog.
     */
    private int mFinishCount;
    /**
     * Captcha key taken from a Set-Cookie header in getImgVerifyCode. While it is null or empty,
     * login uses the plain endpoint; otherwise it uses login2 with this key. It is only ever
     * assigned, so once set, every later login sends it.
     */
    private String img_verifyCode;

    public static void start(Context context, boolean isClickLogout) {
        if (isClickLogout) {
            // On logout the stored result is kept but rewritten with its logged-in flag false;
            // when nothing is stored, only push is cleared.
            LoginResult loginResult = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
            if (loginResult != null) {
                loginResult.setLogin(false);
                MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
            }
            // Push state is cleared only on an explicit logout, not when the screen is opened for
            // other reasons.
            PushHelper.clearPush();
        }
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate. On API 21 and above the window draws its own transparent
        // status and navigation bars; older versions keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The translucent flags are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added
            // because Android applies setStatusBarColor and setNavigationBarColor only under that
            // combination.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // The layout extends under the status and navigation bars while both stay visible, so
            // the login page fills the screen behind them.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag is reset before the fetches, so they run once for each time it is set.
        // This repeats login's follow-up: user type 19 loads admin info, any other type loads the
        // organization, and settings are fetched alongside.
        if (HybridPlugin.isFromAccountAssistant) {
            CommonLogger.d(TAG, "onResume: getOrganization");
            HybridPlugin.isFromAccountAssistant = false;
            if (AuthHelper.getLoginResult().getUserType() == 19) {
                getAdminInfo();
            } else {
                getOrganization();
            }
            getSettings();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected MvpPresenter initPresenter() {
        // No presenter is used; all network work is done directly in this activity.
        return null;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        MMKVHelper.clearReportData();
        initFragment();
        initLoginService();
        reportInstallEvent();
        String packageName = getPackageName();
        // The debug entry button is shown only when the package name contains "test"; other builds
        // leave it in its layout state.
        if (!TextUtils.isEmpty(packageName) && packageName.contains("test")) {
            findViewById(R.id.btn_test).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_test).setOnClickListener(v -> DebugActivity.start(this));
        }
    }

    private void reportInstallEvent() {
        // Because the default is true, a missing key counts as the first install. The flag is
        // written false after tracking: the first open sends the event, and every later open
        // returns here.
        final boolean isFirstInstall = MMKVHelper.getBoolean(IS_FIRST_INSTALL, true);
        if (!isFirstInstall) {
            return;
        }
        SensorsDataUtil.trackInstallEvent();
        MMKVHelper.putBoolean(IS_FIRST_INSTALL, false);
    }

    private void initLoginService() {
        // Guard keeps the Retrofit services from being rebuilt on repeated calls; both are
        // assigned together, so checking one is enough.
        if (userService == null) {
            ApiFactory apiFactory = new ApiFactory();
            String domain = MMKVHelper.getString("domain", null);
            // A non-empty stored domain overrides the default base URL for the user service only;
            // the accounts service always uses its fixed base URL.
            userService = apiFactory.createUserService(TextUtils.isEmpty(domain) ? "https://suite.corp-app.example/api/" : domain);
            experienceService = apiFactory.createAccountsService("https://accounts.corp-app.example/api/");
        }
    }

    private void initFragment() {
        // The array goes to the adapter together with a factory that builds LoginFragment for page
        // 0 and QuickLoginFragment for page 1. Any other position yields null. getImgVerifyCode
        // later reads this array by page index.
        mAppFragments = new AppFragment[FRAGMENT_SIZE];
        mPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), mAppFragments, new MainFragmentPagerAdapter.FragmentFactory() {
            @Override
            public AppFragment newFragment(int position) {
                switch (position) {
                    case INDEX_LOGIN:
                        return LoginFragment.newInstance();
                    case INDEX_QUICK_LOGIN:
                        return QuickLoginFragment.newInstance();
                }
                return null;
            }
        });
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPos = position;
            }
        });
    }

    public void setCurrentItem(int position) {
        // The call is ignored while the pager field is null, so it cannot throw before the view is
        // bound.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }
    }

    /**
     * Starts a password or code login from the fragment's parameter map. On success, the follow-up
     * chains decide whether the main screen opens; on failure, the attempt-count check may lead to
     * a captcha.
     */
    public void login(final Map<String, Object> params) {
        // A null map is rejected with a toast before any counter or stored value changes.
        if (params == null) {
            ToastUtil.toast(getString(R.string.error_login_params));
            return;
        }
        // Counters are reset so counts left by an earlier attempt cannot open the main screen
        // early; both chains must report again for this login.
        mSuccessCount = 0;
        mFinishCount = 0;
        final String userName = (String) params.get("userName");
        // An 11-digit user name starting with 1 is remembered as loginPhone. Any other name stores
        // an empty string, so no stale phone survives. For example, a name that is 11 digits
        // beginning with 1 is kept, and an email address stores "".
        Pattern p = Pattern.compile("^[1][0-9]{10}$");
        final Matcher m = p.matcher(userName);
        if (m.matches()) {
            MMKVHelper.putString("loginPhone", userName);
        } else {
            MMKVHelper.putString("loginPhone", "");
        }
        Observable.create(new ObservableOnSubscribe<LoginResult>() {

            @Override
            public void subscribe(ObservableEmitter<LoginResult> emitter) throws Exception {
                // Runs on an IO thread: the parameters are serialised to a JSON body and the
                // Retrofit call executes synchronously inside the emitter.
                String req = JacksonEngine.toJson(params);
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), req);
                Response<ApiResult<LoginResult>> response;
                CommonLogger.d(TAG, "subscribe: img_verifyCode=" + img_verifyCode);
                // With a captcha key from getImgVerifyCode the login2 endpoint is called with that
                // key; without one the plain login endpoint is used.
                if (!TextUtils.isEmpty(img_verifyCode)) {
                    response = userService.login2("YOUR_PRO_ID", body, img_verifyCode).execute();
                } else {
                    response = userService.login("YOUR_PRO_ID", body).execute();
                }
                // An error response becomes an ApiException and is thrown here, and RxJava
                // delivers it to the error consumer below on the main thread.
                ApiException exception = ApiException.analyzeResponse(getContext().getApplicationContext(), response, 1);
                if (exception != null) {
                    throw exception;
                }
                LoginResult loginResult = response.body().data;
                CommonLogger.d(TAG, "login: loginResult:" + loginResult);
                ApiException.throwNullException(MyApplication.getContext(), 1, loginResult);
                emitter.onNext(loginResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<LoginResult>() {
                    @Override
                    public void accept(LoginResult loginResult) throws Exception {
                        CommonLogger.d(TAG, "login: onNext:" + loginResult);
                        if (loginResult != null) {
                            boolean isPassPortAccount = loginResult.isIsPassPortAccount();
                            boolean hasMoreAccount = loginResult.isHasMoreAccount();
                            loginResult.setLogin(true);
                            // A passport account with several accounts stops here. Loading is
                            // hidden and the account-list web page opens instead of the fetches,
                            // so neither counter moves; onResume runs the follow-up when
                            // HybridPlugin.isFromAccountAssistant is set.
                            if (isPassPortAccount && hasMoreAccount) {
                                hideLoading();
                                MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
                                String url = "https://suite.corp-app.example" + "/manage/pages/accountList/index?isSupportDH=1&isSupportGH=1";
                                startWebActivity(url);
                            } else {
                                // Stored before the follow-ups start, because each of them reads
                                // its JWT through AuthHelper.getLoginResult() rather than from
                                // this local.
                                MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
                                // Two chains now run in parallel and meet in onSuccess and
                                // onFinish: admin info for type 19 or the organization otherwise,
                                // plus settings.
                                if (loginResult.getUserType() == 19) {
                                    getAdminInfo();
                                } else {
                                    getOrganization();
                                }
                                getSettings();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure, including wrong credentials, triggers the attempt-count
                        // request. The loading dialog shown on subscribe stays up until that
                        // request hides it.
                        ExceptionHandler.handleError(throwable);
                        requestImgVerifyCode(userName);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "login: onComplete:");
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "login: onSubscribe:");
                        // Loading shown here is hidden by onFinish, by the multi-account branch,
                        // or by the attempt-count and captcha requests after a failure.
                        showLoading();
                    }
                });
    }

    /**
     * Trial login through the accounts service. There is no captcha or phone bookkeeping, and the
     * result is marked both logged in and experience before the usual follow-up chains run.
     */
    public void experienceLogin(final Map<String, Object> params) {
        mSuccessCount = 0;
        mFinishCount = 0;
        Observable.create(new ObservableOnSubscribe<LoginResult>() {

            @Override
            public void subscribe(ObservableEmitter<LoginResult> emitter) throws Exception {
                String req = JacksonEngine.toJson(params);
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), req);
                Response<ApiResult<LoginResult>> response = experienceService.experienceLogin(body).execute();
                ApiException exception = ApiException.analyzeResponse(getContext().getApplicationContext(), response, 1);
                if (exception != null) {
                    throw exception;
                }
                LoginResult loginResult = response.body().data;
                CommonLogger.d(TAG, "login: loginResult:" + loginResult);
                ApiException.throwNullException(MyApplication.getContext(), 1, loginResult);
                emitter.onNext(loginResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<LoginResult>() {
                    @Override
                    public void accept(LoginResult loginResult) throws Exception {
                        CommonLogger.d(TAG, "login: onNext:" + loginResult);
                        if (loginResult != null) {
                            loginResult.setLogin(true);
                            loginResult.setExperience(true);
                            MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
                            // Unlike login, the user type is not checked here: the organization
                            // chain always runs, together with settings.
                            getOrganization();
                            getSettings();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        // A failure only reports the error and hides loading; unlike login, no
                        // attempt-count request follows.
                        hideLoading();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "login: onComplete:");
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "login: onSubscribe:");
                        showLoading();
                    }
                });
    }

    /**
     * First link of the non-admin chain. It fetches the organization with the stored JWT and saves
     * it. Order-service users then count a success directly, while other users pass their role ids
     * to getPermissions, which completes the chain. Without a stored login result, loading is
     * hidden and neither counter moves.
     */
    private void getOrganization() {
        CommonLogger.d(TAG, "getOrganization: ");
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            hideLoading();
            return;
        }
        Observable.create(new ObservableOnSubscribe<OrganizationResult>() {

            @Override
            public void subscribe(ObservableEmitter<OrganizationResult> emitter) throws Exception {

                Response<ApiResult<OrganizationResult>> response = userService.getEmployeesOrganization(loginResult.getJwtToken()).execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(), response, 6);
                if (exception != null) {
                    throw exception;
                }
                OrganizationResult organizationResult = response.body().data;
                CommonLogger.d(TAG, "subscribe: organizationResult:" + organizationResult);
                ApiException.throwNullException(MyApplication.getContext(), 6, organizationResult);
                emitter.onNext(organizationResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<OrganizationResult>() {
                    @Override
                    public void accept(OrganizationResult organizationResult) throws Exception {
                        CommonLogger.d(TAG, "accept: onNext:" + organizationResult);

                        // Saved under organizationResult before the branch, so the organization is
                        // kept even when the permission request later fails.
                        MMKVHelper.putString("organizationResult", JacksonEngine.toJson(organizationResult));
                        List<Long> roleIds = organizationResult.getRoleIds();
                        CommonLogger.e(TAG, "accept: roleIds=" + roleIds);
                        if (loginResult.isOrderService()) {//客服不获取角色权限
                            onSuccess();
                        } else {
                            getPermissions(roleIds);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        // An error ends this chain, so it counts one finish and no success.
                        onFinish();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "accept: onComplete:");
                        // Only order-service users finish the chain here; for everyone else
                        // getPermissions reports the finish, so each chain adds exactly one.
                        if (loginResult.isOrderService()) {//客服登录完成解除加载框
                            onFinish();
                        }
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "accept: onSubscribe:");
                    }
                });
    }

    //获取管理员信息
    private void getAdminInfo() {
        // Whole chain for type 19 users. The untyped data is re-serialised to a JSON string and
        // stored under admininfoResult, and the chain counts one success, then one finish. No
        // permission step follows.
        CommonLogger.d(TAG, "getAdminInfo: ");
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            hideLoading();
            return;
        }
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                // The raw ApiResult leaves data untyped, so toJson turns it into text for MMKV
                // instead of a specific entity.
                Response<ApiResult> response = userService.getAdminInfo(loginResult.getJwtToken()).execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(), response, 20);
                if (exception != null) {
                    throw exception;
                }
                String adminInfoResult = JacksonEngine.toJson(response.body().data);
                CommonLogger.d(TAG, "subscribe: getAdminInfo:" + adminInfoResult);
                ApiException.throwNullException(MyApplication.getContext(), 20, adminInfoResult);
                emitter.onNext(adminInfoResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String adminInfoResult) throws Exception {
                        CommonLogger.d(TAG, "accept: onNext:" + adminInfoResult);
                        MMKVHelper.putString("admininfoResult", adminInfoResult);
                        onSuccess();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        onFinish();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "accept: onComplete:");
                        onFinish();//管理员信息获取完成解除加载框
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "accept: onSubscribe:");
                    }
                });
    }

    /**
     * Parallel chain run after every successful login path. It stores the settings as JSON under
     * "settings" and counts one success and one finish, or only one finish on error.
     */
    private void getSettings() {

        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            hideLoading();
            return;
        }
        Observable.create(new ObservableOnSubscribe<SettingResult>() {

            @Override
            public void subscribe(ObservableEmitter<SettingResult> emitter) throws Exception {

                Response<ApiResult<SettingResult>> response = userService.getSettings(loginResult.getJwtToken()).execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(), response, 10);
                if (exception != null) {
                    throw exception;
                }
                SettingResult settingResult = response.body().data;
                CommonLogger.d(TAG, "subscribe: organizationResult:" + settingResult);
                ApiException.throwNullException(MyApplication.getContext(), 10, settingResult);
                emitter.onNext(settingResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<SettingResult>() {
                    @Override
                    public void accept(SettingResult settingResult) throws Exception {
                        CommonLogger.d(TAG, "accept: onNext:" + settingResult);
                        MMKVHelper.putString("settings", JacksonEngine.toJson(settingResult));
                        onSuccess();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        onFinish();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "accept: onComplete:");
                        onFinish();//获取配置项完成解除加载框
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "accept: onSubscribe:");
                    }
                });
    }

    //获取角色权限
    private void getPermissions(final List<Long> roleIds) {
        // Final link of the organization chain for users who are not order service. The role ids
        // are sent with the JWT, the returned permission codes are stored as JSON under
        // rolePermissions, and the chain's success and finish are counted here.
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            hideLoading();
            return;
        }
        Observable.create(new ObservableOnSubscribe<List<Integer>>() {

            @Override
            public void subscribe(ObservableEmitter<List<Integer>> emitter) throws Exception {

                // roleIds is passed through as received from the organization result, including
                // when that list is empty.
                Response<ApiResult<List<Integer>>> response = userService.getPermissions(loginResult.getJwtToken(), roleIds).execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(), response, 9);
                if (exception != null) {
                    throw exception;
                }
                List<Integer> permissionsResult = response.body().data;
                CommonLogger.d(TAG, "subscribe: permissionsResult:" + permissionsResult);
                emitter.onNext(permissionsResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<List<Integer>>() {
                    @Override
                    public void accept(List<Integer> permissionsResult) throws Exception {
                        CommonLogger.d(TAG, "accept: onNext:" + permissionsResult);
                        MMKVHelper.putString("rolePermissions", JacksonEngine.toJson(permissionsResult));
                        onSuccess();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        onFinish();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "accept: onComplete:");
                        onFinish();//获取角色权限完成解除加载框
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "accept: onSubscribe:");
                    }
                });
    }

    /**
     * Decodes with Base64.DEFAULT. Base64.decode throws IllegalArgumentException on malformed
     * input, and BitmapFactory returns null when the bytes are not a decodable image.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Loads the captcha image with a plain OkHttp call through the shared client, so the response
     * headers can be read directly. The image goes to the login-page fragment, and the cookie key
     * is kept for the next login.
     */
    public void getImgVerifyCode() {
        Observable.create(new ObservableOnSubscribe<Bitmap>() {

            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                Request request = new Request.Builder().url("https://suite.corp-app.example/api/" + "authservice/img-verifyCodes")
                        .build();//创建Request 对象。
                Call call = RetrofitFactory.getHttpClient().newCall(request);

                // try-with-resources closes the response when the block exits. Decoding must stay
                // inside the block, because closing the response also closes its byte stream.
                try (okhttp3.Response response = call.execute()) {
                    CommonLogger.d(TAG, "subscribe: getImgVerifyCode:  response=" + response);
                    InputStream is = response.body().byteStream();
                    CommonLogger.d(TAG, "subscribe: getImgVerifyCode:" + is);
                    ApiException.throwNullException(MyApplication.getContext(), 12, is);

                    // 从 Set-Cookie 中取出图形验证码的 key
                    Headers headers = response.headers();
                    // Every header is scanned, and only the key name plus "=" is removed. For a
                    // value of key=abc; Path=/ the stored key is "abc; Path=/". If several headers
                    // match, the last one wins; if none does, the previous key is kept.
                    for (int i = 0; i < headers.size(); i++) {
                        String value = headers.value(i);
                        String name = headers.name(i);
                        if ("Set-Cookie".equalsIgnoreCase(name) && value.contains("authService_img_verifyCode_key")) {
                            img_verifyCode = value.replace("authService_img_verifyCode_key" + "=", "");
                        }
                        CommonLogger.d(TAG, "img_verifyCode: name=" + name + ",value=" + value);
                    }
                    CommonLogger.d(TAG, "subscribe: img_verifyCode=" + img_verifyCode);
                    emitter.onNext(BitmapFactory.decodeStream(is));
                    emitter.onComplete();
                } catch (IOException e) {
                    ApiException.throwException();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        CommonLogger.d(TAG, "accept: onNext:" + bitmap);
                        // The image is delivered only when the visible page holds a LoginFragment;
                        // on the quick-login page it is dropped.
                        AppFragment appFragment = mAppFragments[mCurrentPos];
                        if (appFragment instanceof LoginFragment) {
                            LoginFragment loginFragment = (LoginFragment) appFragment;
                            loginFragment.setImageCode(bitmap);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        // Loading ends on either terminal event, closing the dialog kept up by
                        // requestImgVerifyCode and this call.
                        hideLoading();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "accept: onComplete:");
                        hideLoading();
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "accept: onSubscribe:");
                        showLoading();
                    }
                });
    }

    /**
     * Asks how many login attempts the server has counted for this user name; a captcha is loaded
     * only once that number is high enough.
     */
    public void requestImgVerifyCode(final String userName) {
        Observable.create(new ObservableOnSubscribe<Integer>() {

            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {

                Response<ApiResult<Integer>> response = userService.requestImgVerifyCode(userName).execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(), response, 12);
                if (exception != null) {
                    throw exception;
                }
                Integer requestCount = response.body().data;
                CommonLogger.d(TAG, "subscribe: organizationResult:" + requestCount);
                ApiException.throwNullException(MyApplication.getContext(), 12, requestCount);
                emitter.onNext(requestCount);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer requestCount) throws Exception {
                        CommonLogger.d(TAG, "accept: onNext:" + requestCount);
                        // From three attempts the captcha is fetched and loading stays until
                        // getImgVerifyCode ends. For example, a count of 2 only hides the dialog,
                        // and a count of 3 loads the image.
                        if (requestCount >= 3) {
                            getImgVerifyCode();
                        } else {
                            hideLoading();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        hideLoading();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "accept: onComplete:");
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "accept: onSubscribe:");
                        showLoading();
                    }
                });
    }

    /**
     * Join point of the two follow-up chains: each calls this once after storing its data, so the
     * second call opens the main screen. For example, settings arrive (1), then permissions arrive
     * (2), and MainActivity starts; if settings fail, the count stays at 1 and the user remains
     * here.
     */
    private void onSuccess() {
        mSuccessCount++;
        if (mSuccessCount == 2) {
            mSuccessCount = 0;
            startMainActivity();
        }
    }

    /**
     * Each chain calls this once when it completes or fails, so loading hides only after both have
     * ended. For example, settings fail (1), then the organization chain completes (2): the dialog
     * hides and no navigation happens.
     */
    private void onFinish() {
        mFinishCount++;
        if (mFinishCount == 2) {
            mFinishCount = 0;
            hideLoading();
        }
    }

    private void startWebActivity(String url) {
        WebActivity.start(this, url, false);
    }

    private void startMainActivity() {
        MainActivity.start(this);
        // finish() removes the login screen from the back stack, so pressing back on the main
        // screen does not return here.
        finish();
    }

    public void getVerifyCode(final String phone) {
        // The local check requires only a non-empty value of exactly 11 characters; the characters
        // themselves are not checked. No loading dialog is shown, and success only shows a toast.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            Observable.create(new ObservableOnSubscribe<Object>() {

                @Override
                public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                    Response<ApiResult<Object>> response = userService.getPhoneVerifyCode(phone).execute();
                    ApiException exception = ApiException.analyzeResponse(getContext().getApplicationContext(), response, 2, true);
                    if (exception != null) {
                        throw exception;
                    }

                    // The emitted value is ignored by the consumer; it only signals that the code
                    // request succeeded.
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindAutoDispose())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            ToastUtil.toast(R.string.tip_code_send);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ExceptionHandler.handleError(throwable);
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            CommonLogger.d(TAG, "getVerifyCode: onComplete:");
                        }
                    }, new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            CommonLogger.d(TAG, "getVerifyCode: onSubscribe:");
                        }
                    });
        } else {
            ToastUtil.toast(getString(R.string.error_phone_input));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When an intent reaches the existing instance, the user name field is refreshed in place
        // instead of a new screen being created.
        refreshUserName();
    }

    private void refreshUserName() {
        if (mViewPager != null) {
            // Looks up the fragment for the current page through the adapter; only a LoginFragment
            // is asked to reload its user name, and the quick-login page is left alone.
            Fragment fragment = mPagerAdapter.getItem(mViewPager.getCurrentItem());
            if (fragment instanceof LoginFragment) {
                LoginFragment loginFragment = (LoginFragment) fragment;
                loginFragment.setUserName();
            }
        }
    }
}
