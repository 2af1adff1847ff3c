/*
 * Bridges H5 pages in an X5-backed WebView to native Android features. Most @JavascriptInterface
 * methods take a JSON string, bind it with JacksonEngine to one of the nested parameter classes,
 * check it, and answer with a boolean or a JSON string. The login record stored in MMKV under
 * loginResult is shared state: the account methods rewrite it, and the upload and print paths read
 * its JWT token. UI work is posted to the hosting AppActivity through runOnUiThread, uploads run
 * on a ThreadManager pool, and Bluetooth printing runs on RxJava io threads. Printing opens an
 * RFCOMM socket held in fields, fetches footer settings, lets an OnPrintListener write the
 * receipt, then waits and closes the socket.
 */
package com.elnora.yxc.web.interaction;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ckr.common.BaseActivity;
import com.ckr.common.dialog.BaseDialog;
import com.ckr.common.dialog.PermissionDialog;
import com.ckr.common.dialog.PrintTipsDialog;
import com.ckr.common.permission.PermissionManager;
import com.ckr.common.util.MMKVHelper;
import com.ckr.common.util.ToastUtil;
import com.ckr.common.util.Utils;
import com.ckr.logger.log.CommonLogger;
import com.ckr.network.api.ApiService;
import com.ckr.network.entity.Accessory;
import com.ckr.network.entity.ApiResult;
import com.ckr.network.entity.LoginResult;
import com.ckr.network.entity.OrderPrintPageSize;
import com.ckr.network.entity.OrderPrintVo;
import com.ckr.network.entity.PrintSetting;
import com.ckr.network.entity.PrintSettingResult;
import com.ckr.network.entity.ResourceSignature;
import com.ckr.network.exception.ApiException;
import com.ckr.network.network.RetrofitFactory;
import com.ckr.network.util.JacksonEngine;
import com.common.mediapicker.business.builder.MediaPicker;
import com.common.mediapicker.listener.OnResultListener;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.DebugActivity;
import com.elnora.yxc.MainActivity;
import com.elnora.yxc.MyApplication;
import com.elnora.yxc.R;
import com.elnora.yxc.bean.SelectFilesData;
import com.elnora.yxc.login.LoginActivity;
import com.elnora.yxc.print.BluePrintConnectActivity;
import com.elnora.yxc.print.CustomerOrderReceipts;
import com.elnora.yxc.print.PrintEquipmentSetActivity;
import com.elnora.yxc.print.PrintHelper;
import com.elnora.yxc.print.SaleOrderReceipts;
import com.elnora.yxc.print.templates.OrderPrintTemplate;
import com.elnora.yxc.push.NotificationUtils;
import com.elnora.yxc.scan.OnCameraListener;
import com.elnora.yxc.scan.ScannerActivity;
import com.elnora.yxc.util.AndroidUtil;
import com.elnora.yxc.util.BitmapUtil;
import com.elnora.yxc.util.ContentUriUtils;
import com.elnora.yxc.util.DownloadHelper;
import com.elnora.yxc.util.FileUtils;
import com.elnora.yxc.util.SensorsDataUtil;
import com.elnora.yxc.util.SystemPermissionUtil;
import com.elnora.yxc.util.ThreadManager;
import com.elnora.yxc.web.FileDisplayActivity;
import com.elnora.yxc.web.ImageDisplayActivity;
import com.elnora.yxc.web.PayActivity;
import com.elnora.yxc.web.WebActivity;
import com.elnora.yxc.widget.ProgressDialog;
import com.just.agentwebX5.AgentWebX5;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.ReaderWizard;
import com.yingmei.printsdk.JolimarkPrint;
import com.yingmei.printsdk.bean.DeviceInfo;
import com.yingmei.printsdk.bean.PrintCallback;
import com.yingmei.printsdk.bean.PrintParameters;
import com.yingmei.printsdk.bean.SearchCallback;
import com.yingmei.printsdk.bean.TransType;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import me.dm7.barcodescanner.core.ViewFinderView1;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import top.zibin.luban.Luban;

/**
 * @Description  : H5和Native交互插件
 */
public class HybridPlugin {
    /**
     * Log tag shared by every CommonLogger call in the class, including the print and upload
     * paths.
     */
    private static final String TAG = "HybridPlugin";
    /**
     * Host activity, set only when the constructor receives an AppActivity. Otherwise it stays
     * null, and the methods that null-check it skip their UI work and still report success.
     */
    private AppActivity mActivity;
    // 业务定制打印
    public BluetoothSocket socket = null;
    /**
     * Stream of the current RFCOMM socket. toConnectSocket sets it together with socket, the print
     * listeners write to it, and closeSocket closes it. There is one pair per plugin instance, so
     * a second print started before closeSocket runs replaces the first pair.
     */
    public OutputStream outputStream = null;

    /**
     * Permission name accepted by both checkPermission and requestPermission. A JSON
     * permissionName must equal this text exactly.
     */
    private static final String NOTIFICATION = "NOTIFICATION";
    /**
     * Name shared by the permission switches and by checkSetting, where it selects the
     * location-service check rather than the runtime permission.
     */
    private static final String LOCATION = "LOCATION";

    /**
     * Setting name that openSettingPage maps to the app-details screen under request code 10004.
     */
    private static final String LOCATION_PERMISSION = "LOCATION_PERMISSION";
    /**
     * Setting name that openSettingPage maps to the system location settings under request code
     * 10003.
     */
    private static final String LOCATION_SERVICE = "LOCATION_SERVICE";

    /**
     * Static flag that switchAccount sets right before finishing the activity. Being static, it
     * outlives both this plugin and its host, so the next screen can still read it.
     */
    public static boolean isFromAccountAssistant;
    /**
     * Set together with pageName by goBack only when the page asks for a refresh. Nothing in this
     * class resets either value.
     */
    public static boolean isRefresh = false;
    public static String pageName;
    /**
     * Timer that raises a timeout toast during a Bluetooth connect. Each connect attempt cancels
     * and replaces it, and closeSocket cancels it.
     */
    private Timer timer;
    /**
     * True only while socket.connect() is blocking. The timer task checks it so that the timeout
     * toast appears only if the connect has not finished after 15 s.
     */
    boolean isOverTime = false;

    /**
     * The AgentWebX5 argument is not kept. Only an AppActivity host is stored, because the bridge
     * calls need AppActivity methods such as showLoading, getApiService and the picker helpers.
     */
    public HybridPlugin(AgentWebX5 agent, Activity activity) {
        if (activity instanceof AppActivity) {
            this.mActivity = (AppActivity) activity;
        }
    }

    /**
     * 获取登录账号信息
     *
     * @return
     */
    @JavascriptInterface
    public String getAccountData() {
        // The stored record is the one written by saveAccountData or autoLogin. A missing or
        // logged-out record makes the page receive an empty object rather than stale credentials.
        LoginResult loginResult = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
        if (loginResult == null || !loginResult.isLogin()) {
            return "{}";
        }
        // The push client id is stored separately from the login record and is sent as identifyId.
        // If it is null, JSONObject.put removes that key, so the page simply gets no identifyId.
        String cid = MMKVHelper.getString("cid", null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userName", loginResult.getUserName());
            jsonObject.put("jwtToken", loginResult.getJwtToken());
            jsonObject.put("dbid", loginResult.getDbid());
            jsonObject.put("hasMoreAccount", loginResult.isHasMoreAccount());
            jsonObject.put("isPassPortAccount", loginResult.isIsPassPortAccount());
            jsonObject.put("serviceProductCode", loginResult.getServiceProductCode());
            jsonObject.put("sourceFrom", loginResult.getSourceFrom());
            jsonObject.put("identifyId", cid);
            // deviceType and appType are constants, not read from the login record, so every
            // account JSON carries the same two values.
            jsonObject.put("deviceType", 3);
            jsonObject.put("appType", "lvt-admin");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 关闭当前界面
     *
     * @return
     */
    @JavascriptInterface
    public boolean finishPage() {
        // Returns true even when no activity is attached and nothing finishes. The finish call is
        // posted because bridge calls do not arrive on the UI thread.
        CommonLogger.d(TAG, "finishPage:  ");
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                mActivity.finish();
            });
        }
        return true;
    }

    /**
     * 切换账号
     *
     * @return
     */
    @JavascriptInterface
    public boolean switchAccount() {
        CommonLogger.d(TAG, "switchAccount:  ");
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                // The flag is set on the UI thread immediately before finish, so it is already
                // true when the next activity resumes.
                isFromAccountAssistant = true;
                mActivity.finish();
            });
        }
        return true;
    }

    /**
     * 切换体验账号
     *
     * @return
     */
    @JavascriptInterface
    public boolean switchExperienceAccount() {
        CommonLogger.d(TAG, "switchExperienceAccount:  ");
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                // Only a MainActivity host reloads its data. Any other host ignores the call, but
                // the method still returns true.
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).refreshData();
                }
            });
        }
        return true;
    }

    /**
     * 保存账号信息
     *
     * @param param
     * @return
     */
    @JavascriptInterface
    public boolean saveAccountData(String param) {
        // The page sends the full login JSON. When it cannot be bound, the page gets false and a
        // toast, and the stored record is left unchanged.
        LoginResult loginResult = JacksonEngine.fromJson(param, LoginResult.class);
        if (loginResult == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        // Forcing isLogin to true matters because getAccountData and getOrganization treat a
        // record with isLogin false as logged out. The flag is forced whatever value the page
        // sent.
        loginResult.setLogin(true);
        MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
        // The login is reported to the analytics helper using the user name only after the record
        // has been saved.
        SensorsDataUtil.trackLoginEvent(loginResult.getUserName());
        return true;
    }

    /**
     * 自动登录 保存账号信息但不保存token
     *
     * @param param
     * @return
     */
    @JavascriptInterface
    public boolean autoLogin(String param) {
        // Differs from saveAccountData in two ways: the token is cleared before saving, and
        // isLogin keeps whatever value the page sent. Unparsable input is ignored silently and
        // still returns true.
        LoginResult loginResult = JacksonEngine.fromJson(param, LoginResult.class);
        if (loginResult != null) {
            loginResult.setJwtToken(null);
            MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
        }
        return true;
    }

    /**
     * 检查app是否更新
     * {} 无意义的对象
     */
    @JavascriptInterface
    public boolean checkUpgrade() {
        // Dispatches by host type, because checkUpgrade exists separately on WebActivity and
        // MainActivity. Other hosts do nothing.
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                if (mActivity instanceof WebActivity) {
                    ((WebActivity) mActivity).checkUpgrade();
                } else if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).checkUpgrade();
                }
            });
        }
        return true;
    }

    /**
     * 保存图片到相册
     * @param param 返回参数
     */
    @JavascriptInterface
    public boolean saveImage(String param){
        CommonLogger.d(TAG, "saveImage: json:" + param);
        // Both storage permissions must already be granted. If they are not, only the write
        // permission is requested under code 106 and false is returned. Nothing retries
        // afterwards, so the page has to call again once the user has granted it.
        if (!PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionManager.requestPermission(mActivity, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        }
        // Both url and name are required. A missing object, url or name each produces its own
        // toast and false, checked in that order.
        DownloadFile downloadFile = JacksonEngine.fromJson(param, DownloadFile.class);
        if (downloadFile == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        String downloadUrl = downloadFile.url;
        if (TextUtils.isEmpty(downloadUrl)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getResources().getString(R.string.common_exception_null_params), "downloadUrl"));
            return false;
        }
        String fileName = downloadFile.name;
        if (TextUtils.isEmpty(fileName)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getString(R.string.common_exception_null_params), "fileName"));
            return false;
        }
        if(mActivity != null) {
            mActivity.runOnUiThread(() -> {
                // Saving is delegated entirely: the URL and name are handed to
                // ImageDisplayActivity, and this method itself writes nothing to storage.
                ImageDisplayActivity.start(mActivity, downloadUrl, fileName);
            });
        }
        return true;
    }

    /**
     * 下载附件
     * @param param 返回参数
     */
    @JavascriptInterface
    public boolean downloadFile(String param) {
        CommonLogger.d(TAG, "downloadFile: json:" + param);
        // Same storage permission gate as saveImage, with the same request code and the same need
        // for the page to call again after the grant.
        if (!PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionManager.requestPermission(mActivity, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        }
        DownloadFile downloadFile = JacksonEngine.fromJson(param, DownloadFile.class);
        if (downloadFile == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        String downloadUrl = downloadFile.url;
        if (TextUtils.isEmpty(downloadUrl)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getResources().getString(R.string.common_exception_null_params), "downloadUrl"));
            return false;
        }
        String fileName = downloadFile.name;
        if (TextUtils.isEmpty(fileName)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getString(R.string.common_exception_null_params), "fileName"));
            return false;
        }
        // Picks one of three routes by file name. A format that X5 can preview, such as a
        // supported document type, opens FileDisplayActivity. A GIF opens the image viewer.
        // Anything else is downloaded here. The format test uses the extension that
        // FileUtils.parseFormat takes from the name.
        if (ReaderWizard.isSupportCurrentPlatform(mActivity) && ReaderWizard.isSupportExt(FileUtils.parseFormat(fileName))) {
            if(mActivity != null) {
                mActivity.runOnUiThread(() -> {
                    // x5内核支持的文件格式直接预览
                    FileDisplayActivity.start(mActivity, downloadUrl, fileName);
                });
            }
        } else {
            if(FileUtils.isGif(fileName)) {
                if (mActivity != null) {
                    mActivity.runOnUiThread(() -> {
                        ImageDisplayActivity.start(mActivity, downloadUrl, fileName);
                    });
                }
            }else {
                // The download runs synchronously on the calling bridge thread, with the loading
                // indicator posted to the UI thread around it. Only this branch returns the real
                // download result; the two preview routes return true before anything loads.
                showLoading();
                boolean isSuccess = DownloadHelper.download(downloadUrl, fileName);
                CommonLogger.d(TAG, "downloadFile: isSuccess=" + isSuccess);
                hideLoading();
                if (!isSuccess) {
                    ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_file_download));
                } else {
                    // The success toast appends the download directory so that the user can find
                    // the file.
                    ToastUtil.toast(MyApplication.getContext().getString(R.string.common_success_file_download) + ",路径:" + DownloadHelper.getDownloadDir());
                }
                return isSuccess;
            }
        }
        return true;
    }

    /**
     * The outer check avoids posting to a null activity. The inner check repeats it because the
     * lambda runs later on the UI thread.
     */
    private void showLoading() {
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                if (mActivity != null) {
                    mActivity.showLoading();
                }
            });
        }
    }

    /**
     * Mirror of showLoading: the hide is posted to the UI thread and guarded by the same double
     * null check.
     */
    private void hideLoading() {
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                if (mActivity != null) {
                    mActivity.hideLoading();
                }
            });
        }
    }

    /**
     * 选择文件
     * @param param
     */
    @JavascriptInterface
    public boolean selectFiles(String param) {
        // After the permission gate, unparsable params toast but return true, unlike most
        // validators here, which return false.
        if (!PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionManager.requestPermission(mActivity, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        }
        SelectFilesParams selectFilesParams = JacksonEngine.fromJson(param, SelectFilesParams.class);
        if (selectFilesParams == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return true;
        }
        if (mActivity != null) {
            // The whole SelectFilesParams object is passed on. The image-only flag decides which
            // picker the activity opens, and the activity owns the result handling.
            if (selectFilesParams.isSelectOnlyImage()) {
                //选择图片
                mActivity.toSelectImages(selectFilesParams);
            } else {
                mActivity.toSelectFiles(selectFilesParams);
            }
        }
        return true;
    }

    /**
     * 编码文件（图片），只编码用户在本页面选中的文件
     * @param param
     */
    @JavascriptInterface
    public String encodeFileToBase64(String param) {
        // Only paths that the activity reports as selected on this page are encoded. An unknown
        // path, missing params or no activity each give "{}" with an error toast.
        SelectFilesData.SelectedFile selectedFile = JacksonEngine.fromJson(param, SelectFilesData.SelectedFile.class);
        JSONObject jsonObject = new JSONObject();
        if (selectedFile == null || mActivity == null || !mActivity.isSelectedFile(selectedFile.getFilePath())) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return jsonObject.toString();
        }
        // The stored file path is parsed as a Uri, and ContentUriUtils reads it through that Uri
        // to produce the Base64 text.
        Uri uri = Uri.parse(selectedFile.getFilePath());
        String encoded = ContentUriUtils.base64EncodeToString(uri);
        try {
            jsonObject.put("code", encoded);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 上传文件
     * @param param
     */
    @JavascriptInterface
    public boolean uploadFile(String param) {
        if (!PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionManager.requestPermission(mActivity, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        }
        // Unlike uploadImage, this path only records the request and opens the system document
        // picker. The upload itself happens after the picker returns to the host activity.
        UploadData uploadData = JacksonEngine.fromJson(param, UploadData.class);
        if (uploadData != null) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            Intent chooserIntent = Intent.createChooser(intent, "选择一个文件上传");
            if (mActivity != null) {
                // 上传文件 我们通过Android系统显示选择文件的弹框，因此需要拿到初始参数，让H5通知Native返回值。
                if (mActivity instanceof WebActivity) {
                    ((WebActivity) mActivity).setUploadData(uploadData);
                } else if (mActivity instanceof DebugActivity) {
                    ((DebugActivity) mActivity).setUploadData(uploadData);
                }
                // The chooser result comes back to the host activity under
                // WebActivity.REQUEST_UPLOAD_FILE. Only WebActivity and DebugActivity hosts
                // receive the UploadData that the result handler needs.
                mActivity.startActivityForResult(chooserIntent, WebActivity.REQUEST_UPLOAD_FILE);
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
        }
        return true;
    }

    /**
     * 上传图片
     * @param param 图片参数 包括 uploadUrl 和 signatureUrl
     * @return
     */
    @JavascriptInterface
    public boolean uploadImage(String param) {
        if (!PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionManager.requestPermission(mActivity, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        }
        UploadData uploadData = JacksonEngine.fromJson(param, UploadData.class);
        if (uploadData != null) {
            // max is 0 when the key is absent, so a missing max is rejected with the limit toast
            // and false.
            int maxLimit = uploadData.max;
            // 最多选择多少张照片
            if (maxLimit <= 0) {
                ToastUtil.toast(MyApplication.getContext().getString(R.string.common_upload_image_limit));
                return false;
            }
            // A single-select request overrides max. For example, max 9 with multiple false lets
            // the user pick 1 image.
            if (!uploadData.multiple) {
                // 仅仅选择一张
                maxLimit = 1;
            }
            // This second check adds CAMERA because the picker enables capture. If it fails,
            // storage write and camera are requested together, and the page must call again.
            if (PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                // Show mode 3 is used when the page asks for camera-only photos and 0 otherwise.
                // The picker is started with request code 256, and the selected paths arrive in
                // the listener below.
                MediaPicker.create(mActivity)
                        .enableCapture(true)
                        // 是否只允许拍照
                        .setShowMode(uploadData.isOnlyCameraPhoto ? 3 : 0)
                        .setSingleType(false)
                        .setShowOrigin(true)
                        // 设置最大选择数量
                        .setMaxCount(maxLimit)
                        .setOnResultListener(new OnResultListener() {
                            @Override
                            public void onHandleResult(List<Uri> uris, List<String> paths) {
                                // An empty or cancelled selection uploads nothing and gives the
                                // page no callback.
                                if (paths != null && !paths.isEmpty()) {
                                    // 图片压缩
                                    uploadImages(uploadData, paths);
                                }
                            }
                        }).start(256);
            } else {
                PermissionManager.requestPermission(mActivity, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
        }
        return true;
    }

    /**
     * 上传视频
     * @param param
     */
    @JavascriptInterface
    public boolean uploadVideo(String param) {
        if (!PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionManager.requestPermission(mActivity, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        }
        UploadData uploadData = JacksonEngine.fromJson(param, UploadData.class);
        if (uploadData != null) {
            // Same max and multiple rules as uploadImage. For example, max 0 returns false with
            // the video limit toast.
            int maxLimit = uploadData.max;
            // 最多选择多少个视频
            if (maxLimit <= 0) {
                ToastUtil.toast(MyApplication.getContext().getString(R.string.common_upload_video_limit));
                return false;
            }
            if (!uploadData.multiple) {
                // 仅仅选择一个
                maxLimit = 1;
            }
            if (PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                // Differs from the image picker only in the fixed show mode 2, and its result goes
                // to the video upload worker instead of the image compression path.
                MediaPicker.create(mActivity)
                        .enableCapture(true)
                        .setShowMode(2)
                        .setSingleType(false)
                        .setShowOrigin(true)
                        // 设置最大选择数量
                        .setMaxCount(maxLimit)
                        .setOnResultListener(new OnResultListener() {
                            @Override
                            public void onHandleResult(List<Uri> uris, List<String> paths) {
                                if (paths != null && !paths.isEmpty()) {
                                    // Resolves to the two-argument uploadVideo overload, which is
                                    // the background worker, not this bridge method.
                                    uploadVideo(uploadData, paths);
                                }
                            }
                        }).start(256);
            } else {
                PermissionManager.requestPermission(mActivity, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
        }
        return true;
    }

    /**
     * 上传视频
     * @param uploadData
     * @param paths
     */
    public void uploadVideo(UploadData uploadData,List<String> paths) {
        // The progress dialog is shown on the caller's thread before the worker starts, and both
        // the success and the failure branch dismiss it through runOnUiThread.
        ProgressDialog loadingDialog = new ProgressDialog(mActivity);
        loadingDialog.setMessage("正在上传");
        loadingDialog.show();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    List<Accessory> accessories = new ArrayList<>();
                    // Reads the token from the stored login record. Any failure to read it, such
                    // as no stored login, ends in the Throwable catch below with the video error
                    // toast.
                    String token = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null),LoginResult.class).getJwtToken();
                    ApiService apiService = mActivity.getApiService();
                    // Videos are uploaded one after another without compression. A failed upload
                    // inside postFile only toasts, so the loop moves on and the list holds just
                    // the successful ones.
                    for(String path:paths) {
                        executeUploadImage(accessories, token, apiService, new File(path), uploadData);
                    }
                    if (accessories.size() > 0) {
                        // Only the first uploaded accessory is reported. For example, two uploaded
                        // videos still yield a single videoInfo object, never an array.
                        String s = JacksonEngine.toJson(accessories.get(0));
                        if(mActivity != null) {
                            if(mActivity instanceof WebActivity) {
                                ((WebActivity) mActivity).uploadVideoSuccess("{\"videoInfo\": " + s + "}");
                            }else if(mActivity instanceof MainActivity) {
                                ((MainActivity) mActivity).uploadVideoSuccess("{\"videoInfo\": " + s + "}");
                            }
                        }
                    }
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stuff that updates the UI
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    ToastUtil.toast("视频选择上传异常");
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stuff that updates the UI
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        };
        // Runs on the short-task pool from ThreadManager, because the signature calls and the
        // POSTs below are blocking network calls.
        ThreadManager.getInstance().createShortPool().execute(runnable);
    }

    /**
     * 上传图片
     * @param uploadData 图片参数
     * @param paths 图片列表
     */
    public void uploadImages(UploadData uploadData, List<String> paths) {
        // Image counterpart of the video worker: it compresses first, then uploads each file, then
        // reports every accessory as an imageInfo array.
        ProgressDialog loadingDialog = new ProgressDialog(mActivity);
        loadingDialog.setMessage("正在上传");
        loadingDialog.show();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    List<Accessory> accessories = new ArrayList<>();
                    // One image is compressed through BitmapUtil, using the original path as the
                    // source. Two or more images go through Luban in a batch.
                    if(paths.size() == 1) {
                        String token = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null),LoginResult.class).getJwtToken();
                        ApiService apiService = mActivity.getApiService();
                        File file = BitmapUtil.compressBmpToFile(BitmapUtil.compressImageFromFile(paths.get(0)), new File(paths.get(0)));
                        executeUploadImage(accessories, token, apiService, file, uploadData);
                        if (accessories.size() > 0) {
                            // The whole accessory list is serialised, so even a single image
                            // arrives as imageInfo with a one-element array.
                            String s = JacksonEngine.toJson(accessories);
                            if(mActivity != null) {
                                if(mActivity instanceof WebActivity) {
                                    ((WebActivity) mActivity).uploadImageSuccess("{\"imageInfo\": " + s + "}");
                                }else if(mActivity instanceof MainActivity) {
                                    ((MainActivity) mActivity).uploadImageSuccess("{\"imageInfo\": " + s + "}");
                                }
                            }
                        }
                    }else {
                        // Luban runs synchronously here. ignoreBy(512) leaves images under about
                        // 512 KB uncompressed, and the outputs go to the external cache dir. If
                        // that dir is unavailable and getExternalCacheDir returns null, the catch
                        // below handles it.
                        List<File> files = Luban.with(MyApplication.getContext())
                                .load(paths)
                                .ignoreBy(512)
                                .setTargetDir(MyApplication.getContext().getExternalCacheDir().getAbsolutePath())
                                .get();
                        String token = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null),LoginResult.class).getJwtToken();
                        ApiService apiService = mActivity.getApiService();
                        // Every compressed file is uploaded with the same token and ApiService. A
                        // failure inside postFile only toasts and skips that image.
                        for(File f:files) {
                            executeUploadImage(accessories, token, apiService, f, uploadData);
                        }
                        if (accessories.size() > 0) {
                            String s = JacksonEngine.toJson(accessories);
                            if(mActivity != null) {
                                if(mActivity instanceof WebActivity) {
                                    ((WebActivity) mActivity).uploadImageSuccess("{\"imageInfo\": " + s + "}");
                                }else if(mActivity instanceof MainActivity) {
                                    ((MainActivity) mActivity).uploadImageSuccess("{\"imageInfo\": " + s + "}");
                                }
                            }
                        }
                    }
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stuff that updates the UI
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    ToastUtil.toast("图片选择上传异常");
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stuff that updates the UI
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        };
        ThreadManager.getInstance().createShortPool().execute(runnable);
    }

    /**
     * 上传图片到OSS
     * @param token
     * @param apiService
     * @param file
     * @param uploadData
     * @throws IOException
     */
    public void executeUploadImage(List<Accessory> accessories, String token, ApiService apiService, File file, UploadData uploadData) throws IOException {
        // Two-step upload: first fetch a signed policy from the backend, then POST the file to
        // uploadUrl with those fields. A failure in either step adds no accessory and throws
        // nothing, apart from the IOException from execute.
        String uploadUrl = uploadData.uploadUrl;
        String signatureUrl = uploadData.signatureUrl;
        // The single-argument URLEncoder.encode uses the platform default charset. For example, my
        // photo.jpg becomes my+photo.jpg, and that encoded name is also the multipart filename.
        String fileName = URLEncoder.encode(file.getName());
        // The signature path is built by prefixing /api to the page's signatureUrl. For example,
        // /oss/sign becomes /api/oss/sign, and the call runs synchronously on the worker thread.
        Call<ApiResult<ResourceSignature>> call = apiService.getResSignature("/api" + signatureUrl, token, fileName);
        Response<ApiResult<ResourceSignature>> response = call.execute();
        // analyzeResponse returns non-null for an error response. In that case only a toast is
        // shown, so the caller's loop continues with the next file.
        if(ApiException.analyzeResponse(MyApplication.getContext(),response,19) != null) {
            ToastUtil.toast("接口报错");
        }else {
            ApiResult<ResourceSignature> apiResult = response.body();
            ResourceSignature data = apiResult.data;
            if (data == null) {
                ToastUtil.toast("接口返回数据有误");
            } else {
                // Capacity 7 with load factor 1 rounds up to 8 buckets with a threshold of 8, so
                // the seven form fields fit without a rehash.
                Map<String, Object> paramsMap = new HashMap<>(7, 1);
                paramsMap.put("key", data.getKey());
                paramsMap.put("policy", data.getPolicy());
                paramsMap.put("callback", data.getCallback());
                paramsMap.put("signature", data.getSignature());
                paramsMap.put("OSSAccessKeyId", data.getAccessId());
                paramsMap.put("host", data.getHost());
                // Every value is later turned into text with String.valueOf, so this is sent as
                // the form value 200.
                paramsMap.put("success_action_status", 200);
                postFile(uploadUrl, paramsMap, file, fileName, accessories);
            }
        }
    }

    /**
     * 上传图片到OSS
     */
    protected void postFile(String uploadUrl, Map<String, Object> map, File file, String fileName, final List<Accessory> accessories) {

        // newBuilder below derives a per-call client from the shared one, so only this request
        // gets the longer read timeout.
        OkHttpClient httpClient = RetrofitFactory.getHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        //追加参数
        if (map != null) {
            // Form fields follow HashMap iteration order, which is not fixed, so the order of
            // fields in the body can vary.
            for (String key : map.keySet()) {
                builder.addFormDataPart(key, String.valueOf(map.get(key)));
            }
        }
        //追加文件
        if (file != null) {
            // The file part is appended after every other field, which is the position the OSS
            // PostObject form expects. Its media type comes from the common FileUtils MIME lookup.
            builder.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse(com.ckr.common.util.FileUtils.getMIMEType(file)), file));
        }
        // Tagging the request with the activity lets calls be looked up by that tag through the
        // OkHttp client.
        Request request = new Request.Builder().url(uploadUrl).post(builder.build()).tag(mActivity).build();
        // 单独设置参数 比如读取超时时间
        try (okhttp3.Response response = httpClient.newBuilder().readTimeout(20000, TimeUnit.MILLISECONDS).build().newCall(request).execute()) {
            if (response.isSuccessful()) {
                // The upload host answers with an ApiResult wrapping an Accessory. A successful
                // response with null data adds nothing, and exceptions other than IOException
                // propagate to the worker's catch.
                ApiResult<Accessory> apiResult = JacksonEngine.fromJson(response.body().string(),new TypeReference<ApiResult<Accessory>>() {});
                Accessory accessory = apiResult.data;
                if (accessory != null) {
                    accessories.add(accessory);
                }
            }else {
                ToastUtil.toast("图片选择上传异常");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            ToastUtil.toast("图片选择上传异常");
        }
    }

    /**
     * 打开登录界面
     */
    @JavascriptInterface
    public void openLoginActivity() {
        // Starts login with isLogout false and finishes only the current activity, unlike logOut,
        // which starts login with isLogout true and finishes every activity.
        if(mActivity != null) {
            mActivity.runOnUiThread(() -> {
                LoginActivity.start(mActivity, false);
                mActivity.finish();
            });
        }
    }

    /**
     * 打开登录界面
     */
    @JavascriptInterface
    public void openLoginPage(String param) {
        // An absent or unparsable payload is treated as isLogout false instead of being rejected.
        LoginPageData data = JacksonEngine.fromJson(param, LoginPageData.class);
        if(mActivity != null) {
            mActivity.runOnUiThread(() -> {
                boolean isLogout = data != null ? data.isLogout:false;
                LoginActivity.start(mActivity, isLogout);
                mActivity.finish();
            });
        }
    }

    /**
     * 注销
     */
    @JavascriptInterface
    public boolean logOut() {
        // The login screen is started before MyApplication.finishAllActivity runs, both inside the
        // same UI-thread task.
        if(mActivity != null) {
            mActivity.runOnUiThread(() -> {
                LoginActivity.start(mActivity, true);
                MyApplication.finishAllActivity();
            });
        }
        return true;
    }

    /**
     * 招行支付接入
     *
     * @return
     */
    @JavascriptInterface
    public boolean CMBPay(String param) {
        // Only a PayActivity host can start the payment. On any other host the call does nothing,
        // and true is still returned whenever the params parse.
        CMBPay cmbPay = JacksonEngine.fromJson(param, CMBPay.class);
        if (cmbPay != null) {
            String info = cmbPay.info;
            // The app scheme and the H5 URL are fixed strings. Only info comes from the page, and
            // it is handed to PayActivity.cmbPay together with both strings and the mode pay.
            String urlScheme = "cmbmobilebank://CMBLS/FunctionJump?action=gofuncid&funcid=200013&serverid=CMBEUserPay&requesttype=post&cmb_app_trans_parms_start=here";
            String cmbUrl = "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?H5PayJsonSDK";
            if(mActivity instanceof PayActivity) {
                ((PayActivity) mActivity).cmbPay(info,urlScheme,cmbUrl,"pay");
            }
        }else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
        }
        return true;
    }

    /**
     * 返回首页
     *
     * @return
     */
    @JavascriptInterface
    public boolean goHome() {
        // Starts MainActivity without finishing the current activity.
        if(mActivity != null) {
            mActivity.runOnUiThread(() -> {
                MainActivity.start(mActivity);
            });
        }
        return true;
    }

    /**
     * 打开界面
     *
     * @return
     */
    @JavascriptInterface
    public boolean openPage(String param) {
        CommonLogger.d(TAG, "openPage: json=" + param);
        // Requires a non-empty url. Each failure toasts and returns false, so the page can tell a
        // rejected call from an opened page.
        PageData pageData = JacksonEngine.fromJson(param, PageData.class);
        if (pageData == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        String url = pageData.url;
        if (TextUtils.isEmpty(url)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getString(R.string.common_exception_null_params), "url"));
            return false;
        }
        if(mActivity != null) {
            mActivity.runOnUiThread(() -> {
                String pageUrl = url;
                if(url.contains("/manage/pages/accountList/index")) {
                    String baseUrl = "https://suite-app.vendor.example/api/";
                    pageUrl = baseUrl.substring(0, baseUrl.indexOf("/", "https://".length())) + "/manage/pages/accountList/index?isSupportDH=1&isSupportGH=1";
                }
                WebActivity.start(mActivity, pageUrl, false);
            });
        }
        return true;
    }

    /**
     * 打开支付界面
     *
     * @return
     */
    @JavascriptInterface
    public boolean openPayPage(String param) {
        // Same validation as openPage, including the openPage log label, but the URL always opens
        // in PayActivity with no rewriting.
        CommonLogger.d(TAG, "openPage: json=" + param);
        PageData pageData = JacksonEngine.fromJson(param, PageData.class);
        if (pageData == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        String url = pageData.url;
        if (TextUtils.isEmpty(url)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getString(R.string.common_exception_null_params), "url"));
            return false;
        }
        if(mActivity != null) {
            mActivity.runOnUiThread(() -> {
                PayActivity.start(mActivity, url, false);
            });
        }
        return true;
    }

    /**
     * 打开注册主页面
     */
    @JavascriptInterface
    public void openRegisterPage() {
        // Marks the stored record logged out but keeps the record itself, so getAccountData and
        // getOrganization return "{}" until a new login is saved.
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                LoginResult loginResult = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
                if (loginResult != null) {
                    loginResult.setLogin(false);
                    MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
                }
                String accountsUrl = "https://accounts.vendor.example/api/";
                // Same host trimming as openPage: everything after the host in the accounts base
                // URL is dropped.
                String baseUrl = accountsUrl.substring(0, accountsUrl.indexOf("/", "https://".length()));
                // %1s is a width-1 string specifier, not a positional index, so the two arguments
                // fill the placeholders in order: anonymous id, then tenant id. Width 1 pads only
                // an empty string, turning it into one space.
                String url = String.format(baseUrl + "/client/pages/init/init?touristId=%1s&tenantId=%1s&targetPage=register", SensorsDataUtil.getAnonymousId(), "YOUR_TENANT_ID");
                WebActivity.start(mActivity, url, false);
                MyApplication.finishAllActivity();
            });
        }
    }

    /**
     * 获取版本信息
     *
     * @return
     */
    @JavascriptInterface
    public String getVersion() {
        // Returns an empty string, not JSON, when no activity is attached. Pages parsing the
        // result must allow for that.
        if (mActivity == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            int versionCode = Utils.getVersionCode(mActivity);
            String versionName = Utils.getVersionName(mActivity);
            jsonObject.put("platform", "Android");
            // versionCode and versionCodeInt carry the same number, both as strings. For example,
            // code 120 yields "120" twice.
            jsonObject.put("versionCode", String.valueOf(versionCode));
            jsonObject.put("versionCodeInt", String.valueOf(versionCode));
            jsonObject.put("versionName", versionName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 获取应用版本号
     *
     * @return
     */
    @JavascriptInterface
    public String getVersionCode() {
        // Narrow variant of getVersion: only versionCode, also as a string, and an empty string
        // without an activity.
        if (mActivity == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            int versionCode = Utils.getVersionCode(mActivity);
            jsonObject.put("versionCode", String.valueOf(versionCode));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 判断是否是品牌化App
     *
     * @return
     */
    @JavascriptInterface
    public String isBrandApp() {
        if (mActivity == null) {
            return "";
        }
        // 是否是品牌化App
        boolean isBrand = false;
        try {
            // 获取资源
            int id = mActivity.getResources().getIdentifier("is_brand", "bool", mActivity.getPackageName());
            isBrand = mActivity.getResources().getBoolean(id);
        } catch (Exception ex) {
            // 异常 默认非品牌化App
            ex.printStackTrace();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isBrand", isBrand);
            // The tenant id is a constant, sent together with the brand flag.
            jsonObject.put("tenantId", "YOUR_TENANT_ID");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 获取插件（js和h5）版本号
     *
     * @return
     */
    @JavascriptInterface
    public String getPluginVersion() {
        // The values are fixed constants and do not follow the installed app's version.
        if (mActivity == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            String versionName = "1.0.0";
            int versionCode = 100;
            jsonObject.put("platform", "Android");
            jsonObject.put("versionCode", String.valueOf(versionCode));
            jsonObject.put("versionName", versionName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 调用打电话
     *
     * @param phone
     * @return
     */
    @JavascriptInterface
    public boolean call(String phone) {
        // The parameter is JSON with a phone key, not a bare number. An empty phone toasts and
        // returns false before any UI work.
        PhoneInfo phoneInfo = JacksonEngine.fromJson(phone, PhoneInfo.class);
        if (phoneInfo == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        String ph = phoneInfo.phone;
        if (TextUtils.isEmpty(ph)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getString(R.string.common_exception_null_params), "phone"));
            return false;
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                // Permission is checked when the posted task runs. If granted, ACTION_CALL dials
                // directly; otherwise an explanation dialog is shown first.
                if (PermissionManager.hasPermissionGranted(mActivity,Manifest.permission.CALL_PHONE)) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ph));
                    mActivity.startActivity(intent);
                }else {
                    new PermissionDialog.Builder(mActivity.getContext())
                            // 标题
                            .setTitle(mActivity.getString(R.string.common_text_tips))
                            .setMessage(mActivity.getString(R.string.common_text_request_phone_call))
                            // 确定按钮文本
                            .setPositiveText(mActivity.getString(R.string.common_text_confirm))
                            // 取消按钮文本
                            .setNegativeText(mActivity.getString(R.string.common_text_cancel))
                            .setCancelableType(3)
                            .setOnDialogClickListener(new BaseDialog.OnDialogClickListener() {
                                @Override
                                public void onPositive() {
                                    // Only requests CALL_PHONE under code 105. The call is not
                                    // placed after the grant here, so the page has to call again.
                                    PermissionManager.requestPermission(mActivity,105,Manifest.permission.CALL_PHONE);
                                }

                                @Override
                                public void onNegative() {
                                }
                            })
                            .build()
                            .show();
                }

            });
        }
        return true;
    }

    /**
     * 返回上一页 默认返回一个界面
     *
     * @param result
     * @return
     */
    @JavascriptInterface
    public boolean goBack(String result) {
        CommonLogger.d(TAG, "goBack: json=" + result);
        // Missing keys give hierarchy 0 and isRefresh false, so an empty object behaves as a plain
        // single-page back.
        GoBack goBack = JacksonEngine.fromJson(result, GoBack.class);
        if (goBack == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        CommonLogger.d(TAG, "goBack: " + goBack.toString());
        // 0, negative and 1 all finish only the current activity. For example, hierarchy 3 is
        // passed to MyApplication.finishActivity instead.
        if (goBack.hierarchy <= 1) {
            if (mActivity != null) {
                mActivity.runOnUiThread(() -> {
                    // The static refresh flags are set on the UI thread before finishing, so the
                    // screen that becomes visible can see pageName. They are only set, never
                    // cleared, here.
                    if(goBack.isRefresh) {
                        isRefresh = true;
                        pageName = goBack.pageName;
                    }
                    mActivity.finish();
                });
            }
        } else {
            if (mActivity != null) {
                mActivity.runOnUiThread(() -> {
                    if(goBack.isRefresh) {
                        isRefresh = true;
                        pageName = goBack.pageName;
                    }
                    MyApplication.finishActivity(goBack.hierarchy);
                });
            }
        }
        return true;
    }

    /**
     * 打开邮箱应用
     *
     * @param email
     * @return
     */
    @JavascriptInterface
    public boolean openEmail(String email) {
        // Expects JSON with an email key. An empty address toasts and returns false.
        EmailInfo emailInfo = JacksonEngine.fromJson(email, EmailInfo.class);
        if (emailInfo == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        String emailStr = emailInfo.email;
        if (TextUtils.isEmpty(emailStr)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getString(R.string.common_exception_null_params), "email"));
            return false;
        }
        // With no activity this returns false, unlike most bridge methods, which return true and
        // simply skip the UI work.
        if (mActivity == null) {
            return false;
        }
        // The mailto Uri with ACTION_SENDTO limits the chooser to mail apps. Subject and body
        // start empty, and the user picks the app in the chooser.
        Uri uri = Uri.parse("mailto:" + emailStr);
        final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_EMAIL, emailStr); // 接收人
        intent.putExtra(Intent.EXTRA_SUBJECT, ""); // 主题
        intent.putExtra(Intent.EXTRA_TEXT, ""); // 正文
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                mActivity.startActivity(Intent.createChooser(intent, "选择邮箱"));
            });
        }
        return true;
    }

    /**
     * 获取组织
     *
     * @return
     */
    @JavascriptInterface
    public String getOrganization() {
        // Reads the organization JSON before checking the login. A logged-out user gets "{}",
        // while a logged-in user without stored data gets an empty string.
        String organizationResult = MMKVHelper.getString("organizationResult", "");
        LoginResult loginResult = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
        if (loginResult == null || !loginResult.isLogin()) {
            return "{}";
        }
        return organizationResult;
    }

    /**
     * 获取供应商信息
     *
     * @return
     */
    @JavascriptInterface
    public String getSupplierInfo() {
        // Returns the stored string as is, with no login check, and null when nothing is stored.
        return MMKVHelper.getString("admininfoResult", null);
    }

    /**
     * 获取权限列表
     *
     * @return
     */
    @JavascriptInterface
    public String getRolePermissions() {
        // Same pattern as getSupplierInfo: the raw stored JSON, or null when absent.
        return MMKVHelper.getString("rolePermissions", null);
    }

    /**
     * 复制内容到粘贴板
     *
     * @param text
     * @return
     */
    @JavascriptInterface
    public boolean copyText(String text) {
        // Expects JSON with a text key. An empty text toasts and returns false without touching
        // the clipboard.
        CopyText copyText = JacksonEngine.fromJson(text, CopyText.class);
        if (copyText == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        String copy = copyText.text;
        if (TextUtils.isEmpty(copy)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getResources().getString(R.string.common_exception_null_params), "text"));
            return false;
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                // The clipboard service is fetched from the activity on the UI thread. The clip
                // replaces any current primary clip under the label Copy Text.
                ClipboardManager manager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData clipData = ClipData.newPlainText("Copy Text", copy);
                // 将ClipData内容放到系统剪贴板里
                manager.setPrimaryClip(clipData);
            });
        }
        return true;
    }

    /**
     * 调用微信分享
     *
     * @param param
     * @return
     */
    @JavascriptInterface
    public boolean shareWechat(String param) {
        ShareWechatData shareWechatData = JacksonEngine.fromJson(param, ShareWechatData.class);
        if (shareWechatData != null) {
            if (mActivity != null) {
                mActivity.runOnUiThread(() -> {
                    // When the shared WeChat API object is null, nothing is shared and nothing is
                    // shown, yet the method still returns true.
                    if (mActivity != null && MyApplication.mWxApi != null) {
                        // Unlike the Java overload, this path only warns when WeChat is missing
                        // and still goes on to build and send the share.
                        if (!MyApplication.mWxApi.isWXAppInstalled()) {
                            Toast.makeText(MyApplication.getContext(), "您还没有安装微信", Toast.LENGTH_SHORT).show();
                        }
                        // 通过Glide加载图片
                        if (shareWechatData.icon != null && shareWechatData.icon.length() > 0) {
                            // Glide loads the icon asynchronously at a 120 by 160 request size,
                            // and the share is sent from the callback.
                            Glide.with(MyApplication.getContext()).asBitmap().load(shareWechatData.icon).into(new SimpleTarget<Bitmap>(120, 160) {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    // 创建图片消息
                                    shareDataToWx(shareWechatData,resource);
                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    // A failed icon load still shares, just without a thumbnail,
                                    // so a broken icon URL never blocks the share.
                                    shareDataToWx(shareWechatData,null);
                                }
                            });
                        } else {
                            shareDataToWx(shareWechatData, null);
                        }
                    }
                });
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        return true;
    }

    /**
     * 调用微信分享
     *
     * @param shareWechatData
     * @return
     */
    public boolean shareWechat(ShareWechatData shareWechatData) {
        // Java-side overload without @JavascriptInterface, so pages cannot call it. Unlike the
        // bridge version, it returns false when WeChat is not installed.
        if (shareWechatData == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        if (MyApplication.mWxApi != null) {
            if (!MyApplication.mWxApi.isWXAppInstalled()) {
                Toast.makeText(MyApplication.getContext(), "您还没有安装微信", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (shareWechatData.icon != null && shareWechatData.icon.length() > 0) {
                Glide.with(MyApplication.getContext()).asBitmap().load(shareWechatData.icon).into(new SimpleTarget<Bitmap>(120, 160) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        shareDataToWx(shareWechatData,resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        shareDataToWx(shareWechatData,null);
                    }
                });
            } else {
                shareDataToWx(shareWechatData, null);
            }
        }
        return true;
    }

    /**
     * 返回是否支持API 列表
     *
     * @return
     */
    @JavascriptInterface
    public String canIUseMethod(String param) {
        CanIUseParams canIUseParams = JacksonEngine.fromJson(param, CanIUseParams.class);
        boolean canIUse = false;
        if (canIUseParams != null && !TextUtils.isEmpty(canIUseParams.getMethodName())) {
            String methodName = canIUseParams.getMethodName();
            try {
                // getMethods lists every public method, including inherited ones and those without
                // @JavascriptInterface, and matching is by name only. For example, shareWechat and
                // toString both report true, while the private showPrintDialog reports false.
                Method[] methods = this.getClass().getMethods();
                for (Method method : methods) {
                    if (methodName.equals(method.getName())) {
                        canIUse = true;
                        break;
                    }
                }
            } catch (Exception ex) {
                // 异常 默认没有
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("canIUse", canIUse);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 检查是否获得权限
     * @param param
     * @return 是否授权
     */
    @JavascriptInterface
    public String checkPermission(String param) {
        // Unparsable params report isGranted false instead of an error, so the page cannot tell
        // bad input from a denied permission.
        CheckPermissionParams params = JacksonEngine.fromJson(param, CheckPermissionParams.class);
        boolean isGranted = false;
        if (params != null) {
            isGranted = checkPermission(mActivity, params.getPermissionName());
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isGranted", isGranted);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 检查是否获得权限
     * @param activity
     * @param permissionName
     * @return
     */
    private boolean checkPermission(AppActivity activity, String permissionName) {
        boolean isGranted = false;
        // Names other than NOTIFICATION and LOCATION fall to default and report false.
        switch (permissionName) {
            case NOTIFICATION:
                isGranted = NotificationUtils.areNotificationsEnabled(mActivity);
                break;
            case LOCATION:
                // Both coarse and fine location are passed to PermissionManager in one check.
                isGranted = PermissionManager.hasPermissionGranted(activity,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            default:
                break;
        }
        return isGranted;
    }

    /**
     * 请求权限
     * @param param
     * @return
     */
    @JavascriptInterface
    public boolean requestPermission(String param) {
        RequestPermissionParams params = JacksonEngine.fromJson(param, RequestPermissionParams.class);
        if (params != null) {
            String permissionName = params.getPermissionName();
            // Requests return immediately with true; the outcome reaches the activity
            // asynchronously.
            switch (permissionName) {
                case NOTIFICATION:
                    NotificationUtils.requestNotificationPermission(mActivity);
                    break;
                case LOCATION:
                    // The permission name is paired with request code 103 on the activity before
                    // the request starts, so the result can be tied back to the name.
                    mActivity.setPermissionRequestCodeMap(103, permissionName);
                    PermissionManager.requestPermission(mActivity,103,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION);
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * 检查是否获得设置
     * @param param
     * @return 是否授权
     */
    @JavascriptInterface
    public String checkSetting(String param) {
        CheckSettingParams params = JacksonEngine.fromJson(param, CheckSettingParams.class);
        boolean isOpened = false;
        if (params != null) {
            String settingName = params.getSettingName();
            // Only LOCATION is recognised. Any other setting name reports isOpened false.
            switch (settingName) {
                case LOCATION:
                    isOpened = AndroidUtil.isLocationEnable(mActivity);
                    break;
                default:
                    break;
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isOpened", isOpened);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 打开手机权限设置页
     * @param param
     * @return
     */
    @JavascriptInterface
    public boolean openSettingPage(String param) {
        OpenSettingParams params = JacksonEngine.fromJson(param, OpenSettingParams.class);
        if (params != null) {
            String settingName = params.getSettingName();
            // The target screen is chosen by name, and the name is recorded with its request code
            // before the screen opens. 10003 opens the location service settings and 10004 opens
            // the app details. Other names do nothing but still return true.
            switch (settingName) {
                case LOCATION_SERVICE:
                    mActivity.setOpenSettingRequestCodeMap(10003, settingName);
                    AndroidUtil.toLocationSetting(mActivity, 10003);
                    break;
                case LOCATION_PERMISSION:
                    mActivity.setOpenSettingRequestCodeMap(10004, settingName);
                    AndroidUtil.toApplicationDetail(mActivity, 10004);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * 打开手机权限设置页
     *
     * @return
     */
    @JavascriptInterface
    public boolean jumpAppPermissions(String param) {
        // The param is ignored, and the general settings helper opens for the current activity.
        SystemPermissionUtil.goToSetting(mActivity);
        return true;
    }

    /**
     * 获取协议链接
     * @return
     */
    @JavascriptInterface
    public String getProtocol() {
        // Both links are fixed strings carrying the tenant constant. Nothing is read from storage.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("privacy", "https://accounts.vendor.example/FE/pages/product/policy/index?tenantId=YOUR_TENANT_ID&orgId=YOUR_TENANT_ID&hiddenTitle=1");
            jsonObject.put("service", "https://accounts.vendor.example/FE/pages/product/service/index?tenantId=YOUR_TENANT_ID&orgId=YOUR_TENANT_ID&hiddenTitle=1");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 保存语音设置
     * @param param
     * @return
     */
    @JavascriptInterface
    public boolean saveVoiceSetting(String param) {
        VoiceSetting voiceSetting = JacksonEngine.fromJson(param, VoiceSetting.class);
        if(voiceSetting == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        // Each type writes its own MMKV flag. A type other than 1, 2 or 3 changes nothing but
        // still returns true.
        boolean turnOn = voiceSetting.turnOn;
        if(voiceSetting.type == 1) {
            //普通订单接单语音
            MMKVHelper.putBoolean("voice_customer_order", turnOn);
        } else if(voiceSetting.type == 2) {
            //会员订单接单语音
            MMKVHelper.putBoolean("voice_member_order", turnOn);
        } else if(voiceSetting.type == 3) {
            //商机接单语音
            MMKVHelper.putBoolean("voice_business_opportunity", turnOn);
        }
        return true;
    }

    /**
     * 获取语音设置
     * @return
     */
    @JavascriptInterface
    public String getVoiceSetting() {
        // All three flags default to false when never saved. The JSON keys differ from the storage
        // keys; for example, voice_member_order is read back as memberOrderVoice.
        boolean isVoiceCustomerOrder = MMKVHelper.getBoolean("voice_customer_order", false);
        boolean isVoiceMemberOrder = MMKVHelper.getBoolean("voice_member_order", false);
        boolean isVoiceBusinessOpportunity = MMKVHelper.getBoolean("voice_business_opportunity", false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("memberOrderVoice", isVoiceMemberOrder);
            jsonObject.put("customerOrderVoice", isVoiceCustomerOrder);
            jsonObject.put("businessOpportunityVoice", isVoiceBusinessOpportunity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 设置视频播放网络设置
     * @param param
     * @return
     */
    @JavascriptInterface
    public boolean setVideoNetwork(String param) {
        VideoNetwork videoNetwork = JacksonEngine.fromJson(param, VideoNetwork.class);
        if(videoNetwork == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        // Stores the type as given, without range checks, under video_network.
        MMKVHelper.putInt("video_network", videoNetwork.getType());
        return true;
    }

    /**
     * 获取视频播放网络设置
     * @return
     */
    @JavascriptInterface
    public String getVideoNetwork() {
        // Defaults to 0 when the page has never set a value.
        int type = MMKVHelper.getInt("video_network", 0);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 获取当前网络是否为wifi
     * @return
     */
    @JavascriptInterface
    public String getNetwork() {
        boolean isWifi = false;
        try {
            // Any failure here, including a null activity, is caught and leaves isWifi false.
            ConnectivityManager connectManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectManager != null) {
                NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
                // Only an active, connected Wi-Fi network counts. Mobile data, or no connection,
                // gives false.
                if(networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    isWifi = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isWifi", isWifi);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 调用微信分享小程序
     *
     * @param param
     * @return
     */
    @JavascriptInterface
    public boolean shareContent(String param) {
        // Only image is required here. The whole ShareContent object goes to the host's save
        // window, so only WebActivity and MainActivity hosts act on it.
        ShareContent shareContent = JacksonEngine.fromJson(param, ShareContent.class);
        if (shareContent == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        String image = shareContent.image;
        if (TextUtils.isEmpty(image)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getResources().getString(R.string.common_exception_null_params), "image"));
            return false;
        }
        if (mActivity != null) {
            if (mActivity instanceof WebActivity) {
                mActivity.runOnUiThread(() -> {
                    ((WebActivity) mActivity).showSaveWindow(shareContent);
                });
            } else if (mActivity instanceof MainActivity) {
                mActivity.runOnUiThread(() -> {
                    ((MainActivity) mActivity).showSaveWindow(shareContent);
                });
            }
        }
        return true;
    }

    /**
     * 调用小程序功能接入
     *
     * @param param
     * @return
     */
    @JavascriptInterface
    public boolean launchMiniProgram(String param) {
        MiniProgram miniProgram = JacksonEngine.fromJson(param, MiniProgram.class);
        if (miniProgram == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        String userName = miniProgram.userName;
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getResources().getString(R.string.common_exception_null_params), "userName"));
            return false;
        }
        int miniprogramType = miniProgram.miniprogramType;
        String path = miniProgram.path;
        try {
            // A fresh API object is created per call with the app id constant, separate from
            // MyApplication.mWxApi used by the web-page share.
            IWXAPI api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName; // 填小程序原始id
            // With no path, the request leaves path unset, so the mini program opens its home
            // page.
            if (!TextUtils.isEmpty(path)) {
                req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            }
            req.miniprogramType = miniprogramType; // 小程序版本类型
            // The return value of sendReq is not checked. Only exceptions raised here lead to the
            // error toast.
            api.sendReq(req);
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastUtil.toast("打开小程序异常");
        }
        return true;
    }

    /**
     * 传入状态栏背景色
     *
     * @param statusColor example：{backgroundColor:'#549000'}
     * @return
     */
    @JavascriptInterface
    public boolean statusBarCompat(String statusColor) {
        // Older entry point that accepts the same JSON and simply delegates, so both names behave
        // identically.
        return statusBar(statusColor);
    }

    /**
     * 传入状态栏背景色
     *
     * @param param example：{backgroundColor:'#549000',isDeepTextColor: true}
     * @return
     */
    @JavascriptInterface
    public boolean statusBar(String param) {
        CommonLogger.d(TAG, "statusBar: json:" + param);
        StatusBar statusBar = JacksonEngine.fromJson(param, StatusBar.class);
        if (statusBar == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                String backgroundColor = statusBar.backgroundColor;
                boolean isDeepTextColor = statusBar.isDeepTextColor;
                // Hosts without a status bar padding view ignore the request, yet the method still
                // returns true.
                View statusBarView = mActivity.getStatusBarPaddingView();
                if(statusBarView != null) {
                    try {
                        // Color.parseColor accepts forms such as #549000 or #AARRGGBB. A null or
                        // malformed colour throws, which is swallowed, so the status bar stays as
                        // it was.
                        int color = Color.parseColor(backgroundColor);
                        Utils.initStatusBar(statusBarView, mActivity.getWindow(), color,isDeepTextColor);
                    } catch (Exception e) {}
                }
            });
        }
        return true;
    }

    /**
     * 扫码
     *
     * @return
     */
    @JavascriptInterface
    public boolean scanCode() {
        // The scan result comes back to the activity under REQUEST_SCAN_CODE. Without the camera
        // permission only the request is made, and true is returned either way.
        if (PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.CAMERA)) {
            ScannerActivity.start(mActivity, AppActivity.REQUEST_SCAN_CODE);
        } else {
            PermissionManager.requestPermission(mActivity, 101, Manifest.permission.CAMERA);
        }
        return true;
    }

    /**
     * 请求相机权限
     * @return
     */
    @JavascriptInterface
    public boolean requestCameraPermission() {
        // Returns true only if the permission was already granted. false means a request under
        // code 101 has just been issued, not that it was denied.
        if (PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.CAMERA)) {
            return true;
        }else {
            PermissionManager.requestPermission(mActivity, 101, Manifest.permission.CAMERA);
        }
        return false;
    }

    /**
     * 摄像头预留位置 返回摄像头高度
     *
     * @return
     */
    @JavascriptInterface
    public String showCamera(String param) {
        // Returns null in three cases: no camera permission, unparsable params, or a host that
        // does not implement OnCameraListener. Pages must handle a null result.
        if (!PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.CAMERA)){
            PermissionManager.requestPermission(mActivity, 101, Manifest.permission.CAMERA);
            return null;
        }
        if (mActivity instanceof OnCameraListener) {
            CameraLayout camera = JacksonEngine.fromJson(param, CameraLayout.class);
            if (camera == null) {
                ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
                return null;
            }
            final int type = camera.type;
            int marginTop = camera.marginTop;
            int screenHeight = Utils.getScreenHeight(mActivity);
            int screenWidth = Utils.getScreenWidth(mActivity);
            int statusBarHeight = Utils.getStatusBarHeight(mActivity);
            int navigationBarHeight = Utils.getNavigationBarHeight(mActivity);
            // Usable height excludes the system bars. For example, 2400 minus 80 minus 130 gives
            // 2190, which ViewFinderView1 uses together with the screen width to work out the
            // preview height.
            int phoneHeight = screenHeight - statusBarHeight - navigationBarHeight;
            int cameraHeight = ViewFinderView1.calcCameraHeight(MyApplication.getContext(), screenWidth, phoneHeight);
            ((OnCameraListener) mActivity).showCamera(marginTop, type, camera.manual);
            // The JSON is assembled by hand because it holds a single integer field.
            return "{\"cameraHeight\": " + cameraHeight + "}";
        }
        return null;
    }

    /**
     * 隐藏摄像头
     *
     * @return
     */
    @JavascriptInterface
    public boolean hideCamera() {
        // Only hosts implementing OnCameraListener are affected. Others return true with no
        // change.
        if (mActivity instanceof OnCameraListener) {
            ((OnCameraListener) mActivity).hideCamera();
        }
        return true;
    }

    /**
     * Binding for canIUseMethod. ignoreUnknown lets pages send extra keys without the parse
     * failing.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class CanIUseParams {
        private String methodName;

        public String getMethodName() {
            return methodName;
        }

        public void setMethodName(String methodName) {
            this.methodName = methodName;
        }
    }

    /**
     * Binding for checkPermission. The name is compared with the NOTIFICATION and LOCATION
     * constants.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class CheckPermissionParams {
        private String permissionName;

        public String getPermissionName() {
            return permissionName;
        }

        public void setPermissionName(String permissionName) {
            this.permissionName = permissionName;
        }
    }

    /**
     * Binding for checkSetting, where only the LOCATION name has an effect.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class CheckSettingParams {
        private String settingName;

        public String getSettingName() {
            return settingName;
        }

        public void setSettingName(String settingName) {
            this.settingName = settingName;
        }
    }

    /**
     * Binding for requestPermission. It has the same shape as CheckPermissionParams but is kept as
     * a separate type.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class RequestPermissionParams {
        private String permissionName;

        public String getPermissionName() {
            return permissionName;
        }

        public void setPermissionName(String permissionName) {
            this.permissionName = permissionName;
        }
    }

    /**
     * Binding for openSettingPage, whose names are LOCATION_SERVICE and LOCATION_PERMISSION.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class OpenSettingParams {
        private String settingName;

        public String getSettingName() {
            return settingName;
        }

        public void setSettingName(String settingName) {
            this.settingName = settingName;
        }
    }

    /**
     * statusBar reads the fields directly. Because field and setter agree, the JSON key
     * isDeepTextColor sets the text flag.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    private static class StatusBar {
        // 状态栏颜色变量
        private String backgroundColor;
        //状态栏文字颜色是否是深色 true:深色 false:浅色
        private boolean isDeepTextColor;

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public boolean isIsDeepTextColor() {
            return isDeepTextColor;
        }

        public void setIsDeepTextColor(boolean isDeepTextColor) {
            this.isDeepTextColor = isDeepTextColor;
        }
    }

    /**
     * uploadFile hands the whole object to the host activity. The upload paths here read
     * signatureUrl, uploadUrl, max, multiple and isOnlyCameraPhoto.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class UploadData {
        private String uid;
        private String code;
        private String signatureUrl;
        private String uploadUrl;
        /**
         * Upper limit on picked items. It must be above 0, and multiple false caps it at 1.
         */
        private int max;
        private boolean multiple;

        /**
         * Picked up from the JSON key isOnlyCameraPhoto through setIsOnlyCameraPhoto. When true,
         * uploadImage selects picker show mode 3.
         */
        private boolean isOnlyCameraPhoto;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getSignatureUrl() {
            return signatureUrl;
        }

        public void setSignatureUrl(String signatureUrl) {
            this.signatureUrl = signatureUrl;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public boolean isMultiple() {
            return multiple;
        }

        public void setMultiple(boolean multiple) {
            this.multiple = multiple;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public void setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }

        public boolean isOnlyCameraPhoto() {
            return isOnlyCameraPhoto;
        }

        public void setIsOnlyCameraPhoto(boolean onlyCameraPhoto) {
            isOnlyCameraPhoto = onlyCameraPhoto;
        }
    }

    /**
     * url becomes the shared web page address, title and description fill the WeChat message, and
     * icon is loaded as the thumbnail.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ShareWechatData {
        private String url;
        private String icon;
        private String title;
        private String description;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    /**
     * The picker limits are forwarded whole to the activity's selectors. Only isSelectOnlyImage is
     * read in this class.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class SelectFilesParams {
        private int maxFileCount;
        private long maxFileSize;
        private String[] mimeTypes;
        private boolean isSelectOnlyImage;

        public int getMaxFileCount() {
            return maxFileCount;
        }

        public void setMaxFileCount(int maxFileCount) {
            this.maxFileCount = maxFileCount;
        }

        public long getMaxFileSize() {
            return maxFileSize;
        }

        public void setMaxFileSize(long maxFileSize) {
            this.maxFileSize = maxFileSize;
        }

        public String[] getMimeTypes() {
            return mimeTypes;
        }

        public void setMimeTypes(String[] mimeTypes) {
            this.mimeTypes = mimeTypes;
        }

        public boolean isSelectOnlyImage() {
            return isSelectOnlyImage;
        }

        public void setIsSelectOnlyImage(boolean isSelectOnlyImage) {
            this.isSelectOnlyImage = isSelectOnlyImage;
        }
    }


    /**
     * Re-encodes a bitmap as JPEG until its size in KB, rounded down, is at most maxSize, or until
     * quality runs out. The bitmap is recycled at the end, so callers must not use it afterwards.
     */
    private static byte[] compressImageQualityToByte(Bitmap bitmap, int maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        //循环判断压缩后图片是否大于maxSize(kb),大于继续压缩
        while (baos.toByteArray().length / 1024 > maxSize && quality > 0) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 5;
        }
        byte[] bytes = null;
        try {
            baos.flush();
            //创建byte数组
            bytes = baos.toByteArray();
            //关闭流
            baos.close();
        } catch (IOException e) {

        }
        //释放资源
        bitmap.recycle();
        return bytes;
    }

    /**
     * Builds a WeChat web-page message and sends it to a chat session through the shared API
     * object. Callers only reach it after checking mWxApi, from the Glide callbacks or directly.
     */
    private void shareDataToWx(ShareWechatData shareWechatData, Bitmap bitmap) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareWechatData.url;//转发链接
        WXMediaMessage msg = new WXMediaMessage(webpage);//转发消息主体
        msg.title = shareWechatData.title;
        msg.description = shareWechatData.description;
        if (bitmap != null) {
            try {
                // Scaling to 120 by 160 and compressing to at most 100 KB keeps the thumbnail
                // within what the message can carry. Any failure is swallowed, so the share goes
                // out without a thumbnail.
                Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 120,160, true);
                msg.thumbData = compressImageQualityToByte(bmp, 100);
            } catch (Exception ex) {}

        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Transactions look like text followed by the current millisecond count, which makes them
        // distinct per millisecond.
        req.transaction = buildTransaction("text");
        // WXSceneSession sends to a chat conversation, as opposed to a moments or favourites
        // scene.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = msg;
        MyApplication.mWxApi.sendReq(req);
    }

    /**
     * A null type yields the bare millisecond count, and any other type is prefixed to it.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Holds only the payment info string that CMBPay forwards to PayActivity.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CMBPay {
        private String info;

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }

    /**
     * Binding for setVideoNetwork. The stored type is read back by getVideoNetwork.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VideoNetwork {
        // 0 默认wifi播放 1 移动网络播放
        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Binding for saveVoiceSetting. A missing type is 0, which matches no branch there.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VoiceSetting {
        // 1 普通订单语音设置 2 会员订单语音设置 3.商机语音设置
        private int type;
        // 开关
        private boolean turnOn;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isTurnOn() {
            return turnOn;
        }

        public void setTurnOn(boolean turnOn) {
            this.turnOn = turnOn;
        }
    }

    /**
     * Binding for showCamera. manual defaults to true when the JSON omits it, while type and
     * marginTop default to 0.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CameraLayout {
        private int type;
        private int marginTop;
        private boolean manual = true;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getMarginTop() {
            return marginTop;
        }

        public void setMarginTop(int marginTop) {
            this.marginTop = marginTop;
        }

        public boolean isManual() {
            return manual;
        }

        public void setManual(boolean manual) {
            this.manual = manual;
        }
    }

    /**
     * Binding for copyText. An absent or empty text is rejected before the clipboard is touched.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CopyText {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Only image is validated by shareContent. The mini-program and web page fields are used by
     * the host's showSaveWindow.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ShareContent {
        private String webpageUrl;
        private String userName;
        private String path;
        private String image;
        private boolean withShareTicket;
        private boolean shareMiniProgram;
        //小程序 0 正式版  1 开发版  2 体验版
        private int miniprogramType = 0;

        public String getWebpageUrl() {
            return webpageUrl;
        }

        public void setWebpageUrl(String webpageUrl) {
            this.webpageUrl = webpageUrl;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isWithShareTicket() {
            return withShareTicket;
        }

        public void setWithShareTicket(boolean withShareTicket) {
            this.withShareTicket = withShareTicket;
        }

        public boolean isShareMiniProgram() {
            return shareMiniProgram;
        }

        public void setShareMiniProgram(boolean shareMiniProgram) {
            this.shareMiniProgram = shareMiniProgram;
        }

        public int getMiniprogramType() {
            return miniprogramType;
        }

        public void setMiniprogramType(int miniprogramType) {
            this.miniprogramType = miniprogramType;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }

    /**
     * goBack reads hierarchy, isRefresh and pageName. data is carried only into toString for the
     * log line, and the key isRefresh binds through setIsRefresh.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class GoBack {
        private String data;
        private String pageName; // 需要刷新的页面
        // 返回的层级 小于等于1 表示返回上一页
        private int hierarchy;
        // 是否刷新 在下一个界面时 通过pageName 进行刷新
        private boolean isRefresh;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getPageName() {
            return pageName;
        }

        public void setPageName(String pageName) {
            this.pageName = pageName;
        }

        public int getHierarchy() {
            return hierarchy;
        }

        public void setHierarchy(int hierarchy) {
            this.hierarchy = hierarchy;
        }

        public boolean isIsRefresh() {
            return isRefresh;
        }

        public void setIsRefresh(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public String toString() {
            return "GoBack{" +
                    "data='" + data + '\'' +
                    ", pageName='" + pageName + '\'' +
                    ", hierarchy=" + hierarchy +
                    ", isRefresh=" + isRefresh +
                    '}';
        }
    }

    /**
     * Binding for launchMiniProgram. userName is required there, while path and miniprogramType
     * pass through unchecked.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class MiniProgram {
        private String userName;
        private String path;
        private int miniprogramType;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getMiniprogramType() {
            return miniprogramType;
        }

        public void setMiniprogramType(int miniprogramType) {
            this.miniprogramType = miniprogramType;
        }
    }

    /**
     * Binding for openEmail. Only the email key is read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class EmailInfo {
        private String email;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    /**
     * Binding for call. The phone string is appended to tel: without reformatting.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class PhoneInfo {
        private String phone;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    /**
     * Binding for openLoginPage. isLogout stays false when the page sends nothing usable.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class LoginPageData {
        private boolean isLogout; // 是否是注销后登录

        public boolean isLogout() {
            return isLogout;
        }

        public void setLogout(boolean logout) {
            isLogout = logout;
        }
    }

    /**
     * Binding for openPage and openPayPage. Both read only url and ignore title and data.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class PageData {
        private String url;
        private String title;
        private String data;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    /**
     * Binding for saveImage and downloadFile. Both require url and name to be non-empty.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class DownloadFile {
        private String url;
        private String name;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * 连接蓝牙打印机并获取打印设置
     */
    public void toConnectSocket(int timeOut, BluetoothDevice device, BaseActivity activity, OnPrintListener onPrintListener) {
        // Connects to the printer, then fetches print settings, then hands them to the listener.
        // The connect and the API call run on an io thread. The listener's onPrintSuccess runs
        // there too and writes to outputStream. Completion then waits timeOut ms and closes the
        // socket, while an error closes it at once.
        CommonLogger.d(TAG, "toConnectSocket: timeOut="+timeOut);
        Observable.create(new ObservableOnSubscribe<PrintSettingResult>() {
            @Override
            public void subscribe(ObservableEmitter<PrintSettingResult> emitter) throws Exception {
                // The fixed service UUID is used to open an RFCOMM channel to the selected device.
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                //获得和设备的连接通道
                socket = device.createRfcommSocketToServiceRecord(uuid);
                //判断是否已经连接 ，防止重复连接
                if (!socket.isConnected()) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    // The timer only warns: after 15 s it toasts if connect is still blocking, but
                    // it does not cancel the connect.
                    timer = new Timer();
                    isOverTime = true;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            CommonLogger.d(TAG, "subscribe: timer");
                            if (isOverTime) {
                                ToastUtil.toast("蓝牙连接超时");
                            }
                        }
                    }, 15000L);
                    //连接此设备
                    socket.connect();
                    isOverTime = false;
                    timer.cancel();
                    CommonLogger.d(TAG, "subscribe: connected");
                }
                //得到输出流
                outputStream = socket.getOutputStream();
                // The ApiService comes from the plugin's own activity, not from the activity
                // argument. A null service or an empty token skips the settings call.
                ApiService apiService = mActivity.getApiService();
                PrintSettingResult result = null;
                if (apiService != null) {
                    LoginResult loginResult = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
                    String token = loginResult != null ? loginResult.getJwtToken() : null;
                    if (!TextUtils.isEmpty(token)) {
                        Call<ApiResult<PrintSettingResult>> call = apiService.getPrintSettings(token);
                        Response<ApiResult<PrintSettingResult>> response = call.execute();
                        // A settings error only shows the footer tip toast. An empty result is
                        // still emitted, so the receipt prints without a footer rather than
                        // failing.
                        if (ApiException.analyzeResponse(MyApplication.getContext(), response, 17) != null) {
                            ToastUtil.toast(MyApplication.getContext().getString(R.string.tips_print_footer));
                        } else {
                            result = response.body().data;
                        }
                    }
                }
                // RxJava 2 does not allow null in onNext, so an empty PrintSettingResult stands in
                // when no settings were fetched.
                emitter.onNext(result != null ? result : new PrintSettingResult());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .as(activity.bindAutoDispose())
                .subscribe(new Consumer<PrintSettingResult>() {
                    @Override
                    public void accept(PrintSettingResult result) throws Exception {
                        // In RxJava 2, an exception thrown by this consumer disposes the stream
                        // and is passed to the error consumer. That is how printTicket's
                        // UncheckedIOException ends in closeSocket.
                        boolean isSuccess = outputStream != null;
                        if (isSuccess) {
                            if (onPrintListener != null) {
                                onPrintListener.onPrintSuccess(result);
                            }
                        }else {
                            if (onPrintListener != null) {
                                onPrintListener.onPrintError();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Error path for connect, API and write failures: hide loading, toast,
                        // close the socket at once with no wait.
                        CommonLogger.d(TAG, "subscribe: error");
                        if (mActivity != null) {
                            mActivity.hideLoading();
                        }
                        ToastUtil.toast("打印失败");
                        closeSocket();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Completion follows onNext, so the receipt bytes have been written by the
                        // time this runs.
                        CommonLogger.d(TAG, "subscribe: 打印成功:"+timeOut);
                        if (mActivity != null) {
                            mActivity.hideLoading();
                        }
                        ToastUtil.toast("打印成功");
                        try {
                            // 打印模糊 休眠
                            Thread.sleep(timeOut);
                            CommonLogger.d(TAG, "subscribe: sleep:"+timeOut);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            closeSocket();
                        }
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Runs when the subscription starts, on the subscribing thread, which is
                        // the UI thread for the print methods here.
                        if(mActivity != null) {
                            mActivity.showLoading();
                        }
                    }
                });
    }

    /**
     * 打印订单小票
     * @param param
     * @return
     */
    @JavascriptInterface
    public boolean printTicket(String param) {
        // Binds the order, then checks Bluetooth in order: adapter present, adapter enabled, saved
        // device present. Each failure shows the print dialog, and the method returns true once
        // the params parse.
        OrderPrintVo orderPrintVo = JacksonEngine.fromJson(param, OrderPrintVo.class);
        if (orderPrintVo == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    // 设备没有蓝牙的硬件模块
                    showPrintDialog();
                } else {
                    if (!bluetoothAdapter.isEnabled()) {
                        // 没有打开蓝牙
                        showPrintDialog();
                    }else {
                        // The device comes from the one chosen in PrintEquipmentSetActivity and is
                        // looked up again by its address on the current adapter.
                        if (PrintEquipmentSetActivity.mBluetoothDeviceVo != null && PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice() != null) {
                            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice().getAddress());
                            if (device == null) {
                                showPrintDialog();
                            } else {
                                List<OrderPrintVo.TableType> orderDetails = orderPrintVo.getMiddleList();
                                int size = orderDetails == null ? 0:orderDetails.size();
                                int length = param.length();
                                int timeOut = 1000;
                                // 针对小长度的订单 默认时间短一些
                                if(size < 45 && length < 3000) {
                                    timeOut = 300;
                                }
                                toConnectSocket(timeOut, device, mActivity, new OnPrintListener() {
                                    @Override
                                    public void onPrintSuccess(PrintSettingResult footerResult) {
                                        String pageSize = orderPrintVo.getPageSize();
                                        OrderPrintTemplate.PrintPaperSize printPaperSize = OrderPrintTemplate.PrintPaperSize.PAGE_SIZE_58;
                                        // Paper width defaults to 58 mm. Only a pageSize equal to
                                        // the PAGE_SIZE_80 name, ignoring case, switches to 80 mm.
                                        if(OrderPrintPageSize.PAGE_SIZE_80.name().equalsIgnoreCase(pageSize)) {
                                            printPaperSize = OrderPrintTemplate.PrintPaperSize.PAGE_SIZE_80;
                                        }
                                        OrderPrintTemplate orderPrintTemplate = new OrderPrintTemplate(orderPrintVo, printPaperSize);
                                        try {
                                            // The whole template is written in one call on the io
                                            // thread. An IOException is rethrown unchecked so that
                                            // the stream's error path closes the socket.
                                            outputStream.write(orderPrintTemplate.getPrintBytes());
                                            outputStream.flush();
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                            CommonLogger.d(TAG, "toPrintOrder  toPrint: 打印异常---");
                                            throw new UncheckedIOException(ex);
                                        }
                                    }

                                    @Override
                                    public void onPrintError() {
                                        showPrintDialog();
                                    }
                                });
                            }
                        }else {
                            // 手机没有配对的蓝牙设备
                            showPrintDialog();
                        }
                    }
                }
            });
        }
        return true;
    }

    /**
     * 打印普通订单小票
     * @param param 打印参数 json格式
     * @return
     */
    @JavascriptInterface
    public boolean printSaleOrder(String param) {
        // Same Bluetooth checks and timeout rule as printTicket, but for SaleOrderReceipts, with a
        // footer built from the fetched settings.
        SaleOrderReceipts saleOrderReceipts = JacksonEngine.fromJson(param, SaleOrderReceipts.class);
        if (saleOrderReceipts == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    // 设备没有蓝牙的硬件模块
                    showPrintDialog();
                } else {
                    if (!bluetoothAdapter.isEnabled()) {
                        // 没有打开蓝牙
                        showPrintDialog();
                    }else {
                        if (PrintEquipmentSetActivity.mBluetoothDeviceVo != null && PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice() != null) {
                            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice().getAddress());
                            if (device == null) {
                                showPrintDialog();
                            } else {
                                List<SaleOrderReceipts.OrderDetail> orderDetails = saleOrderReceipts.getOrderDetails();
                                int size = orderDetails == null ? 0:orderDetails.size();
                                int length = param.length();
                                int timeOut = 1000;
                                // 针对小长度的订单 默认时间短一些
                                if(size < 45 && length < 3000) {
                                    timeOut = 300;
                                }
                                toConnectSocket(timeOut, device, mActivity, new OnPrintListener() {
                                    @Override
                                    public void onPrintSuccess(PrintSettingResult footerResult) {
                                        List<PrintSetting> printSettings = null;
                                        if(footerResult != null) {
                                            // The settings value holds a JSON list of
                                            // PrintSetting. An empty value, or an empty result
                                            // object, leaves the footer null.
                                            String printFooter = footerResult.getValue();
                                            if(!TextUtils.isEmpty(printFooter)) {
                                                printSettings = JacksonEngine.fromJson(printFooter, new TypeReference<List<PrintSetting>>() {});
                                            }
                                        }
                                        saleOrderReceipts.setFooter(printSettings);
                                        // Always prints with the 58 mm layout. The listener itself
                                        // is passed along to PrintHelper, together with the shared
                                        // stream.
                                        PrintHelper.printSaleOrderTicket58(saleOrderReceipts, outputStream, this);
                                    }

                                    @Override
                                    public void onPrintError() {
                                        showPrintDialog();
                                    }
                                });
                            }
                        }else {
                            // 手机没有配对的蓝牙设备
                            showPrintDialog();
                        }
                    }
                }
            });
        }
        return true;
    }

    /**
     * 打印会员订单小票
     * @param param 打印参数 json格式
     * @return
     */
    @JavascriptInterface
    public boolean bluetoothPrint(String param) {
        // Member-order counterpart of printSaleOrder: identical checks, timeout and footer
        // handling, but with CustomerOrderReceipts.
        CustomerOrderReceipts customerOrderReceipts = JacksonEngine.fromJson(param, CustomerOrderReceipts.class);
        if (customerOrderReceipts == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    // 设备没有蓝牙的硬件模块
                    showPrintDialog();
                } else {
                    if (!bluetoothAdapter.isEnabled()) {
                        // 没有打开蓝牙
                        showPrintDialog();
                    }else {
                        if (PrintEquipmentSetActivity.mBluetoothDeviceVo != null && PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice() != null) {
                            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice().getAddress());
                            if (device == null) {
                                showPrintDialog();
                            } else {
                                List<CustomerOrderReceipts.OrderDetail> orderDetails = customerOrderReceipts.getOrderDetails();
                                int size = orderDetails == null ? 0:orderDetails.size();
                                int length = param.length();
                                int timeOut = 1000;
                                // 针对小长度的订单 默认时间短一些
                                if(size < 45 && length < 3000) {
                                    timeOut = 300;
                                }
                                toConnectSocket(timeOut, device, mActivity, new OnPrintListener() {
                                    @Override
                                    public void onPrintSuccess(PrintSettingResult footerResult) {
                                        List<PrintSetting> printSettings = null;
                                        if(footerResult != null) {
                                            String printFooter = footerResult.getValue();
                                            if(!TextUtils.isEmpty(printFooter)) {
                                                printSettings = JacksonEngine.fromJson(printFooter, new TypeReference<List<PrintSetting>>() {});
                                            }
                                        }
                                        customerOrderReceipts.setFooter(printSettings);
                                        // Also fixed to the 58 mm layout and writes to the stream
                                        // opened by toConnectSocket.
                                        PrintHelper.printCustomerOrderTicket58(customerOrderReceipts, outputStream, this);
                                    }

                                    @Override
                                    public void onPrintError() {
                                        showPrintDialog();
                                    }
                                });
                            }
                        }else {
                            // 手机没有配对的蓝牙设备
                            showPrintDialog();
                        }
                    }
                }
            });
        }
        return true;
    }

    /**
     * 打开打印配置
     */
    @JavascriptInterface
    public void openBluetoothSetting() {
        // Opens the printer connection screen from the UI thread.
        mActivity.runOnUiThread(() -> {
            BluePrintConnectActivity.start(mActivity);
        });
    }

    private void showPrintDialog() {
        // Shared failure prompt for every print precondition that fails and for a missing stream.
        // Confirming opens BluePrintConnectActivity, and cancelling does nothing.
        PrintTipsDialog.Builder printTipsDialog = new PrintTipsDialog.Builder(mActivity);
        printTipsDialog.setTitle(mActivity.getString(R.string.common_text_tips))
                .setMessage(mActivity.getString(R.string.print_attention_text))
                .setCancelableType(3)
                .setOnDialogClickListener(new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onPositive() {
                        BluePrintConnectActivity.start(mActivity);
                    }

                    @Override
                    public void onNegative() {
                    }
                }).build().show();
    }

    /**
     * Contract used by toConnectSocket. onPrintSuccess runs on an io thread once the stream is
     * open, with the settings or an empty result, and onPrintError runs when there is no stream.
     */
    public interface OnPrintListener {
        void onPrintSuccess(PrintSettingResult footerResult);
        void onPrintError();
    }

    /**
     * Alternative print path through the JolimarkPrint SDK. It searches for devices with a 10000
     * limit and TRANS_ALL, and the first found device whose address matches stops the search and
     * receives the template as ESC print data.
     */
    private void printByJolimark(BluetoothDevice device, OrderPrintTemplate orderPrintTemplate) {
        JolimarkPrint.searchDevices(mActivity, 10000, TransType.TRANS_ALL, new SearchCallback() {
            @Override
            public void startDevices() {

            }

            @Override
            public void findDevices(DeviceInfo deviceInfo) {
                CommonLogger.i(TAG, deviceInfo.getDid());
                String address = deviceInfo.getAddress();
                if(device.getAddress().equals(address)) {
                    CommonLogger.i(TAG, "======== 停止搜索");
                    JolimarkPrint.stopSearch(true);
                    PrintParameters printParameters = PrintParameters.createEscPrint(orderPrintTemplate.getPrintBytes());
                    JolimarkPrint.sendToData(mActivity, deviceInfo, printParameters, new PrintCallback() {
                        //接收的数据
                        @Override
                        public void onReceiveData(int i, byte[] bytes) {
                        }

                        @Override
                        public void printResult(int state, String did, String message) {
                            CommonLogger.i(TAG, "state=" + state + " = " + message);
                            // The SDK connection is closed only for state 0. Other states are just
                            // logged and leave it open.
                            if(state == 0) {
                                JolimarkPrint.closeConnect();
                            }
                        }
                    });
                }
            }

            @Override
            public void stopDevices(List<DeviceInfo> list) {
            }
        });
    }

    /**
     * 适用判断之后吐给 前端展示
     * @return
     */
    @JavascriptInterface
    public String appType() {
        // Fixed platform marker for the page.
        return "{\"type\":\"Android\"}";
    }

    @JavascriptInterface
    public String refreshPage(String pageName) {
        return pageName;
    }

    /**
     * Closes the stream, cancels the timeout timer, then closes the socket. The fields keep their
     * references, and the next toConnectSocket replaces them.
     */
    private void closeSocket() {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
            if (timer != null) {
                timer.cancel();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
