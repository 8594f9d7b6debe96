/*
 * Page to Java: parseJsonFromJs strips the protocol prefix, then either calls the method
 * registered under a JavaInterface4JS name or delivers an answer to a stored Java callback by
 * responseId. Arguments are built by toArgs and convert from the params object, guided by each
 * parameter's annotations; a ParamCallback parameter becomes a proxy from newResponder that
 * answers the page with the call's callbackId. Java to page: proxies from createInvokeJSCommand
 * build the message with putParam and toJson, keep any callback in jsCallbacks under a fresh id,
 * and sendToJs runs the named JS function on the main thread.
 */
package com.nornenix.simplejsbridge;

import android.os.Handler;
import android.os.Looper;

import com.nornenix.simplejsbridge.annotation.InvokeJSInterface;
import com.nornenix.simplejsbridge.annotation.JavaCallback4JS;
import com.nornenix.simplejsbridge.annotation.JavaInterface4JS;
import com.nornenix.simplejsbridge.annotation.Param;
import com.nornenix.simplejsbridge.annotation.ParamCallback;
import com.nornenix.simplejsbridge.annotation.ParamResponseStatus;
import com.nornenix.simplejsbridge.exception.SimpleJSBridgeException;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON bridge between the page and Java over the web view's prompt.
 * <p>
 * The page sends {@code scheme://host?JSON} as the prompt's default value. A call of a Java interface
 * is {@code {"interfaceName":..., "callbackId":..., "params":{...}}}; an answer to a call Java made is
 * {@code {"responseId":..., "params":{...}}}. Java sends the same two shapes to the page through the
 * JS function named by {@link Builder#setJSMethodName4Java}.
 */
public class SimpleJavaJsBridge {

    private WebView webView;
    private final String jsMethodName4Java;
    private final String protocol;
    /**
     * Keyed by the JavaInterface4JS value; when two methods share a name, the one registered later
     * replaces the earlier in both maps.
     */
    private final Map<String, Method> javaMethods = new HashMap<>();
    private final Map<String, Object> javaObjects = new HashMap<>();
    /**
     * Java callbacks awaiting a page answer, keyed by the id sent as callbackId; an answer removes
     * its entry, so each callback runs at most once.
     */
    private final Map<String, Object> jsCallbacks = new HashMap<>();
    /**
     * Counts ids for jsCallbacks; the first is "java_1".
     */
    private int callbackCount;

    private SimpleJavaJsBridge(Builder builder) {
        webView = builder.webView;
        jsMethodName4Java = builder.jsMethodName4Java;
        protocol = builder.scheme + "://" + builder.host + "?";
        for (Object object : builder.javaInterfaces) {
            // getMethods lists public methods, inherited ones included, so only public annotated
            // methods can be called from the page.
            for (Method method : object.getClass().getMethods()) {
                JavaInterface4JS name = method.getAnnotation(JavaInterface4JS.class);
                if (name != null) {
                    javaMethods.put(name.value(), method);
                    javaObjects.put(name.value(), object);
                }
            }
        }
    }

    /**
     * Handles a message from the page. Returns false when it is not a bridge message.
     */
    public boolean parseJsonFromJs(String message) {
        if (message == null || !message.startsWith(protocol)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(message.substring(protocol.length()));
            // A missing params object is treated as empty, so every parameter then converts to
            // null, zero or false.
            JSONObject params = json.optJSONObject("params");
            if (params == null) {
                params = new JSONObject();
            }
            if (json.has("responseId")) {
                // An unknown or already answered responseId is ignored, yet the message still
                // counts as handled.
                Object callback = jsCallbacks.remove(json.getString("responseId"));
                if (callback != null) {
                    // Every JavaCallback4JS method of the callback runs with the same params, and
                    // with no callbackId any ParamCallback parameter there gets null.
                    for (Method method : callback.getClass().getMethods()) {
                        if (method.isAnnotationPresent(JavaCallback4JS.class)) {
                            method.setAccessible(true);
                            method.invoke(callback, toArgs(method, params, null));
                        }
                    }
                }
            }
            else {
                String name = json.getString("interfaceName");
                Method method = javaMethods.get(name);
                if (method == null) {
                    // An unknown interface name is reported the same way as a message that is not
                    // for the bridge.
                    return false;
                }
                method.invoke(javaObjects.get(name), toArgs(method, params, json.optString("callbackId", null)));
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Gives an object of the interface whose methods call the JS functions named in InvokeJSInterface.
     */
    @SuppressWarnings("unchecked")
    public <T> T createInvokeJSCommand(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                InvokeJSInterface name = method.getAnnotation(InvokeJSInterface.class);
                // Methods without InvokeJSInterface send nothing and return null.
                if (name == null) {
                    return null;
                }
                JSONObject message = new JSONObject();
                message.put("interfaceName", name.value());
                Annotation[][] annotations = method.getParameterAnnotations();
                JSONObject params = new JSONObject();
                for (int i = 0; i < annotations.length; i++) {
                    // Each ParamCallback argument is stored, but the message holds one callbackId,
                    // so with several the last id wins.
                    if (hasAnnotation(annotations[i], ParamCallback.class)) {
                        String id = "java_" + (++callbackCount);
                        jsCallbacks.put(id, args[i]);
                        message.put("callbackId", id);
                    }
                    else {
                        putParam(params, annotations[i], args[i]);
                    }
                }
                message.put("params", params);
                sendToJs(message);
                return null;
            }
        });
    }

    public void destroy() {
        // Afterwards sendToJs sends nothing and page calls find no method, so parseJsonFromJs
        // returns false for them.
        jsCallbacks.clear();
        javaMethods.clear();
        javaObjects.clear();
        webView = null;
    }

    private Object[] toArgs(Method method, JSONObject params, final String callbackId) throws Exception {
        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Param param = findAnnotation(annotations[i], Param.class);
            ParamResponseStatus status = findAnnotation(annotations[i], ParamResponseStatus.class);
            if (hasAnnotation(annotations[i], ParamCallback.class)) {
                // Without a callbackId from the page, the method gets null instead of a responder.
                args[i] = callbackId == null ? null : newResponder(types[i], callbackId);
            }
            else if (status != null) {
                // A status parameter reads its key as is, with no conversion to an object.
                args[i] = convert(params.opt(status.value()), types[i], false);
            }
            else if (param != null) {
                // A Param with an empty name receives the whole params object, for a JSONObject
                // parameter or an object filled by convert.
                Object value = param.value().isEmpty() ? params : params.opt(param.value());
                args[i] = convert(value, types[i], param.needConvert());
            }
            else {
                // Every parameter must carry one of the three annotations; otherwise the whole
                // call fails and parseJsonFromJs returns false.
                throw new SimpleJSBridgeException(method.getName() + ": parameter " + i + " has no Param");
            }
        }
        return args;
    }

    /**
     * A Java-side object of the callback interface that sends its arguments back to the page.
     */
    private Object newResponder(Class<?> type, final String callbackId) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Object methods such as toString and hashCode run on the handler itself, so they
                // never send a message to the page.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                JSONObject params = new JSONObject();
                Annotation[][] annotations = method.getParameterAnnotations();
                for (int i = 0; i < annotations.length; i++) {
                    // Parameters without Param or ParamResponseStatus are left out, since putParam
                    // adds nothing for them.
                    putParam(params, annotations[i], args[i]);
                }
                JSONObject message = new JSONObject();
                // The page's own callbackId is echoed so it can match the answer to its call.
                message.put("responseId", callbackId);
                message.put("params", params);
                sendToJs(message);
                return null;
            }
        });
    }

    private void putParam(JSONObject params, Annotation[] annotations, Object value) throws Exception {
        ParamResponseStatus status = findAnnotation(annotations, ParamResponseStatus.class);
        Param param = findAnnotation(annotations, Param.class);
        if (status != null) {
            params.put(status.value(), value);
        }
        else if (param != null) {
            Object json = param.needConvert() ? toJson(value) : value;
            // An object value under an empty name is merged into params at the top level: a value
            // {"a":1} adds key "a" beside the other parameters.
            if (param.value().isEmpty() && json instanceof JSONObject) {
                JSONObject object = (JSONObject) json;
                for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, object.get(key));
                }
            }
            else {
                params.put(param.value(), json);
            }
        }
    }

    private static Object toJson(Object value) throws Exception {
        // Values JSONObject can hold directly pass through; any other object becomes a JSONObject
        // of its own declared, non-static Param fields, recursing where needConvert is set.
        if (value == null || value instanceof JSONObject || value instanceof JSONArray || value instanceof String
                || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        JSONObject json = new JSONObject();
        for (Field field : value.getClass().getDeclaredFields()) {
            Param param = field.getAnnotation(Param.class);
            if (param != null && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                json.put(param.value().isEmpty() ? field.getName() : param.value(),
                        param.needConvert() ? toJson(field.get(value)) : field.get(value));
            }
        }
        return json;
    }

    private static Object convert(Object value, Class<?> type, boolean needConvert) throws Exception {
        if (value == null || value == JSONObject.NULL) {
            // Primitives get the converted 0: numbers become 0, and boolean parses "0" to false.
            return type.isPrimitive() ? convert(0, type, false) : null;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == int.class || type == Integer.class) {
            // A Number is truncated, so 12.7 gives 12; a string is parsed, and a non-numeric one
            // throws and fails the call.
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
        }
        if (type == boolean.class || type == Boolean.class) {
            // Any string other than "true", ignoring case, gives false.
            return value instanceof Boolean ? value : (Object) Boolean.parseBoolean(value.toString());
        }
        if (type == JSONObject.class) {
            return value instanceof JSONObject ? value : new JSONObject(value.toString());
        }
        if (type == JSONArray.class) {
            return value instanceof JSONArray ? value : new JSONArray(value.toString());
        }
        // Filling an object needs a no-argument constructor; fields whose key is absent keep their
        // default values.
        if (needConvert && value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            for (Field field : type.getDeclaredFields()) {
                Param param = field.getAnnotation(Param.class);
                if (param != null && !Modifier.isStatic(field.getModifiers())) {
                    String key = param.value().isEmpty() ? field.getName() : param.value();
                    if (json.has(key)) {
                        field.setAccessible(true);
                        field.set(object, convert(json.get(key), field.getType(), param.needConvert()));
                    }
                }
            }
            return object;
        }
        // Other types get the value unchanged, which must already match the parameter type or the
        // invoke fails.
        return value;
    }

    private void sendToJs(JSONObject message) {
        // Read once, so a destroy after this line does not change the web view the script goes to.
        final WebView target = webView;
        if (target == null) {
            return;
        }
        // quote turns the whole JSON into one JS string literal, so the page function receives a
        // string it must parse itself.
        final String script = "javascript:" + jsMethodName4Java + "(" + JSONObject.quote(message.toString()) + ")";
        // Posting to the main looper lets proxies and responders be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.loadUrl(script);
            }
        });
    }

    private static <A extends Annotation> A findAnnotation(Annotation[] annotations, Class<A> type) {
        for (Annotation annotation : annotations) {
            // The first annotation of the requested type is returned; later ones are not looked
            // at.
            if (type.isInstance(annotation)) {
                return type.cast(annotation);
            }
        }
        return null;
    }

    private static boolean hasAnnotation(Annotation[] annotations, Class<? extends Annotation> type) {
        return findAnnotation(annotations, type) != null;
    }

    public static class Builder {
        private final java.util.List<Object> javaInterfaces = new java.util.ArrayList<>();
        private WebView webView;
        private String jsMethodName4Java;
        private String scheme;
        private String host;

        public Builder addJavaInterface4JS(Object javaInterface) {
            // Objects are scanned in the order added, so on a name clash the last object added
            // wins.
            javaInterfaces.add(javaInterface);
            return this;
        }

        public Builder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public Builder setJSMethodName4Java(String name) {
            jsMethodName4Java = name;
            return this;
        }

        public Builder setProtocol(String scheme, String host) {
            this.scheme = scheme;
            this.host = host;
            return this;
        }

        public SimpleJavaJsBridge create() {
            return new SimpleJavaJsBridge(this);
        }
    }
}
