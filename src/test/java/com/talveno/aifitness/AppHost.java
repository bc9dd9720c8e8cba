package com.talveno.aifitness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.ViewRootImpl;
import android.view.KeyEvent;

import com.brirerix.optimotion.tv.global.util.GlobalSettingManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import stubserver.BackendServer;

/**
 * Runs the app as the TV does under Robolectric: the backend stand-in on this machine, the app's
 * own host setting pointed at it, the launcher activity started from the manifest, the main looper
 * and the app's timers moved forward, each activity the app starts brought up, and screens saved
 * as PNG files.
 */
public final class AppHost {
    public static final int WIDTH = 1920;
    public static final int HEIGHT = 1080;
    /** Robolectric qualifiers of a landscape 1920x1080 TV. */
    public static final String TV = "w960dp-h540dp-land-television-xhdpi";

    private static int port;

    private AppHost() {
    }

    /** Starts the backend stand-in once per JVM; absolute URLs of other hosts reach it as a proxy. */
    public static synchronized int server() throws Exception {
        if (port == 0) {
            port = BackendServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
        return port;
    }

    /** Points the app's own host setting (as HostSettinsActivity saves it) at the stand-in. */
    public static Application pointAtServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        current = null;
        // As on a TV: starting an activity that no installed app has throws ActivityNotFoundException.
        shadowOf(app).checkActivities(true);
        // A TV has no touch screen: windows are not in touch mode, so the D-pad moves focus.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        // The TV's player plays any media: each source is a one-minute clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        if (Boolean.getBoolean("app.log")) {
            ShadowLog.stream = System.out;
        }
        GlobalSettingManager.getInstance().saveSettings(app, "127.0.0.1", String.valueOf(server()), "", "");
        GlobalSettingManager.getInstance().applyHosts(app);
        return app;
    }

    /** Starts the activity that the manifest names for the TV launcher. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        String name = found.get(0).activityInfo.name;
        current = null;
        intent.setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(intent);
    }

    private static ActivityController<? extends Activity> current;

    /**
     * Brings up the activity an intent names, as Android would after startActivity: the screen on
     * top is paused, the new one created and resumed, then the old one stopped (and destroyed if
     * it finished).
     */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> previous = current;
        if (previous != null && !previous.get().isFinishing()) {
            previous.pause();
        }
        current = Robolectric.buildActivity(type, intent).setup();
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
        return current.get();
    }

    /** Lets ms of app time pass, in steps, giving background threads real time to answer. */
    public static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(15);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The next activity the app asked to start, brought up, or null when none was asked for. */
    public static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : start(intent);
    }

    /** Runs the app until it starts an activity of the given class, or fails after ms. */
    public static Activity until(Class<? extends Activity> type, long ms) throws Exception {
        for (long t = 0; t < ms; t += 200) {
            run(200);
            Activity a;
            while ((a = next()) != null) {
                if (type.isInstance(a)) {
                    return a;
                }
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started within " + ms + " ms");
    }

    /**
     * Installs the TV's permission controller, the screen a runtime-permission request opens
     * (without it the request throws ActivityNotFoundException). Call before the app asks.
     */
    public static void installPermissionController() {
        Application app = RuntimeEnvironment.getApplication();
        android.content.ComponentName screen = new android.content.ComponentName(
                String.valueOf(app.getPackageManager().getPermissionControllerPackageName()), "GrantPermissionsActivity");
        android.content.IntentFilter filter = new android.content.IntentFilter("android.content.pm.action.REQUEST_PERMISSIONS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(screen, filter);
    }

    /**
     * Answers the permission request the activity (or one of its fragments) opened as a user
     * choosing Allow: the permissions granted and the controller's result delivered.
     */
    public static void allowPermissions(Activity activity) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(activity.getApplication()).grantPermissions(names);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
    }

    /**
     * Delivers one preview frame from the camera the camera module opened (Robolectric's camera
     * sends none by itself), on the camera's thread as Android does: NV21 at the preview size, a
     * grey ramp from black on the left to white on the right. Returns once that thread has handed
     * it on, so the app reads the player's position before app time moves on.
     */
    public static void previewFrame() throws Exception {
        com.brirerix.opticatch.usbcamera.UVCCameraHelper helper = com.brirerix.opticatch.usbcamera.UVCCameraHelper.getInstance();
        android.os.Handler handler = (android.os.Handler) helper.getCameraHandler();
        Object thread = ((java.lang.ref.WeakReference<?>) field(handler, "mWeakThread")).get();
        android.hardware.Camera camera = (android.hardware.Camera) field(field(thread, "mAndroidCamera"), "mCamera");
        int w = helper.getPreviewWidth();
        int h = helper.getPreviewHeight();
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) {
            nv21[i] = (byte) (16 + i % w * 219 / w);
        }
        java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        java.util.concurrent.CountDownLatch delivered = new java.util.concurrent.CountDownLatch(1);
        handler.post(() -> {
            shadowOf(camera).invokePreviewCallback(nv21);
            delivered.countDown();
        });
        delivered.await(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Forgets the screens of an earlier test method (each method runs in a new app): call first in @Before. */
    public static void forget() {
        current = null;
    }

    /** The controller of the activity brought up last (keep it to come back to that screen with back). */
    public static ActivityController<? extends Activity> controller() {
        return current;
    }

    /**
     * After the current activity finished, brings back the one under it as Android does: the
     * finished one paused, the one under it restarted and resumed, the finished one stopped and
     * destroyed.
     */
    public static Activity back(ActivityController<? extends Activity> under) {
        ActivityController<? extends Activity> top = current;
        top.pause();
        under.restart().resume();
        top.stop().destroy();
        current = under;
        return under.get();
    }

    /** A remote-control key, through the window's input stages as the TV delivers it. */
    public static void key(Activity activity, int code) throws Exception {
        key(activity.getWindow(), code);
    }

    /** A remote-control key to a window (an activity's or a dialog's). */
    public static void key(Window window, int code) throws Exception {
        ViewRootImpl root = window.getDecorView().getViewRootImpl();
        if (!window.getDecorView().hasWindowFocus()) {
            ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
        }
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        run(300);
    }

    /** Whether the view shows whole on the 1920x1080 screen, as its window laid it out. */
    public static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= WIDTH && at[1] + view.getHeight() <= HEIGHT;
    }

    /** The view as it draws now, to tell its states apart. */
    public static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves the activity's window, and a dialog showing over it, as a PNG under target/screens. */
    public static File snapshot(Activity activity, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(activity.getWindow().getDecorView(), canvas, WIDTH, HEIGHT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            View view = dialog.getWindow().getDecorView();
            canvas.save();
            view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.AT_MOST));
            canvas.translate((WIDTH - view.getMeasuredWidth()) / 2f, (HEIGHT - view.getMeasuredHeight()) / 2f);
            draw(view, canvas, view.getMeasuredWidth(), view.getMeasuredHeight());
            canvas.restore();
        }
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void draw(View view, Canvas canvas, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        view.draw(canvas);
    }
}
