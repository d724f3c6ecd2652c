// Stand-in for Tencent X5's WebChromeClient (com.tencent.tbs:tbssdk, not served): the callbacks that the X5 WebView stand-in passes on from the system WebView.
package com.tencent.smtt.sdk;

import android.content.Intent;
import android.net.Uri;

public class WebChromeClient {

    public abstract static class FileChooserParams {
        public abstract Intent createIntent();

        public static Uri[] parseResult(int resultCode, Intent data) {
            return android.webkit.WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        }
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        return false;
    }
}
