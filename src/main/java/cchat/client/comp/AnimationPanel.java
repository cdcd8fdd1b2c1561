/*
 * Double-buffered panel that composes a centered background, an optional overlay image and its
 * child components into an off-screen image, which its own thread redraws about frequency times a
 * second. New images arrive through waitImage in one of three ways: a MediaTracker polled in run,
 * imageUpdate callbacks that turn a fully loaded image into the new background, or GifReader
 * frames stepped in run. prepareOffScreen builds the buffer and starts the thread, removeNotify
 * swaps the thread so the old loop ends, and each composed frame notifies waiters on phore.
 */
package cchat.client.comp;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.URL;
import java.net.URLConnection;

public class AnimationPanel extends Panel
implements Runnable {
  Image savedBack;
  Image background;
  Image offScreen;
  Graphics offScreenContext;
  /**
   * The loop in run continues only while this still names the running thread, so assigning a new
   * Thread makes the old loop exit.
   */
  volatile Thread animate;
  /**
   * Loop ticks per second: run sleeps 1000/frequency ms, so 12 gives 83 ms and 100 gives 10 ms.
   */
  int frequency = 12;
  private boolean animated = true;
  Image nextImage;
  MediaTracker imageWait;
  /**
   * Threads may wait on this object to learn that paint has composed a frame.
   */
  Object phore = new Object();
  URL dbU;
  Component msTarget;
  Event msRerun;
  long msDelay;
  /**
   * Static, so every panel shares it; it is set when a load begins and cleared when that load
   * completes or fails.
   */
  public static boolean fetchingImage=false;

  boolean repaintNext;
  GifReader reader;
  /**
   * Ticks of the run loop left before the next GIF frame is shown.
   */
  int delay;
  /**
   * Integer.MAX_VALUE means the overlay is centered on that axis instead of placed at a frame
   * position.
   */
  int ix=Integer.MAX_VALUE;
  int iy=Integer.MAX_VALUE;

  protected void finalize()
  { animate.stop();
  }

  /**
   * Only registers the image at ID 0; run polls the tracker and, once loading is complete, copies
   * the pixels and makes them the background.
   */
  public void waitImage(Image nextImage)
  { reader=null;
    fetchingImage = true;
    this.nextImage = nextImage;
    imageWait = new MediaTracker(this);
    imageWait.addImage(nextImage,0);
  }

  /**
   * Loads through this panel's imageUpdate instead of a tracker; dbU is kept for the error report
   * printed there.
   */
  public void waitImage(Image nextImage, URL u)
  { reader=null;
    fetchingImage = true;
    dbU=u;
    this.nextImage = nextImage;
    prepareImage(this.nextImage,this);
    Thread.yield();
    repaintNext = true;
  }

  /**
   * restoreBack first drops any background built from earlier GIF frames. With gif true and a URL
   * containing .gif in any letter case, the image is read frame by frame at 100 ticks a second.
   * Anything else is fetched as one centered overlay at the normal 12 ticks.
   */
  public void waitImage(URL u, Applet a, boolean gif)
  { restoreBack();
    prepareOffScreen();
    if (gif && u.toString().toLowerCase().indexOf(".gif")>=0) {
      GifReader g = new GifReader(u);
      nextImage = g.getNextImage();
      ix = g.getPosX();
      iy = g.getPosY();
      delay = g.getDelay();
      repaintNext = true;
      frequency=100;
      reader = g;
    } else {
      reader = null;
      ix = Integer.MAX_VALUE;
      iy = Integer.MAX_VALUE;
      frequency = 12;
      fetchingImage = true;
      dbU=u;
      nextImage = a.getImage(u);
      prepareImage(nextImage,this);
      Thread.yield();
      repaintNext = true;
    }
  }

  public void waitImage(URL u, Applet a)
  { waitImage(u,a,false);
  }

  public synchronized void restoreBack()
  { background = savedBack;
  }

  /**
   * run redelivers e to t each time more than period ms have passed since e.when, then resets
   * e.when to the current time.
   */
  public void mouseStillWait(Component t, Event e, long period)
  { msTarget=t;
    msRerun=e;
    msDelay=period;
  }

  public Object getPhore()
  { return phore;
  }

  /**
   * Construct the panel
   */
  public AnimationPanel() {
    setLayout(null);
    animate = new Thread(this);
  }

  public AnimationPanel(Image i)
  { this(i,true);
  }

  public AnimationPanel(Image i, boolean a)
  { this();
    animated = a;
    savedBack = i;
    background = i;
    prepareOffScreen();
  }

  public void resume()
  {
  }

  /**
   * Draws each child into a Graphics clipped and translated to that child's bounds, and disposes
   * it even if the child's paint throws.
   */
  public synchronized void paintSprites(Graphics g)
  { int n = countComponents();
    Component[] comps = getComponents();
    for(int i=0; i<n; i++)
    { Component c = comps[i];
      Rectangle r = c.bounds();
      if(c != null)
      { Graphics cg = g.create(r.x, r.y, r.width, r.height);
        try
        { Thread.yield();
          c.paint(cg);
        }
        finally
        { cg.dispose();
        }
      }
    }
  }

  /**
   * Clearing reader stops GIF frame stepping in run. The new image becomes both the current and
   * the saved background, and the buffer is rebuilt at its size.
   */
  public void setImage(Image i)
  { reader = null;
    restoreBack();
    savedBack = i;
    background = i;
    prepareOffScreen();
  }

  public Image getImage()
  { return background;
  }

  public void pause()
  {
  }

  /**
   * A panel without animation draws the background straight onto g; otherwise the frame is built
   * off screen and copied in one step.
   */
  public void paint(Graphics g)
  { if (!animated && background != null) {
      g.drawImage(background,0,0,null);
      super.paint(g);
      return;
    }
    if (offScreenContext == null) {
      g.setColor(Color.black);
      g.fillRect(0,0,bounds().width,bounds().height);
      return;
    }
    // Centered: a 160-pixel-wide background in a 200-pixel-wide panel is drawn at x = 20.
    if(background != null) {
      offScreenContext.drawImage(background,
          (bounds().width - background.getWidth(null))/2 ,
          (bounds().height - background.getHeight(null))/2,null);
    }
    // The overlay is centered the same way unless a GIF frame position was set in ix and iy.
    int xx = ix;
    if (nextImage != null && xx==Integer.MAX_VALUE)
    { xx = (bounds().width - nextImage.getWidth(null))/2;
    }
    int yy = iy;
    if (nextImage != null && yy==Integer.MAX_VALUE)
    { yy = (bounds().height - nextImage.getHeight(null))/2;
    }
    if (nextImage != null) { offScreenContext.drawImage(nextImage,xx,yy,null); }
    try {
      Thread.yield();
      paintSprites(offScreenContext);
    }
    catch (Exception e) {};
    synchronized(phore)
    { phore.notifyAll();
    }
    g.drawImage(offScreen,0,0,null);
  }

  /**
   * Once the panel has a peer the off-screen buffer can be made (createImage gives null before),
   * and a thread ended by removeNotify starts again.
   */
  public void addNotify()
  { super.addNotify();
    if (offScreen == null || !animate.isAlive())
    { prepareOffScreen();
    }
  }

  /**
   * The panel is taken off the screen: its thread leaves the loop, and a new one waits for
   * addNotify.
   */
  public void removeNotify()
  { animate = new Thread(this);
    super.removeNotify();
  }

  public void run()
  { while (animate == Thread.currentThread())
    { // an image that failed to load is dropped, so the fetch ends
      if (imageWait != null && imageWait.isErrorID(0))
      { nextImage = null;
        imageWait = null;
        fetchingImage = false;
      }
      // statusID with true also starts loading if it has not begun. The loaded image is copied
      // into a memory image so it no longer depends on its producer.
      if (imageWait != null && imageWait.statusID(0,true)==MediaTracker.COMPLETE)
      { int w = nextImage.getWidth(this);
        int h = nextImage.getHeight(this);
        int[] pixels = new int[w*h];
        PixelGrabber pg = new PixelGrabber(nextImage,0,0,w,h,pixels,0,w);
        try {
          pg.grabPixels();
        } catch(Exception e) {}
        nextImage = this.createImage(new MemoryImageSource(w,h,pixels,0,w));
        setImage(nextImage);
        nextImage = null;
        imageWait=null;
        fetchingImage = false;
      }
      if (msTarget!=null && msRerun!=null && System.currentTimeMillis()-msRerun.when > msDelay)
      { msRerun.when = System.currentTimeMillis();
        msTarget.deliverEvent(msRerun);
      }
      Thread.yield();
      // Repaints when something flagged a change, and on every tick while the panel has children.
      if(repaintNext || this.countComponents()>0)
      { repaintNext = false;
        try
        { Graphics g = getGraphics();
          paint(g);
          g.dispose();
        }
        catch (Exception e) {} ;
      }
      Thread.yield();
      try
      { Thread.sleep(1000/frequency);
      }
      catch (InterruptedException e)
      {
      };
      // one read of reader: setImage or waitImage may clear it meanwhile
      GifReader r = reader;
      // delay is counted in ticks of this loop.
      if (r!=null && --delay <=0)
      { repaintNext=true;
        nextImage=r.getNextImage();
        // action 1: keep the current frame as background for the next one
        if (r.getAction()==1 && offScreen!=null)
        { background=createImage(bounds().width,bounds().height);
          Graphics bg = background.getGraphics();
          bg.drawImage(offScreen,0,0,this);
          bg.dispose();
        }
        // A frame's own position overrides centering.
        ix=r.getPosX();
        iy=r.getPosY();
        delay = r.getDelay();
      }
    }
  }//run

  /**
   * Observer for images loaded through prepareImage; returning true asks for further updates.
   */
  public boolean imageUpdate(Image image, int flags,
          int x, int y, int w, int h)
  { if ((flags & ABORT) != 0)
    { System.out.println("ABORT "+image+":"+w+":"+h+" "+dbU+"...");
    }
    if ((flags & ERROR) != 0)
    { System.out.println("ERROR " + image+":"+w+":"+h+" "+dbU+"...");
    }
    if ((flags & ERROR) != 0)
    { try {
        // On error the URL is opened again only to print its content type and length.
        URLConnection con = dbU.openConnection();
        System.out.println("Error getting image "+dbU);
        System.out.println("Content-Type: "+con.getContentType());
        System.out.println("Content-Length: "+con.getContentLength());
      } catch (Exception e)
      { System.out.println("!!");
        e.printStackTrace();
      }
    }
    // A new frame of a multi-frame image arrived, so run repaints on its next tick.
    if ((flags & FRAMEBITS) != 0)
    { repaintNext = true;
    }
    // Returning false stops further updates for this image. One that a later request replaced
    // is no longer wanted.
    if (image != nextImage)
    { return false;
    }
    // Fully loaded: the pixels are copied to a memory image that replaces both the current and the
    // saved background, which ends the fetch.
    if ((flags & ALLBITS) != 0) {
      int w2 = image.getWidth(this);
      int h2 = image.getHeight(this);
      int[] pixels2 = new int[w2*h2];
      PixelGrabber pg2 = new PixelGrabber(image,0,0,w2,h2,pixels2,0,w2);
      try {
        pg2.grabPixels();
      } catch(Exception e2) {}
      nextImage = this.createImage(new MemoryImageSource(w2,h2,pixels2,0,w2));

      restoreBack();
      savedBack = background = nextImage;
      nextImage = null;
      fetchingImage = false;
      repaintNext = true;
      return false; // Done with the image!
    }
    // An abort or error before full data drops the overlay and ends the fetch.
    if ((flags & (ABORT|ERROR)) != 0)
    { nextImage = null;
      fetchingImage = false;
      return false;   // Done with the image!
    }
    return true;      // Keep "producing" the image
  }

  /**
   * Rebuilds the buffer from scratch. A panel without animation keeps no buffer, so paint takes
   * its direct branch.
   */
  public void prepareOffScreen()
  { if (offScreenContext!=null)
    { offScreenContext.dispose();
    }
    offScreen = null;
    offScreenContext = null;
    if (!animated) return;
    // With no background the buffer is panel-sized and black, and the method returns before the
    // thread is started.
    if (background == null)
    { try {
        offScreen = this.createImage(bounds().width,bounds().height);
        offScreenContext = offScreen.getGraphics();
        offScreenContext.setColor(Color.black);
        offScreenContext.fillRect(0,0,bounds().width,bounds().height);
      } catch (Exception e)
      { System.out.print("While preparing blank offscreen : ");
        e.printStackTrace();
      }
      return;
    }

    try {
      // The buffer takes the background's size, not the panel's.
      offScreen    = this.createImage(background.getWidth(null),background.getHeight(null));
      offScreenContext = offScreen.getGraphics();
    } catch (Exception e)
    { System.out.print("While preparing offscreen buffer : ");
      e.printStackTrace();
    }
    // After removeNotify the fresh thread has not been started, so it is started here.
    if (!animate.isAlive())
    { animate.start();
    }
  }
}
