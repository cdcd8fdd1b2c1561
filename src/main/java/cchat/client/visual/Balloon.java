/*
 * Shows a timed speech balloon beside an anchor point. When added, it picks a font by message
 * type, wraps the text, sizes itself, places itself beside the anchor and starts a thread that
 * removes it after a per-line delay. move and onPaint use the same quadrant test of posx and posy
 * against half the parent bounds held in quad, so the tip points back at the anchor.
 */
package cchat.client.visual;

import cchat.client.comp.CanvasSprite;

public class Balloon extends CanvasSprite implements Runnable{
    /**
     * Display time in milliseconds for each wrapped line; a two-line balloon lasts 12000 ms at
     * this value.
     */
    public static int lineTime = 6000;
    public static final int PLAIN = 1;
    public static final int WHISPER = 2;
    public static final int LOUD = 3;
    public static final int THOUGHT = 4;
    public static final int ENCRYPT = 5;
    /**
     * Quadrant of the anchor within the parent; the balloon sits on the opposite side and its tip
     * points back at the anchor.
     */
    public static final int SE=1, NE=2, NW=3, SW=4;
    String[] speech;
    String talk;
    java.awt.FontMetrics style;
    int type;
    int delay;
    int spwidth;
    int spheight;
    int posx;
    int posy;
    /**
     * The w and h given to the constructor; move keeps the balloon a third of each away from the
     * anchor.
     */
    int fw;
    int fh;
    java.awt.Rectangle quad;
    Thread clockOdoom;
    long birth;
    /**
     * Tip size in pixels; the balloon is tipW wider on each side and tipW plus tipH taller than
     * its text.
     */
    final static int tipW = 8;
    final static int tipH = 4;
    boolean doPaint=true;
    
    /**
     * Wraps greedily, adding words until a row reaches 20 characters, so a long last word can push
     * a row past 20. For "hello world this is a test" the rows are "hello world this is " and "a
     * test ", giving a delay of 2*lineTime.
     */
    private void parse(String msg) {
        java.util.StringTokenizer st = new java.util.StringTokenizer(msg);
        java.util.Vector lines = new java.util.Vector();
        StringBuffer frag = new StringBuffer();
        
        while (st.hasMoreTokens()) {
            while(frag.length()<20)  {
                try {
                    frag.append(st.nextToken());
                } catch (java.util.NoSuchElementException e) {
                    break;    
                }                    
                if (frag.length() < 20) frag.append(" ");
            }
            String row = frag.toString();
            lines.addElement(row);
            if (style.stringWidth(row) > spwidth)
                spwidth = style.stringWidth(row);
            frag = new StringBuffer();
        }
        speech = new String[lines.size()];
        lines.copyInto(speech);
        delay = lines.size()*lineTime;
        spheight = lines.size()*(style.getMaxAscent()+style.getMaxDescent());
    }
    
    private void set(int[] arr, int x, int y, int z, int t) {
        try {
            arr[0] = x;
            arr[1] = y;
            arr[2] = z;
            arr[3] = t;
        } catch(Exception e) {}
    }
    
    /**
     * style must be set before parse measures rows with it, and only the five type constants set
     * it.
     */
    public void onAdded() {
        if (type==WHISPER)
            style = getFontMetrics(new java.awt.Font("Dialog",java.awt.Font.ITALIC,10));
        if (type==LOUD)
            style = getFontMetrics(new java.awt.Font("Dialog",java.awt.Font.BOLD,10));
        if (type==THOUGHT)
            style = getFontMetrics(new java.awt.Font("Dialog",java.awt.Font.PLAIN,10));
        if (type==ENCRYPT)
            style = getFontMetrics(new java.awt.Font("Dialog",java.awt.Font.PLAIN,10));
        if (type==PLAIN)
            style = getFontMetrics(new java.awt.Font("Dialog",java.awt.Font.PLAIN,10));

        parse(talk);
        quad = getParent().bounds();
        // Resizing before moving matters, because move subtracts the current width and height when
        // the balloon must sit left of or above the anchor.
        resize(spwidth+tipW+tipW,spheight+tipW+tipH);
        move(posx,posy);
        
        clockOdoom = new Thread(this);
        clockOdoom.start();
    }

    public Balloon() {
    }
    
    public Balloon(String s, int type, int x, int y, int w, int h) {
        this.type = type;
        this.talk = s;
        this.posx = x;
        this.posy = y;
        this.fw = w;
        this.fh = h;
    }
    
    public Balloon(String s, int x, int y, int w, int h) {
        this(s,PLAIN,x,y,w,h);    
    }

    public void onRemoved() {
        
    }
   
    /**
     * Polls every 20 ms until delay milliseconds have passed; an interrupt does not end the wait
     * early.
     */
    public void run() {
        long now = 0;
        birth = System.currentTimeMillis();
        while (now<delay) {
            try {
                Thread.sleep(20);
                now = System.currentTimeMillis()-birth;
            } catch (InterruptedException e) {}
        }
       doPaint = false;
       
       if (getParent()!=null) getParent().remove(this);
    }
 
    /*
    ptx (0,0)
    pty  .<--- ree.
    ree  |    /  |
              / .
            .--' (r,b)
    */
        
    public void onPaint(java.awt.Graphics g) {
        if (!doPaint) return;
        
        // For a 100x40 balloon, w is 92 and h is 36; in SE the bubble fills (0,0) to (92,36) and
        // the tip runs through (92,28), (100,40) and (84,36).
        java.awt.Rectangle ree = bounds();
        int ptx = 0, pty = 0;
        int red = 0,reb = 0;
        int[] xpts = new int[4];
        int[] ypts = new int[4];
        int w, h, quadrant;
        
        /* figure out dimensions of system */
        w = ree.width-tipW;         
        h = ree.height-tipH;
        quadrant = 0;
        
        red = w;
        reb = h;
        /* figure out what quadrant the bubble animates on */
        if (posx >= quad.width/2) {
            if (posy >= quad.height/2) quadrant = SE; 
            else quadrant = NE;
        } else {
            if (posy >= quad.height/2) quadrant = SW; 
            else quadrant = NW;
        }
        
        /* figure out where to put the balloon bubble */
        switch(quadrant) {
            case SE:
                ptx = 0; pty = 0;
                set(xpts,red,red+tipW,red-tipW,red);
                set(ypts,reb-tipW,reb+tipH,reb,reb-tipW);
                break;
            case NE:
                ptx = 0; pty = tipH;
                set(xpts,red,red+tipW,red-tipW,red);
                set(ypts,pty+tipW,pty-tipH,pty,pty+tipW);
                break;
            case NW:
                ptx = tipW; pty = tipH;
                set(xpts,ptx,ptx-tipW,ptx+tipW,ptx);
                set(ypts,pty+tipW,pty-tipH,pty,pty+tipW);
                break;
            case SW:
                ptx = tipW; pty = 0;
                set(xpts,ptx,ptx-tipW,ptx+tipW,ptx);
                set(ypts,reb-tipW,reb+tipH,reb,reb-tipW);
                break;
            default:
        }
        
        /* draw in the bubble */
        g.setFont(style.getFont());
        if (type == ENCRYPT) g.setColor(java.awt.Color.green);
        else g.setColor(java.awt.Color.yellow);        
        // The tip fill later covers part of this border, and only the tip's two outer edges are
        // outlined, so the tip joins the bubble without a line between them.
        g.fillRoundRect(ptx,pty,w,h,16,16);
        g.setColor(java.awt.Color.black);
        g.drawRoundRect(ptx,pty,w,h,16,16);


        /* draw in the tip */        
        if (type==THOUGHT) {
            // Thought balloons draw a small circle near the tip's base instead of the triangle.
            g.setColor(java.awt.Color.black);
            g.drawOval(xpts[0],ypts[2],5,5);
            g.setColor(java.awt.Color.yellow);
            g.fillOval(xpts[0],ypts[2],4,4);
            g.setColor(java.awt.Color.black);
        } else {
            if (type == ENCRYPT) {
                g.setColor(java.awt.Color.green);
                g.fillPolygon(xpts,ypts,4);            
                g.setColor(java.awt.Color.black);
                g.drawLine(xpts[0],ypts[0],xpts[1],ypts[1]);
                g.drawLine(xpts[1],ypts[1],xpts[2],ypts[2]);
            } else {                
                g.setColor(java.awt.Color.yellow);
                g.fillPolygon(xpts,ypts,4);            
                g.setColor(java.awt.Color.black);
                g.drawLine(xpts[0],ypts[0],xpts[1],ypts[1]);
                g.drawLine(xpts[1],ypts[1],xpts[2],ypts[2]);
            }
        }

        
        // Rows start one line height plus 4 pixels below the bubble top and 4 pixels in from its
        // left.
        int cy = pty+style.getMaxDescent()+style.getMaxAscent()+4;
        for (int i=0; i<speech.length; i++) {            
            g.drawString(speech[i],ptx+4,cy);
            cy += style.getMaxAscent()+style.getMaxDescent();
        }
    }
    
    /**
     * Callers pass the anchor point, but the side is chosen from posx and posy rather than from
     * the arguments. With a 400x300 parent, an anchor at (300,200), fw 30, fh 60 and a 100x40
     * balloon, the offset is (-110,-60), which moves the balloon to (190,140).
     */
    public void move(int x, int y) {
        int xd, yd;
        if (posx >= quad.width/2) {
            if (posy >= quad.height/2) {
                xd=-fw/3-bounds().width; 
                yd=-fh/3-bounds().height;
            } else {
                xd=-fw/3-bounds().width; 
                yd=fh/3;
            }
        } else {
            if (posy >= quad.height/2) {
                xd=fw/3; 
                yd=-fh/3-bounds().height;
            } else {
                xd=fw/3; 
                yd=fh/3;
            }
        }
        super.move(xd+x,yd+y);
    }

}
