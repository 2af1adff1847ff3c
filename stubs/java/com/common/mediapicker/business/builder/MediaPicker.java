package com.common.mediapicker.business.builder;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.common.mediapicker.listener.OnResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

/**
 * Stand-in for the media picker library (not served), over the system pickers: show mode 2 picks
 * videos, 3 only takes a photo with the camera, any other mode picks images; with capture enabled
 * the camera is offered beside the picker. The picked media are copied into the cache dir and
 * handed back as Uris and local paths, named by the provider's display name. It may be started from
 * any thread. Single type and the original-image switch belong to the
 * library's own picker screen, which the system picker has no place for.
 */
public class MediaPicker {
    private final FragmentActivity mActivity;
    private boolean mCapture;
    private int mShowMode;
    private int mMaxCount = 1;
    private OnResultListener mListener;

    private MediaPicker(Activity activity) {
        mActivity = (FragmentActivity) activity;
    }

    public static MediaPicker create(Activity activity) {
        return new MediaPicker(activity);
    }

    public MediaPicker enableCapture(boolean capture) {
        mCapture = capture;
        return this;
    }

    public MediaPicker setShowMode(int showMode) {
        mShowMode = showMode;
        return this;
    }

    public MediaPicker setSingleType(boolean singleType) {
        return this;
    }

    public MediaPicker setShowOrigin(boolean showOrigin) {
        return this;
    }

    public MediaPicker setMaxCount(int maxCount) {
        mMaxCount = maxCount;
        return this;
    }

    public MediaPicker setOnResultListener(OnResultListener listener) {
        mListener = listener;
        return this;
    }

    public void start(int requestCode) {
        boolean video = mShowMode == 2;
        Intent capture = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        Intent intent = capture;
        if (mShowMode != 3) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType(video ? "video/*" : "image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxCount > 1);
            intent = Intent.createChooser(pick, null);
            if (mCapture) {
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
            }
        }
        Intent picker = intent;
        // 网页在 JavaBridge 线程调用，到主线程再打开
        mActivity.runOnUiThread(() -> {
            ResultFragment fragment = new ResultFragment();
            fragment.mPicker = this;
            mActivity.getSupportFragmentManager().beginTransaction().add(fragment, "media_picker").commitNow();
            fragment.startActivityForResult(picker, requestCode);
        });
    }

    /**
     * 提供方给出的文件名（保留扩展名），没有时取路径的最后一段
     */
    private String displayName(Uri uri) {
        try (Cursor cursor = mActivity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        return new File(uri.getLastPathSegment()).getName();
    }

    private void onResult(Intent data) throws Exception {
        List<Uri> uris = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        File dir = mActivity.getExternalCacheDir();
        Bitmap photo = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
        if (photo != null) {
            File file = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            uris.add(Uri.fromFile(file));
            paths.add(file.getAbsolutePath());
        }
        ClipData clipData = data.getClipData();
        for (int i = 0; clipData != null && i < clipData.getItemCount(); i++) {
            uris.add(clipData.getItemAt(i).getUri());
        }
        if (clipData == null && data.getData() != null) {
            uris.add(data.getData());
        }
        while (uris.size() > mMaxCount) {
            uris.remove(uris.size() - 1);
        }
        for (int i = paths.size(); i < uris.size(); i++) {
            File file = new File(dir, i + "_" + displayName(uris.get(i)));
            try (InputStream in = mActivity.getContentResolver().openInputStream(uris.get(i));
                 BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(Okio.source(in));
            }
            paths.add(file.getAbsolutePath());
        }
        mListener.onHandleResult(uris, paths);
    }

    /**
     * 接收系统选择器的结果
     */
    public static class ResultFragment extends Fragment {
        MediaPicker mPicker;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (resultCode == Activity.RESULT_OK && data != null && mPicker != null) {
                try {
                    mPicker.onResult(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
