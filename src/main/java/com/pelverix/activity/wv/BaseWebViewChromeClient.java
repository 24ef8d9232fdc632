/*
 * Builds a script, once per client, that defines window.<name> with one JS function per callable
 * static method of scope, and injects it into each page once loading passes 25%. Each JS call
 * serializes {m: name, a: arguments} into prompt(). onJsPrompt parses that message, dispatches it
 * through call, and confirms the prompt with {"r": result}, which the script parses and returns.
 * findMethod chooses the overload, and call converts JSON values to int or String parameters.
 */
package com.pelverix.activity.wv;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Exposes the public static methods of a scope class, whose first parameter is the WebView, to
 * pages as {@code window.<name>.<method>(args...)}. Calls travel through prompt() and return the
 * method's result.
 */
public class BaseWebViewChromeClient extends WebChromeClient {
    private final String script;
    private final Class<?> scope;
    private boolean injected = false;

    public BaseWebViewChromeClient(String name, Class<?> scope) {
        this.scope = scope;
        StringBuilder sb = new StringBuilder("window.").append(name)
                .append("=(function(){function c(m,a){return JSON.parse(prompt(JSON.stringify({m:m,a:[].slice.call(a)}))).r;}return{");
        for (Method m : scope.getMethods()) {
            // A method is listed only if it is static, takes a WebView first, and is what
            // findMethod returns for its own argument count. A method with no parameters gets
            // argCount -1 and matches nothing.
            if (m.equals(findMethod(scope, m.getName(), m.getParameterTypes().length - 1))) {
                sb.append(m.getName()).append(":function(){return c('").append(m.getName()).append("',arguments);},");
            }
        }
        script = sb.append("};})();").toString();
    }

    /** The method taking the most of the page's arguments; extra ones are ignored, as in JS. */
    private static Method findMethod(Class<?> scope, String name, int argCount) {
        Method found = null;
        for (Method m : scope.getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            // Example: with f(WebView) and f(WebView, String) and two page arguments, argCount 2
            // allows up to 3 parameters and the two-parameter method wins. With no arguments only
            // f(WebView) fits.
            if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers()) && p.length > 0
                    && p.length <= argCount + 1 && p[0] == WebView.class
                    && (found == null || p.length > found.getParameterCount())) {
                found = m;
            }
        }
        return found;
    }

    /** Runs scope's static method {@code name} with the view and the page's arguments. */
    public static Object call(Class<?> scope, String name, WebView view, JSONArray args) throws Exception {
        Method m = findMethod(scope, name, args.length());
        if (m == null) {
            throw new NoSuchMethodException(name);
        }
        Class<?>[] p = m.getParameterTypes();
        Object[] values = new Object[p.length];
        values[0] = view;
        // Parameter i takes page argument i-1 because slot 0 holds the view; arguments beyond the
        // method's parameters are never read.
        for (int i = 1; i < p.length; i++) {
            Object v = args.get(i - 1);
            if (p[i] == int.class) {
                // A number is truncated by intValue, so 2.7 becomes 2. A string such as "5" is
                // parsed, and a non-numeric string throws NumberFormatException.
                values[i] = v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v));
            } else if (p[i] == String.class) {
                // JSON null becomes Java null, and any other value, numbers included, becomes its
                // string form.
                values[i] = v == JSONObject.NULL ? null : String.valueOf(v);
            } else {
                // Other parameter types receive the raw JSON value; if it does not fit the
                // parameter type, invoke throws IllegalArgumentException.
                values[i] = v;
            }
        }
        return m.invoke(null, values);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        JSONObject request;
        try {
            // A message that is not a JSON object is treated as an ordinary page prompt and gets
            // the default handling.
            request = new JSONObject(message);
        } catch (Exception e) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        JSONObject reply = new JSONObject();
        try {
            // If m or a is missing, no method matches or the call throws, reply stays empty. A
            // null result also adds no "r" key. In these cases the page's .r is undefined.
            reply.put("r", call(scope, request.getString("m"), view, request.getJSONArray("a")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Confirming with the reply string makes prompt() return it to the script; returning true
        // suppresses the default prompt dialog.
        result.confirm(reply.toString());
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Progress at or below 25 counts as a new load, so the flag resets and the script is
        // injected again once progress passes 25.
        if (newProgress <= 25) {
            injected = false;
        } else if (!injected) {
            view.loadUrl("javascript:" + script);
            injected = true;
        }
    }

    /** File input on WebViews before API 21; subclasses answer it. */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    }
}
