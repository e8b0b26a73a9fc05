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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The start harness: plays the host's part (device state, window system, activity launches) and
 * nothing more. Run it as the README says:
 * mvn -q test -Dtest=StartApp -Dmedia=FOLDER [-Duri=URI] [-Dseconds=N] [-Dshot=FILE.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final Set<SurfaceView> mCreated = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();

    @Test
    public void start() throws Exception {
        File media = new File(System.getProperty("media", "media")).getAbsoluteFile();
        String uri = System.getProperty("uri");
        int seconds = Integer.parseInt(System.getProperty("seconds", "5"));
        String shot = System.getProperty("shot");
        media.mkdirs();

        // The device: its external storage is the media folder, with that folder's real free
        // space, and Wi-Fi is connected.
        ShadowEnvironment.setExternalStorageDirectory(media.toPath());
        int blocks = (int) Math.min(Integer.MAX_VALUE, media.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(media, blocks, blocks, blocks);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);

        Intent intent = new Intent(app, LanuchActivity.class);
        if (uri == null) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        }
        launch(intent);

        int toasts = 0;
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                launch(next);
            }
            destroyFinished();
            for (View root : windows()) {
                createSurfaces(root);
            }
            if (ShadowToast.shownToastCount() != toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
        }

        for (View root : windows()) {
            System.out.println("[window] " + root.getClass().getSimpleName());
            printTexts(root, "  ");
        }
        if (shot != null) {
            save(new File(shot));
        }
    }

    private void launch(Intent intent) {
        System.out.println("[start] " + intent);
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        mActivities.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** What a device does with an activity that finished: it is destroyed and its window goes. */
    private void destroyFinished() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(mActivities)) {
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                mActivities.remove(controller);
            }
        }
    }

    /** The shown windows, activities' and dialogs' among them, in the order they were added. */
    private List<View> windows() {
        Application app = RuntimeEnvironment.getApplication();
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** What a device's window system does once a SurfaceView is shown: its surface is created. */
    private void createSurfaces(View view) {
        if (view instanceof SurfaceView && view.isShown() && mCreated.add((SurfaceView) view)) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, 1, view.getWidth(), view.getHeight());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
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
