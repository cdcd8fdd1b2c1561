/*
 * A resizable window listing recent chat messages, capped at 50 rows, with buttons to clear the
 * list or hide the window. AddMessage feeds it, and activating a row copies that message's text
 * into boss.Say. Closing by button or window control only hides the frame and calls boss.refocus,
 * so boss must be set first.
 */
package cchat.client.windows;

import cchat.client.CCClient;
import cchat.common.Literals;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.List;
import java.awt.Rectangle;

public class History extends Frame {
   
  //member variables

  public CCClient boss;

  List MessageList;
  Button Clear;
  Button Close;

  public History() {
    setLayout(null);
    addNotify();
    resize(insets().left + insets().right + 430, insets().top + insets().bottom + 270);
    MessageList = new List(0, false);
    add(MessageList);
    MessageList.reshape(insets().left + 7, insets().top + 8, 413, 210);		
    Clear = new Button(Literals.translate(69));
    Clear.reshape(insets().left + 7, insets().top + 233, 89, 25);
    add(Clear);
    Close = new Button(Literals.translate(70));
    Close.reshape(insets().left + 329, insets().top + 233, 88, 25);
    add(Close);
    setTitle(Literals.translate(71));
    setBackground(Color.lightGray);
  }

  void Close_Clicked(Event event) {
    hide();
    boss.refocus();
  }


  void Clear_Clicked(Event event) {
    MessageList.clear();
  }


  /**
   * At 50 rows the oldest row is removed before appending, so the count never exceeds 50. The view
   * then scrolls to the newest row.
   */
  public void AddMessage(String m) {
    if (MessageList.countItems() < 50) {
      MessageList.addItem(m);
    } else {
      MessageList.delItem(0);
      MessageList.addItem(m);
    }

    MessageList.makeVisible(MessageList.countItems() - 1);
  }

  public void layout() {

    Rectangle rect = bounds();

    // Returns early until the bounds and all three components exist.
    if(rect == null || 
       MessageList == null ||
       Clear == null ||
       Close == null) {
      return;
    }


    // The list grows with the frame: for width 450 and right inset 4 its width is 450 - 22 = 428.
    // Its height leaves 68 pixels plus the bottom inset for the button row.
    MessageList.reshape(insets().left + 7, 
			insets().top + 8, 
			rect.width - (7 + insets().right) * 2, 
			rect.height - 68 - insets().bottom);

    Clear.move(insets().left + 7, (rect.height - 27) - insets().bottom);

    // Both buttons sit 27 pixels above the bottom edge, and Close stays 100 pixels in from the
    // right edge.
    Close.move((rect.width - 100) - insets().right, (rect.height - 27) - insets().bottom );
  }

  public boolean handleEvent(Event event) {
    if (event.target == MessageList && event.id == Event.ACTION_EVENT) {
      try {
        String m = (String) event.arg;
	// indexOf gives -1 when there is no colon, so the whole string is copied. For "alice: hi" the
	// copied text is " hi", with its leading space kept. Any exception here is ignored.
	String t = m.substring(m.indexOf(':') + 1);
	boss.Say.setText(t);
      } catch (Exception e) { ; }
    }
    if (event.target == Clear && event.id == Event.ACTION_EVENT) {
        Clear_Clicked(event);
    }
    if (event.target == Close && event.id == Event.ACTION_EVENT) {
        Close_Clicked(event);
    }
    if (event.target == this && event.id == Event.WINDOW_DESTROY) {
        History_WindowDestroy(event);
    }
    return super.handleEvent(event);
  }

  void History_WindowDestroy(Event event) {
    hide();
    boss.refocus();
  }
 
}
