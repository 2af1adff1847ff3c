/*
 * Runs the SMS-code login page hosted by LoginActivity. The user types an 11-character phone
 * number, asks the activity to send a code, then logs in with the phone and that code. init wires
 * keyboard fitting, gates the login button on both fields being filled, pre-fills the phone from
 * the stored login result and builds the policy line. Every request goes through mActivity, which
 * onAttach sets. Policy agreement is the selected state of ivAgreePolicy and must be on before
 * login proceeds.
 */
package com.elnora.yxc.login;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ckr.common.util.InputTextHelper;
import com.ckr.common.util.MMKVHelper;
import com.ckr.common.util.ToastUtil;
import com.ckr.common.widget.CountdownView;
import com.ckr.network.entity.LoginResult;
import com.ckr.network.util.JacksonEngine;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.AppFragment;
import com.elnora.yxc.R;
import com.elnora.yxc.util.FitsKeyboard;
import com.elnora.yxc.web.WebActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import butterknife.BindView;
import butterknife.OnClick;

@SuppressWarnings("unused")
public class QuickLoginFragment extends AppFragment {
    private static final String TAG = "QuickLoginFragment";
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.et_verify_code)
    EditText etVerifyCode;
    @BindView(R.id.bt_verify_code)
    CountdownView btVerifyCode;
    @BindView(R.id.bt_login)
    AppCompatButton btLogin;
    @BindView(R.id.tv_i_agree_policy)
    TextView tvIAgreePolicy;
    @BindView(R.id.iv_agree_policy)
    ImageView ivAgreePolicy;
    @BindView(R.id.root_view)
    View rootView;

    /**
     * Null unless the attaching context is an AppActivity; the request paths check it, the toggle
     * does not.
     */
    private LoginActivity mActivity;

    private FitsKeyboard mFitsKeyboard;

    public QuickLoginFragment() {
    }

    public static QuickLoginFragment newInstance() {
        Bundle args = new Bundle();
        QuickLoginFragment fragment = new QuickLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_quick;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof AppActivity) {
            this.mActivity = (LoginActivity) context;
        }
    }

    @Override
    protected void init() {
        fitsKeyboard();
        // The listener returns true only when both the phone and code fields hold at least one
        // character, and the helper uses that result to gate btLogin.
        InputTextHelper.with(getActivity())
                .addView(etAccount)
                .addView(etVerifyCode)
                .setMain(btLogin)
                .setListener(new InputTextHelper.OnInputTextListener() {
                    @Override
                    public boolean onInputChange(InputTextHelper helper) {
                        return (etAccount.getText().toString().length() > 0)
                                && (etVerifyCode.getText().toString().length() > 0);
                    }
                })
                .build();
        // Takes the phone from any stored login result, trial or not, and nothing overrides it
        // afterwards.
        String lastLoginResult = MMKVHelper.getString("loginResult", null);
        LoginResult loginResult = JacksonEngine.fromJson(lastLoginResult, LoginResult.class);
        if (loginResult != null) {
            String phone = loginResult.getPhone();
            etAccount.setText(phone);
        }
        initAgreePolicyText();
    }

    /**
     * Spans the two bracketed titles the same way as the password page, but here a tap opens
     * WebActivity.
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
        spannableString.setSpan(new ClickSpan(serviceUrl), serviceStart, serviceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(textColor), serviceStart, serviceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String policyUrl = "https://accounts.myapp.example/FE/pages/product/policy/index?tenantId=3474451&orgId=3474451&hiddenTitle=1";
        spannableString.setSpan(new ClickSpan(policyUrl), policyStart, policyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(textColor), policyStart, policyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvIAgreePolicy.setText(spannableString);
        tvIAgreePolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Holds only the link; the page opens through WebActivity with the flag false and no title.
     */
    private class ClickSpan extends ClickableSpan {
        private String mUrl;

        ClickSpan(String url) {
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
            WebActivity.start(getActivity() , mUrl,false);
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        }
    }
    private void fitsKeyboard() {
        // No offset argument is passed here, unlike the password page.
        mFitsKeyboard = new FitsKeyboard(rootView, getActivity().getWindow());
        // Only the activity's login icon is passed; the second view is null.
        mFitsKeyboard.enable(getActivity().findViewById(R.id.iv_login_icon),null);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelKeyboardListener();
    }

    @OnClick({
            R.id.bt_verify_code,
            R.id.bt_login_toggle,
            R.id.bt_login,
            R.id.ll_agree_policy
    })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_verify_code:
                // Only the length is checked, not the characters: "1380000" (7 characters) resets
                // the countdown button, shows a toast and requests no code.
                if (etAccount.getText().toString().length() != 11) {
                    btVerifyCode.resetState();
                    ToastUtil.toast(R.string.error_phone_input);
                    return;
                }
                getVerifyCode();
                break;
            case R.id.bt_login_toggle:
                mActivity.setCurrentItem(LoginActivity.INDEX_LOGIN);
                break;
            case R.id.bt_login:
                login();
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
        ivAgreePolicy.setSelected(!ivAgreePolicy.isSelected());
    }

    /**
     * Stops with a toast unless the policy icon is selected. It sends the phone as userName, an
     * empty password and the typed code as activeCode, along with its own loginType value, the
     * specialApp flag and the same server type and login point as the password page.
     */
    private void login() {
        if(!ivAgreePolicy.isSelected()){
            ToastUtil.toast(R.string.please_agree_policy);
            return;
        }
        String userName = etAccount.getText().toString();
        String password = "";
        String activeCode = etVerifyCode.getText().toString();
        if (mActivity != null) {
            Map<String, Object> params = new HashMap<>(3);
            params.put("userName", userName);
            params.put("password", password);
            params.put("activeCode", activeCode);
            params.put("loginType", 2);
            params.put("specialApp", true);
            params.put("loginServerType", 5);
            params.put("loginPoint", "HYBRID_POINT");
            mActivity.login(params);
        }
        // The stored password is cleared once agreement passes, even when mActivity is null and
        // nothing was sent.
        MMKVHelper.putString("loginPassword","");

    }

    /**
     * Passes the raw phone text, already checked for 11 characters by the caller, on to the
     * activity.
     */
    private void getVerifyCode() {
        String phone = etAccount.getText().toString();
        if (mActivity != null) {
            mActivity.getVerifyCode(phone);
        }
    }
}
