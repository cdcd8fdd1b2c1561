/*
 * Abstract canvas that paints only through onPaint and leaves update empty so nothing is cleared
 * first. It hides itself once it gets a peer and tells subclasses when it is added and removed.
 */
package cchat.client.comp;

import java.awt.Canvas;
import java.awt.Graphics;

public abstract class CanvasSprite extends Canvas
{ public void update(Graphics g)
  { // Does nothing
  }

  public void paintAll(Graphics g)
  { onPaint(g);
  }

  public void paint(Graphics g)
  { onPaint(g);
  }

  public void addNotify()
  { super.addNotify();
    hide();
    onAdded();
  }

  public abstract void onAdded();
  public abstract void onRemoved();
  public abstract void onPaint(Graphics g);

  public void removeNotify()
  { super.removeNotify();
    onRemoved();
  }
}
