package com.dorritro.android.player;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;

/**
 * The host's part of a SurfaceView, as a device's window system plays it: on the next frame after
 * the view is attached, shown or hidden, the surface is created if the view is then in a window
 * and visible, and destroyed if it is not. A view hidden and shown again before that frame keeps
 * its surface.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView mView;
    private boolean mCreated;

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        new Handler(Looper.getMainLooper()).post(this::update);
    }

    @Implementation
    public void setVisibility(int visibility) {
        reflector(SurfaceViewReflector.class, mView).setVisibility(visibility);
        new Handler(Looper.getMainLooper()).post(this::update);
    }

    private void update() {
        boolean visible = mView.isAttachedToWindow() && mView.getVisibility() == View.VISIBLE;
        SurfaceHolder holder = mView.getHolder();
        if (visible != mCreated) {
            mCreated = visible;
            for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
                if (visible) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, 1, mView.getWidth(), mView.getHeight());
                } else {
                    callback.surfaceDestroyed(holder);
                }
            }
        }
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void setVisibility(int visibility);
    }
}
