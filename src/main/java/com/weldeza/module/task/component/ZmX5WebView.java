/*
 * Connects page script and app code over one JSON message channel on an X5 web view. The
 * constructor turns on JavaScript and exposes the view itself to the page as WVJBInterface. A page
 * message arrives in notice, is posted to the main thread and goes to dispatch, which either
 * completes a pending app callback found by responseId or runs the handler named by handlerName.
 * App calls and replies both leave through send, which evaluates the bridge's receive function in
 * the page. The handler map, the pending-callback map and the id counter are the state shared by
 * the sending and the dispatching side.
 */
package com.weldeza.module.task.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * The X5 web view with the page bridge: the page posts {"handlerName", "data", "callbackId"} or
 * {"responseId", "responseData"} through {@code window.WVJBInterface.notice(json)}, and gets the
 * app's messages through {@code window.WebViewJavascriptBridge._handleMessageFromJava(json)}, as on
 * the WVJB pages. JSON data reaches a handler as its text; handlers run on the main thread.
 */
public class ZmX5WebView extends WebView {

    public interface JsHandler<T, R> {
        void handle(T data, JsCallback<R> callback);
    }

    public abstract static class JsCallback<T> {
        public abstract void onResult(T data);
    }

    /**
     * Handlers by name; registering a name a second time replaces the earlier handler.
     */
    private final Map<String, JsHandler> handlers = new HashMap<>();
    /**
     * Callbacks waiting for the page's reply, keyed by the callbackId sent with the call; dispatch
     * removes each one when its responseId comes back.
     */
    private final Map<String, JsCallback> callbacks = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private WebViewClient customWebViewClient;
    private WebChromeClient customWebChromeClient;
    /**
     * Counter behind the outgoing callback ids: the first call with a callback sends "java_cb_1",
     * the next "java_cb_2".
     */
    private int nextId = 0;

    public ZmX5WebView(Context context) {
        this(context, null);
    }

    public ZmX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // The view itself becomes window.WVJBInterface, so the page's notice(json) reaches the
        // annotated notice method below.
        addJavascriptInterface(this, "WVJBInterface");
    }

    public WebViewClient getCustomWebViewClient() {
        return customWebViewClient;
    }

    public void setCustomWebViewClient(WebViewClient client) {
        customWebViewClient = client;
        // The client is both stored and installed, so the getter returns the client that is
        // actually in use.
        setWebViewClient(client);
    }

    public WebChromeClient getCustomWebChromeClient() {
        return customWebChromeClient;
    }

    public void setCustomWebChromeClient(WebChromeClient client) {
        customWebChromeClient = client;
        setWebChromeClient(client);
    }

    public <T, R> void registerHandler(String handlerName, JsHandler<T, R> handler) {
        handlers.put(handlerName, handler);
    }

    /** A handler written for the WVJB pages, answering through the same callback. */
    public <T, R> void registerHandler(String handlerName, WVJBWebView.WVJBHandler<T, R> handler) {
        // The WVJB handler's response goes to this bridge callback's onResult, so its answer is
        // sent back under the page's callbackId.
        registerHandler(handlerName, (JsHandler<T, R>) (data, callback) -> handler.handler(data, callback::onResult));
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null, null);
    }

    public void callHandler(String handlerName, Object data) {
        callHandler(handlerName, data, null);
    }

    public void callHandler(String handlerName, Object data, JsCallback<?> callback) {
        try {
            // Null data is sent as JSON null, so the page always finds a "data" key.
            JSONObject message = new JSONObject().put("handlerName", handlerName)
                    .put("data", data == null ? JSONObject.NULL : data);
            if (callback != null) {
                String id = "java_cb_" + (++nextId);
                callbacks.put(id, callback);
                message.put("callbackId", id);
            }
            send(message);
        } catch (JSONException e) {
            // put throws JSONException for a value JSON cannot hold, such as a NaN or infinite
            // number; it surfaces to the caller unchecked.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Each of these other names calls callHandler with the same name and data; none of them passes
     * a callback, so the page's answer is not delivered to the app.
     */
    public void callJs(String handlerName) {
        callHandler(handlerName);
    }

    public void callJsCallback(String handlerName) {
        callHandler(handlerName);
    }

    public void invokeJs(String handlerName) {
        callHandler(handlerName);
    }

    public void invokeCallback(String handlerName) {
        callHandler(handlerName);
    }

    public void invokeCallback(String handlerName, Object data) {
        callHandler(handlerName, data);
    }

    public void callJsWithResult(String handlerName, Object data) {
        callHandler(handlerName, data);
    }

    public void callHandlerWithData(String handlerName, Object data) {
        callHandler(handlerName, data);
    }

    /** A message from the page's script. */
    @JavascriptInterface
    public void notice(final String json) {
        // The interface method is called by the web view rather than from the app's own code;
        // posting moves the dispatch, the handlers and both maps onto the main thread.
        main.post(() -> {
            try {
                dispatch(new JSONObject(json));
            } catch (JSONException e) {
                // A message that is not JSON names no handler and no callback: it is dropped.
                e.printStackTrace();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void dispatch(JSONObject message) {
        // optString gives "" for a missing key, so only a message carrying a responseId counts as
        // a reply to an earlier app call.
        String responseId = message.optString("responseId");
        if (!responseId.isEmpty()) {
            // remove makes each callback fire at most once; an unknown or repeated responseId
            // finds nothing and the reply is dropped.
            JsCallback callback = callbacks.remove(responseId);
            if (callback != null) callback.onResult(value(message.opt("responseData")));
            return;
        }
        // A missing handlerName looks up "", which finds no handler unless one was registered
        // under an empty name.
        JsHandler handler = handlers.get(message.optString("handlerName"));
        final String callbackId = message.optString("callbackId");
        JsCallback<Object> callback = new JsCallback<Object>() {
            @Override
            public void onResult(Object result) {
                // When the page sent no callbackId it expects no answer, so the result is
                // discarded.
                if (callbackId.isEmpty()) return;
                try {
                    send(new JSONObject().put("responseId", callbackId)
                            .put("responseData", result == null ? JSONObject.NULL : result));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        };
        // An unknown handler still answers: a page that sent callbackId "7" for an unregistered
        // name gets {"responseId":"7","responseData":null}.
        if (handler == null) {
            callback.onResult(null);
            return;
        }
        handler.handle(value(message.opt("data")), callback);
    }

    private void send(JSONObject message) {
        final String script = "window.WebViewJavascriptBridge._handleMessageFromJava(" + message + ")";
        // The script runs directly when the caller is already on the main looper; from any other
        // thread it is posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) evaluateJavascript(script, null);
        else main.post(() -> evaluateJavascript(script, null));
    }

    /**
     * Turns JSON values into what handlers and callbacks receive: {"a":1} becomes the text
     * {"a":1}, JSON null becomes null, and strings, numbers and booleans pass through unchanged.
     */
    private static Object value(Object v) {
        if (v == null || v == JSONObject.NULL) return null;
        if (v instanceof JSONObject || v instanceof JSONArray) return v.toString();
        return v;
    }
}
