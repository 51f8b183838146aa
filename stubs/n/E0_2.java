// Stand-in for CameraX's ZSL ring buffer: keeps the newest images up to its capacity and closes
// the one it drops.
package n;

import java.util.ArrayDeque;

public class E0_2 {
    public final int capacity;
    public final ArrayDeque<u.b0_2> images = new ArrayDeque<>();

    public E0_2(int capacity) {
        this.capacity = capacity;
    }

    public void A(u.b0_2 image) {
        if (images.size() == capacity) {
            images.removeFirst().close();
        }
        images.addLast(image);
    }
}
