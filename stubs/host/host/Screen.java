// Part of the page host (stands in for the uni-app host app): touch gestures and screenshots of the page's windows.
package host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class Screen {

    /** The activity's decor view and every other window view (e.g. a floating overlay), bottom first. */
    static List<View> windows(Activity a) {
        ShadowWindowManagerImpl wm = Shadow.extract(a.getWindowManager());
        List<View> views = new ArrayList<>(wm.getViews());
        View decor = a.getWindow().getDecorView();
        if (!views.contains(decor)) views.add(0, decor);
        return views;
    }

    /** "<componentId>/<R.id name>", "<componentId>" (its host view) or "/<R.id name>" in any window, top first. */
    static View find(PageHost h, String spec) {
        int slash = spec.indexOf('/');
        if (slash < 0) return h.component(spec).getHostView();
        String name = spec.substring(slash + 1);
        int id = h.activity.getResources().getIdentifier(name, "id", h.activity.getPackageName());
        if (id == 0) id = h.activity.getResources().getIdentifier(name, "id", "android");
        if (id == 0) throw new IllegalArgumentException("no view id " + name);
        List<View> roots = new ArrayList<>();
        if (slash > 0) {
            roots.add(h.component(spec.substring(0, slash)).getHostView());
        } else {
            roots.addAll(windows(h.activity));
            Collections.reverse(roots);
        }
        for (View root : roots) {
            View v = root.findViewById(id);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("view not found: " + spec);
    }

    static void gesture(PageHost h, JSONObject s) {
        String spec = s.getString("view");
        View v = find(h, spec);
        if (v.getWidth() == 0 || v.getHeight() == 0 || !v.isShown()) {
            throw new IllegalStateException("view " + spec + " is not shown");
        }
        View root = v.getRootView();
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        float x = loc[0] + v.getWidth() / 2f, y = loc[1] + v.getHeight() / 2f;
        switch (s.getString("gesture")) {
            case "tap":
                tap(root, x, y);
                break;
            case "doubletap":
                tap(root, x, y);
                advance(100);
                tap(root, x, y);
                break;
            case "longpress": {
                long down = touch(root, 0, MotionEvent.ACTION_DOWN, x, y);
                advance(s.containsKey("ms") ? s.getLongValue("ms") : 1000);
                touch(root, down, MotionEvent.ACTION_UP, x, y);
                break;
            }
            case "swipe": {
                float dx = s.getFloatValue("dx"), dy = s.getFloatValue("dy");
                long down = touch(root, 0, MotionEvent.ACTION_DOWN, x, y);
                for (int i = 1; i <= 10; i++) {
                    advance(16);
                    touch(root, down, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
                }
                touch(root, down, MotionEvent.ACTION_UP, x + dx, y + dy);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown gesture " + s.getString("gesture"));
        }
        // Lets tap confirmation (after the double-tap timeout) and other gesture timeouts fire.
        advance(350);
    }

    static void tap(View root, float x, float y) {
        long down = touch(root, 0, MotionEvent.ACTION_DOWN, x, y);
        advance(50);
        touch(root, down, MotionEvent.ACTION_UP, x, y);
    }

    /** Dispatches one event through the window's root view; returns its down time. */
    static long touch(View root, long downTime, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        long down = downTime == 0 ? now : downTime;
        MotionEvent e = MotionEvent.obtain(down, now, action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
        return down;
    }

    static void advance(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Draws every window at its place on the screen into one PNG. */
    static File screenshot(Activity a, String path) throws IOException {
        View decor = a.getWindow().getDecorView();
        int w = decor.getWidth(), h = decor.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View v : windows(a)) {
            if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0) continue;
            Rect at = new Rect(0, 0, v.getWidth(), v.getHeight());
            if (v != decor && v.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
                Gravity.apply(lp.gravity, v.getWidth(), v.getHeight(), new Rect(0, 0, w, h), lp.x, lp.y, at);
            }
            // Each window on black, as a video surface shows through the hole its TextureView leaves.
            Bitmap layer = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(layer));
            canvas.save();
            canvas.clipRect(at);
            canvas.drawColor(Color.BLACK);
            canvas.restore();
            canvas.drawBitmap(layer, at.left, at.top, null);
        }
        File file = new File(path);
        if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
