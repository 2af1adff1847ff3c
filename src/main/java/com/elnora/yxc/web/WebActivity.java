/*
 * Hosts an H5 page in an AgentWebX5 view inside web_container and exposes a HybridPlugin to its
 * JavaScript under JS_NAME. The page reaches native features through that object, and native code
 * answers by evaluating a javascript: call built in callPage. The activity holds state the plugin
 * relies on: mUploadData between opening a file picker and getting its result, mScanView while a
 * scanner is shown, and the plugin's static isRefresh and pageName, read on resume. The version
 * check and the upload run on Schedulers.io and return to the main thread before touching views.
 */
package com.elnora.yxc.web;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ckr.common.util.ExceptionHandler;
import com.ckr.common.util.ToastUtil;
import com.ckr.common.util.Utils;
import com.ckr.network.entity.Accessory;
import com.ckr.network.entity.ApiResult;
import com.ckr.network.exception.ApiException;
import com.ckr.network.util.JacksonEngine;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.MyApplication;
import com.elnora.yxc.R;
import com.elnora.yxc.scan.OnCameraListener;
import com.elnora.yxc.scan.ScanView;
import com.elnora.yxc.util.AuthHelper;
import com.elnora.yxc.util.ContentUriUtils;
import com.elnora.yxc.web.interaction.HybridPlugin;
import com.just.agentwebX5.AgentWebX5;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import butterknife.BindView;
import me.dm7.barcodescanner.core.ViewFinderView1;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * H5 页面的宿主，页面通过 HybridPlugin（JS 中的名称为 JS_NAME）调用原生能力
 */
public class WebActivity extends AppActivity implements OnCameraListener {
    /**
     * Name under which the plugin object appears to the page's JavaScript.
     */
    public static final String JS_NAME = "HybridPlugin";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_FULL_SCREEN = "isFullScreen";
    /**
     * Request code that onActivityResult matches. A file picker must be started with it for the
     * upload to run.
     */
    public static final int REQUEST_UPLOAD_FILE = 100;

    @BindView(R.id.status_bar_view)
    View mStatusBarView;
    @BindView(R.id.web_container)
    FrameLayout mWebContainer;

    protected AgentWebX5 mAgentWeb;
    private HybridPlugin mHybridPlugin;
    /**
     * Set through setUploadData before the picker opens and read when the result arrives. It is
     * not cleared afterwards, so a later result reuses it.
     */
    private HybridPlugin.UploadData mUploadData;
    /**
     * Non-null only while a scan view is attached to mWebContainer.
     */
    private ScanView mScanView;

    /**
     * @param isFullScreen 为 true 时页面从屏幕顶部开始，不留状态栏占位
     */
    public static void start(Context context, String url, boolean isFullScreen) {
        start(context, WebActivity.class, url, isFullScreen);
    }

    /**
     * Shared launcher. Subclasses pass their own class so the same extras reach their init.
     */
    protected static void start(Context context, Class<? extends WebActivity> clazz, String url, boolean isFullScreen) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FULL_SCREEN, isFullScreen);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The full-screen flag defaults to false, so the status bar placeholder stays visible when
        // the extra is absent.
        mStatusBarView.setVisibility(getIntent().getBooleanExtra(EXTRA_FULL_SCREEN, false) ? View.GONE : View.VISIBLE);
        mAgentWeb = AgentWebX5.with(this, mWebContainer);
        // The plugin is built before addJavaObject and go, so the object is registered before the
        // page starts loading.
        mHybridPlugin = new HybridPlugin(mAgentWeb, this);
        mAgentWeb.addJavaObject(JS_NAME, mHybridPlugin).go(getUrl());
    }

    protected String getUrl() {
        return getIntent().getStringExtra(EXTRA_URL);
    }

    /**
     * 上一页返回时要求刷新的页面（goBack 的 isRefresh 与 pageName），交给页面的 refreshPage
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (HybridPlugin.isRefresh) {
            // The flag is cleared before the call, so the refresh runs once per request even if
            // onResume repeats.
            HybridPlugin.isRefresh = false;
            // pageName is serialized with JacksonEngine, so a name home reaches the page as
            // refreshPage("home").
            callPage("refreshPage", JacksonEngine.toJson(HybridPlugin.pageName));
        }
    }

    @Override
    public View getStatusBarPaddingView() {
        return mStatusBarView;
    }

    @Override
    public void callPage(String method, String json) {
        // json is inserted unquoted as the argument, so it must already be a JavaScript value. For
        // example, uploadImageSuccess with {"a":1} runs javascript:uploadImageSuccess({"a":1}).
        runOnUiThread(() -> mAgentWeb.callJs("javascript:" + method + "(" + json + ")"));
    }

    public void uploadImageSuccess(String json) {
        callPage("uploadImageSuccess", json);
    }

    public void uploadVideoSuccess(String json) {
        callPage("uploadVideoSuccess", json);
    }

    public void setUploadData(HybridPlugin.UploadData uploadData) {
        mUploadData = uploadData;
    }

    /**
     * 向服务端查询最新版本，比当前版本新时提示更新，否则提示已是最新版本
     */
    public void checkUpgrade() {
        Observable.fromCallable(() -> {
            Response<ApiResult<Map<String, Object>>> response = getApiService().getNewestVersion("android").execute();
            // analyzeResponse yields an exception for a failed response. Throwing it sends the
            // flow to ExceptionHandler.handleError instead of to the success callback.
            ApiException exception = ApiException.analyzeResponse(this, response, 0);
            if (exception != null) {
                throw exception;
            }
            return response.body().data;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(version -> {
                    // versionCode is read as a Number because the parsed map may hold an Integer
                    // or a Long. A server version of 12 against an installed 12 counts as current;
                    // only 13 or higher prompts an update.
                    if (((Number) version.get("versionCode")).intValue() <= Utils.getVersionCode(this)) {
                        ToastUtil.toast("当前已是最新版本");
                        return;
                    }
                    new AlertDialog.Builder(this)
                            .setTitle("发现新版本 " + version.get("versionName"))
                            .setMessage(String.valueOf(version.get("description")))
                            .setPositiveButton("立即更新", (dialog, which) -> startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse((String) version.get("downloadUrl")))))
                            .setNegativeButton(R.string.common_text_cancel, null)
                            .show();
                }, ExceptionHandler::handleError);
    }

    /**
     * 显示分享图片，可保存到相册或分享给微信好友（小程序卡片或网页）
     */
    public void showSaveWindow(HybridPlugin.ShareContent shareContent) {
        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        // The bitmap loads asynchronously while the dialog is already showing. Both buttons read
        // the bitmap from the view at click time, so a click before loading finishes passes null.
        Glide.with(this).asBitmap().load(shareContent.getImage()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
            }
        });
        new AlertDialog.Builder(this)
                .setView(imageView)
                .setPositiveButton("保存到相册", (dialog, which) -> saveToGallery(getBitmap(imageView)))
                .setNegativeButton("分享给微信好友", (dialog, which) -> shareToWechat(shareContent, getBitmap(imageView)))
                .show();
    }

    private static Bitmap getBitmap(ImageView imageView) {
        // Returns null while nothing is loaded or when the drawable is not a BitmapDrawable.
        return imageView.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) imageView.getDrawable()).getBitmap() : null;
    }

    private void saveToGallery(Bitmap bitmap) {
        if (bitmap == null) {
            ToastUtil.toast("图片未加载完成");
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "share_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The insert creates the media entry, and the bitmap is then written as a JPEG at quality
        // 90 through the returned Uri.
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            ToastUtil.toast("已保存到相册");
        } catch (Exception e) {
            ToastUtil.toast("保存失败");
        }
    }

    private void shareToWechat(HybridPlugin.ShareContent shareContent, Bitmap bitmap) {
        if (!MyApplication.mWxApi.isWXAppInstalled()) {
            ToastUtil.toast("您还没有安装微信");
            return;
        }
        WXMediaMessage msg;
        // A mini-program card and a plain webpage both take webpageUrl from the share content.
        // Only the card adds the user name, path, share-ticket flag and type.
        if (shareContent.isShareMiniProgram()) {
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            miniProgram.webpageUrl = shareContent.getWebpageUrl();
            miniProgram.userName = shareContent.getUserName();
            miniProgram.path = shareContent.getPath();
            miniProgram.withShareTicket = shareContent.isWithShareTicket();
            miniProgram.miniprogramType = shareContent.getMiniprogramType();
            msg = new WXMediaMessage(miniProgram);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareContent.getWebpageUrl();
            msg = new WXMediaMessage(webpage);
        }
        if (bitmap != null) {
            // The thumbnail is 150 pixels wide and keeps the aspect ratio, so a 600×900 image
            // becomes 150×225.
            msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 150, 150 * bitmap.getHeight() / bitmap.getWidth(), true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends the message to a chat with a friend.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        MyApplication.mWxApi.sendReq(req);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All conditions must hold. A canceled pick, an empty result or missing upload data skips
        // the upload.
        if (requestCode == REQUEST_UPLOAD_FILE && resultCode == RESULT_OK && data != null && mUploadData != null) {
            uploadFile(mUploadData, data.getData());
        }
    }

    /**
     * 上传选中的文件（签名后表单提交，与 H5 的图片上传相同），结果连同 uid、code 交给页面
     */
    private void uploadFile(HybridPlugin.UploadData uploadData, Uri uri) {
        showLoading();
        Observable.fromCallable(() -> {
            List<Accessory> accessories = new ArrayList<>();
            // The picked file is first copied into the cache so the upload works on a real File.
            // The list passed in is returned afterwards, so whatever executeUploadImage adds to it
            // reaches the page.
            mHybridPlugin.executeUploadImage(accessories, AuthHelper.getLoginResult().getJwtToken(), getApiService(),
                    ContentUriUtils.copyToCache(uri), uploadData);
            return accessories;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(accessories -> {
                    hideLoading();
                    // The page gets back the uid and code it supplied, plus only the first
                    // accessory, or null when none was added.
                    notifyPage("uploadFile", "uid", uploadData.getUid(), "code", uploadData.getCode(),
                            "fileInfo", accessories.isEmpty() ? null : accessories.get(0));
                }, throwable -> {
                    hideLoading();
                    ExceptionHandler.handleError(throwable);
                });
    }

    /**
     * 在页面 marginTop 处显示扫码视图，解出的码连同 type 交给页面；manual 为 false 时解出一个码后自动关闭
     */
    @Override
    public void showCamera(int marginTop, int type, boolean manual) {
        runOnUiThread(() -> {
            // Any existing scanner is removed first, so at most one is attached. Because this
            // already runs on the UI thread, hideCamera's runOnUiThread executes at once, before
            // the new view is added.
            hideCamera();
            // The usable height excludes the status and navigation bars. With width 1080 and a
            // usable height of 2000, the scanner is min(864, 1000) = 864 pixels high.
            int phoneHeight = Utils.getScreenHeight(this) - Utils.getStatusBarHeight(this) - Utils.getNavigationBarHeight(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    ViewFinderView1.calcCameraHeight(this, Utils.getScreenWidth(this), phoneHeight));
            params.topMargin = marginTop;
            mScanView = new ScanView(this, null);
            mWebContainer.addView(mScanView, params);
            // Every decoded code goes to the page with the caller's type. When manual is false,
            // the scanner closes after the first code.
            mScanView.start(code -> {
                notifyPage("showCamera", "type", type, "code", code);
                if (!manual) {
                    hideCamera();
                }
            });
        });
    }

    @Override
    public void hideCamera() {
        runOnUiThread(() -> {
            if (mScanView != null) {
                // The scanner is stopped before its view is removed, and the field is cleared so
                // later calls see no scanner.
                mScanView.stop();
                mWebContainer.removeView(mScanView);
                mScanView = null;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page's history first, and leaves the activity only when back
        // reports nothing handled.
        if (!mAgentWeb.back()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The scanner is shut down before the web view is destroyed, and both happen before
        // super.onDestroy.
        hideCamera();
        mAgentWeb.destroy();
        super.onDestroy();
    }
}
