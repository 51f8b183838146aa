// Stand-in for a CameraX image source: P is its lock, R counts images, h takes the reader's
// latest image in place of the one it held.
package u;

public class e0_2 {
    public final Object P = new Object();
    public int R;
    public b0_2 image;

    public void h(app.printing.q0_2 reader) {
        b0_2 latest = reader.acquireLatestImage();
        if (latest != null) {
            if (image != null) {
                image.close();
            }
            image = latest;
        }
    }
}
