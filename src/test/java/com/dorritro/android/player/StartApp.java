package com.dorritro.android.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorritro.android.player.ui.lanuch.LanuchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The start harness: plays the host's part (the device's state, its window system, activity
 * launches and results) and nothing more; HostSurfaceView creates the surfaces. Run it as the README says:
 * mvn -q test -Dtest=StartApp -Dmedia=FOLDER [-Duri=URI] [-Dseconds=N] [-Dshot=FILE.png]
 * The tests play the host's part through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    /** For an activity started for a result: the one that asked, and what it asked with. */
    private final Map<Activity, IntentForResult> mRequests = new IdentityHashMap<>();
    private final Map<Activity, Activity> mCallers = new IdentityHashMap<>();
    private int mToasts = 0;

    @Test
    public void start() throws Exception {
        File media = new File(System.getProperty("media", "media")).getAbsoluteFile();
        String uri = System.getProperty("uri");
        int seconds = Integer.parseInt(System.getProperty("seconds", "5"));
        String shot = System.getProperty("shot");
        media.mkdirs();

        setUpDevice(media);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanuchActivity.class);
        if (uri == null) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        }
        launch(intent);
        pump(seconds * 1000L);

        for (View root : windows()) {
            System.out.println("[window] " + root.getClass().getSimpleName());
            printTexts(root, "  ");
        }
        if (shot != null) {
            save(new File(shot));
        }
    }

    /** The device: its external storage is the folder, with the folder's real free space, and Wi-Fi is connected. */
    public static void setUpDevice(File storage) {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        registerFreeSpace(storage);
        setWifi(true);
    }

    public static void registerFreeSpace(File storage) {
        int blocks = (int) Math.min(Integer.MAX_VALUE, storage.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(storage, blocks, blocks, blocks);
    }

    public static void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", connected);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
    }

    /** A network as a device describes it: the shadow's NetworkInfo leaves the type's name null. */
    public static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Starts an activity as the device does, and returns it. */
    public <T extends Activity> T launch(Intent intent) {
        System.out.println("[start] " + intent);
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        mActivities.add(controller);
        @SuppressWarnings("unchecked")
        T activity = (T) controller.get();
        return activity;
    }

    /**
     * Lets the given time pass on the main looper's clock, which the video plays by, in steps of
     * 20 ms with at least as much real time between them: the app's background work goes on,
     * activities it starts are launched and finished ones destroyed.
     */
    public void pump(long millis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (long passed = 0; passed < millis; passed += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                Activity caller = mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1).get();
                IntentForResult request = caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
                Activity started = launch(next);
                if (request != null) {
                    mRequests.put(started, request);
                    mCallers.put(started, caller);
                }
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(mActivities)) {
                Activity activity = controller.get();
                if (activity.isFinishing()) {
                    controller.pause().stop().destroy();
                    mActivities.remove(controller);
                    IntentForResult request = mRequests.remove(activity);
                    if (request != null) {
                        shadowOf(mCallers.remove(activity)).receiveResult(request.intent,
                                shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    }
                }
            }
            if (ShadowToast.shownToastCount() != mToasts) {
                mToasts = ShadowToast.shownToastCount();
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /** The shown windows, activities' and dialogs' among them, in the order they were added. */
    public static List<View> windows() {
        Application app = RuntimeEnvironment.getApplication();
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The first shown window of the given class, or null. */
    public static <T extends View> T window(Class<T> cls) {
        for (View view : windows()) {
            if (cls.isInstance(view)) {
                return cls.cast(view);
            }
        }
        return null;
    }

    private void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /** Draws every window at its place, the first (an activity's) filling the screen. */
    private void save(File file) throws Exception {
        List<View> roots = windows();
        View first = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View view : roots) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            int x = params.x;
            int y = params.y;
            if ((params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.LEFT) {
                x = (first.getWidth() - view.getWidth()) / 2;
            }
            if ((params.gravity & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.TOP) {
                y = (first.getHeight() - view.getHeight()) / 2;
            }
            canvas.save();
            canvas.translate(x, y);
            view.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[shot] " + file.getAbsolutePath());
    }
}
