// Stand-in for CameraX's Preview: only its SurfaceProvider.
package androidx.camera.core;

public class Preview {
    public interface SurfaceProvider {
        void onSurfaceRequested(SurfaceRequest request);
    }
}
