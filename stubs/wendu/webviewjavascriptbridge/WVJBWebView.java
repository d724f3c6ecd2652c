// Stand-in for the WebViewJavascriptBridge library (JitPack only): a WebView whose page and app call each other's named handlers with JSON messages.
package wendu.webviewjavascriptbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The page posts a message with {@code window.WVJBInterface.notice(json)}: {"handlerName", "data",
 * "callbackId"} calls a handler registered here, {"responseId", "responseData"} answers a
 * callHandler of the app. The app sends the same messages to the page by evaluating
 * {@code window.WebViewJavascriptBridge._handleMessageFromJava(json)}. Data that is a JSON object
 * or array reaches a handler as its JSON text. A handler always gets a callback (a reply to a message
 * without callbackId goes nowhere); handlers and callbacks run on the main thread.
 */
public class WVJBWebView extends WebView {

    public interface WVJBResponseCallback<T> {
        void onResult(T data);
    }

    public interface WVJBHandler<T, R> {
        void handler(T data, WVJBResponseCallback<R> callback);
    }

    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    private final Map<String, WVJBResponseCallback> callbacks = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int nextId = 0;

    public WVJBWebView(Context context) {
        this(context, null);
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "WVJBInterface");
    }

    public <T, R> void registerHandler(String handlerName, WVJBHandler<T, R> handler) {
        handlers.put(handlerName, handler);
    }

    public void removeHandler(String handlerName) {
        handlers.remove(handlerName);
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null, null);
    }

    public void callHandler(String handlerName, Object data) {
        callHandler(handlerName, data, null);
    }

    public void callHandler(String handlerName, Object data, WVJBResponseCallback<Object> callback) {
        try {
            JSONObject message = new JSONObject().put("handlerName", handlerName)
                    .put("data", data == null ? JSONObject.NULL : data);
            if (callback != null) {
                String id = "java_cb_" + (++nextId);
                callbacks.put(id, callback);
                message.put("callbackId", id);
            }
            send(message);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A message from the page's script. */
    @JavascriptInterface
    public void notice(final String json) {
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
    private void dispatch(JSONObject message) throws JSONException {
        String responseId = message.optString("responseId");
        if (!responseId.isEmpty()) {
            WVJBResponseCallback callback = callbacks.remove(responseId);
            if (callback != null) callback.onResult(value(message.opt("responseData")));
            return;
        }
        WVJBHandler handler = handlers.get(message.optString("handlerName"));
        final String callbackId = message.optString("callbackId");
        WVJBResponseCallback<Object> callback = result -> {
            if (callbackId.isEmpty()) return;
            try {
                send(new JSONObject().put("responseId", callbackId)
                        .put("responseData", result == null ? JSONObject.NULL : result));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        };
        if (handler == null) {
            callback.onResult(null);
            return;
        }
        handler.handler(value(message.opt("data")), callback);
    }

    private void send(JSONObject message) {
        final String script = "window.WebViewJavascriptBridge._handleMessageFromJava(" + message + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) evaluateJavascript(script, null);
        else main.post(() -> evaluateJavascript(script, null));
    }

    private static Object value(Object v) {
        if (v == null || v == JSONObject.NULL) return null;
        if (v instanceof JSONObject || v instanceof JSONArray) return v.toString();
        return v;
    }
}
