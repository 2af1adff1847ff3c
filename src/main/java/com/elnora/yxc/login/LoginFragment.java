/*
 * Runs the password login page hosted by LoginActivity. It binds the account, password and
 * optional image-code fields, pre-fills the account from MMKV storage, and hands login,
 * trial-login and image-code requests to the hosting activity through mActivity. init wires
 * keyboard fitting, login-button gating, focus tracking and the two styled text lines once views
 * are bound. The public setImageCode shows the verify-code group, and from then on bt_login
 * demands a code. Policy agreement is kept only as the selected state of ivAgreePolicy, and login
 * checks it first.
 */
package com.elnora.yxc.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ckr.common.util.EditUtil;
import com.ckr.common.util.InputTextHelper;
import com.ckr.common.util.MMKVHelper;
import com.ckr.common.util.ToastUtil;
import com.ckr.common.widget.CheckableImageButton;
import com.ckr.network.entity.LoginResult;
import com.ckr.network.util.JacksonEngine;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.AppFragment;
import com.elnora.yxc.R;
import com.elnora.yxc.util.FitsKeyboard;
import com.elnora.yxc.util.SensorsDataUtil;
import com.elnora.yxc.web.PrivacyAndServiceActivity;
import com.elnora.yxc.web.WebActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import butterknife.BindView;
import butterknife.OnClick;

@SuppressWarnings("unused")
public class LoginFragment extends AppFragment {

    @BindView(R.id.iv_code)
    ImageView ivCode;
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.bt_eye)
    CheckableImageButton btEye;
    @BindView(R.id.et_verify_code)
    EditText etVerifyCode;
    @BindView(R.id.verify_code_group)
    View verifyCodeGroup;
    @BindView(R.id.tv_quick_register)
    TextView tvQuickRegister;
    @BindView(R.id.bt_login)
    AppCompatButton btLogin;
    @BindView(R.id.tv_i_agree_policy)
    TextView tvIAgreePolicy;
    @BindView(R.id.iv_agree_policy)
    ImageView ivAgreePolicy;

    @BindView(R.id.root_view)
    View rootView;
    /**
     * Created in init and cancelled and cleared in onDestroyView, so each new view gets its own
     * keyboard fitter.
     */
    private FitsKeyboard mFitsKeyboard;
    /**
     * Set in onAttach only when the context is an AppActivity; it stays null otherwise, which is
     * why most request paths check it before use.
     */
    private LoginActivity mActivity;

    public LoginFragment() {
    }

    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof AppActivity) {
            this.mActivity = (LoginActivity) context;
        }
    }

    /**
     * fitsKeyboard runs first because it needs rootView and tvQuickRegister already bound; the
     * remaining steps only fill or style views.
     */
    @Override
    protected void init() {
        fitsKeyboard();
        setListeners();
        setUserName();
        initAgreePolicyText();
        initQuickRegisterText();
    }

    @SuppressWarnings("unused")
    private void setListeners() {
        // The listener returns true only when both the account and password fields hold at least
        // one character, and the helper uses that result to gate btLogin.
        InputTextHelper.with(getActivity())
                .addView(etAccount)
                .addView(etPassword)
                .setMain(btLogin)
                .setListener(new InputTextHelper.OnInputTextListener() {
                    @Override
                    public boolean onInputChange(InputTextHelper helper) {
                        return (etAccount.getText().toString().length() > 0)
                                && (etPassword.getText().toString().length() > 0);
                    }
                })
                .build();


        btEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the password field between hidden and visible text according to btEye's
                // checked state.
                EditUtil.passwordVisibilityToggleRequested(btEye, etPassword, false);
                // The anonymous listener reports its own click to the Sensors Analytics auto-track
                // helper.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
      // Only gaining focus sends an analytics event; losing focus sends nothing.
      etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
              if (hasFocus){
                  SensorsDataUtil.trackLoginAccountInputEvent();
              }
          }
      });
    etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus){
                SensorsDataUtil.trackLoginPasswordInputEvent();
            }
        }
    });
    }

    /**
     * Public and guarded on etAccount, so a call before the view is bound does nothing. The stored
     * login phone wins over the stored user name because it is written second: with stored user
     * name "alice" and stored phone "12345", the field shows "12345". A trial (experience) result
     * never supplies a user name.
     */
    public void setUserName() {
        if (etAccount == null) {
            return;
        }
        String lastLoginResult = MMKVHelper.getString("loginResult", null);
        LoginResult loginResult = JacksonEngine.fromJson(lastLoginResult, LoginResult.class);
        if (loginResult != null && !loginResult.isExperience()) {
            String userName = loginResult.getUserName();
            etAccount.setText(userName);
        }
        String loginPhone = MMKVHelper.getString("loginPhone",null);
        // An empty or missing phone leaves whatever the user-name step set.
        if (!TextUtils.isEmpty(loginPhone)) {
            etAccount.setText(loginPhone);
        }
    }

    /**
     * Finds each bracketed title in msg_policy with indexOf and covers exactly its characters with
     * a click span and a white colour span. Each title is six characters, so a title starting at
     * index 8 is styled over [8, 14).
     */
    private void initAgreePolicyText() {
        int textColor = ContextCompat.getColor(requireContext(), R.color.common_color_white);
        String message = getString(R.string.msg_policy);
        String service = "《服务协议》";
        String policy = "《隐私政策》";
        int serviceStart = message.indexOf(service);
        int serviceEnd = serviceStart + service.length();
        int policyStart = message.indexOf(policy);
        int policyEnd = policyStart + policy.length();

        SpannableString spannableString = new SpannableString(message);
        String serviceUrl = "https://accounts.myapp.example/FE/pages/product/service/index?tenantId=3474451&orgId=3474451&hiddenTitle=1";
        spannableString.setSpan(new ClickSpan(service, serviceUrl), serviceStart, serviceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(textColor), serviceStart, serviceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String policyUrl = "https://accounts.myapp.example/FE/pages/product/policy/index?tenantId=3474451&orgId=3474451&hiddenTitle=1";
        spannableString.setSpan(new ClickSpan(policy, policyUrl), policyStart, policyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(textColor), policyStart, policyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvIAgreePolicy.setText(spannableString);
        // ClickableSpan taps only fire when the TextView uses LinkMovementMethod.
        tvIAgreePolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Clickable title that opens PrivacyAndServiceActivity with its link and the bracketed title
     * as the page title.
     */
    private class ClickSpan extends ClickableSpan {
        private String title;
        private String mUrl;

        ClickSpan(String title, String url) {
            this.title = title;
            this.mUrl = url;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Drops the underline without calling super, so the link colour comes only from the
            // separate ForegroundColorSpan.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View widget) {
            PrivacyAndServiceActivity.start(getActivity(), mUrl, title);
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        }
    }

    /**
     * Colours the first occurrence of the suffix string inside the quick-register text in the
     * theme colour; this text gets no click span.
     */
    private void initQuickRegisterText() {
        int textColor = ContextCompat.getColor(requireContext(), R.color.common_color_theme);
        String textQuickRegister = getString(R.string.text_quick_register);
        String textQuickRegisterSuffix = getString(R.string.text_quick_register_suffix);
        int index = textQuickRegister.indexOf(textQuickRegisterSuffix);
        SpannableString spannableString = new SpannableString(textQuickRegister);
        spannableString.setSpan(new ForegroundColorSpan(textColor), index, index + textQuickRegisterSuffix.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvQuickRegister.setText(spannableString);
    }

    private void fitsKeyboard() {
        // The extra offset is common_dp_10 converted to whole pixels. getActivity() must be
        // non-null here, which holds while init runs on an attached fragment.
        mFitsKeyboard = new FitsKeyboard(rootView, getActivity().getWindow(), getResources().getDimensionPixelOffset(R.dimen.common_dp_10));
        // iv_login_icon belongs to the activity's layout, so it is looked up on the activity
        // rather than on this fragment's view.
        mFitsKeyboard.enable(getActivity().findViewById(R.id.iv_login_icon), tvQuickRegister);
    }

    /**
     * Clearing the field after cancel means a second call is a no-op.
     */
    private void cancelKeyboardListener() {
        if (mFitsKeyboard != null) {
            mFitsKeyboard.cancel();
            mFitsKeyboard = null;
        }
    }

  private void startWebActivity(String url) {
        WebActivity.start(mActivity , url,false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the keyboard listener together with the view it was watching.
        cancelKeyboardListener();
    }

    /**
     * Every listed click first rewrites the stored login result, then builds both web URLs, then
     * dispatches on the view id.
     */
    @OnClick({
            R.id.iv_code,
            R.id.bt_find_password,
            R.id.bt_quick_register,
            R.id.bt_experience_immediately,
            R.id.bt_login_toggle,
            R.id.bt_login,
            R.id.ll_agree_policy
    })
    public void onViewClicked(View view) {
        // Any click drops the stored token
        LoginResult oldLoginResult = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
        // The result is written back only when stored JSON parsed into an object.
        if (oldLoginResult != null) {
            oldLoginResult.setJwtToken(null);
            MMKVHelper.putString("loginResult",JacksonEngine.toJson(oldLoginResult));
        }
        // The base keeps only its first 31 characters before the page paths are appended.
        String  suiteApi = "https://suite-app.myapp.example/api/".substring(0, 31);
        String  findPasswordUrl = suiteApi+"/manage/pages/forgetpassword/index";
        // The two %1s placeholders are filled in order: the anonymous analytics ID first, then the
        // fixed tenant value.
        String  quickRegisterUrl =  String.format(suiteApi+"/client/pages/init/init?touristId=%1s&tenantId=%1s&targetPage=register", SensorsDataUtil.getAnonymousId(),"3474451");
        // Becomes true only for bt_login while the verify-code group is visible.
        boolean isVerifyCode = false;
        switch (view.getId()) {
            case R.id.iv_code:
                if (mActivity != null) {
                    // Asks the activity for a new image code.
                    mActivity.getImgVerifyCode();
                }
                break;
            case R.id.bt_find_password:
                startWebActivity(findPasswordUrl);
                break;
            case R.id.bt_quick_register:
                startWebActivity(quickRegisterUrl);
                break;
            case R.id.bt_experience_immediately:
                experienceLogin();
                break;
            case R.id.bt_login_toggle:
                // This toggle goes to the quick login page, and QuickLoginFragment's toggle goes back.
                mActivity.setCurrentItem(LoginActivity.INDEX_QUICK_LOGIN);
                break;
            case R.id.bt_login:
                // Once an image code has been shown, an empty code field blocks login with a hint
                // toast and returns early.
                if (verifyCodeGroup.getVisibility() == View.VISIBLE) {
                    if (etVerifyCode.getText().toString().length() == 0) {
                        ToastUtil.toast(R.string.text_login_verify_code_hint);
                        return;
                    }
                    isVerifyCode = true;
                }
                login(isVerifyCode);
                break;
            case R.id.ll_agree_policy:
                setAgreePolicy(true);
                break;
        }
    }

    /**
     * 是否同意条款
     */
    private void setAgreePolicy(boolean isAgree) {
        // Each call flips the selected state whatever isAgree is, so repeated taps alternate
        // between agreed and not agreed.
        ivAgreePolicy.setSelected(!ivAgreePolicy.isSelected());
    }

    /**
     * 显示验证码
     *
     */
    public void setImageCode(Bitmap bitmap) {
        // Public and null-checked so the activity can deliver a bitmap even when the view is not
        // bound. The group is made visible once and stays visible.
        if (verifyCodeGroup != null && verifyCodeGroup.getVisibility() != View.VISIBLE) {
            verifyCodeGroup.setVisibility(View.VISIBLE);
        }
        if (ivCode != null) {
            ivCode.setImageBitmap(bitmap);
        }
    }

    /**
     * Stops with a toast unless the policy icon is selected. Otherwise it sends the account,
     * password and fixed login settings; verifyCode is added only when isVerification is true, so
     * a login with code "ab12" sends six entries instead of five.
     */
    private void login(boolean isVerification) {
        if(!ivAgreePolicy.isSelected()){
            ToastUtil.toast(R.string.please_agree_policy);
            return;
        }
        String userName = etAccount.getText().toString();
        String password = etPassword.getText().toString();
        if (mActivity != null) {
            Map<String, Object> params = new HashMap<>(3);
            params.put("userName", userName);
            params.put("password", password);
            params.put("loginServerType", 5);
            params.put("loginType", 1);
            params.put("loginPoint", "HYBRID_POINT");
            if (isVerification) {
                params.put("verifyCode", etVerifyCode.getText().toString());
            }
            mActivity.login(params);
        }
    }

    /**
     * Sends only the two fixed trial parameters; no account fields and no policy check are
     * involved.
     */
    private void experienceLogin() {
        if (mActivity != null) {
            Map<String, Object> params = new HashMap<>(3);
            params.put("clientMode", false);
            params.put("serviceProduct", 37);
            mActivity.experienceLogin(params);
        }
    }
}
