/*
 * A fixed-size frame for editing the user's profile fields and sound choice. setup copies a
 * MsgREQP into the fields and records it, setSounds fills the sound Choice from a MsgLSND list,
 * and OK writes everything back into that same MsgREQP. OK then passes it to boss.updateInfo, so
 * setup must run before the window is used. The Choice's last item is an extra entry that stands
 * for no sound.
 */
package cchat.client.windows;

import cchat.client.CCClient;
import cchat.common.Literals;
import cchat.common.message.MsgLSND;
import cchat.common.message.MsgREQP;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextComponent;
import java.awt.TextField;
import java.util.Properties;
import java.util.Vector;

import unnamed.VersionInfo;

public class Options extends Frame {

    //member variables

    public CCClient boss;
    public MsgREQP myStuff;
    /**
     * Properties entries with sdName and sdURL keys, indexed the same as the first items of
     * SoundLocation.
     */
    public Vector sdList;
    public String currentSd;

    //builder variables


    Button OK;
    Choice SoundLocation;
    Checkbox IsPrivateInfo;
    TextField UHome;
    TextField UReal;
    TextField UMail;
    Checkbox SoundOff;

    Label L1;
    Label L2;
    Label L3;
    Label L4;
    Label L6;
    Label L7;

    public void setup(MsgREQP meStuff, CCClient b) {
	boss = b;
	currentSd  = meStuff.soundURL;
	UReal.setText(meStuff.playerRLName);
	UMail.setText(meStuff.playerMail);
	if(!meStuff.playerPage.equals("")) {
	    UHome.setText(meStuff.playerPage);
	}
	IsPrivateInfo.setState(meStuff.mlPrivate);
	// The checkbox means disabled, so its state is the inverse of boss.soundOn.
	SoundOff.setState(!boss.soundOn);
	myStuff = meStuff;
    }


    public void setSounds(MsgLSND sd) {

	int found = -1;
	sdList = sd.soundList;

	for(int i = 0; i < sdList.size(); i ++) {
	    String s = ((Properties)sdList.elementAt(i)).getProperty("sdName");
            String n = ((Properties)sdList.elementAt(i)).getProperty("sdURL");
	    // If several entries carry the current URL, the last one found is selected.
	    if(n.equals( currentSd)) {
		found = i;
	    }
	    SoundLocation.addItem(s);
	    // The Choice is enabled only when the list has at least one sound; otherwise it stays
	    // disabled with just the extra entry.
	    SoundLocation.enable();
	}
	SoundLocation.addItem(Literals.translate(89));
	if(found  >= 0) {
	    SoundLocation.select(found);
	} else {
	    // Any URL not in the list, including "", selects the extra entry.
	    SoundLocation.select(Literals.translate(89));
	}
    }


    public Options() {

	//builder code

	setLayout(null);
	addNotify();
	// getHeight supplies the 290-pixel height here and also places the OK button at 290 - 37 =
	// 253.
	resize(insets().left + insets().right + 430, insets().top + insets().bottom + getHeight());
	setFont(new Font("Dialog", Font.PLAIN, 11));

	placeComponents();

	setTitle(Literals.translate(88, VersionInfo.product));
	setResizable(false);

    }

    void OK_Clicked(Event event) {
      boss.refocus();
      // While disconnected the window just hides, and nothing entered is stored.
      if(boss.connected == false) {
	hide();
	return;
      }


      returnInfo();
      boss.soundOn = (!SoundOff.getState());   //reverse b/c term is "disable"

      // No selection (-1) or the extra last entry, 'no sound', empties the sound URL.
      if(SoundLocation.getSelectedIndex() >=0 && SoundLocation.getSelectedIndex() < SoundLocation.countItems() - 1) {
	// With three sounds, items 0 to 2 map to sdList and item 3 is the extra entry. If the lookup
	// fails, soundData stays null and the URL is left unchanged.
	Properties soundData = null;
	try {
	  soundData = (Properties)sdList.elementAt(SoundLocation.getSelectedIndex());
	} catch (Exception e) { ; }
	if(soundData != null) {
          myStuff.soundURL =  soundData.getProperty("sdURL"); 
	  currentSd = myStuff.soundURL;
	}
      } else {
        myStuff.soundURL = "";
	currentSd = "";
      }
      boss.updateInfo(myStuff);
      hide();
    }


    void Options_WindowDestroy(Event event) {
      hide();
    }

    public int getHeight() { return 290; }


    public void placeComponents() {

     
	L1 = new Label(Literals.translate(79));
	L1.reshape(insets().left + 7, insets().top + 5, 196, 15);
	add(L1);
	L2 = new Label(Literals.translate(80));
	L2.reshape(insets().left + 21, insets().top + 30, 90, 15);
	add(L2);
	UReal = new TextField();
	UReal.reshape(insets().left + 126, insets().top + 26, 240, 20);
	add(UReal);
	L3 = new Label(Literals.translate(81));
	L3.reshape(insets().left + 21, insets().top + 75, 90, 15);
	add(L3);
	UHome = new TextField();
	UHome.setText("http://");
	UHome.reshape(insets().left + 126, insets().top + 71, 240, 20);
	add(UHome);
	L4 = new Label(Literals.translate(82));
	L4.reshape(insets().left + 21, insets().top + 53, 90, 15);
	add(L4);
	UMail = new TextField();
	UMail.reshape(insets().left + 126, insets().top + 49, 240, 20);
	add(UMail);
	IsPrivateInfo = new Checkbox(Literals.translate(83));
	IsPrivateInfo.reshape(insets().left + 21, insets().top + 100, 266, 19);
	add(IsPrivateInfo);
	L6 = new Label(Literals.translate(84));
	L6.reshape(insets().left + 7, insets().top + 160, 196, 15);
	add(L6);
	L7 = new Label(Literals.translate(85));
	L7.reshape(insets().left + 21, insets().top + 185, 119, 15);
	add(L7);
	SoundLocation = new Choice();
	SoundLocation.disable();
	add(SoundLocation);
	SoundLocation.reshape(insets().left + 140, insets().top + 180, 224, 116);
	SoundOff = new Checkbox(Literals.translate(86));
	SoundOff.reshape(insets().left + 21, insets().top + 220, 266, 19);
	add(SoundOff);
	OK = new Button(Literals.translate(87));
	OK.reshape(insets().left + 322, insets().top + getHeight() - 37, 88, 25);
	add(OK);
    }


    public boolean handleEvent(Event event) {
	if (event.target == this && event.id == Event.WINDOW_DESTROY) {
	    Options_WindowDestroy(event);
	    return true;
	}
	if (event.target == SoundLocation && event.id == Event.ACTION_EVENT) {
	    // The last entry stays selected: OK clears the sound URL for it.
	    return true;
	}
	if (event.target == OK && event.id == Event.ACTION_EVENT) {
	    OK_Clicked(event);
	    return true;
	}
	return super.handleEvent(event);
    }

    public void returnInfo() {
       //copy the entered user info into myStuff

      myStuff.playerRLName =  UReal.getText();
      myStuff.playerMail = UMail.getText();
      myStuff.playerPage = UHome.getText();
      myStuff.mlPrivate = IsPrivateInfo.getState();
      // Stored as entered, so true means sound is off.
      myStuff.sdDisable = SoundOff.getState();
	return;
  }


  /**
   * Tab inside a text field moves focus to the next text component in the order they were added,
   * wrapping to the first. Here that order is UReal, UHome, UMail, which differs from their
   * top-to-bottom order on screen.
   */
  public boolean keyDown(Event evt, int key) {
      if(evt.target instanceof TextComponent && key == Event.TAB) {
	  try {
	      Component [] c = getComponents();
	      Component first = null;
	      boolean matched = false;
	      for(int i = 1; i < c.length; i++) {
		  if(c[i] instanceof TextComponent) {
		      // first keeps the first text component seen until the target is matched. The next
		      // text component after that replaces it and ends the loop. If the target is the last
		      // one, first remains the first component and focus wraps.
		      if(matched || first == null) {
			  first  = c[i];
		      }
		      if(matched ) break;
		      if(c[i] == evt.target) {
			  matched = true;
		      }
		  }
	      }
	      first.requestFocus();
	      return true;
	  } catch(Exception e) { ; }
      }
      return super.keyDown(evt,key);
  }
}
