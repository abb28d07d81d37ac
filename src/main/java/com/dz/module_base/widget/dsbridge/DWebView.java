package com.dz.module_base.widget.dsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * WebView with a small JavaScript bridge in the DSBridge style.
 *
 * <p>Objects added with {@link #addJavascriptObject} expose their {@code @JavascriptInterface} methods to the
 * page. A method taking {@code (Object)} is synchronous: its return value goes back to the caller. A method
 * taking {@code (Object, CompletionHandler)} is asynchronous: the page's callback runs when the handler's
 * {@code complete} is called. Methods are named {@code "namespace.method"}, or just {@code "method"} for the
 * object added with a null or empty namespace.
 *
 * <p>Protocol: the page calls {@code window._dsbridge.call(method, json)} where {@code json} is
 * {@code {"data": args, "_dscbstub": "callbackName"}} (the callback name only for asynchronous calls); the
 * answer is {@code {"code": 0, "data": value}}, with code -1 when the method is missing or fails. The
 * asynchronous result runs {@code window[callbackName](value)} and then deletes that callback. Pages that
 * load no bridge script of their own get a minimal {@code window.dsBridge.call(method, args, callback)}.
 *
 * <p>Methods run on the WebView's JavaScript thread, not on the main thread.
 */
public class DWebView extends WebView {

    private static final String TAG = "DWebView";
    private static final String BRIDGE_NAME = "_dsbridge";
    private static final String INTERNAL_NAMESPACE = "_dsb";
    private static final Pattern CALLBACK_NAME = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");

    /** Defines window.dsBridge when the page has none. */
    private static final String SHIM = "(function(){if(window.dsBridge||!window." + BRIDGE_NAME + ")return;"
            + "var n=0;window.dsBridge={call:function(m,a,cb){if(typeof a=='function'){cb=a;a={};}"
            + "var arg={data:a===undefined?null:a};"
            + "if(typeof cb=='function'){var name='dscb_shim'+(n++);window[name]=cb;arg._dscbstub=name;}"
            + "var r=window." + BRIDGE_NAME + ".call(m,JSON.stringify(arg));"
            + "return JSON.parse(r||'{}').data;},"
            + "hasNativeMethod:function(name,type){return this.call('" + INTERNAL_NAMESPACE
            + ".hasNativeMethod',{name:name,type:type||'all'});}};})();";

    private final Map<String, Object> namespaces = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /** Same as {@link WebView#setWebContentsDebuggingEnabled}; declared here so it can be called on DWebView. */
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        WebView.setWebContentsDebuggingEnabled(enabled);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.evaluateJavascript(SHIM, null);
            }
        });
        namespaces.put(INTERNAL_NAMESPACE, new InternalApi());
        super.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /**
     * Exposes the {@code @JavascriptInterface} methods of {@code object} under {@code namespace} (null or
     * empty: no prefix). A later object with the same namespace replaces the earlier one.
     */
    public void addJavascriptObject(Object object, String namespace) {
        if (object == null) return;
        namespaces.put(namespace == null ? "" : namespace, object);
    }

    /**
     * Loads {@code url} on the main thread, whichever thread calls (JavaScript-callable methods run on
     * another one). A null url is ignored.
     */
    @Override
    public void loadUrl(String url) {
        if (url == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.loadUrl(url);
        } else {
            mainHandler.post(() -> DWebView.super.loadUrl(url));
        }
    }

    /** The object's method for {@code name} ("namespace.method"); null when there is none. */
    private Target find(String name) {
        if (name == null) return null;
        name = name.trim();
        int dot = name.lastIndexOf('.');
        String namespace = dot < 0 ? "" : name.substring(0, dot);
        String methodName = name.substring(dot + 1);
        Object object = namespaces.get(namespace);
        if (object == null) return null;
        Class<?> cls = object.getClass();
        Method method = null;
        boolean async = false;
        try {
            method = cls.getMethod(methodName, Object.class, CompletionHandler.class);
            async = true;
        } catch (NoSuchMethodException e) {
            try {
                method = cls.getMethod(methodName, Object.class);
            } catch (NoSuchMethodException ignored) {
            }
        }
        // Only methods the object marks as callable from JavaScript.
        if (method == null || !method.isAnnotationPresent(JavascriptInterface.class)) return null;
        method.setAccessible(true);
        return new Target(object, method, async);
    }

    private static final class Target {
        final Object object;
        final Method method;
        final boolean async;

        Target(Object object, Method method, boolean async) {
            this.object = object;
            this.method = method;
            this.async = async;
        }
    }

    /** The object the page reaches as window._dsbridge. */
    public final class Bridge {
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", -1);
                ret.put("data", "");
                Target target = find(methodName);
                if (target == null) {
                    Log.w(TAG, "No JavaScript-callable method " + methodName);
                    return ret.toString();
                }
                Object arg = JSONObject.NULL;
                String callback = null;
                if (argStr != null && !argStr.isEmpty()) {
                    JSONObject args = new JSONObject(argStr);
                    if (args.has("data")) arg = args.get("data");
                    callback = args.optString("_dscbstub", null);
                }
                if (target.async) {
                    target.method.invoke(target.object, arg, new Callback(callback));
                    ret.put("code", 0);
                } else {
                    Object value = target.method.invoke(target.object, arg);
                    ret.put("code", 0);
                    ret.put("data", JSONObject.wrap(value));
                }
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Call of " + methodName + " failed", e.getCause());
            } catch (IllegalAccessException | JSONException | RuntimeException e) {
                Log.e(TAG, "Call of " + methodName + " failed", e);
            }
            return ret.toString();
        }
    }

    /** Sends an asynchronous result to the page's callback {@code window[name]}. */
    private final class Callback implements CompletionHandler<Object> {
        private final String name;

        Callback(String name) {
            this.name = name != null && CALLBACK_NAME.matcher(name).matches() ? name : null;
        }

        @Override
        public void complete(Object retValue) {
            if (name == null) return;
            String json;
            try {
                json = new JSONObject().put("data", JSONObject.wrap(retValue)).toString();
            } catch (JSONException e) {
                Log.e(TAG, "Result of " + name + " is not JSON", e);
                return;
            }
            // U+2028 and U+2029 are valid in JSON strings but end a line in older JavaScript engines.
            json = json.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
            final String script = "(function(){var f=window['" + name + "'];if(typeof f=='function'){"
                    + "try{f(" + json + ".data);}finally{delete window['" + name + "'];}}})();";
            mainHandler.post(() -> evaluateJavascript(script, null));
        }
    }

    /** Methods of the bridge itself, in the "_dsb" namespace. */
    public final class InternalApi {
        /** {"name": "namespace.method", "type": "all" | "syn" | "asyn"} → whether such a method exists. */
        @JavascriptInterface
        public boolean hasNativeMethod(Object args) {
            if (!(args instanceof JSONObject)) return false;
            JSONObject o = (JSONObject) args;
            Target target = find(o.optString("name", null));
            if (target == null) return false;
            String type = o.optString("type", "all");
            return "all".equals(type) || (target.async ? "asyn".equals(type) : "syn".equals(type));
        }

        /** Called by bridge scripts when the page is ready; nothing to do here. */
        @JavascriptInterface
        public void dsinit(Object args) {
        }
    }
}
