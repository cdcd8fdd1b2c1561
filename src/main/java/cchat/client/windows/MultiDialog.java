/*
 * A modal dialog that shows up to four wrapped lines of text and, depending on its flags, a
 * password field, an OK button and a Cancel button. show centres it on its parent and then spins,
 * yielding the thread, until hide or dispose sets done. After that, result and password carry the
 * answer. The static inModal flag is true while any show call is waiting.
 */
package cchat.client.windows;

import cchat.common.Literals;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

//Dialog box for handling passwords, consent etc...

public class MultiDialog extends Dialog {

    //member variables

    public static boolean inModal = false;

    public String password = "";
    /**
     * Set by hide and dispose; it ends the wait loop in show.
     */
    public boolean done = false;
    /**
     * True only after OK, or preset for a dialog that has neither password field nor Cancel.
     */
    public boolean result = false;

    Button okButton;
    Label infoLabel1;
    Label infoLabel2;
    Label infoLabel3;
    Label infoLabel4;
    Button cancelButton;
    TextField Password;

    public  MultiDialog (Frame parent, String info) {
        // Passes password=false and echo=false, so this form still shows a Cancel button.
        this(parent, info, false, false);
    }

    public MultiDialog (Frame parent, String info, boolean password) {
        this(parent, info, password, true, true);
    }

    public MultiDialog (Frame parent, String info, boolean password, boolean echo) {
        this(parent, info, password, echo, true);
    }

    public MultiDialog (Frame parent, String info, boolean password, boolean echo, boolean cancel) {

        super(parent, true);
        setBackground(Color.lightGray);
        setLayout(null);
	addNotify();
	resize(insets().left + insets().right + 332, insets().top + insets().bottom + 162);

	okButton = new Button(Literals.translate(74));
	okButton.reshape(insets().left + 10, insets().top + 126, 87, 26);
	add(okButton);

	infoLabel1 = new Label();
	infoLabel1.reshape(insets().left + 10, insets().top + 10, 313, 14);
	add(infoLabel1);

	infoLabel2 = new Label();
	infoLabel2.reshape(insets().left + 10, insets().top + 26, 313, 14);
	add(infoLabel2);

	infoLabel3 = new Label();
	infoLabel3.reshape(insets().left + 10, insets().top + 42, 313, 14);
	add(infoLabel3);

	infoLabel4 = new Label();
	infoLabel4.reshape(insets().left + 10, insets().top + 58, 313, 14);
	add(infoLabel4);

	cancelButton = new Button(Literals.translate(75));
	cancelButton.reshape(insets().left + 235, insets().top + 126, 87, 26);

	Password = new TextField();
	Password.reshape(insets().left + 8, insets().top + 92, 311, 24);

	// When echo is true, typed characters are masked with '*'.
	if(echo) {
	    Password.setEchoCharacter('*');
	}


	if(password) {
	    add(Password);
	    setTitle(Literals.translate(76));
	} else if(!cancel) {
	    // With no Cancel button and no password field, closing through the window control leaves
	    // result true as well, since that path never resets it.
	    result = true;
	    setTitle(Literals.translate(77));
	}

	// cancelButton is created for every dialog but added only here, so clicks on it can only
	// arrive when cancel is true.
	if(cancel) {
	    add(cancelButton);
	    if(!password) {
		setTitle(Literals.translate(78));
	    }
	}

	setResizable(false);

	// Each chop call fills one label and returns the trimmed remainder for the next one. Text left
	// after the fourth line is not shown.
	try {
	    StringBuffer lineBuffer = new StringBuffer();
	    String Line = chop(info, lineBuffer);
	    infoLabel1.setText(lineBuffer.toString());

	    lineBuffer = new StringBuffer();
	    Line = chop(Line, lineBuffer);
	    infoLabel2.setText(lineBuffer.toString());

	    lineBuffer = new StringBuffer();
	    Line = chop(Line, lineBuffer);
	    infoLabel3.setText(lineBuffer.toString());

	    lineBuffer = new StringBuffer();
	    Line = chop(Line, lineBuffer);
	    infoLabel4.setText(lineBuffer.toString());

	} catch (Exception e) { ; }
    }

    public void hide() {
	done = true;
	super.hide();
    }


    /**
     * The tokenizer returns the spaces as tokens too, so b holds an exact prefix of ln. The
     * remainder is therefore ln past that prefix, and it becomes "" on any exception.
     */
    private String chop(String ln, StringBuffer b) {

	final int WIDTH = 50;

	StringTokenizer st = new StringTokenizer(ln, " ", true);
	String s= "";
	// Whole tokens are appended until the line reaches 50 characters, so it can run past that. A
	// word taking the length from 48 to 56 yields a 56-character line.
	while(b.length() < WIDTH) {
	    try {
		s = st.nextToken();
		b.append(s);
	    }  catch (NoSuchElementException e) {
		break;
	    }
	}

	try{
	    s = ln.substring(b.length()).trim();
	}catch (Exception e) {
	    s="";
	}
	return s;
    }


    public void show() {
	inModal = true;
	Rectangle bounds = getParent().bounds();
	Rectangle abounds = bounds();

	// Centres on the parent: a parent at x=100 with width 600 and a 340-wide dialog gives x = 100
	// + 130 = 230.
	move(bounds.x + (bounds.width - abounds.width)/ 2,
	     bounds.y + (bounds.height - abounds.height) / 2);


	super.show();

	// Blocks the calling thread here until done is set, which happens through hide, dispose, or
	// either button.
	while (!done) {
	    Thread.yield();
	}


	inModal = false;
    }


    public void dispose() {
	done = true;
	super.dispose();
    }


    public boolean handleEvent(Event event) {
	if (event.id == Event.WINDOW_DESTROY) {
      dispose();  
      return true;
	}
	if (event.target == okButton && event.id == Event.ACTION_EVENT) {
	    okButton_Clicked(event);
	    return true;
	}
	if (event.target == cancelButton && event.id == Event.ACTION_EVENT) {
	    cancelButton_Clicked(event);
	    return true;
	}
    return super.handleEvent(event);
	}

    void cancelButton_Clicked(Event event) {
	result = false;
	password = "";
	dispose();
    }


    void  okButton_Clicked(Event event) {

	result = true;
	password =  Password.getText();
	if(password == null) {
	    password = "";
	}
	dispose();		            
    }

}
