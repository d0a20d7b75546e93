// Stands in for the uni-app host app: runs one page file (components, modules, steps) under Robolectric.
// Start: mvn test -Dtest=PageHost -Dpage=pages/<file>.json
package host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageHost {
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    Application app;
    ActivityController<Activity> controller;
    Activity activity;
    UniSDKInstance instance;
    final Map<String, UniVContainer<?>> components = new LinkedHashMap<>();
    final Map<String, UniModule> modules = new LinkedHashMap<>();
    final Map<Object, String> ids = new IdentityHashMap<>();
    int toastsSeen;
    boolean resumed;
    ShadowActivity.PermissionsRequest answered;

    @Test
    public void run() throws Exception {
        String path = System.getProperty("page", "pages/example.json");
        JSONObject page;
        try {
            page = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (Exception e) {
            System.out.println("ERROR page file cannot be read: " + path + " (" + e + ")");
            throw new AssertionError("page file cannot be read: " + path, e);
        }
        System.out.println("PAGE " + path);
        setUp(page.getJSONObject("media"));

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(layout);
        float density = activity.getResources().getDisplayMetrics().density;
        for (JSONObject c : list(page.getJSONArray("components"))) {
            String id = c.getString("id");
            try {
                Class<? extends UniVContainer> cls = UniSDKEngine.getComponentClass(c.getString("tag"));
                if (cls == null) throw new IllegalArgumentException("no component registered for tag " + c.getString("tag"));
                UniVContainer<?> comp = cls.getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                        .newInstance(instance, null, null);
                components.put(id, comp);
                ids.put(comp, id);
                View view = comp.createHostView();
                Integer h = c.getInteger("height");
                layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        h == null ? LinearLayout.LayoutParams.WRAP_CONTENT : Math.round(h * density)));
                System.out.println("COMPONENT " + id + " " + c.getString("tag"));
                JSONObject props = c.getJSONObject("props");
                if (props != null) for (String name : props.keySet()) setProp(comp, name, props.get(name));
            } catch (Throwable e) {
                error("component " + id, e);
            }
            idle();
        }
        for (JSONObject m : list(page.getJSONArray("modules"))) {
            try {
                Class<? extends UniModule> cls = UniSDKEngine.getModuleClass(m.getString("name"));
                if (cls == null) throw new IllegalArgumentException("no module registered as " + m.getString("name"));
                UniModule module = cls.getDeclaredConstructor().newInstance();
                module.mUniSDKInstance = instance;
                modules.put(m.getString("id"), module);
                System.out.println("MODULE " + m.getString("id") + " " + m.getString("name"));
            } catch (Throwable e) {
                error("module " + m.getString("id"), e);
            }
        }
        idle();
        toasts();

        List<JSONObject> steps = list(page.getJSONArray("steps"));
        for (int i = 0; i < steps.size(); i++) {
            JSONObject step = steps.get(i);
            System.out.println("STEP " + (i + 1) + " " + step.toJSONString());
            try {
                step(step);
                idle();
            } catch (Throwable e) {
                error("step " + (i + 1), e);
            }
            toasts();
        }
        System.out.println("END " + path);
    }

    /** The host's start: permissions, network, storage, media, the hooks class, the page activity. */
    void setUp(JSONObject media) throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(app).denyPermissions(STORAGE);
        network(ConnectivityManager.TYPE_WIFI);
        // Aria checks the free space of the download folder's file system: 4 GB, all free.
        for (File dir : new File[]{Environment.getExternalStorageDirectory(), app.getExternalFilesDir(null), app.getFilesDir()}) {
            if (dir != null) ShadowStatFs.registerStats(dir, 1 << 20, 1 << 20, 1 << 20);
        }
        JSONObject m = media == null ? new JSONObject() : media;
        int duration = m.getIntValue("duration") > 0 ? m.getIntValue("duration") : 10000;
        int delay = m.containsKey("prepareDelay") ? m.getIntValue("prepareDelay") : 200;
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(duration, delay));
        JSONArray failing = m.getJSONArray("failing");
        if (failing != null) for (Object url : failing) {
            ShadowMediaPlayer.addException(DataSource.toDataSource(String.valueOf(url)), new IOException("cannot play " + url));
        }

        // The host's configured hooks class, found by name like a host app does.
        UniAppHookProxy hooks = (UniAppHookProxy) Class.forName("com.MyAppProxy").getDeclaredConstructor().newInstance();
        hooks.onCreate(app);

        // A page has no action bar: the page draws its own title.
        controller = Robolectric.buildActivity(Activity.class);
        activity = controller.get();
        activity.setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        controller.setup();
        resumed = true;
        instance = new UniSDKInstance(activity) {
            @Override
            public void fireEvent(UniVContainer<?> component, String type, Map<String, Object> params) {
                System.out.println("EVENT " + ids.get(component) + " " + type + " " + JSON.toJSONString(params));
            }
        };
    }

    void step(JSONObject s) throws Throwable {
        if (s.containsKey("call")) {
            call(s.getString("call"), s.getJSONArray("args"));
        } else if (s.containsKey("prop")) {
            String[] p = s.getString("prop").split("\\.", 2);
            setProp(component(p[0]), p[1], s.get("value"));
        } else if (s.containsKey("wait")) {
            waitFor(s.getLongValue("wait"));
        } else if (s.containsKey("activity")) {
            activity(s.getString("activity"));
        } else if (s.containsKey("result")) {
            JSONObject r = s.getJSONObject("result");
            for (UniVContainer<?> c : components.values()) c.onActivityResult(r.getIntValue("request"), r.getIntValue("code"), null);
            for (UniModule m : modules.values()) m.onActivityResult(r.getIntValue("request"), r.getIntValue("code"), null);
        } else if (s.containsKey("permissions")) {
            boolean grant = "grant".equals(s.getString("permissions"));
            if (grant) shadowOf(app).grantPermissions(STORAGE);
            else shadowOf(app).denyPermissions(STORAGE);
            // The answer goes to the modules only when a request is waiting for it, as on a device.
            ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
            if (last != null && last != answered) {
                answered = last;
                int r = grant ? 0 : -1;
                for (UniModule m : modules.values()) m.onRequestPermissionsResult(last.requestCode, STORAGE.clone(), new int[]{r, r});
            }
        } else if (s.containsKey("overlay")) {
            ShadowSettings.setCanDrawOverlays("grant".equals(s.getString("overlay")));
        } else if (s.containsKey("network")) {
            network("mobile".equals(s.getString("network")) ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI);
        } else if (s.containsKey("gesture")) {
            Screen.gesture(this, s);
        } else if (s.containsKey("screenshot")) {
            idle();
            File out = Screen.screenshot(activity, s.getString("screenshot"));
            System.out.println("SCREENSHOT " + out.getPath());
        } else {
            throw new IllegalArgumentException("unknown step");
        }
    }

    /** Calls an @UniJSMethod by name; a UniJSCallback parameter gets a printing callback. */
    void call(String target, JSONArray args) throws Throwable {
        String[] p = target.split("\\.", 2);
        Object obj = modules.containsKey(p[0]) ? modules.get(p[0]) : component(p[0]);
        List<Object> given = args == null ? new JSONArray() : args;
        Method method = null;
        for (Method m : obj.getClass().getMethods()) {
            if (!m.getName().equals(p[1]) || !m.isAnnotationPresent(UniJSMethod.class)) continue;
            int n = 0;
            for (Class<?> t : m.getParameterTypes()) if (t != UniJSCallback.class) n++;
            if (method == null || n == given.size()) method = m;
        }
        if (method == null) throw new NoSuchMethodException("no @UniJSMethod " + p[1] + " on " + p[0]);
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int a = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == UniJSCallback.class) {
                values[i] = callback(target);
            } else {
                values[i] = convert(a < given.size() ? given.get(a) : null, types[i]);
                a++;
            }
        }
        invoke(method, obj, values);
    }

    void setProp(UniVContainer<?> comp, String name, Object value) throws Throwable {
        for (Method m : comp.getClass().getMethods()) {
            UniComponentProp prop = m.getAnnotation(UniComponentProp.class);
            if (prop != null && prop.name().equals(name) && m.getParameterCount() == 1) {
                invoke(m, comp, convert(value, m.getParameterTypes()[0]));
                return;
            }
        }
        throw new NoSuchMethodException("no @UniComponentProp " + name + " on " + ids.get(comp));
    }

    static void invoke(Method m, Object obj, Object... values) throws Throwable {
        try {
            m.setAccessible(true);
            m.invoke(obj, values);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    static UniJSCallback callback(String target) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("CALLBACK " + target + " " + JSON.toJSONString(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    /** Page values to the parameter's type; a JSON object or array given for a String is passed as its text. */
    static Object convert(Object v, Class<?> t) {
        if (t == String.class) return v == null || v instanceof String ? v : JSON.toJSONString(v);
        if (t == boolean.class || t == Boolean.class) {
            return v instanceof Boolean ? v : v != null && Boolean.parseBoolean(String.valueOf(v));
        }
        if (t.isPrimitive() || Number.class.isAssignableFrom(t)) {
            double d = v == null ? 0 : v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
            if (t == int.class || t == Integer.class) return (int) d;
            if (t == long.class || t == Long.class) return (long) d;
            if (t == float.class || t == Float.class) return (float) d;
            return d;
        }
        if (v == null || t.isInstance(v)) return v;
        return JSON.parseObject(JSON.toJSONString(v), t);
    }

    UniVContainer<?> component(String id) {
        UniVContainer<?> c = components.get(id);
        if (c == null) throw new IllegalArgumentException("no component or module with id " + id);
        return c;
    }

    void activity(String what) {
        switch (what) {
            case "pause":
                if (resumed) controller.pause();
                resumed = false;
                for (UniVContainer<?> c : components.values()) c.onActivityPause();
                for (UniModule m : modules.values()) m.onActivityPause();
                break;
            case "resume":
                if (!resumed) controller.resume();
                resumed = true;
                for (UniVContainer<?> c : components.values()) c.onActivityResume();
                for (UniModule m : modules.values()) m.onActivityResume();
                break;
            case "destroy":
                if (resumed) controller.pause();
                resumed = false;
                controller.stop().destroy();
                for (UniVContainer<?> c : components.values()) c.onActivityDestroy();
                for (UniModule m : modules.values()) m.onActivityDestroy();
                break;
            case "back":
                boolean consumed = false;
                for (UniVContainer<?> c : components.values()) consumed |= c.onActivityBack();
                System.out.println("BACK consumed=" + consumed);
                break;
            default:
                throw new IllegalArgumentException("unknown activity step " + what);
        }
    }

    void network(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /** Real time for background threads, the Robolectric clock and main looper alike, in slices. */
    static void waitFor(long ms) throws InterruptedException {
        for (long left = ms; left > 0; left -= 50) {
            long slice = Math.min(50, left);
            Thread.sleep(slice);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(slice));
        }
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    void toasts() {
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toastsSeen < shown.size(); toastsSeen++) {
            System.out.println("TOAST " + ReflectionHelpers.getField(Shadow.extract(shown.get(toastsSeen)), "text"));
        }
    }

    static void error(String where, Throwable e) {
        StringBuilder sb = new StringBuilder("ERROR " + where + ": " + e);
        for (Throwable c = e.getCause(); c != null && c != c.getCause(); c = c.getCause()) sb.append(" caused by ").append(c);
        System.out.println(sb);
        Throwable root = e;
        while (root.getCause() != null && root.getCause() != root) root = root.getCause();
        int shown = 0;
        for (StackTraceElement f : root.getStackTrace()) {
            if (shown == 5) break;
            if (f.getClassName().startsWith("jdk.internal.") || f.getClassName().startsWith("java.lang.reflect.")) continue;
            System.out.println("ERROR   at " + f);
            shown++;
        }
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.size(); i++) l.add(a.getJSONObject(i));
        return l;
    }
}
