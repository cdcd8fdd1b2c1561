package cchat.client;

import cchat.client.comp.AnimationPanel;
import cchat.client.comp.BitButton;
import cchat.client.comp.Chatter;
import cchat.client.windows.MultiDialog;
import cchat.client.windows.Options;
import cchat.client.windows.People;
import cchat.client.windows.QwikHelp;
import cchat.client.windows.Roomz;
import cchat.common.InputQueue;
import cchat.common.Literals;
import cchat.common.OutputQueue;
import cchat.common.message.Message;
import cchat.common.message.MsgADDP;
import cchat.common.message.MsgBANN;
import cchat.common.message.MsgJUMP;
import cchat.common.message.MsgLOFF;
import cchat.common.message.MsgLSND;
import cchat.common.message.MsgNOIS;
import cchat.common.message.MsgPEOP;
import cchat.common.message.MsgQURY;
import cchat.common.message.MsgREQP;
import cchat.common.message.MsgROOL;
import cchat.common.message.MsgSYST;
import cchat.common.message.MsgTALK;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import unnamed.VersionInfo;

/**
 * Abstract base class for the chat client window; the front end itself
 * is provided by the subclasses.
 */


public abstract class CCClient extends Frame implements Runnable, Observer {
	/** Who are we talking to? */
	public String privTarget;
	/** who are we ignoring? */
	public Vector ignoreList;
	/** What is the Chatter this Client represents? */
	public Chatter self;
	/** What site is this */
	public String siteTitle;
	/** What room is this */
	public String roomTitle;
	/** use to save current title */
	public String saveTitle;
	/** use with saveTitle */
	public long timeTitle;
	/** URL for the ad banner */
	public String bannLink, bannUrl;
  	/** Sound on? */
  public boolean soundOn=true;
  	/** List of available sounds */
  public Vector soundList;
   /** have we played a sound already? */
  public Vector gotSound;
	/** have we announced? */
	public boolean announced;
	/** Whether the sound list has been requested */
	public boolean listsOK;
	/** Whether the window has focus */
	public boolean isFront = true;

	/** Have we encrypted the ensuing conversation? */
	public boolean secured;
		/** How many cycles between doing garbage collection */
	public int gcFreq = 12, currentRoom = 1;
	/** How Long to wait for a pack */
	public int delay = 15000;

	public Loader loader;

	private Panel panel;

	/** master thread loop */
	public Thread thisThread;

	/** Communications */
	public Socket socket;
	public OutputQueue output;
	public InputQueue input;

	public boolean socketed, connected;
	/** Name of the person who is logged in at this CCClient **/
	public String playerName;

		/** All the Chatters that are in scope of the client **/
	public Hashtable players;

	/** Where are we pulling images from? */
	public Image adback;

	/** How big is my chat window? */
	public int myWidth, myHeight;
		
	/** All the Components for talking **/    
	public TextField Say;
	public Choice Sounds;
	public AnimationPanel AdBanner;
	public BitButton PersonalOpt, PeopleOpt, RoomsOpt, HistoryOpt, Disco, Send, About, SiteLogo;
	public Options myAvOp;
	public Roomz myRoomList;
	public BitButton TextAudio;
	public People myPeopleList;
	public QwikHelp quick;

	/**
	* Place a BitButton, uncompress image for faster draw times
	* @param b Button to place
	* @param component the component identifier
	*/
	protected void placeBitButton(BitButton b, String component) {
		placeBitButton(b,component,true);
	}

		/** 
	* When the user is private talking, and someone who is talking privately leaves,
	* we need to do this. We must do this after the JUMP is done so that positional
	* audio works.
	*/
	
	public void privateTalkerLeft() {
		goPrivate(privTarget);
	}
	
	/**
	* Respond to the socket being open, the socket gets bumped
	* afterwards
	* @param reqp Packet we got in response to REQP
	*/
	
	void HandleREQP(MsgREQP reqp) {
		boolean hadProb = false;
		String toUrl=reqp.exitURL;
		show();
		// The server reports login failures through sender. Any one of these six codes shows its
		// error; if exitURL is given, it is opened in the top frame and the client closes.
		// Otherwise the window stays open with the error.
		if (reqp.sender.equals("NO*ROOM")) {
			hadProb = true;
			reportError(Literals.translate(63));
		} 
		if (reqp.sender.equals("TOO*MANY")) {
			hadProb = true;
			reportError(Literals.translate(64));
		}
		if (reqp.sender.equals("BAD*URL")) {
			hadProb = true;
			reportError(Literals.translate(65));
		}
		if (reqp.sender.equals("PASS")) {
			hadProb = true;
			reportError(Literals.translate(66));
		}
		if (reqp.sender.equals("EXIST")) {
			hadProb = true;
			reportError(Literals.translate(67));
		}
		if (reqp.sender.equals("OTHER")) {
			hadProb = true;
			reportError(Literals.translate(68));
		}
		if (hadProb) {
			if (!toUrl.equals("")) {
				try {
					loader.showDocument(new URL(loader.getBase(),toUrl),"_top");
					dispose();
				} catch (Exception t) {}
			}
			return;
		}

		currentRoom = reqp.room;
		soundOn = !reqp.sdDisable;
		myAvOp.setup(reqp,this);
		// connected gates sendMessage and the LOFF packet sent at logoff.
		connected = true;
	}
	
	/**
	* Someone logged off the server, nuke them
	* WAIT} this may be us.
	* @param loff Logout packet
	*/
	
	void HandleLOFF(MsgLOFF loff) {
		if (loff.sender.equals(playerName)) {
			dispose();
			return;
		}
		Chatter c = (Chatter)players.get(loff.sender);
		if (c != null) {
			chatterLeft(c);
			if (c.getName().equals(privTarget)) {
				privateTalkerLeft();
			}
		}

		// The leaving chatter is removed only after chatterLeft and privateTalkerLeft.
		// goPrivate(privTarget) has to find it still in players, still locked, so that it falls
		// back to talking to everyone.
		players.remove(loff.sender);
		refocus();
	}

	/**
	* The user has requested a logoff
	*/
	public void Logoff() {
		// Close the windows and stop the main thread
		try {
			// Each window is closed in its own try so that one failure does not keep the rest from
			// closing.
			if (myAvOp != null)
				myAvOp.dispose();
		} catch (Throwable t) {}
		try {
			if (myRoomList != null)
				myPeopleList.dispose();
		} catch (Throwable t) {}
		try {
			if (myPeopleList != null)
				myRoomList.dispose();
		} catch (Throwable t) {}
		try {
			reset();
			loader.reset();
			if (thisThread != null && thisThread.isAlive())
				thisThread.stop();
		} catch (Throwable t) {}

		// LOFF is sent only once per session: connected is cleared right after. dispose() calls
		// Logoff again, and update() disposes only while connected.
		if (connected) {
			MsgLOFF loff = new MsgLOFF(playerName);
			output.put(loff);
		}
		// the queues, and with them the socket, close even when no login was accepted
		if (socketed) {
			output.close();
			input.close();
		}
		connected = false;
		self = null;
	}
	
	/**
	*	Initialization
	*/

	public void setup(Loader ldr) {

		try {
			loader=ldr;
	
			loader.showStatus(Literals.translate(59,"0"));
	
			connected = false;
			thisThread = new Thread(this);
	
			players = new Hashtable();
			ignoreList = new Vector();
			gotSound = new Vector();
	
	
			privTarget = "";
			roomTitle = "";
			playerName = "";
	
			myWidth = loader.getBackImage().getWidth(this);
			myHeight = loader.getBackImage().getHeight(this);
			myWidth = loader.getBackImage().getWidth(null);
			myHeight = loader.getBackImage().getHeight(null);
	
			loader.showStatus(Literals.translate(59,"10"));
	
			adback = grabImage("AdBanner");

			loader.showStatus(Literals.translate(59,"20"));
	
			/** standard Java initializations...***/
			addNotify();
			setBackground(new Color(16777088));
			setLayout(null);
	
			panel = new cchat.client.comp.AnimationPanel(loader.getBackImage(),false);
			panel.setLayout(null);
			panel.reshape(insets().left,insets().top,myWidth,myHeight);
			super.add(panel);
			layout();
			pack();
			if ((bounds().width < myWidth) || (bounds().height < myHeight)) {
				resize(insets().left+insets().right+myWidth,insets().top+insets().bottom+myHeight);
			}
			loader.showStatus(Literals.translate(59,"30"));
			
				/* Creating Buttons, Scrolling Areas, etc. */
			placeComponents();
			
			SiteLogo = new BitButton();
			placeBitButton(SiteLogo,"Logo");
	
			placeChatArea();
	
			/* paint our graphics into a new image, this lets us cycle the base image
			* while we really paint on the image.
			*/
	
			Rectangle chatArea = getChatAreaDimensions();
			Rectangle adArea = grabRectangle("AdBanner");
			Rectangle inputArea = grabRectangle("InputArea");
	
			Image mainPic = loader.getBackImage();
			Image backdrop = createImage(mainPic.getWidth(null),mainPic.getHeight(null));
			Graphics g = backdrop.getGraphics();
	
			MediaTracker tr = new MediaTracker(this);
			// Top strip of the background: all rows above the chat area. The MediaTracker waits
			// for the cropped pixels because drawImage below passes no observer to redraw later.
			Image sub = createImage(new FilteredImageSource(
					mainPic.getSource(),
					new CropImageFilter(0,0,myWidth,chatArea.y)));
			try {
				tr.addImage(sub,0);
				tr.waitForAll();
			} catch (Exception t) {}
	
			g.drawImage(sub,0,0,null);
			// Bottom strip of the background, from the banner's bottom edge down. For example,
			// myHeight 400 with the banner at y 350 and height 40 crops rows 390 to 399, a height
			// of 10.
			sub = createImage(new FilteredImageSource(
					mainPic.getSource(),
					new CropImageFilter(0,adArea.height + adArea.y,myWidth,
						myHeight - (adArea.height + adArea.y))));
			try {
				tr.addImage(sub,0);
				tr.waitForAll();
			} catch (Exception t) {}
	
			g.drawImage(sub,0,adArea.height+adArea.y,null);
			g.setColor(Color.black);
	
			/* set the ad, input and chat areas to black. */
	
			if (adArea != null) g.fillRect(adArea.x,adArea.y,adArea.width,adArea.height);
			if (inputArea != null) g.fillRect(inputArea.x,inputArea.y,inputArea.width,inputArea.height);
			if (chatArea != null) g.fillRect(chatArea.x,chatArea.y,chatArea.width,chatArea.height);
	
			((AnimationPanel)panel).setImage(backdrop);
			loader.showStatus(Literals.translate(59,"60"));
			setTitle(Literals.translate(61,VersionInfo.product));
	
			setResizable(false);
			initChatArea();
			AdBanner.setImage(adback);
			
			/* Initialize the room, options, and people windows */
           
			myRoomList = new Roomz(grabImage("ClosedFolder"),grabImage("OpenFolder"),grabImage("File"));
			myRoomList.boss=this;
			myPeopleList = new People();
			myPeopleList.boss = this;
			quick = new QwikHelp();
			quick.boss = this;
			try {
				myAvOp = (Options) Class.forName(VersionInfo.pack + ".OptionsWindow").newInstance();
			} catch (Exception t) {	}
			loader.showStatus(Literals.translate(59,"70"));
			try {
				// If the socket cannot be opened, an error is shown and setup returns before the
				// login packet is sent or the main thread starts.
				socket = new Socket(loader.getHost(), VersionInfo.serverPort); // Create a socket to and from the server	
				output = new OutputQueue(socket,this);
				input = new InputQueue(socket,this);
			} catch (Exception t) {
				show();
				reportError(Literals.translate(62));
				return;
			}
			socketed = true;
			loader.showStatus(Literals.translate(59,"80"));
			System.gc();
	
	
			/*** transmit login packet **/
	
			MsgREQP rp = new MsgREQP();
			String origin =loader.getParameter("ORIGIN");
			if (origin == null) origin = "";
			rp.origin = origin;
			rp.sender = loader.getBase().toString();
			// destination carries the document URL, then five "|"-prefixed fields, each followed
			// by a space: OS name, OS version, Java vendor, browser name, browser version. A
			// property lookup that throws leaves that field empty. An unset property is appended
			// as the text "null".
			rp.destination = loader.getDoc().toString() + " ";
			try {
				rp.destination = rp.destination + "|" + System.getProperty("os.name")+ " ";
			} catch (Exception t) {
				rp.destination += "|";
			}
			try {
				rp.destination = rp.destination + "|" + System.getProperty("os.version") + " ";
			} catch (Exception t) {
				rp.destination += "|";
			}
			try {
				rp.destination = rp.destination + "|" + System.getProperty("java.vendor") + " ";
			} catch (Exception t) {
				rp.destination += "|";
			}
			try {
				rp.destination = rp.destination + "|" + System.getProperty("browser.name") + " ";
			} catch (Exception t) {
				rp.destination += "|";
			}
			try {
				rp.destination = rp.destination + "|" + System.getProperty("browser.version") + " ";
			} catch (Exception t) {
				rp.destination += "|";
			}
			rp.playerName = loader.getUserName();
			rp.password = loader.getPassword();
			rp.exitURL = msgSupport();
			// The queues are started before the login packet is queued, and the main thread is
			// started last, once input exists.
			input.start();
			output.start();
			loader.showStatus(Literals.translate(59,"90"));
			try {
				try {
					// A missing or non-numeric SERVER parameter leaves rp.server unchanged.
					rp.server = Long.parseLong(loader.getParameter("SERVER"));
				} catch (Exception t) { }
				output.put(rp);
			} catch (Exception t) {	}
			loader.showStatus(Literals.translate(60));
			thisThread.start();
		} catch (Throwable t) {
			// Any failure during setup is only printed; the window may then be left partly built.
			System.err.println("**"+t);
		}
	}
	

	/**
	* various subclass extensions
	* @param message Message that was sent successfully
	*/
	public abstract void messageSent(String message);
	
	/**
	* Change the private talker to a new one, either everyone or one
	* @param who Who to change talker to... default is everyone
	*/
	public void goPrivate(String who) {
		// A name that is not in players leaves speakTo unchanged, so the result depends on the
		// previous target. Picking a chatter that is already locked toggles private talk off, back
		// to everyone.
		Chatter t = (Chatter)players.get(who);
		if (t != null) speakTo = t;
		changePrivateTalker();
		// if everyone pick the self btn
		if ((speakTo == null) || (speakTo.isLocked())) {
			if (speakTo != null) speakTo.unlock();
			if (self != null) self.unlock();
			privTarget = "";
			speakTo = null;
		} else {
			// The old target is unlocked before the new one is locked, so at most one chatter
			// stays locked besides self.
			Chatter u = (Chatter)players.get(privTarget);
			if (u != null) u.unlock();
			speakTo.lock();
			if (self != null) self.lock();
			privTarget = speakTo.getName();
			if (privTarget == null) privTarget = ""; 
		}
	}

    /** Who is the private talker */
    public Chatter speakTo;

	/** Add a component **/
	public Component add(Component c) {
		return panel.add(c);
	}

	void PeopleOpt_Clicked(Event event) {
		myPeopleList.show();	
	}

	/**
	* Fired off a message
	* @param event Event source
	*/
	
	void Send_Clicked(Event event) {
		sendMessage();
	}
	
	/**
	* Fill in the list of sound groups by adding each one in turn.
	* @param lsnd LSND packet
	*/
	
	void HandleLSND (MsgLSND lsnd) {
		Properties lsndTmps;
		// Fill in the list of sound groups by adding each one in turn.

		soundList= lsnd.soundList;
		
		for (int i=0; i<soundList.size(); i++) {
	
			lsndTmps=(Properties) soundList.elementAt(i);
			String newItem=lsndTmps.getProperty("sdName");
      Sounds.addItem(newItem);
		}
		myAvOp.setSounds(lsnd);
	}
	
	/**
	* Play the sound file anytime during a session.
	* @param nois NOIS messages
	*/
	
	void HandleNOIS(MsgNOIS nois) {
		String tmpName;
		Chatter c = (Chatter)(players.get(nois.sender));
		boolean ignored = false;
		if (c != null) ignored = ignoreList.contains(c.getName());
		// Noise from an ignored chatter is dropped before any sound or the once-bookkeeping
		// happens.
		if ((c != null) && ignored ) {
			return;
		}
	
		try {
			// A clip ending in "/once" plays only the first time a given sender sends one;
			// gotSound is never cleared. The 5-character suffix is cut off before playing, e.g.
			// "hi.au/once" becomes "hi.au".
			if (nois.clip.endsWith("/once")) {
				if (gotSound.contains(nois.sender)) {
					return;
				} else {
					gotSound.addElement(nois.sender);
				}
				nois.clip = nois.clip.substring(0,nois.clip.length() - 5);
			}
			if (canPlay()) {
				loader.play(new URL(loader.getBase(),nois.clip));
			}
			if (c != null) {
				// Index i in Sounds matches index i in soundList because HandleLSND adds the items
				// in list order. A sender that is not in players still plays, but soundClipPlayed
				// is not reported.
				for (int i=0; i<Sounds.countItems(); i++) {
					tmpName = ((Properties)soundList.elementAt(i)).getProperty("sdURL");
					if ((tmpName != null) && (nois.clip.equals(tmpName))) {
						soundClipPlayed(Sounds.getItem(i),c);
						break;
					}
				}
			}
		} catch (Exception t) {
			if (loader.debug()) t.printStackTrace();
		}
		refocus();
	}

	/** refocus */
	public void refocus() {
		// Focus moves back to the input only while the window is in front and in text mode.
		if (isFront && (!TextAudio.isChecked()))
			Say.requestFocus();
	}

	public abstract void placeChatArea(); 
	
	/**
   * Send a QURY message
	* @param qury Qury message
	*/
	void HandleQURY(MsgQURY qury) {
		show();
		MultiDialog dialog;
		/*** JUST DO IT ***/
		if (qury.question.equals("")) {
			dialog = new MultiDialog(this,Literals.translate(72),true);
		} else {
			dialog = new MultiDialog(this,qury.question,false,true);
		}
		dialog.show();
		// The reply is built from the dialog's password and result after show() returns.
		MsgQURY toSend = new MsgQURY();
		toSend.password = dialog.password;
		toSend.result = dialog.result;
		output.put(toSend);
	}
	
      
	/**
	* Construct and intercept a message go direct to
	* the component, bypassing event checking, this is
	* sort of a pass down map.
	* @param message Incoming message to process
	*/	
	public void handleMessage(Message message) {
		if (message instanceof MsgREQP) HandleREQP((MsgREQP) message);
		if (message instanceof MsgBANN) HandleBANN((MsgBANN) message);
		if (message instanceof MsgQURY) HandleQURY((MsgQURY) message);
		if (message instanceof MsgJUMP) {
			HandleJUMP((MsgJUMP) message);
		}
		if (message instanceof MsgADDP) HandleADDP((MsgADDP) message);
		if (message instanceof MsgNOIS) HandleNOIS((MsgNOIS) message);
		if (message instanceof MsgTALK) HandleTALK((MsgTALK) message);
		if (message instanceof MsgLOFF) HandleLOFF((MsgLOFF)message);
		if (message instanceof MsgLSND) HandleLSND((MsgLSND)message);
		if (message instanceof MsgPEOP) HandlePEOP((MsgPEOP)message);
		if (message instanceof MsgROOL) HandleROOL((MsgROOL)message);
	} 
	
	/**
	* Send a message... fairly simplistic
	*/
	public void sendMessage() {
  		Message m;
		if ((self == null) || !connected) return;
		if (Say.getText().equals("") && !TextAudio.isChecked()) return;
	
		if (!TextAudio.isChecked()) { /* Sending a TALK **/
			String disp = Say.getText();
			if (secured) {
				m = new MsgTALK(playerName,privTarget,encrypt(disp),1);
			} else {
				m = new MsgTALK(disp, 1);
			}
			Say.setText("");
			m.sender = playerName;
			// An empty privTarget means the message goes to the whole room, as "G." plus the room
			// number.
			if (! privTarget.equals(""))
				m.destination = privTarget;
			else
				m.destination = "G."+currentRoom; //room
			output.put(m);
			// Text starting with "/" goes to the server, but messageSent is not called for it.
			if (disp.startsWith("/")) return;
			messageSent(disp);
	
		} else { /* It's a TEXTAUDIO event! Let's launch the sound! */
			// In audio mode the selected index of Sounds picks the entry from soundList. An empty
			// text field does not stop the send.
			String tmpURL = ((Properties)soundList.elementAt(Sounds.getSelectedIndex())).getProperty("sdURL");
			MsgNOIS n = new MsgNOIS();
			try {
				n.clip = tmpURL;
				n.sender = playerName;
				if (! privTarget.equals(""))
					n.destination = privTarget;
				else
					n.destination = "G."+currentRoom; //room
				output.put(n);
				if (canPlay())
					loader.play(new URL(loader.getBase(),tmpURL));
			} catch (Exception t) { }
			soundClipPlayed(Sounds.getSelectedItem(),self);
		}	
	}
	
	/**
	* Notification from Observer object
	*/
	public void update(Observable o, Object arg) {
		// The queues are built with this client as observer. Any notification, with or without an
		// exception, ends a connected session.
		Exception e = (Exception)arg;
		if (e != null) e.printStackTrace(System.err);
		if (connected) dispose();
	}

	protected void placeComponent(Component c,String id) {
		placeComponent(c,id,true);
	}
	
	public abstract void reportError(String s);

	/***
	* Place a component at a certain location based on the database contents.
	* @param c Component to place
	* @param component Component identifier
	* @param toPanel whether to add the component to the panel
	** @return Database location, if you want to use this.
	*/
	protected Properties placeComponent(Component c,String component,boolean toPanel) {
		Properties tmpProp;
		String areaLoc;
		StringTokenizer tk;
		try {
      tmpProp=(Properties)loader.getInterface().get(component);
			// "Area" holds four whitespace-separated integers, x y width height, for example "10
			// 20 300 40". A missing entry or a malformed number returns null.
			areaLoc = tmpProp.getProperty("Area");
			tk = new StringTokenizer(areaLoc);	
			c.reshape(Integer.parseInt(tk.nextToken()),
								Integer.parseInt(tk.nextToken()),
								Integer.parseInt(tk.nextToken()),
								Integer.parseInt(tk.nextToken()));
			if (toPanel)
				add(c);
			return tmpProp;
		} catch (Exception t) {
			if (loader.debug()) System.out.println("Error placing component "+component+", "+c);
			return null;
		}
	}
	
	/**
	* Request the list of sounds from the server
	*/
	public void requestLists() {
		MsgLSND lsnd = new MsgLSND();
	
		output.put(lsnd);
	}
	
	public abstract void chatterLeft(Chatter c);

	/** handle in-line ad banner **/
	void HandleBANN(MsgBANN bmsg) {
		try {
			bannLink = bmsg.linkURL;
			bannUrl = bmsg.bannURL;
			// The click-through link is translated only when the translated banner URL goes
			// through a proxy. A sender of "ANIM" marks the banner as animated.
			URL top = translateURL(new URL(loader.getBase(),bmsg.bannURL));
			// If the banner comes through a proxy, translate the link as well
			if (top.toString().indexOf("proxy") >= 0) {
				bannLink = translateURL(new URL(loader.getBase(),bannLink)).toString();
			}
	 		AdBanner.waitImage(top,loader.getApplet(),"ANIM".equals(bmsg.sender));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	* Someone has entered a room, process a list of them.
	* @param peop List of people
	*/
	void HandlePEOP(MsgPEOP peop) {
		myPeopleList.setPeople(peop);
	}
	
	/** psuedo-encryption **/
	public byte[] encrypt(String p) {
		return (new byte[0]);
	}
	
	public abstract void HandleADDP(MsgADDP addp); 
	
	/***
	* Place the components on the main panel
	***/
	
	public void placeComponents() {
		Say = new TextField();
		Say.setForeground(Color.darkGray);
		Say.setBackground(Color.cyan);
		placeComponent(Say,"InputArea");
		Sounds = new Choice();
		Sounds.setForeground(Color.darkGray);
		Sounds.setBackground(Color.cyan);
		placeComponent(Sounds,"InputArea");
		Sounds.hide();
		/* Checkboxes for switching back and forth */
		TextAudio = new BitButton();
		TextAudio.setBackground(new Color(16777088));
		placeBitButton(TextAudio,"TextAudio");
	
		loader.showStatus(Literals.translate(59,"40"));
	
		AdBanner = new AnimationPanel();
		placeComponent(AdBanner,"AdBanner");
			
		PersonalOpt = new BitButton();
		PersonalOpt.setBackground(new Color(16777088));
		placeBitButton(PersonalOpt,"Options");
		loader.showStatus(Literals.translate(59,"50"));
		PeopleOpt = new BitButton();
		placeBitButton(PeopleOpt,"People");
		RoomsOpt = new BitButton();
		placeBitButton(RoomsOpt,"Rooms");
		Disco = new BitButton();
		placeBitButton(Disco,"Logout");
		Send = new BitButton();
		placeBitButton(Send,"Send");
		About = new BitButton();
		placeBitButton(About,"Help");

	}
	
	/**
	* Translate URL's so that they can pont to another server
	* @param u URL
	*/
	public URL translateURL(URL u) throws MalformedURLException { return u; }
	
	/**
	* Remove a component
	* @param c Component
	*/
	public void remove(Component c) {
		panel.remove(c);
	}
	
	/** Ignore someone */
		
	public void ignore(String who) {
		Chatter c = (Chatter)players.get(who);
	
		if (c == null)return;
		// Ignoring toggles on the chatter's name. Ignored chatters are shown with their name in
		// parentheses.
		if (ignoreList.contains(c.getName())) {
			ignoreList.removeElementAt(ignoreList.indexOf(c.getName()));
			c.setTitle(c.getName());
		} else {
			ignoreList.addElement(c.getName());
			c.setTitle("("+c.getName()+")");
		}
	}
	
	public void initChatArea() { }
	
	/** show messages */
	public abstract void HandleTALK(MsgTALK tmsg); 
	
	/**
	* Go to a new room.
	*
	* @param jmsg A sequence contains any info needed to switch 
	* from one room to another.</p>	
	*@see Message
	**/
	
	public void HandleJUMP(MsgJUMP jmsg) {
		/*** Now that a JUMP has occured, we can go ahead and work out our list of
		* rooms and sounds and such **/
		if (!listsOK) {
			requestLists();
			listsOK = true;
		}
		Say.enable();
	
		// A JUMP with neither a room name nor a document URL only re-enables input. It does not
		// refocus or play a room sound.
		if (jmsg.roomName.equals("") && jmsg.docURL.equals("")) return;
		
		if (jmsg.docURL.equals("")) {
			goPrivate("");
			try {
				siteTitle = jmsg.siteTitle;
				roomTitle = jmsg.roomDesc;
				self = null;
				if ((myAvOp.currentSd != null) && !myAvOp.currentSd.equals("")) {
					// The arrival sound is tagged "/once" so each receiver plays it at most once
					// per sender. It is addressed to the room being entered.
					MsgNOIS n = new MsgNOIS();
					try {
						if (myAvOp.currentSd != null) {
							n.clip = myAvOp.currentSd+"/once";
							n.sender = playerName;
							n.destination = "G."+jmsg.roomNum;
							output.put(n);
							// announced is never cleared, so the local copy of the arrival sound
							// plays only on the first jump of the session.
							if (canPlay() && (!announced)) {
								loader.play(new URL(loader.getBase(), myAvOp.currentSd));
								announced = true;
							}
						}
					} catch (Exception t) {
						if (loader.debug()) t.printStackTrace();
					}
				}
				
				currentRoom = jmsg.roomNum;
	
				finishJump(jmsg);
			} catch (Exception t) {
				if (loader.debug()) {
					System.out.println("HandleJUMP: "+t);
					t.printStackTrace();
				}
			}
			// roomTitle is replaced by the full window title. The room description is left out
			// when it equals the site title.
			if (!roomTitle.equals(siteTitle)) {
				roomTitle ="Palaver "+VersionInfo.product+" - ["+
									siteTitle+"] "+roomTitle;
			} else {
				roomTitle ="Palaver "+VersionInfo.product+" - ["+
									siteTitle+"]";
			}
			setTitle(roomTitle);
		} else {
			try {
				// A JUMP carrying a document URL opens that page in the frame named by roomName,
				// and the client stays in its room.
				loader.showDocument(new URL(loader.getBase(),jmsg.docURL),jmsg.roomName);
			} catch (Exception t) { }
		}
		refocus();
		if (!jmsg.roomSound.equals("") && canPlay()) {
			try {
				loader.play(new URL(loader.getBase(),jmsg.roomSound));
			} catch (Exception t) {
				if (loader.debug()) t.printStackTrace();
			}
		}
	}
	
	public void finishJump(MsgJUMP jmsg) throws MalformedURLException { }
	
	public void reset() { 
	}
	
	void SiteLogo_Clicked(Event event) {
		try {
			loader.showDocument(new URL("http://www.palaver.example/"),VersionInfo.product);
		} catch (Exception t) {
			if (loader.debug()) t.printStackTrace();
		}
	} 
 
	/**
	* Populate the room list
	* @param rool Rool list
	**/
	
	void HandleROOL(MsgROOL rool) {
		myRoomList.setRooms(rool);
	}
	
	public abstract void soundClipPlayed(String id, Chatter c);
	
	/**
	* Change the private talking person.
	*/
	public void changePrivateTalker() { }
	
	/***
	* Create and uncompress (potentially) an image a component in the database of 
	* graphics.
	* @param component identifier of component to create.
	** @return the cropped Image of the component.
	*/
	protected Image grabImage(String component) {
		Properties tmpProp; String areaLoc;
		StringTokenizer tk;
		try {
      tmpProp=(Properties)loader.getInterface().get(component);
			areaLoc = tmpProp.getProperty("Source");
			// "Source", if present, names where in the background image the picture is taken from.
			// Otherwise the placement rectangle "Area" is used.
			if ((areaLoc == null) || (areaLoc.equals(""))) areaLoc = tmpProp.getProperty("Area");
			tk = new StringTokenizer(areaLoc);
			int x = Integer.parseInt(tk.nextToken());
			int y = Integer.parseInt(tk.nextToken());
			int width = Integer.parseInt(tk.nextToken());
			int height = Integer.parseInt(tk.nextToken());
			Image cropped = createImage(new FilteredImageSource(
					loader.getBackImage().getSource(),
				new CropImageFilter(x,y,width,height)));
			// Pixel production starts now, so the image is usually ready before first paint.
			prepareImage(cropped,this);
			return cropped;
		} catch (Exception t) {
			if (loader.debug()) System.out.println("Error creating image "+component);
			return null;
		}
	}
	
	/** 
	* Wait for a msg or timeout
	* Assuming that the instance is currently displaying
	* @return Message returned, or null if timeout
	**/
	public Message waitMessage() {
		/* Wait for a server response */
		Message r = null;
		input.waitformessage(delay);
		r = input.get();
		// Only the first wait uses the initial 15000 ms. Once any message arrives, all later waits
		// are passed 0. A null result reports an error and ends the run loop.
		if (r != null) delay = 0;
		else {
			show();
			reportError(Literals.translate(73));
		}
	
		return(r);
	}
	
	/** 
	* Open the personal options window **/
	
	void PersonalOpt_Clicked(Event event) {
		if (myAvOp != null)
			myAvOp.show();
	}

	void RoomsOpt_Clicked(Event event) {
		myRoomList.queryRoomList();
		myRoomList.show();
	}

	public abstract String msgSupport();
	
	public abstract Rectangle getChatAreaDimensions();

	/**
	* Adjust the dialog position to 50x50
	*/

	public synchronized void show() {
		// Every show, including those triggered by errors, moves the window to 50,50.
		move(50,50);
		super.show();
	}

	public void dispose() {
 		try {
			super.dispose();
  		} catch (Throwable t) {}
		Logoff();
  	} 

	/** are sound conditions ok? */
	public boolean canPlay() {
		return soundOn;
	}
	
	/**
	* Main loop of the Client
	*/
	public void run() {
		Message message = null;
		int messageCount = 0;
		for (;;) {
			try {
				message = waitMessage();
		
				// handleMessage runs before the null check. A null message matches no instanceof
				// test, so it is a no-op, and then the loop ends.
				handleMessage(message);
				if (message == null) {
					break;
				}
				if (message instanceof MsgSYST) {
					handleEvent(((MsgSYST)message).command);
				}
	
				/**** Connectivity test code 
				* This will just send messages back
				**/
	
				if (message != null) {
					// A message whose sender and destination are both "NOP" is echoed back
					// unchanged as a connectivity test.
					if ((message.sender != null) && message.sender.equals("NOP") && (message.destination != null) && message.destination.equals("NOP")) {
							output.put(message);
					}
				}
				message = null;
				messageCount++;
				// With gcFreq 12, the counter must pass 12, so collection runs after every 13th
				// message. It is skipped while an AnimationPanel image fetch is in progress.
				if (messageCount > gcFreq) {
					messageCount = 0;
					if (!AnimationPanel.fetchingImage)
						System.gc();
				}
			} catch (Exception e) {
				// Any exception from one message is logged in debug mode, and the loop carries on
				// with the next one.
				if (loader.debug()) e.printStackTrace();
			}
		}
	}
	
	/**
	* Toggle checkbox, which will change the model from TEXT -> AUDIO
	* in the event handling layer.
	* @param event
	*/
	void TextAudio_Clicked(Event event) {
		TextAudio.toggle();
		if (!TextAudio.isChecked()) {
			Sounds.hide();
			Say.show();
		} else {
			Say.hide();
			Sounds.show();
			// The sound list is placed again over the input area each time it is shown.
			placeComponent(Sounds,"InputArea");
		}
		refocus();
	}
	
	/**
	* Logoff Straight Quiet Way
	*/
	
	void Disco_Clicked(Event event) {
		dispose();
	}
	
	/**
	* Clicking an ad recordifies an encounter
	* with an ad for us
	**/
	
	void Banner_Clicked(Event event) {
		try {
			// Clicks are ignored until a banner has arrived. The click is reported to the server
			// before the link opens.
			if (bannLink == null) return;
			output.put(new MsgBANN(bannUrl,bannLink));
			loader.showDocument(new URL(loader.getBase(),bannLink),VersionInfo.product);
		} catch (Exception t) {
			if (loader.debug()) t.printStackTrace();
		}
	}
	
	/** Show the quick help window */
	void About_Clicked(Event event) {
		quick.show();
	}

	/**
	* Event handling; events delivered through a SYST message are
	* redirected to their real target first.
	* @param event Event to deal with
	*/
	public boolean handleEvent(Event event) {
		// A title saved by the logo hover is put back on the next event that comes more than 2000
		// ms after it was saved.
		if ((saveTitle != null) && ((System.currentTimeMillis() - timeTitle) > 2000)) {
			setTitle(saveTitle);
			saveTitle = null;
		}

		boolean syst = false;
		// Events from a SYST message are retargeted to their real component and bypass the modal
		// check. Local events are dropped while a MultiDialog is modal.
		if (event.target instanceof MsgSYST) {
			event.target = ((MsgSYST)event.target).target;
			syst = true;
		} else {
			if (MultiDialog.inModal)
				return false;
		}

		return handleEvent(event,syst);
	}

	public boolean handleEvent(Event event,boolean syst) {
		Component c = (Component)event.target;
		if (c == this) {
			if (event.id == Event.MOUSE_ENTER) {
				setCursor(Frame.DEFAULT_CURSOR);
			} else if (event.id == Event.WINDOW_DESTROY) {
				dispose();
				return true;
			} else if (event.id == Event.LOST_FOCUS) {
				isFront = false;
				return false;
			} else if (event.id == Event.GOT_FOCUS) {
				isFront = true;
				return false;
			}
		} else if (event.id == Event.LOST_FOCUS && (c != null && c.getParent() == panel)) {
				isFront = false;
				return false;
			}
		else if (event.id == Event.GOT_FOCUS && (c != null && c.getParent() == panel)) {
				isFront = true;
				return false;
			}
		  else if (event.id == Event.KEY_PRESS) {
			// Enter, given as key 13 or 10, sends only when the field holds text. key is zeroed so
			// the keystroke is consumed.
			if ((!Say.getText().equals(""))
					&& ((event.key == 13) || 
							(event.key == 10))) {
					event.key = 0;
					sendMessage();
					refocus();
				return true;
			} else if ((event.target != Say) && !TextAudio.isChecked()) {
				Say.requestFocus();
				String curText = Say.getText();
				int left = Say.getSelectionStart();
				int right = Say.getSelectionEnd();
				Say.setText(curText.substring(0,left)+(char)event.key+curText.substring(right));
				Say.select(left+1,left+1);
				return true;
		}
		} else if ((event.target == TextAudio) && (event.id == Event.ACTION_EVENT)) {
			TextAudio_Clicked(event);
			return true;
		} else if ((event.target == PersonalOpt) && (event.id == Event.ACTION_EVENT)) {
			PersonalOpt_Clicked(event);
			return true;
		} else if ((event.target == PeopleOpt) && (event.id == Event.ACTION_EVENT)) {
			PeopleOpt_Clicked(event);
			return true;
		} else if ((event.target == RoomsOpt) && (event.id == Event.ACTION_EVENT)) {
			RoomsOpt_Clicked(event);
			return true;
		} else if ((event.target == Disco) && (event.id == Event.ACTION_EVENT)) {
			Disco_Clicked(event);
			return true;
		} else if ((event.target == Send) && (event.id == Event.ACTION_EVENT)) {
			Send_Clicked(event);
			return true;
		} else if ((event.target == About) && (event.id == Event.ACTION_EVENT)) {
			About_Clicked(event);
			return true;
		} else if ((event.target == SiteLogo) && (event.id == Event.ACTION_EVENT)) {
			SiteLogo_Clicked(event);
			return true;
		} else  if ((event.target == AdBanner) && (event.id == Event.MOUSE_UP)) {
			Banner_Clicked(event);
			return true;
		} else if ((event.target == AdBanner) && (event.id == Event.MOUSE_ENTER)) {
			setCursor(Frame.HAND_CURSOR);
		} else if ((event.target == AdBanner) && (event.id == Event.MOUSE_EXIT)) {
			setCursor(Frame.DEFAULT_CURSOR);
		} else if ((event.target == SiteLogo) && (event.id == Event.MOUSE_ENTER)) {
			setCursor(Frame.HAND_CURSOR);
			saveTitle = roomTitle;
			timeTitle = System.currentTimeMillis();
			setTitle("Click here to visit Palaver's Web site...");
		} else if ((event.target == SiteLogo) && (event.id == Event.MOUSE_EXIT)) {
			setCursor(Frame.DEFAULT_CURSOR);
			saveTitle = null;
			setTitle(roomTitle);	
		} 
		return super.handleEvent(event);
	}
	
		/**
	* Tell server about any updates we might have made
	**/
	
	public void updateInfo(MsgREQP rp) {
		output.put(rp);
	}

	/***
	* Find a Rectangle in the interface database.
	* @param component identifier of component to find.
	* @return the Rectangle value in the database, or null if not found.
	*/
	
	protected Rectangle grabRectangle(String component) {
		Properties tmpProp;
		String areaLoc;
		StringTokenizer tk;
		try {
      tmpProp=(Properties)loader.getInterface().get(component);
			areaLoc = tmpProp.getProperty("Area");
			tk = new StringTokenizer(areaLoc);
			return (new Rectangle(Integer.parseInt(tk.nextToken()),
														Integer.parseInt(tk.nextToken()),
														Integer.parseInt(tk.nextToken()),
														Integer.parseInt(tk.nextToken())));
		} catch (Exception t) {
			if (loader.debug()) System.out.println("Error grabbing rect "+component);
			return null;
		}
	}
	
	/**
	* Place a BitButton and crop its state images out of the background image
	* as described in the interface database.
	*
	* @param b Button to create graphics for
	* @param component    the component in the database to align this on
	** @param toPanel whether to add the button to the panel
	*/
	protected void placeBitButton(BitButton b,String component,boolean toPanel) {
		if (toPanel) b.hide();
		// If placement fails, tmpProp is null and the first getProperty throws into the catch
		// below, so the button gets no state images.
		Properties tmpProp=placeComponent(b,component,toPanel);
		try {
			String		areaLoc = tmpProp.getProperty("Source",""); 
			int x;
			int y;
			int width;
			int height;
			StringTokenizer tk;
			// Each state image is optional. A missing key leaves that image as it was.
			if (!areaLoc.equals("")) {
				tk = new StringTokenizer(areaLoc);
				x = Integer.parseInt(tk.nextToken());
				y = Integer.parseInt(tk.nextToken());
				width = Integer.parseInt(tk.nextToken());
				height = Integer.parseInt(tk.nextToken());
				b.imUp = 
					createImage(new FilteredImageSource(
										loader.getBackImage().getSource(),
										new CropImageFilter(x,y,width,height)));
				prepareImage(b.imUp,this);
			}
	
			areaLoc =tmpProp.getProperty("Source/Down","");
	
			if (!areaLoc.equals("")) {
				tk = new StringTokenizer(areaLoc);
				x = Integer.parseInt(tk.nextToken());
				y = Integer.parseInt(tk.nextToken());
				width = Integer.parseInt(tk.nextToken());
				height = Integer.parseInt(tk.nextToken());
				b.imDn = 
					createImage(new FilteredImageSource(
										loader.getBackImage().getSource(),
										new CropImageFilter(x,y,width,height)));
				prepareImage(b.imDn,this);
			}
	
			areaLoc =tmpProp.getProperty("Source/In","");
			if (!areaLoc.equals("")) {
				tk = new StringTokenizer(areaLoc);
				x = Integer.parseInt(tk.nextToken());
				y = Integer.parseInt(tk.nextToken());
				width = Integer.parseInt(tk.nextToken());
				height = Integer.parseInt(tk.nextToken());
				b.imIn = 
					createImage(new FilteredImageSource(
										loader.getBackImage().getSource(),
										new CropImageFilter(x,y,width,height)));
				prepareImage(b.imIn,this);
			}
	
			areaLoc =tmpProp.getProperty("Source/Disabled","");
			if (!areaLoc.equals("")) {
				tk = new StringTokenizer(areaLoc);
				x = Integer.parseInt(tk.nextToken());
				y = Integer.parseInt(tk.nextToken());
				width = Integer.parseInt(tk.nextToken());
				height = Integer.parseInt(tk.nextToken());
				b.imDi = 
					createImage(new FilteredImageSource(
										loader.getBackImage().getSource(),
										new CropImageFilter(x,y,width,height)));
				prepareImage(b.imDi,this);
			}
	
			areaLoc =tmpProp.getProperty("Source/Checked","");
			if (!areaLoc.equals("")) {
				tk = new StringTokenizer(areaLoc);
				x = Integer.parseInt(tk.nextToken());
				y = Integer.parseInt(tk.nextToken());
				width = Integer.parseInt(tk.nextToken());
				height = Integer.parseInt(tk.nextToken());
				b.imCk = 
					createImage(new FilteredImageSource(
										loader.getBackImage().getSource(),
										new CropImageFilter(x,y,width,height)));
				prepareImage(b.imCk,this);
			}
	
			// A "Transparent" button draws over the background image; otherwise it has no
			// backdrop.
			if (Boolean.valueOf(tmpProp.getProperty("Transparent","false")).booleanValue()) {
				b.setBack(loader.getBackImage());
			} else {
				/**** No transparency: no background image **/
				b.setBack(null);
			}

			// Buttons added now are hidden and not refreshed here. Buttons placed again without
			// adding are forced to refresh.
			if (toPanel) return;
			
			b.invalidate();
			b.hide();
			b.show();
			b.repaint();
		} catch (Exception t) {
			if (loader.debug()) System.out.println("Error placing button "+component+", "+b);
		}
	}
}
