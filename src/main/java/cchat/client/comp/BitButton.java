/*
 * Image button drawn on a canvas: doPaint picks one image from the enabled, pointer-inside,
 * pressed and checked states, and falls back to imUp when the chosen image is null. The mouse
 * handlers update that state and redraw at once, and a release with the pointer still inside sends
 * an ACTION_EVENT. setBack crops the parent's background under the button so it shows behind
 * transparent images. The button starts hidden, and setBack and refresh show it.
 */
package cchat.client.comp;

import java.awt.Canvas;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

public class BitButton extends Canvas
{ public  Image imUp;
  public  Image imCk;
  public  Image imDn; // Pushed
  public  Image imIn; // Mouse inside
  public  Image imDi; // Disabled
  Image back;
  Image ownBackground;
  boolean enabled = true;
  boolean within;
  boolean down;
  boolean checked;

  public void paintAll(Graphics g)
  { doPaint(g);
  }

  public boolean isChecked()
  { return checked;
  }

  public void paint(Graphics g)
  { doPaint(g);
  }

  public void update(Graphics g)
  { doPaint(g);
  }

  public boolean mouseEnter(Event evt, int x, int y)
  { within = true;
    // Redrawn at once through getGraphics; returning false lets the event also reach the parent.
    Graphics g = getGraphics();
    doPaint(g);
    g.dispose();
    return false;
  }

  public boolean mouseExit(Event evt, int x, int y)
  { within = false;
    Graphics g = getGraphics();
    doPaint(g);
    g.dispose();
    return false;
  }

  public boolean mouseDown(Event evt, int x, int y)
  { down = true;
    Graphics g = getGraphics();
    doPaint(g);
    g.dispose();
    return false;
  }

  public boolean mouseUp(Event evt, int x, int y)
  { down = false;
    Graphics g = getGraphics();
    doPaint(g);
    g.dispose();
    // The action fires only if the pointer is still inside on release, so dragging out before
    // releasing sends nothing.
    if (within)
    { deliverEvent(new Event(this,evt.when,Event.ACTION_EVENT,evt.x,evt.y,evt.key,evt.modifiers));
    }
    return false;
  }

  public void toggle()
  { checked = !checked;
    refresh();
  }

  public void enable()
  { enabled = true;
    refresh();
  }

  public void disable()
  { enabled = false;
    refresh();
  }

  public void clear()
  { checked = false;
    refresh();
  }

  /**
   * Hiding and showing again, then repainting, makes the new state visible.
   */
  public void refresh()
  { invalidate();
    hide();
    show();
    repaint();
  }

  public void check()
  { checked = true;
    refresh();
  }

  /**
   * Priority: a disabled button uses imDi; inside and pressed uses imDn; inside and not pressed
   * prefers imIn over the checked image. For example, enabled, inside, not pressed, checked and
   * imIn null draws imCk.
   */
  public void doPaint(Graphics g)
  { if (ownBackground != null)
    { g.drawImage(ownBackground,0,0,null);
    }
    if (enabled)
    { if (within)
      { if (down)
        { if (imDn != null) g.drawImage(imDn,0,0,null);
          else if (imUp != null) g.drawImage(imUp,0,0,null);
        }
        else
        { if (imIn != null) g.drawImage(imIn,0,0,null);
          else if (checked)
          { if (imCk != null) g.drawImage(imCk,0,0,null);
            else if (imUp != null) g.drawImage(imUp,0,0,null);
          }
          else
          { if (imUp != null) g.drawImage(imUp,0,0,null);
          }
        }
      }
      else
      { if (checked)
        { if (imCk != null) {g.drawImage(imCk,0,0,null);}
          else if (imUp != null) { g.drawImage(imUp,0,0,null); }
        }
        else
        { if (imUp != null) { g.drawImage(imUp,0,0,null); }
        }
      }
    }
    else
    { if (imDi != null) { g.drawImage(imDi,0,0,null); }
      else if (imUp != null) { g.drawImage(imUp,0,0,null); }
    }
  }

  public void setBack(Image im)
  { back = im;
    // bounds are in parent coordinates, and subtracting the insets gives the offset within the
    // background. A button at (30,40) with insets left 4 and top 20 crops from (26,20).
    Rectangle r = bounds();
    r.x -= getParent().insets().left;
    r.y -= getParent().insets().top;
    if (im != null)
    { ownBackground = createImage(new FilteredImageSource(back.getSource(),new CropImageFilter(r.x,r.y,r.width,r.height)));
      prepareImage(ownBackground,null);
    }
    show();
  }

  public BitButton()
  { super.hide();
  }
}
