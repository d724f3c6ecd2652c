// Stand-in for Tencent X5's ValueCallback (com.tencent.tbs:tbssdk, not served).
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
