/*
 * Lists rooms in a directory tree whose root is the site title and whose children are the rooms.
 * Refresh shows a placeholder and sends a room-list request through the owner's output queue;
 * setRooms rebuilds the tree from a reply. Activating an item with a URL sends a jump message for
 * that URL. The owner field must be set before these actions or closing.
 */
package cchat.client.windows;

import cchat.client.CCClient;
import cchat.client.comp.DirItem;
import cchat.client.comp.Directory;
import cchat.client.comp.DirectoryViewer;
import cchat.common.Literals;
import cchat.common.message.MsgJUMP;
import cchat.common.message.MsgROOL;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Properties;
import java.util.Vector;

/**
 * Window providing graphical listing of available rooms reported by the
 * server.
 * 
 * @see cchat.common.Literals#translate
 */
public class Roomz extends Frame {
	/**
	 * Raw room Properties from the last setRooms call; null until one arrives.
	 */
	Vector roomList;
	public CCClient boss;

	/**
	 * @see cchat.common.Literals#translate
	 */
	public Roomz() {
		setLayout(null);
		addNotify();
		resize(insets().left + insets().right + 430, insets().top
				+ insets().bottom + 270);

		RoomList = new DirectoryViewer();
		add(RoomList);
		RoomList.reshape(insets().left + 7, insets().top + 8, 413, 210);
		Close = new Button(Literals.translate(92));
		Close.reshape(insets().left + 330, insets().top + 233, 88, 25);
		add(Close);
		Refresh = new Button(Literals.translate(93));
		Refresh.reshape(insets().left + 230, insets().top + 233, 88, 25);
		add(Refresh);
		setTitle(Literals.translate(110));
		reset();
		setBackground(Color.lightGray);
	}

	// Show a single placeholder item until the room list arrives
	void reset() {
		// The placeholder has a null reference, so activating it sends nothing.
		RoomList.clear(new DirItem(Literals.translate(90), null, null, false));
	}

	public Roomz(Image drawerImage, Image draweropenImage, Image itemImage) {
		this();
		// These are static fields of Directory, so the images apply to every directory; they are
		// set after this() has already run reset().
		Directory.drawerImage = drawerImage;
		Directory.draweropenImage = draweropenImage;
		Directory.itemImage = itemImage;
	}

	DirectoryViewer RoomList;

	void Roomz_WindowDestroy(Event arg1) {
		hide();
		boss.refocus();
	}

	/**
	 * @see cchat.common.message.MsgROOL
	 */
	public void queryRoomList() {
		MsgROOL rool = new MsgROOL();
		boss.output.put(rool);
	}

	void Close_Clicked(Event arg1) {
		hide();
		boss.refocus();
	}

	Button Close;

	/**
	 * @see cchat.common.message.MsgJUMP
	 */
	void RoomList_Item(DirItem item) {
		try {
			// where?
			Object newURL = item.getReference();
			// The site root and the placeholder carry no reference, so they are skipped.
			if (newURL == null)
				return;
			// A non-String reference throws here and is ignored by the catch.
			String url = (String) newURL;
			// jump
			MsgJUMP jump = new MsgJUMP(url);
			boss.output.put(jump);
		} catch (Exception e) {
			// not a room item; ignore
		}
	}

	/**
	 * @see cchat.client.comp.Directory
	 * @see cchat.client.comp.DirItem
	 */
	public void setRooms(MsgROOL r) {
		Vector rl = new Vector();
		DirItem site = new DirItem(boss.siteTitle, null, null, true);
		rl.addElement(site);

		for (int i = 0; i < r.roomList.size(); i++) {
			// Each entry's "rmName" becomes the label and "rmURL" the reference; an entry lacking
			// "rmURL" gets a null reference and does nothing when activated.
			DirItem it = new DirItem(((Properties) r.roomList.elementAt(i))
					.getProperty("rmName"), ((Properties) r.roomList
					.elementAt(i)).getProperty("rmURL"), site, false);
			rl.addElement(it);
		}
		RoomList.clear(rl);
		// some information is kept locally...
		roomList = r.roomList;

		// Opens the root so the rooms are visible, then refreshes the drawing and the count of
		// displayable items.
		site.open();
		RoomList.dir.invalidateUntil(site, null);
		// changed number of displayable items
		RoomList.dir.calcDisplayable();
	}

	// Apply layout preferences
	public void layout() {
		Rectangle r = bounds();
		// Returns early while any component is still null, such as during the constructor's
		// resize.
		if ((r == null) || (RoomList == null) || (Close == null)
				|| (Refresh == null))
			return;

		// For a 440-pixel-wide frame with a right inset of 5, the list is 440 - 2*(7+5) = 416
		// wide.
		RoomList.reshape(insets().left + 7, insets().top + 8, r.width
				- 2 * (7 + insets().right), r.height - 68 - insets().bottom);
		Close.move(r.width - 100 - insets().right, r.height - 27
				- insets().bottom);
		Refresh.move(r.width - 200 - insets().right, r.height - 27
				- insets().bottom);
	}

	Button Refresh;

	void Refresh_Clicked(Event arg1) {
		// Placeholder first, so it stays visible until the reply replaces it.
		reset();
		queryRoomList();

	}

	// Window-closing logic
	public boolean handleEvent(Event E) {
		// Matched for any target; the event's arg carries the activated DirItem.
		if (E.id == Directory.ITEM_ACTIVATED) {

			RoomList_Item((DirItem) E.arg);

			return true;
		}

		if ((E.target == Close) && (E.id == Event.ACTION_EVENT)) {

			Close_Clicked(E);

			return true;
		}

		if ((E.target == this) && (E.id == Event.WINDOW_DESTROY)) {

			Roomz_WindowDestroy(E);

			return true;
		}

		if ((E.target == Refresh) && (E.id == Event.ACTION_EVENT)) {

			Refresh_Clicked(E);

			return true;
		}

		return super.handleEvent(E);
	}

}
