/*
 * Draws a raised light-grey label sized to its text; when no font metrics are given it uses a
 * shared plain 10-point Dialog font.
 */
package cchat.client.visual;

import cchat.client.comp.CanvasSprite;

public class Caption extends CanvasSprite {
    String text;
    java.awt.FontMetrics style;
    java.awt.FontMetrics menuStyle;
    java.util.Vector items;
    boolean popped;
    static java.awt.FontMetrics standard = java.awt.Toolkit.getDefaultToolkit().
        getFontMetrics(new java.awt.Font("Dialog",java.awt.Font.PLAIN,10));
    
    public void onAdded() {
        // Width is the text width plus 6, so the 3-pixel left inset of the text is matched on the
        // right; height adds 4 for the borders.
        resize(style.stringWidth(text)+2+2+2,style.getHeight()+2+2);
    }

    public Caption(String txt, java.awt.FontMetrics sty, java.util.Vector menu) {
        items = menu;
        style = sty;
        text = txt;
    }
    
    public Caption(String txt, java.awt.FontMetrics sty) {
        this(txt,sty,null);
    }
    
    public Caption(String txt, java.util.Vector menu) {
        this(txt,standard,menu);
    }

    public Caption(String txt) {
        this(txt,standard,null);
    }
    
    /**
     * Keeps the label centred by resizing for the new font and shifting left by half the width
     * change: going from 50 to 70 pixels moves it 10 left, and an odd change loses a pixel to
     * integer division.
     */
    public void setStyle(java.awt.FontMetrics fm) {
        int oldw;
        oldw = bounds().width;
        style = fm;
        resize(style.stringWidth(text)+2+2+2,style.getHeight()+2+2); 
        java.awt.Rectangle r = bounds();
        int ow = (r.width-oldw)/2;
        move(r.x-ow,r.y);
    }
   
    public void onRemoved() {
    }
 
    public void onPaint(java.awt.Graphics g) {
        java.awt.Rectangle ree = bounds();
        g.setColor(java.awt.Color.lightGray);
        g.fillRect(1,1,ree.width-2,ree.height-2);
        // White top and left edges against dark grey bottom and right edges give a raised bevel.
        g.setColor(java.awt.Color.white);
        g.drawLine(0,0,0,ree.height-1); // left-side
        g.drawLine(0+1,0,ree.width-1-1,0); // top-side   
        g.setColor(java.awt.Color.darkGray);
        g.drawLine(0+1,ree.height-1,ree.width-1,ree.height-1); // bottom
        g.drawLine(ree.width-1,0,ree.width-1,ree.height-1-1); // right side   
        g.setColor(java.awt.Color.black);         
        g.setFont(style.getFont());
        g.setColor(java.awt.Color.black);
        // The baseline sits the descent plus 2 pixels above the bottom, which keeps descenders
        // inside the border.
        g.drawString(text,3,ree.height-2-style.getDescent());
    }
}
