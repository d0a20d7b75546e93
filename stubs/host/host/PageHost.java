// Stands in for the uni-app host app: runs one page file (components, modules, steps) under Robolectric,
// with touch gestures and screenshots of the page's windows.
// Start: mvn test -Dtest=PageHost -Dpage=pages/<file>.json
package host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.util.TypeUtils;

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
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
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
    final Map<String, UniVContainer<?>> components = new LinkedHashMap<>();
    final Map<String, UniModule> modules = new LinkedHashMap<>();
    int toastsSeen;
    boolean resumed;
    ShadowActivity.PermissionsRequest answered;

    @Test
    public void run() throws Exception {
        JSONObject page = JSON.parseObject(Files.readString(Paths.get(System.getProperty("page", "pages/example.json"))),
                Feature.OrderedField);
        // "serve": the page's folder of files over HTTP on 127.0.0.1:8089 for the run.
        String serve = page.getString("serve");
        try (RangeServer server = serve == null ? null : new RangeServer(new File(serve), 8089)) {
            run(page);
        }
    }

    void run(JSONObject page) throws Exception {
        setUp(page.getJSONObject("media"));
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(layout);
        float density = activity.getResources().getDisplayMetrics().density;
        for (JSONObject c : list(page, "components").toJavaList(JSONObject.class)) {
            String id = c.getString("id");
            // One instance per component, so that its events print with its id.
            UniSDKInstance instance = new UniSDKInstance(activity) {
                @Override
                public void fireEvent(UniVContainer<?> component, String type, Map<String, Object> params) {
                    System.out.println("EVENT " + id + " " + type + " " + JSON.toJSONString(params));
                }
            };
            try {
                UniVContainer<?> comp = UniSDKEngine.getComponentClass(c.getString("tag"))
                        .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                        .newInstance(instance, null, null);
                components.put(id, comp);
                Integer h = c.getInteger("height");
                layout.addView(comp.createHostView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        h == null ? LinearLayout.LayoutParams.WRAP_CONTENT : Math.round(h * density)));
                JSONObject props = c.getJSONObject("props");
                if (props != null) for (String name : props.keySet()) setProp(comp, name, props.get(name));
            } catch (Throwable e) {
                error("component " + id, e);
            }
            idle();
        }
        for (JSONObject m : list(page, "modules").toJavaList(JSONObject.class)) {
            try {
                UniModule module = UniSDKEngine.getModuleClass(m.getString("name")).getDeclaredConstructor().newInstance();
                module.mUniSDKInstance = new UniSDKInstance(activity);
                modules.put(m.getString("id"), module);
            } catch (Throwable e) {
                error("module " + m.getString("id"), e);
            }
        }
        idle();
        toasts();
        JSONArray steps = list(page, "steps");
        for (int i = 0; i < steps.size(); i++) {
            System.out.println("STEP " + (i + 1) + " " + steps.getJSONObject(i).toJSONString());
            try {
                step(steps.getJSONObject(i));
                idle();
            } catch (Throwable e) {
                error("step " + (i + 1), e);
            }
            toasts();
        }
    }

    void setUp(JSONObject media) throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        network(ConnectivityManager.TYPE_WIFI);
        // Aria checks the free space of the download folder's file system.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1 << 20, 1 << 20, 1 << 20);
        JSONObject m = media == null ? new JSONObject() : media;
        int duration = m.getIntValue("duration") > 0 ? m.getIntValue("duration") : 10000;
        int delay = m.containsKey("prepareDelay") ? m.getIntValue("prepareDelay") : 200;
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(duration, delay));
        for (Object url : list(m, "failing")) {
            ShadowMediaPlayer.addException(DataSource.toDataSource(String.valueOf(url)), new IOException("cannot play " + url));
        }
        // The host's configured hooks class, found by name like a host app does.
        ((UniAppHookProxy) Class.forName("com.MyAppProxy").getDeclaredConstructor().newInstance()).onCreate(app);
        // A page has no action bar: the page draws its own title.
        controller = Robolectric.buildActivity(Activity.class);
        activity = controller.get();
        activity.setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        controller.setup();
        resumed = true;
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
            // Every component gets the page's request and result codes with a null data Intent,
            // whatever request code it made, while on a device the result carries the Intent the
            // finished activity set.
            for (UniVContainer<?> c : components.values()) c.onActivityResult(r.getIntValue("request"), r.getIntValue("code"), null);
        } else if (s.containsKey("permissions")) {
            boolean grant = "grant".equals(s.getString("permissions"));
            if (grant) shadowOf(app).grantPermissions(STORAGE);
            else shadowOf(app).denyPermissions(STORAGE);
            // The answer goes to the modules only when a request is waiting for it, as on a device.
            ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
            if (last != null && last != answered) {
                answered = last;
                int r = grant ? 0 : -1;
                // Each module gets both storage permissions with one result for each, 0 (granted)
                // or -1 (denied), whatever permissions the request named, while Android reports
                // the permissions that were requested.
                for (UniModule m : modules.values()) m.onRequestPermissionsResult(last.requestCode, STORAGE, new int[]{r, r});
            }
        } else if (s.containsKey("overlay")) {
            ShadowSettings.setCanDrawOverlays("grant".equals(s.getString("overlay")));
        } else if (s.containsKey("network")) {
            network("mobile".equals(s.getString("network")) ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI);
        } else if (s.containsKey("gesture")) {
            gesture(s);
        } else if (s.containsKey("screenshot")) {
            screenshot(s.getString("screenshot"));
        } else {
            throw new IllegalArgumentException("unknown step");
        }
    }

    /** A UniJSCallback parameter gets a printing callback. */
    void call(String target, JSONArray args) throws Throwable {
        String[] p = target.split("\\.", 2);
        Object obj = modules.containsKey(p[0]) ? modules.get(p[0]) : component(p[0]);
        List<Object> given = args == null ? new JSONArray() : args;
        for (Method m : obj.getClass().getMethods()) {
            if (!m.getName().equals(p[1]) || !m.isAnnotationPresent(UniJSMethod.class)) continue;
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0, a = 0; i < types.length; i++) {
                values[i] = types[i] == UniJSCallback.class ? callback(target)
                        : convert(a < given.size() ? given.get(a++) : null, types[i]);
            }
            invoke(m, obj, values);
            return;
        }
        throw new NoSuchMethodException("no @UniJSMethod " + target);
    }

    static void setProp(UniVContainer<?> comp, String name, Object value) throws Throwable {
        for (Method m : comp.getClass().getMethods()) {
            UniComponentProp prop = m.getAnnotation(UniComponentProp.class);
            if (prop != null && prop.name().equals(name)) {
                invoke(m, comp, convert(value, m.getParameterTypes()[0]));
                return;
            }
        }
        throw new NoSuchMethodException("no @UniComponentProp " + name);
    }

    static void invoke(Method m, Object obj, Object... values) throws Throwable {
        try {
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

    /** A page value as the parameter's type (JSON as text for a String); a missing one as 0 / false. */
    static Object convert(Object v, Class<?> t) {
        return v == null && t.isPrimitive() ? Array.get(Array.newInstance(t, 1), 0) : TypeUtils.castToJavaBean(v, t);
    }

    public UniVContainer<?> component(String id) {
        UniVContainer<?> c = components.get(id);
        if (c == null) throw new IllegalArgumentException("no component or module with id " + id);
        return c;
    }

    void activity(String what) {
        switch (what) {
            case "pause":
                if (resumed) controller.pause();
                resumed = false;
                components.values().forEach(UniVContainer::onActivityPause);
                break;
            case "resume":
                if (!resumed) controller.resume();
                resumed = true;
                components.values().forEach(UniVContainer::onActivityResume);
                break;
            case "destroy":
                if (resumed) controller.pause();
                resumed = false;
                controller.stop().destroy();
                components.values().forEach(UniVContainer::onActivityDestroy);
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
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Real time for background threads, the Robolectric clock and main looper alike, in slices. */
    static void waitFor(long ms) throws InterruptedException {
        for (long left = ms; left > 0; left -= 50) {
            Thread.sleep(Math.min(50, left));
            advance(Math.min(50, left));
        }
    }

    /** The activity's decor view and every other window view (e.g. a floating overlay), bottom first. */
    List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        List<View> views = new ArrayList<>(wm.getViews());
        View decor = activity.getWindow().getDecorView();
        if (!views.contains(decor)) views.add(0, decor);
        return views;
    }

    /** "<componentId>", "<componentId>/<R.id name>" or "/<R.id name>" in any window, top first; a shown one first. */
    View find(String spec) {
        String[] p = spec.split("/", 2);
        if (p.length == 1) return component(spec).getHostView();
        int id = activity.getResources().getIdentifier(p[1], "id", activity.getPackageName());
        List<View> roots = windows();
        Collections.reverse(roots);
        if (!p[0].isEmpty()) roots = List.of(component(p[0]).getHostView());
        List<View> found = new ArrayList<>();
        for (View root : roots) collect(root, id, found);
        if (found.isEmpty()) throw new IllegalArgumentException("view not found: " + spec);
        for (View v : found) if (v.isShown()) return v;
        return found.get(0);
    }

    static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) found.add(v);
        if (!(v instanceof ViewGroup)) return;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, found);
    }

    void gesture(JSONObject s) throws IOException {
        View v = find(s.getString("view"));
        if (!v.isShown()) throw new IllegalStateException("view is not shown");
        View root = v.getRootView();
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        float x = loc[0] + v.getWidth() / 2f, y = loc[1] + v.getHeight() / 2f;
        switch (s.getString("gesture")) {
            case "tap":
                press(root, x, y, 50);
                break;
            case "doubletap":
                press(root, x, y, 50);
                advance(100);
                press(root, x, y, 50);
                break;
            case "longpress":
                press(root, x, y, s.containsKey("ms") ? s.getLongValue("ms") : 1000);
                break;
            case "swipe":
                float dx = s.getFloatValue("dx"), dy = s.getFloatValue("dy");
                long down = SystemClock.uptimeMillis();
                touch(root, down, MotionEvent.ACTION_DOWN, x, y);
                for (int i = 1; i <= 10; i++) {
                    advance(16);
                    touch(root, down, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
                }
                // a screenshot mid-way, before the finger lifts
                if (s.containsKey("screenshot")) screenshot(s.getString("screenshot"));
                touch(root, down, MotionEvent.ACTION_UP, x + dx, y + dy);
                break;
            default:
                throw new IllegalArgumentException("unknown gesture");
        }
        // Lets tap confirmation (after the double-tap timeout) and other gesture timeouts fire.
        advance(350);
    }

    static void press(View root, float x, float y, long ms) {
        long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, x, y);
        advance(ms);
        touch(root, down, MotionEvent.ACTION_UP, x, y);
    }

    static void touch(View root, long down, int action, float x, float y) {
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    static void advance(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void screenshot(String path) throws IOException {
        idle();
        int w = activity.getWindow().getDecorView().getWidth(), h = activity.getWindow().getDecorView().getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View v : windows()) {
            if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0) continue;
            Rect at = new Rect(0, 0, v.getWidth(), v.getHeight());
            if (v.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
                Gravity.apply(lp.gravity, v.getWidth(), v.getHeight(), new Rect(0, 0, w, h), lp.x, lp.y, at);
            }
            // On black (a new Paint's colour), as a video surface shows through the hole its TextureView leaves.
            Bitmap layer = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(layer));
            canvas.drawRect(at, new Paint());
            canvas.drawBitmap(layer, at.left, at.top, null);
        }
        new File(path).getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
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
        Throwable root = e;
        while (root.getCause() != null) root = root.getCause();
        System.out.println("ERROR " + where + ": " + e + (root == e ? "" : " caused by " + root));
        StackTraceElement[] trace = root.getStackTrace();
        for (int i = 0; i < Math.min(5, trace.length); i++) System.out.println("ERROR   at " + trace[i]);
    }

    static JSONArray list(JSONObject o, String key) {
        return o.containsKey(key) ? o.getJSONArray(key) : new JSONArray();
    }
}
