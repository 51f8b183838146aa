/*
 * Holds a kind tag and an untyped target; onSurfaceCleanup ignores the tag and always casts the
 * target to a SurfaceRequest, so only a request may be passed in.
 */
package app.printing;

import androidx.camera.core.SurfaceRequest;

import io.flutter.view.TextureRegistry;

/**
 * The Flutter surface producer's callback for a camera preview request (kind 12): when Flutter
 * cleans the surface up, the request is invalidated so the camera asks for a new one.
 */
public final class CallbackAdapter implements TextureRegistry.SurfaceProducer.Callback {
    public final int kind;
    public final Object target;

    public CallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * A target of any other type fails with ClassCastException at the moment Flutter calls back.
     */
    @Override
    public void onSurfaceCleanup() {
        ((SurfaceRequest) target).invalidate();
    }
}
