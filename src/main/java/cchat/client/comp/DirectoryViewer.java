/*
 * Pairs a Directory with a vertical scrollbar in a GridBagLayout, with the tree taking all spare
 * width. The scrollbar value is an index into the directory's revealedItems. Moving the scrollbar
 * sets the directory's headItem and repaints it. Drawer and resize events from the directory
 * recompute the scrollbar range, and each clear delegates to the directory and then resyncs.
 */
package cchat.client.comp;

import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.util.Vector;

/** This is a directory view that has a scroll window attached.
 * @see	cchat.client.comp.Directory
 * @see	cchat.client.comp.DirItem
 */
public class DirectoryViewer extends Panel
{
public Scrollbar scroller;
public Directory dir;

public DirectoryViewer()
{
   this(new Directory());
}

public DirectoryViewer(Directory dir)
{
GridBagLayout gb;
GridBagConstraints con;

   this.dir=dir;
   gb=new GridBagLayout();
   con=new GridBagConstraints();
   con.weightx=1;
   con.weighty=1;
   con.fill=GridBagConstraints.BOTH;
   setLayout(gb);
   con.gridwidth=1;
   gb.setConstraints(this.dir,con);
   this.scroller=new Scrollbar(Scrollbar.VERTICAL);
   scroller.setLineIncrement(1);
   scroller.setPageIncrement(this.dir.displayNum);
   con.gridwidth=GridBagConstraints.REMAINDER;
   con.weightx=0;
   gb.setConstraints(scroller,con);
   add(this.dir);
   calcValues();
   add(scroller);
}

void setDirectory()
{
   // A value at or past the end of the list leaves headItem unchanged.
   if (dir.revealedItems.size()>0)
   {
      if (scroller.getValue()<dir.revealedItems.size())
         dir.headItem=(DirItem)dir.revealedItems.elementAt(scroller.getValue());
   }
   dir.repaint(12);
}

void calcValues()
{
int top, min, tot;
   
     // top is -1 when headItem is not among the revealed items or the list is empty, and then the
     // range collapses to zero.
     top=dir.revealedItems.indexOf(dir.headItem);
     tot=dir.displayAble;
     min=0;
     if (top>=0)
     {
      // For example, 10 revealed items, 6 rows and a head at index 3 give setValues(3, 6, 0, 10).
      scroller.setValues(top,dir.displayNum,min,tot);
      if (tot<=dir.displayNum)
      {
         // When every item fits, the view is forced back to the first revealed item.
         scroller.setValue(0);
         setDirectory();
      }
   }
   else
    scroller.setValues(0,dir.displayNum,0,0);

}
public void clear(Vector newItems)
{
   dir.clear(newItems);
   calcValues();
   repaint(12);
}

public void clear(DirItem item)
{
   dir.clear(item);
   calcValues();
   repaint(12);
}

public void clear()
{
   this.clear((DirItem)null);
}

public boolean handleEvent(Event e)
{

   if (e.target==scroller)
   {
      setDirectory();
      return true;
   } 
   else
   if (e.target==dir)
   {
      if (e.id==Directory.DRAWER_OPENED || e.id==Directory.DRAWER_CLOSED || e.id==Directory.VALUES_CHANGED)
      {
         calcValues();
      }
   }
   // Directory events still reach the superclass, so they can propagate further up.
   return super.handleEvent(e);
}
 
}
