/*
 * Draws a tree of items held in one flat vector, where each item reports its own indent, whether
 * it is shown and whether it is open. paint starts at headItem and walks the vector forward,
 * drawing only shown items until displayNum rows are filled. It records those rows in
 * displayedItems so that mouseUp can map a click's y position to an item. A click selects that
 * item. A second click on the same item within the double-click window either posts ITEM_ACTIVATED
 * to the parent or opens or closes a drawer. After an open or close, calcDisplayable rebuilds
 * revealedItems so the scrolling viewer sees the new list.
 */
package cchat.client.comp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.util.NoSuchElementException;
import java.util.Vector;

/** A hierarchical TreeView of objects that correlate to a
 *	vector of DirItem(s).  A tree-view paradigm is implemented.
*/
public class Directory extends Panel {
	/**
	 * The full list in display order; rows are reached by indexOf plus one, so an item stored
	 * twice would be found only at its first position.
	 */
	Vector dirItems;
	DirItem curItem;
	/**
	 * Item painted on the top row; the scrolling viewer moves it through revealedItems.
	 */
	DirItem headItem;

	int displayNum=6; ///number of displayable
	Vector displayedItems; ///active items
	Vector revealedItems; ///includes all revealed items (open drawers plus items)
	int displayAble; ///number of revealed items

	static final int minWidth=70;
	private int normWidth=200;
	private DirItem lastClicked;
	private long clickTime;
	private Font indexFont, headingFont;
	private Color textColor, highColor, highBackground, backgroundColor;
/**
 * Shared by every instance and drawn as they stand, so callers set them before the first paint.
 */
public static Image drawerImage, draweropenImage, itemImage;
static final int imageWidth=16, imageHeight=16;
public static final int DRAWER_EVENT=2000;
public static final int	ITEM_ACTIVATED=DRAWER_EVENT+1;
public static final int	DRAWER_OPENED=DRAWER_EVENT+2;
public static final int	DRAWER_CLOSED=DRAWER_EVENT+3;
public static final int	VALUES_CHANGED=DRAWER_EVENT+4;
	public boolean activeDrawers=true; ///you can make the drawers allow double clicks to action them
	private final int spacing=2;
	private final int margin=4;
	private final long doubleClickTime=250L; ///in ms
	private int fontSize=12;
	private String fontName="Helvetica";

	///invalidates the items that follow "invalidateAt", stopping at the first one whose parent is "nil"
	public void invalidateUntil(DirItem invalidateAt,DirItem nil) {
		DirItem tmp,after;
		after=(DirItem)dirItems.lastElement();
		tmp=invalidateAt;
		// When invalidateAt is already the last element, nothing is invalidated; called with a
		// drawer and its own parent, the walk stops at that drawer's next sibling, if there is
		// one.
		while (tmp!=after) {
			tmp=(DirItem)dirItems.elementAt(dirItems.indexOf(tmp)+1);
			if (tmp.getParent()==nil)
				break; //exit loop
			tmp.invalidate();
		}
	}

	public Directory() {
		// Leaves an empty vector with no current or head item.
		clear((DirItem)null);
	}

	public Directory(DirItem top) {
		clear(top);
	}

	public Directory(Vector v) {
		// Because the caller's vector is kept, items added later show on the next paint, but
		// revealedItems changes only when calcDisplayable runs.
		dirItems=v; //no need to copy
		try {
			curItem=(DirItem)dirItems.firstElement();
		}
		catch (NoSuchElementException e) {
			curItem=null;
		}
		headItem=curItem;
		initFonts();
	}

	public Directory(int nDisplay) {
		this();
		// Holds only until reshape derives displayNum from the component's height.
		displayNum=nDisplay;
	}

	public Directory(Vector v,int nDisplay) {
		this(v);
		displayNum=nDisplay;
	}

public void paint(Graphics g) {
	DirItem ptr;
	Image img;
	
	int indentx,val,th,incy,linei;
	FontMetrics fm;

	// Cleared first so that mouseUp ignores clicks when the list is empty.
	displayedItems=null;
	if (headItem==null) {
		try {
			headItem=(DirItem)dirItems.firstElement();
		}
		catch (NoSuchElementException ex) {
			// An empty list draws just the sunken border and leaves displayedItems null.
			g.setColor(getParent().getBackground());
			g.draw3DRect(0,0,bounds().width-1,bounds().height-1,false);
			g.draw3DRect(1,1,bounds().width-3,bounds().height-3,false);
			return;
		}
	}
	linei=0;
	ptr=headItem;
	displayedItems=new Vector();
	// Items that are not revealed take no row; the loop also ends at the last vector element.
	while (linei<displayNum) {
		if (ptr.isRevealed()) {
			displayedItems.addElement(ptr);
			// Each indent level shifts 18 pixels, so indent 2 puts the icon at x = 4 + 36 = 40.
			indentx=margin+ptr.getIndent()*(imageWidth+2);
			if (ptr.isDrawer()) {
				g.setFont(headingFont);
				img=ptr.isOpen()?draweropenImage:drawerImage;
			}
			else {
				img=itemImage;
				g.setFont(indexFont);
			}
			fm=g.getFontMetrics();
			// Rows are 18 pixels apart, so row 3 starts at y = 4 + 54 = 58, the same spacing that
			// mouseUp divides by.
			incy=margin+linei*(imageHeight+2);
			g.drawImage(img,indentx,incy,this);
			if (ptr==curItem) {
				g.setColor(highBackground);
				th=fm.getAscent()+fm.getDescent();
				// The highlight covers only the text, starting one pixel left of it, not the icon.
				g.fillRect(indentx+imageWidth+spacing-1,incy,fm.stringWidth(ptr.getDescription())+spacing,th);
				g.setColor(highColor);
			}
			else
				g.setColor(textColor);
			val=indentx+imageWidth+spacing;
			g.drawString(ptr.getDescription(),val,incy+fm.getAscent());
			linei++;
		}
		if (dirItems.indexOf(ptr)>=dirItems.size()-1) {
			linei=displayNum; ///escape this mess
			continue;
		}
		ptr=(DirItem)dirItems.elementAt(dirItems.indexOf(ptr)+1);
	}

	//border
	g.setColor(getBackground());
	g.draw3DRect(0,0,bounds().width-1,bounds().height-1,false);
	g.draw3DRect(1,1,bounds().width-3,bounds().height-3,false);
}

	/**
	 * Rebuilds the list of shown items in vector order; the viewer indexes it with the scrollbar
	 * value.
	 */
	public void calcDisplayable() {
		int i;
		Vector revealed;
		DirItem data;
		
		revealed=new Vector();
		for (i=0;i<dirItems.size();i++) {
			data=(DirItem)dirItems.elementAt(i);
			if (data.isRevealed()) {
				revealed.addElement(data);
			}
		}
		revealedItems=revealed;
		displayAble=revealedItems.size();
	}

public boolean mouseUp(Event evt,int x,int y) {
	int idx;
	
	// Row = (y - 4) / 18, so y = 40 hits row 2; clicks below the last drawn row go to the
	// superclass.
	if (displayedItems!=null && y>=margin && y<margin+(imageHeight+spacing)*displayedItems.size()) {
		idx=(y-margin)/(imageHeight+spacing);
		itemUpped(evt.when,idx,x);
		return true;
	}
	return super.mouseUp(evt,x,y);
}

public Dimension minimumSize() {
int imgtop;
	
	imgtop=imageHeight;
	// The taller of icon and heading font sets the row height; a 12-point font with 6 rows gives
	// 18 * 6 + 8 = 116.
	if (headingFont.getSize()>imgtop) {
		imgtop=headingFont.getSize();
	}
	return new Dimension(minWidth,(imgtop+spacing)*displayNum+margin*2); //inset margins by 2
}

private Image offI;
public void update(Graphics g) {
	Graphics gg;
	
	// The offscreen image is made once here and replaced in reshape, so the whole frame is copied
	// to the screen in one drawImage.
	if (offI==null) {
		offI=createImage(bounds().width,bounds().height);
	}
	gg=offI.getGraphics();
	gg.clearRect(0,0,bounds().width,bounds().height);
	synchronized (offI) {
		paint(gg);
	}
	g.drawImage(offI,0,0,this);
	gg.dispose();
}

	private void itemDoubled(DirItem item,boolean onIcon) {
		// A drawer that has a reference activates when its text is double-clicked and opens or
		// closes when its icon is.
		if ((!onIcon && item.getReference()!=null) || !activeDrawers || !item.isDrawer()) {
			getParent().postEvent(new Event(this,ITEM_ACTIVATED,item));
		}
		else {
			if (item.isOpen()) {
				item.close();
				// Invalidation and the recount happen before the event is posted, so the viewer's
				// calcValues sees the new revealed list.
				invalidateUntil(item,item.getParent());
				calcDisplayable();
				getParent().postEvent(new Event(this,DRAWER_CLOSED,item));
			}
			else {
				item.open();
				invalidateUntil(item,item.getParent());
				calcDisplayable();
				getParent().postEvent(new Event(this,DRAWER_OPENED,item));
			}
		}
	}

private void itemUpped(long timer,int num,int x) {
	DirItem item;
	boolean	iconHit;
	
	iconHit=false;
	item=(DirItem)displayedItems.elementAt(num);
	curItem=item;
	// Icon hit test per indent level uses imageWidth + spacing, which is 18, matching paint's
	// indent.
	if (x>=margin+(imageWidth+spacing)*(item.getIndent())
	&& x<=margin+(imageWidth+spacing)*(item.getIndent())+imageWidth) {
		iconHit=true;
	}
	if (item==lastClicked && timer-clickTime<doubleClickTime) {
		itemDoubled(item,iconHit);
	}
	// The time is updated even after a double click, so a third quick click on the same item
	// counts as another double click.
	clickTime=timer;
	lastClicked=item;
	repaint(12L);
}

	private void initFonts() {
		headingFont=new Font(fontName,Font.BOLD,fontSize);
		indexFont=new Font(fontName,Font.PLAIN,fontSize);
		textColor=Color.black;
		highColor=Color.white;
		highBackground=Color.blue.darker();
		backgroundColor=Color.white;
		setBackground(backgroundColor);
		// Every constructor and clear goes through here, which rebuilds revealedItems.
		calcDisplayable();
	}

public Dimension preferredSize() {
int imgtop;

	imgtop=imageHeight;
	if (headingFont.getSize()>imgtop) {
		imgtop=headingFont.getSize();
	}
	return new Dimension(normWidth,(imgtop+spacing)*displayNum+margin*2); //inset margins by 2
}

	public void clear(DirItem Item) {
		Vector v;

		v=new Vector();
		// The list becomes a fresh vector holding only this item, or nothing when it is null.
		if (Item!=null)
			v.addElement(Item);
		dirItems=v;
		curItem=Item;
		headItem=curItem;
		initFonts();
	}

	public void clear(Vector v) {
		// The caller's vector is used directly, as in the Vector constructor.
		dirItems=v;

		try {
			curItem=(DirItem)dirItems.firstElement();
			headItem=curItem;
		}
		catch (Exception e) {
			// an empty list: nothing to show or to point at
			curItem=null;
			headItem=null;
		}

		initFonts();
	}

	public void setWidth(int width) {
		if (width<minWidth)
			width=minWidth;
		// Affects only preferredSize; widths below 70 are raised to 70.
		normWidth=width;
	}

	public void reshape(int x,int y,int w,int h) {
		int i;
		
		// Rows = (h - 8 + 2) / 18, so h = 116 gives 110 / 18 = 6, and never fewer than 1.
		i=h-(margin*2)+spacing;
		i/=imageWidth+spacing;
		if (i<1)
			i=1;
		displayNum=i;
		calcDisplayable();
		// getParent() must be non-null here; the event lets the viewer reset its scrollbar range.
		getParent().postEvent(new Event(this,VALUES_CHANGED,null));
		offI=createImage(w,h);
		super.reshape(x,y,w,h);
	}
}
