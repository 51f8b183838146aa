/*
 * Consumer holding a kind tag and an untyped surface. accept ignores the result it receives and
 * always casts the surface to android.view.Surface and releases it, whatever the outcome reported.
 */
package app.printing;

import android.view.Surface;

import java.util.function.Consumer;

/**
 * Receives a preview surface request's result (kind 2): the camera no longer uses the surface,
 * so it is released.
 */
public final class SurfaceResultListener implements Consumer {
    public final int kind;
    public final Object surface;

    public SurfaceResultListener(int kind, Object surface) {
        this.kind = kind;
        this.surface = surface;
    }

    @Override
    public void accept(Object result) {
        ((Surface) surface).release();
    }
}
