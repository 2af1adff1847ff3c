/*
 * Base for screens backed by an H5 page. It registers with MyApplication while alive, creates the
 * ApiService lazily, and reports permission results, returns from settings pages, scan codes and
 * picked files to the page as JSON. Request codes are mapped to names before a request starts; the
 * result handlers remove the entry and report through notifyPage. Picked files are filtered by the
 * last SelectFilesParams, and their URIs are kept for isSelectedFile.
 */
package com.elnora.yxc;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ckr.common.BaseActivity;
import com.ckr.common.permission.PermissionManager;
import com.ckr.network.api.ApiFactory;
import com.ckr.network.api.ApiService;
import com.ckr.network.util.JacksonEngine;
import com.elnora.yxc.bean.SelectFilesData;
import com.elnora.yxc.scan.ScannerActivity;
import com.elnora.yxc.util.AndroidUtil;
import com.elnora.yxc.util.ContentUriUtils;
import com.elnora.yxc.web.interaction.HybridPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 应用内页面的基类：接口服务、权限与设置页的回调、选择文件，结果交给 H5 页面
 */
public abstract class AppActivity extends BaseActivity {
    /**
     * 宿主方法没有指定名称时，结果通过 javascript:onNativeResult(json) 交给页面，json 的 action 为对应的桥方法
     */
    public static final String PAGE_CALLBACK = "onNativeResult";
    /**
     * Base URL for getApiService; Retrofit needs the trailing slash to resolve endpoint paths.
     */
    public static final String SUITE_API = "https://suite.corp-app.example/api/";
    /**
     * A result under this code is reported as scanCode, with the text stored under
     * ScannerActivity.EXTRA_CODE.
     */
    public static final int REQUEST_SCAN_CODE = 79;
    private static final int REQUEST_SELECT_FILES = 10005;

    /**
     * Maps a request code to a permission name; the entry is removed when its result arrives.
     */
    private final Map<Integer, String> mPermissionRequestCodeMap = new HashMap<>();
    /**
     * Maps a request code to a setting name, handled the same way.
     */
    private final Map<Integer, String> mOpenSettingRequestCodeMap = new HashMap<>();
    /**
     * Params of the latest pick, read when its result returns.
     */
    private HybridPlugin.SelectFilesParams mSelectFilesParams;
    private final Set<String> mSelectedFilePaths = Collections.synchronizedSet(new HashSet<>());
    private ApiService mApiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers before super.onCreate, so the activity is tracked while init runs.
        MyApplication.addActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        MyApplication.removeActivity(this);
        super.onDestroy();
    }

    public ApiService getApiService() {
        if (mApiService == null) {
            mApiService = new ApiFactory().createApiService(SUITE_API);
        }
        return mApiService;
    }

    /**
     * 状态栏占位视图，没有时为 null
     */
    public View getStatusBarPaddingView() {
        return null;
    }

    /**
     * Call this before requesting, with the same code, or the result is not reported.
     */
    public void setPermissionRequestCodeMap(int requestCode, String permissionName) {
        mPermissionRequestCodeMap.put(requestCode, permissionName);
    }

    public void setOpenSettingRequestCodeMap(int requestCode, String settingName) {
        mOpenSettingRequestCodeMap.put(requestCode, settingName);
    }

    public void toSelectImages(HybridPlugin.SelectFilesParams params) {
        selectFiles(params, new String[]{"image/*"});
    }

    public void toSelectFiles(HybridPlugin.SelectFilesParams params) {
        selectFiles(params, params.getMimeTypes());
    }

    private void selectFiles(HybridPlugin.SelectFilesParams params, String[] mimeTypes) {
        mSelectFilesParams = params;
        boolean oneType = mimeTypes != null && mimeTypes.length == 1;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(oneType ? mimeTypes[0] : "*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params.getMaxFileCount() > 1);
        if (mimeTypes != null && !oneType) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        startActivityForResult(intent, REQUEST_SELECT_FILES);
    }

    /**
     * 是否为用户在本页面选中并交给页面的文件
     */
    public boolean isSelectedFile(String filePath) {
        return mSelectedFilePaths.contains(filePath);
    }

    /**
     * 把结果交给页面：javascript:method(json)；有网页的页面实现
     */
    public void callPage(String method, String json) {
    }

    /**
     * Sends an ordered JSON of action followed by the key/value pairs to onNativeResult; for
     * example, scanCode, code, A1 gives {"action":"scanCode","code":"A1"}.
     */
    protected void notifyPage(String action, Object... keyValues) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("action", action);
        // An odd trailing argument is skipped, and keys must be Strings or the cast throws.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            result.put((String) keyValues[i], keyValues[i + 1]);
        }
        callPage(PAGE_CALLBACK, JacksonEngine.toJson(result));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Removing the entry answers each registered code once; unregistered codes are ignored.
        String permissionName = mPermissionRequestCodeMap.remove(requestCode);
        if (permissionName != null) {
            // An empty result array, as for an interrupted request, counts as denied; otherwise
            // every entry must be granted.
            boolean isGranted = grantResults.length > 0;
            for (int result : grantResults) {
                isGranted &= result == PackageManager.PERMISSION_GRANTED;
            }
            notifyPage("requestPermission", "permissionName", permissionName, "isGranted", isGranted);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Setting returns are checked first, so they are reported whatever the result code.
        String settingName = mOpenSettingRequestCodeMap.remove(requestCode);
        if (settingName != null) {
            // 从设置页返回：位置服务是否打开，或位置权限是否已授予
            boolean isOpened = "LOCATION_SERVICE".equals(settingName) ? AndroidUtil.isLocationEnable(this)
                    : PermissionManager.hasPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            notifyPage("openSettingPage", "settingName", settingName, "isOpened", isOpened);
        } else if (resultCode != RESULT_OK || data == null) {
            return;
        } else if (requestCode == REQUEST_SCAN_CODE) {
            notifyPage("scanCode", "code", data.getStringExtra(ScannerActivity.EXTRA_CODE));
        } else if (requestCode == REQUEST_SELECT_FILES && mSelectFilesParams != null) {
            notifyPage("selectFiles", "files", getSelectedFiles(data, mSelectFilesParams).files);
        }
    }

    /**
     * 选中的文件，不超过 maxFileCount 个，跳过大于 maxFileSize 的文件（为 0 时不限制）
     */
    private SelectFilesData getSelectedFiles(Intent data, HybridPlugin.SelectFilesParams params) {
        List<Uri> uris = new ArrayList<>();
        // Multiple picks arrive as ClipData, and a single pick arrives as the data URI.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        SelectFilesData selectFilesData = new SelectFilesData();
        for (Uri uri : uris) {
            // Stops once maxFileCount files are kept; 0 or less means no count limit.
            if (params.getMaxFileCount() > 0 && selectFilesData.files.size() >= params.getMaxFileCount()) {
                break;
            }
            long size = ContentUriUtils.getFileSize(uri);
            // Files over maxFileSize are skipped and do not count toward maxFileCount; 0 or less
            // turns the size limit off. Example: with a maximum of 1000, sizes 800 and 1000 are
            // kept and 1200 is skipped.
            if (params.getMaxFileSize() <= 0 || size <= params.getMaxFileSize()) {
                selectFilesData.files.add(new SelectFilesData.SelectedFile(uri.toString(),
                        ContentUriUtils.getFileName(uri), size, getContentResolver().getType(uri)));
                // Kept for isSelectedFile under the same URI string that is sent to the page.
                mSelectedFilePaths.add(uri.toString());
            }
        }
        return selectFilesData;
    }
}
