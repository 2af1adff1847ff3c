package com.common.mediapicker.listener;

import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the media picker library (not served): the picked media, as Uris and local paths.
 */
public interface OnResultListener {
    void onHandleResult(List<Uri> uris, List<String> paths);
}
