/*
 * Polygon hotspot region: a point is inside when the AWT polygon contains it.
 */
package cchat.client.rooms;

public class Poly extends Region {
    java.awt.Polygon poly;
    
    public Poly(int[] x, int[] y, int cnt) {
        poly = new java.awt.Polygon(x,y,cnt);
    }
    
    public boolean isInside(java.awt.Point p) {
        return poly.inside(p.x,p.y);
    }
}
