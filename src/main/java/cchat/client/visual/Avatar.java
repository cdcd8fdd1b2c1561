package cchat.client.visual;

import cchat.client.comp.CanvasSprite;
import cchat.client.comp.Chatter;

import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

/**
 * The figure of a chatter in the room picture: its face, centred on its
 * position, with its name Caption underneath. Balloons and the caption are
 * added to the same panel as the figure.
 */
public class Avatar extends CanvasSprite implements Chatter, Runnable {
    /** Size used while a face has no size yet. */
    static final int SIZE = 32;
    static java.awt.FontMetrics lockedStyle = Toolkit.getDefaultToolkit().
        getFontMetrics(new Font("Dialog",Font.BOLD,10));

    public String name;
    Image face;
    Caption caption;
    /** the panel's frame lock: notified after each frame is drawn */
    Object phore;
    boolean locked;
    /** where the figure stands, and where it walks to */
    int posx, posy, tox, toy, speed;
    Thread walker;

    public Avatar(String name, Image face, int x, int y, Object phore) {
        this.name = name;
        this.face = face;
        this.phore = phore;
        posx = tox = x;
        posy = toy = y;
        caption = new Caption(name);
    }

    public String getName() {
        return name;
    }

    public void onAdded() {
        getParent().add(caption);
        place();
    }

    public void onRemoved() {
        Container p = getParent();
        if (p != null && caption.getParent() == p) p.remove(caption);
    }

    public void onPaint(Graphics g) {
        if (face != null) g.drawImage(face,0,0,null);
    }

    /** Centres the figure on its position, the caption under it. */
    void place() {
        int w = SIZE, h = SIZE;
        if (face != null && face.getWidth(null) > 0) {
            w = face.getWidth(null);
            h = face.getHeight(null);
        }
        reshape(posx-w/2,posy-h/2,w,h);
        java.awt.Rectangle c = caption.bounds();
        caption.move(posx-c.width/2,posy+h/2+1);
    }

    public void say(String txt, int style) {
        Container p = getParent();
        if (p == null) return;
        java.awt.Rectangle r = bounds();
        p.add(new Balloon(txt,style,posx,posy,r.width,r.height));
    }

    /**
     * Walks (style 1) or runs (style 3) to x, y, one step a frame.
     */
    public synchronized void moveTo(int x, int y, int style) {
        tox = x;
        toy = y;
        speed = 4*Math.max(style,1);
        if (walker == null) {
            walker = new Thread(this);
            walker.start();
        }
    }

    public void run() {
        while (true) {
            int x = tox, y = toy, dx = x-posx, dy = y-posy;
            double d = Math.sqrt(dx*dx+dy*dy);
            if (d > speed) {
                x = posx+(int)Math.round(dx*speed/d);
                y = posy+(int)Math.round(dy*speed/d);
            }
            posx = x;
            posy = y;
            place();
            synchronized (this) {
                if (posx == tox && posy == toy) {
                    walker = null;
                    return;
                }
            }
            try {
                synchronized (phore) {
                    phore.wait(100);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /** Uses the face once it has loaded. */
    public void waitFace(final Image img) {
        new Thread() {
            public void run() {
                MediaTracker t = new MediaTracker(Avatar.this);
                t.addImage(img,0);
                try {
                    t.waitForID(0);
                } catch (InterruptedException e) {
                    return;
                }
                if (t.isErrorID(0)) return;
                face = img;
                place();
            }
        }.start();
    }

    public void setTitle(String txt) {
        caption.text = txt;
        caption.setStyle(caption.style);
    }

    public void lock() {
        locked = true;
        caption.setStyle(lockedStyle);
    }

    public void unlock() {
        locked = false;
        caption.setStyle(Caption.standard);
    }

    public boolean isLocked() {
        return locked;
    }
}
