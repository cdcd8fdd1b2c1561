/*
 * Circular hotspot region: a point is inside when its squared distance from the centre is at most
 * the squared radius.
 */
package cchat.client.rooms;

public class Circ extends Region {
    java.awt.Point centre;
    int radius;

    public Circ(java.awt.Point c, int r) {
        centre = c;
        radius = r;
    }

    public boolean isInside(java.awt.Point p) {
        // The circle's edge counts as inside.
        int dx = p.x-centre.x;
        int dy = p.y-centre.y;
        return dx*dx+dy*dy <= radius*radius;
    }
}
