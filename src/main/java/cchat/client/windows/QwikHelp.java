/*
 * Shows a fixed-size help window with product and version labels, a list of command entries and a
 * button. Activating a list entry or pressing the button opens the help page through the owner's
 * loader, scrolled to an anchor built from the selected index. Closing the window refocuses the
 * owner and hides the frame.
 */
package cchat.client.windows;

import cchat.client.CCClient;
import cchat.common.Literals;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.net.URL;

import unnamed.VersionInfo;

/**
 * Window providing brief help for each command. Selecting a command opens the
 * matching section of the help document.
 * 
 * @see cchat.client.CCClient
 * @see cchat.common.Literals#translate
 */
public class QwikHelp extends Frame {

	/**
	 * Must be set by the creator before events arrive; the close path dereferences it outside any
	 * try block.
	 */
	public CCClient boss;

	/**
	 * @see cchat.common.Literals#translate
	 */
	public QwikHelp() {
		setLayout(null);
		// Creates the peer first so insets() reports real border sizes for the sizing and
		// placement that follow.
		addNotify();
		// Client area is 400 by 300 pixels plus the window borders.
		resize(insets().left + insets().right + 400, insets().top
				+ insets().bottom + 300);
		setBackground(Color.white);
		L1 = new Label(VersionInfo.product + " " + VersionInfo.version,
				Label.CENTER);
		L1.reshape(insets().left + 162, insets().top + 5, 72, 15);
		L1.setFont(new Font("Dialog", Font.BOLD, 12));
		add(L1);
		L2 = new Label(VersionInfo.baseline, Label.CENTER);
		L2.reshape(insets().left + 81, insets().top + 23, 233, 15);
		add(L2);
		L3 = new Label("All copyrights Sample Works Ltd., 1997 & 1998", Label.CENTER);
		L3.reshape(insets().left + 81, insets().top + 41, 233, 15);
		L3.setFont(new Font("Dialog", Font.BOLD, 12));
		add(L3);
		More = new Button(Literals.translate(97));
		More.reshape(insets().left + 156, insets().top + 267, 88, 26);
		add(More);
		// Zero visible-row hint and single selection, so getSelectedIndex() gives at most one
		// index.
		Commands = new List(0, false);
		Commands.addItem(Literals.translate(98));
		Commands.addItem(Literals.translate(99));
		Commands.addItem(Literals.translate(100));
		Commands.addItem(Literals.translate(101));
		Commands.addItem(Literals.translate(102));
		Commands.addItem(Literals.translate(103));
		Commands.addItem(Literals.translate(104));
		Commands.addItem(Literals.translate(105));
		Commands.addItem(Literals.translate(106));
		Commands.addItem(Literals.translate(107));
		Commands.addItem(Literals.translate(108));
		add(Commands);
		Commands.reshape(insets().left + 9, insets().top + 86, 381, 172);
		Commands.setFont(new Font("Dialog", Font.BOLD, 12));
		setTitle(Literals.translate(109));
		setResizable(false);
	}

	public QwikHelp(String title) {
		this();
		setTitle(title);
	}

	Label L1;
	Label L2;
	Label L3;
	Label L4;
	Button More;
	List Commands;

	// Opens the help document, at the selected command's anchor if any
	void More_Clicked(Event arg1) {
		// With no selection the page opens at its top; selecting the third entry gives index 2 and
		// the path "doc/About.html#HLP2".
		String suffix = ""; //$NON-NLS-1$
		if (Commands.getSelectedIndex() != -1) {
			suffix = "#HLP" + Commands.getSelectedIndex(); //$NON-NLS-1$
		}
		try {
			// Resolved relative to the loader's base URL; any failure, such as a malformed URL, is
			// swallowed and the window stays open.
			URL url = new URL(boss.loader.getBase(),
					"doc/About.html" + suffix); //$NON-NLS-1$
			boss.loader.showDocument(url, VersionInfo.product);
		} catch (Exception e) {
			// document cannot be shown; ignore
		}
	}

	public synchronized void show() {
		// Every show() places the window at 50,50.
		move(50, 50);
		super.show();
	}

	// Window-closing logic
	public boolean handleEvent(Event E) {
		if (E.id == Event.WINDOW_DESTROY) {
			boss.refocus();
			hide();
			return true;
		}

		if ((E.target == Commands) && (E.id == Event.ACTION_EVENT)) {

			More_Clicked(E);

			return true;
		}

		if ((E.target == More) && (E.id == Event.ACTION_EVENT)) {

			More_Clicked(E);

			return true;
		}

		// Consumed so a press on the list is not passed to the superclass handler.
		if ((E.target == Commands) && (E.id == Event.MOUSE_DOWN)) {
			return true;
		}

		return super.handleEvent(E);
	}

}
