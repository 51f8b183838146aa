// Stand-in for Flutter's TextureRegistry: only its SurfaceProducer, a texture surface of a set
// size.
package io.flutter.view;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class TextureRegistry {
    public static class SurfaceProducer {
        public interface Callback {
            void onSurfaceCleanup();
        }

        public int width;
        public int height;
        private Callback callback;
        private Surface surface;

        public void setCallback(Callback callback) {
            this.callback = callback;
        }

        /**
         * Only a surface made after this call takes the size, whereas Flutter's producer also
         * resizes the one already given out.
         */
        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public Surface getSurface() {
            if (surface == null) {
                SurfaceTexture texture = new SurfaceTexture(0);
                texture.setDefaultBufferSize(width, height);
                surface = new Surface(texture);
            }
            return surface;
        }

        /** The engine drops the surface, as when the app goes to the background. */
        public void cleanup() {
            surface = null;
            if (callback != null) {
                callback.onSurfaceCleanup();
            }
        }
    }
}
