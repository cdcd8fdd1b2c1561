/*
 * Shows a green notice bar at the parent's left edge for a time set by its line count, then
 * removes itself. The static nextHeight is shared by all bars: each new bar is placed there and
 * pushes it down by its own height plus a 2-pixel gap, and any bar that expires resets it to the
 * top.
 */
package cchat.client.visual;

import cchat.client.comp.CanvasSprite;

public class InfoBar extends CanvasSprite implements Runnable{
    /**
     * Milliseconds of display per wrapped line; three lines stay 9000 ms.
     */
    public static int lineTime = 3000;
    String[] speech;
    String talk;
    java.awt.FontMetrics style;
    int spwidth;
    int spheight,delay;
    Thread clockOdoom;
    long birth;
    static int nextHeight=2;
    boolean doPaint=true;
    
    /**
     * Wraps words greedily until a row reaches 80 characters, so a long last word can push a row
     * past 80; spwidth keeps the widest row's pixel width.
     */
    private void parse(String msg) {
        java.util.StringTokenizer st = new java.util.StringTokenizer(msg);
        String row;
        StringBuffer frag;
        java.util.Vector lines;
        
        frag = new StringBuffer();
        lines = new java.util.Vector();
        while (st.hasMoreTokens()) {
            while(frag.length()<80)  {
                try {
                    frag.append(st.nextToken());
                } catch (java.util.NoSuchElementException e) {
                    break;    
                }                    
                if (frag.length() < 80) frag.append(" ");
            }
            row = frag.toString();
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
    
    public void onAdded() {
        style = getFontMetrics(new java.awt.Font("Dialog",java.awt.Font.PLAIN,10));
        parse(talk);
        // A bar placed at nextHeight 2 with 12 pixels of text spans rows 2 to 18 and moves
        // nextHeight to 20.
        reshape(2,nextHeight,spwidth+4,spheight+4);
        nextHeight += spheight+4+2;
        
        clockOdoom = new Thread(this);
        clockOdoom.start();
    }

    public InfoBar() {
    }
    
    public InfoBar(String s) {
        talk = s;
    }

    public void onRemoved() {
        // Halts the timer thread when the bar leaves its parent.
        clockOdoom.stop();
    }
   
    public void run() {
        long now = 0;
        birth = System.currentTimeMillis();
        while (now<delay) {
            try {
                Thread.sleep(20);
                now = System.currentTimeMillis()-birth;
            } catch (InterruptedException e) {}
        }
        // The next bar added starts stacking from the top again.
        nextHeight = 2;
        doPaint = false;
        getParent().remove(this);
    }
 
        
    public void onPaint(java.awt.Graphics g) {
        if (!doPaint) return;
        java.awt.Rectangle ree = bounds();
        g.setFont(style.getFont());

        g.setColor(java.awt.Color.green);
        g.fillRect(0,0,ree.width,ree.height);
        g.setColor(java.awt.Color.black);
        g.drawRect(0,0,ree.width-1,ree.height-1);
        
        // Rows start one line height plus 2 pixels down and 2 pixels in, inside the black frame.
        int cy = style.getMaxDescent()+style.getMaxAscent()+2;
        for (int i=0; i<speech.length; i++) {            
            g.drawString(speech[i],2,cy);
            cy += style.getMaxAscent()+style.getMaxDescent();
        }
    }

}
