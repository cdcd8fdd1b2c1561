/*
 * A fixed-size window listing other users, each row shown as name, place and a Private or Ignored
 * tag. Rows come from a Vector of Properties that setPeople(MsgPEOP) installs. Selecting a row
 * shows that user's details, and activating a row sends a MsgJUMP to their room through
 * boss.output. Refresh and the first show after construction or window close clear the list and
 * send a MsgPEOP request. Private and Ignore call boss, then rebuild the rows so the tags update.
 */
package cchat.client.windows;

import cchat.client.CCClient;
import cchat.common.Literals;
import cchat.common.message.MsgJUMP;
import cchat.common.message.MsgPEOP;

import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.util.Properties;
import java.util.Vector;

public class People extends Frame {

    //member variables

    public CCClient boss;
    /**
     * Properties per user, read by the keys User, Place, Room, Name, Mail and Page. Its order
     * matches the rows of PeopleList.
     */
    Vector myStuff;
    private boolean needRefresh = true;   //true if need refresh

    //builder variables

    List PeopleList;
    Button Close;
    Button Refresh;
    Button Ignore;
    Button Private;
    Panel UserInfo;
    Label QHPLabel;
    Label QRNLabel;
    Label QMALabel;
    Label Name;
    Label Mail;
    Label Page;

   
    /**
     * Row index is used directly as an index into myStuff, which relies on setPeople adding one
     * row per entry in order; the placeholder row has no entry. Missing fields show the
     * placeholder text.
     */
    public void DisplayUser() 	{	//user has selected a different player in the list

      int user = PeopleList.getSelectedIndex();
      if(user < 0 || user >= myStuff.size()) {
	ClearDisplay();
	return;
      }
      if(((Properties)myStuff.elementAt(user)).getProperty("Mail") == null) {
         Mail.setText(Literals.translate(91));
      } else { 
        Mail.setText( ((Properties)myStuff.elementAt(user)).getProperty("Mail") );
      }
      if(((Properties)myStuff.elementAt(user)).getProperty("Page") == null ) {
        Page.setText(Literals.translate(91));
      } else {
        Page.setText(((Properties) myStuff.elementAt(user)).getProperty("Page")  );
      }
      if(((Properties)myStuff.elementAt(user)).getProperty("Name") == null) {
        Name.setText(Literals.translate(91));
      } else {
        Name.setText(((Properties) myStuff.elementAt(user)).getProperty("Name"));
      }
    }

    void Private_Clicked(Event event) {
      int user = PeopleList.getSelectedIndex();
      // The placeholder row left by Init has no entry, because myStuff is empty then, so this
      // returns.
      if(user < 0 || user >= myStuff.size()) return;
      String target = ((Properties)myStuff.elementAt(user)).getProperty("User");
      boss.goPrivate(target);
      // Rebuilds the rows so the new Private or Ignored tag appears, keeping the same row
      // selected.
      setPeople();
    }


    public People() {

      //builder generated code

      setLayout(null);

      setResizable(false);

      addNotify();
      resize(insets().left + insets().right + 430, insets().top + insets().bottom + 270);

      PeopleList = new List(0, false);
      add(PeopleList);
      PeopleList.reshape(insets().left + 7, insets().top + 8, 413, 141);
      Close = new Button(Literals.translate(92));
      Close.reshape(insets().left + 330, insets().top + 233, 88, 25);
      add(Close);
      Refresh = new Button(Literals.translate(93));
      Refresh.reshape(insets().left + 230, insets().top + 233, 88, 25);
      add(Refresh);
      Private = new Button(Literals.translate(94));
      Private.reshape(insets().left + 12, insets().top + 233, 88, 25);
      add(Private);
      Ignore = new Button(Literals.translate(95));
      Ignore.reshape(insets().left + 112, insets().top + 233, 88, 25);
      add(Ignore);
      UserInfo = new Panel();
      UserInfo.setLayout(null);
      UserInfo.reshape(insets().left + 9, insets().top + 155, 411, 64);
      add(UserInfo);
      QHPLabel = new Label(Literals.translate(81));
      QHPLabel.reshape(5, 45, 73, 15);
      UserInfo.add(QHPLabel);
      QRNLabel = new Label(Literals.translate(80));
      QRNLabel.reshape(5, 16, 73, 15);
      UserInfo.add(QRNLabel);
      QMALabel = new Label(Literals.translate(82));
      QMALabel.reshape(210, 16, 33, 15);
      UserInfo.add(QMALabel);
      Name = new Label("");
      Name.reshape(85, 16, 115, 15);
      UserInfo.add(Name);
      Page = new Label("");
      Page.reshape(85, 45, 320, 15);
      UserInfo.add(Page);
      Mail = new Label("");
      Mail.reshape(245, 16, 160, 15);
      UserInfo.add(Mail);
      setTitle(Literals.translate(96));
    }

    void Ignore_Clicked(Event event) {
      int user = PeopleList.getSelectedIndex();
      if(user < 0 || user >= myStuff.size()) return;
      String target = ((Properties)myStuff.elementAt(user)).getProperty("User");
      boss.ignore(target);
      setPeople();
    }


    void Close_Clicked(Event event) {
      boss.refocus();
      hide();
    }


    void People_WindowDestroy(Event event) {
       // Only closing through the window control forces a refresh on the next show; the Close
       // button does not.
       needRefresh = true;
        
       boss.refocus();
       hide();
    }

    public void show() {
      super.show();
      // Refreshes after the frame is shown, so the placeholder row appears until the list is
      // replaced.
      if(needRefresh) {
	Refresh_Clicked(null);
	needRefresh = false;
      }
    }

    public void ClearDisplay() {
      Mail.setText("");
      Page.setText("");
      Name.setText("");
    }

    public void JoinUser() {	//User has activated someone in the person list
      int user = PeopleList.getSelectedIndex();
      if(user < 0 || user >= myStuff.size()) {
	ClearDisplay();
	return;
      }
      // Without a Room property nothing is sent.
      String Str = ((Properties)myStuff.elementAt(user)).getProperty("Room"); 
      if(Str != null) {
        MsgJUMP Msg = new MsgJUMP(Str);
        boss.output.put(Msg);
      }
    }

    void Init() {
      // no person behind the placeholder row: the old list is dropped
      myStuff = new Vector();
      PeopleList.clear();
      PeopleList.addItem(Literals.translate(90));
    }

    void Refresh_Clicked(Event event) {
       Init();
       MsgPEOP Msg = new MsgPEOP();
       // boss.output must already exist; the request goes out right after the old list is dropped.
       boss.output.put(Msg);
    }

    public boolean handleEvent(Event event) {
	if (event.target == Close && event.id == Event.ACTION_EVENT) {
	    Close_Clicked(event);
	    return true;
	}
	if (event.target == this && event.id == Event.WINDOW_DESTROY) {
	    People_WindowDestroy(event);
	    return true;
	}
	if (event.target == PeopleList && event.id == Event.ACTION_EVENT) {
	    JoinUser();
	    return true;
	}
	if (event.target == PeopleList && event.id == Event.LIST_SELECT) {
	    DisplayUser();
	    return true;
	}
	if (event.target == PeopleList && event.id == Event.LIST_DESELECT) {
	    ClearDisplay();
	    return true;
	}
	if (event.target == Refresh && event.id == Event.ACTION_EVENT) {
	    Refresh_Clicked(event);
	    return true;
	}
	if (event.target == Private && event.id == Event.ACTION_EVENT) {
	    Private_Clicked(event);
	    return true;
	}
	if (event.target == Ignore && event.id == Event.ACTION_EVENT) {
	    Ignore_Clicked(event);
	    return true;
	}
	return super.handleEvent(event);
    }

    public void setPeople(MsgPEOP peop) {
	myStuff = peop.peopleList;
	setPeople();
    }


    void setPeople() {
	// The selected index is saved before clearing so the same row position can be reselected after
	// the rebuild, whoever now fills it.
	int sel = PeopleList.getSelectedIndex();
	PeopleList.deselect(sel);
	PeopleList.clear();
	for(int i = 0; i < myStuff.size(); i ++) {
	    Properties p = (Properties)myStuff.elementAt(i);
	    // Prints each entry to standard error while the rows are rebuilt.
	    System.err.println("i="+i+",p="+p);
	    String n = p.getProperty("User");
	    String r = p.getProperty("Place");
	    String status = "";	

	    if(boss != null && boss.privTarget != null && boss.privTarget.equals(n)) {
		status = "(Private)";
	    }
	    // Checked after the Private test, so a user who is both the private target and ignored
	    // shows "(Ignored)". For example: "bob (Lobby) (Ignored)".
	    if(boss != null &&boss.ignoreList != null &&  boss.ignoreList.contains(n)) {
		status = "(Ignored)";
	    }

	    if(p != null) {
	    PeopleList.addItem(n + " (" + r + ") "  + status); 
	    }
	}
	if(sel >= 0 ) {
	    PeopleList.select(sel); 
	}
    }

}
