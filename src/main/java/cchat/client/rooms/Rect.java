/*
 * Rectangular hotspot region built from a top-left point and a size, hit-tested by AWT rectangle
 * containment.
 */
package cchat.client.rooms;

public class Rect extends Region {
    java.awt.Rectangle rect;

    public Rect(java.awt.Point b, java.awt.Dimension d) {
        rect = new java.awt.Rectangle(b,d);
    }
    
    public boolean isInside(java.awt.Point p) {
        return rect.inside(p.x,p.y);
    }
}
