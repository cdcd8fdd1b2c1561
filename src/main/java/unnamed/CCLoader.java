package unnamed;

import cchat.client.CCClient;
import cchat.client.comp.SoundThread;
import cchat.client.visual.VisualLoader;
import cchat.common.Literals;
import cchat.common.MultiProperties;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

public class CCLoader extends java.applet.Applet implements Runnable, VisualLoader, KeyEventPostProcessor {
	
	/**
	 * Return a MultiProperties object which describes the client interface
	 **/
	public MultiProperties getInterface() { return face; }

	public void doPlay(URL u) {
		super.play(u);
	}

	public Image getBackImage() {
		return back;
	}

	public void setBackImage(Image i) {
		back = i;
	}

	public void reset() {
		Done.enable();
		UserName.enable();
		UserPass.enable();
		doneOnce = false;
	}

	public void showDocument(URL u, String ss) {
		getAppletContext().showDocument(u,ss);
	}

	public java.applet.Applet getApplet() {
		return this;
	}

	/**
	 * Override Applet's paint method so we can draw a 3D border
	 **/
	public void paint(Graphics g)
	{
		Rectangle r = bounds();
		
		g.draw3DRect(0,0,r.width-1,r.height-1,false);
		super.paint(g);
	}
	
	public String getPassword() { return UserPass.getText(); }
	public Image  getAvatar() { return avatar; }
	public URL    getDoc() { return docubase; }
	public URL    getBase() { return codebase; }
	public void   play(URL u) { new SoundThread(this, u); }
	public Image  getBaseRoom() { return baseRoom; }
	public String getHost() { return host; }
	public URL    getAvatarURL() { return avatarURL; }

	/**
	 * This applet may be run with one of these optional parameters :
	 * <PRE>
	 * Interface = the interface file to load (without the ".cfg" and
	 *             used as prefix for other interface related files)
	 * Password  = if given with a value, the password field is shown.
	 *             If it's set to "strict" then a password is mandatory.
	 *             If set to "no" then typing '*' in the username field
	 *             does not bring up the password field.
	 * Username  = if given, the username field is disabled and it will
	 *             be used for auto-login
	 * Server    = if given, a short pause follows loading so the
	 *             copyright notice can be seen
	 * Dbug      = no value necessary - turns on debug output
	 *</PRE>
	 */

	// image to float on
	public Image back,avatar,baseRoom;
	public URL codebase,docubase;
	public String host;
	public URL avatarURL;
	public MultiProperties face = new MultiProperties();
	public boolean doneOnce = false,enhanced = false,debug;

	// whether the password field is shown
	private boolean passShown;
	// whether handleEvent dropped the last key pressed in the login name
	private boolean dropTyped;
	private static String okChars="ABCDEFGHIJKLMNOPQRSTUVWXYZ"+
		"abcdefghijklmnopqrstuvwxyz_0123456789";

	private int loaded;

	Label Info1,Info2,UNLabel,UPLabel;
	TextField UserName,UserPass;
	Button Done,Help;

	public CCLoader() {}

	public String getUserName() { return UserName.getText(); }

	/*****************************************************************

	Method Help called whenever the user chose help about the login

	*****************************************************************/
	void Help_Clicked(Event event)
	{
		try
		{
			getAppletContext().showDocument(new URL(codebase,"doc/About.html#login"),"_blank");
		}
		catch (Exception e) {}
	}
	
	/*****************************************************************

	Method Done called whenever the user clicks on done after giving
	his identification - checks it and sets up the client.

	*****************************************************************/
	void Done_Clicked(Event event)
	{
		if (doneOnce) return;

		// prevent re-entry
		doneOnce = true;

		// some basic input checks
		if (UserName.getText().equals(""))
		{
			showStatus("You must enter a login name !");
			System.out.println("You must enter a login name !");
			doneOnce = false;
		}
		String passMode = getParameter("PASSWORD");
		if (passMode != null && passMode.equalsIgnoreCase("strict") &&
			  UserPass.getText().equals(""))
		{
			showStatus("You must enter a password !");
			System.out.println("You must enter a password !");
			doneOnce = false;
		}

		// enable the fields and exit out if one of them is blank
		if (!doneOnce)
		{
			Done.enable();
			UserName.enable();
			UserPass.enable();
			return;
		}
		Done.disable();
		UserName.disable();
		UserPass.disable();

		// create and set up the client
		try {
			((CCClient)Class.forName(VersionInfo.pack + ".Client").newInstance()
				).setup(this);
		} catch (Throwable e) { e.printStackTrace(); reset(); }
	}

	public boolean debug() {
		return debug;
	}

	public Image getImage(URL u) {
		return super.getImage(u);
	}

	/*****************************************************************

	Main thread used to download the interface file and the images
	needed by the client.

	*****************************************************************/
	public void run()
	{
		try
		{
			try { host = codebase.getHost();
			if (host == null || host.equals("")) 
				host = "www.chathost.example";
			} catch (Exception e) { }

			Info1.setText(Literals.translate(6));

			String intr = getParameter("INTERFACE");
			if (intr == null || intr.equals(""))
				intr = VersionInfo.look;

			// download the interface file, else fall back to the default look
			boolean die = false;
			while (!die) {
			try 
			{
				URL u = new URL(codebase,"interface/" + intr + ".cfg");
				URLConnection uc = u.openConnection();
				DataInputStream cfgStream = new DataInputStream(uc.getInputStream());
				byte cfgBytes[];
				try {
					// without a content length (-1) the file is read to its end
					if (uc.getContentLength() >= 0) {
						cfgBytes = new byte[uc.getContentLength()];
						cfgStream.readFully(cfgBytes);
					} else {
						ByteArrayOutputStream all = new ByteArrayOutputStream();
						for (int c; (c = cfgStream.read()) >= 0; ) all.write(c);
						cfgBytes = all.toByteArray();
					}
				} finally {
					try { cfgStream.close(); } catch (Exception e) { }
				}
				ByteArrayInputStream in = new ByteArrayInputStream(cfgBytes);
				face.load(in);
				die = true;
			} 
			catch (Exception e) 
			{
				if (!intr.equals(VersionInfo.look)) {
					intr = VersionInfo.look;
					continue;
				}

				// couldn't load any interface file
				die = true;
				Info1.setForeground(Color.red);
				Info1.setText(Literals.translate(7));
				Info2.setText("");
				return;
			}
			}

			// download the avatar if needed
			Properties f = (Properties)face.get("Defaults");
			if (f != null) {
				String ava = f.getProperty("Avatar","");
				if (!ava.equals("")) {
					MediaTracker tmpM = new MediaTracker(this);
					Info1.setText(Literals.translate(15));
					try
					{
						avatarURL = new URL(codebase,ava);
						avatar = getImage(avatarURL);
						prepareImage(avatar, null);
					}
					catch (Exception e) { e.printStackTrace(); }
					tmpM.addImage(avatar,0);
					tmpM.waitForID(0);
					if (tmpM.isErrorAny())
						avatar = null;
				}
			}

			MediaTracker tmpM = new MediaTracker(this);
			Info1.setText(Literals.translate(8));
			try
			{
				back = getImage(new URL(codebase, "interface/" + 
							intr + ".gif")); 
				prepareImage(back, null); 
			}
			catch (Exception e) { e.printStackTrace(); }
			tmpM.addImage(back, 0);
			tmpM.waitForID(0);

			back.getWidth(this);
			back.getHeight(this);
			int picx = back.getWidth(null);
			int picy = back.getHeight(null);
			
			int pixels[] = new int[picx*picy];
			PixelGrabber pg = new PixelGrabber(back, 0, 0, picx, picy,
							   pixels, 0, picx);
			try
			{
				pg.grabPixels();
			}
			catch (Exception e) { if (debug) e.printStackTrace(); }
			
			back = createImage(
				new MemoryImageSource(picx, picy, pixels,0, picx));
			prepareImage(back, null);
			tmpM.addImage(back, 0);
			tmpM.waitForID(0);


			tmpM = new MediaTracker(this);
			Info1.setText(Literals.translate(16));
			try
			{
				baseRoom = getImage(new URL(codebase,
					"interface/base.gif")); 
				prepareImage(baseRoom, null); 
			}
			catch (Exception e) { e.printStackTrace(); }
			tmpM.addImage(baseRoom, 0);
			tmpM.waitForID(0);

			Info1.setForeground(Color.red);
			Info1.setText(Literals.translate(9, VersionInfo.product));
			Info2.setText(Literals.translate(10));
			showStatus(Literals.translate(11));
			Done.enable();

			// all ready to login ?
			if (getParameter("USERNAME") != null)
				Done_Clicked(null);

			// a small pause when using autologin params
			// so you can see the copyright notice
			if (getParameter("SERVER") != null)
			{
				Thread.sleep(1000);
				Info1.setText(VersionInfo.product + 
					" (c) 1997,1998 Sample Labs -- http://www.samplelabs.example/.");
			}
		}
		catch (Exception e)
		{
			Info1.setForeground(Color.red);
			Info1.setText(VersionInfo.product + " client cannot load "+
				"- an error occured.");
			if (debug)
			{
				System.out.println("Exception during loading process :");
				e.printStackTrace(System.out);
			}
		}
	}

	/*****************************************************************

	Initialization method : looks for parameters, draws the interface,
	then starts the downloading thread.

	*****************************************************************/
	public void init()
	{
		String passMode;
		doneOnce=false;

		super.init();

		// read some language definitions
		try {
			Literals.load(new URL(this.getCodeBase(), "interface/language.cfg"));
		} catch (Throwable t) { }	

		setLayout(null);
		addNotify();
		resize(300,90);

		setFont(new Font("Dialog", Font.PLAIN, 11));
		setBackground(Color.white);
		// init the components (label, buttons, fields)
		Info1 = new Label(Literals.translate(0, VersionInfo.product));
		Info1.reshape(7,8,287,15);
		Info1.setBackground(Color.white);
		add(Info1);
		Info2 = new Label(Literals.translate(1));
		Info2.reshape(7,23,287,15);
		Info2.setBackground(Color.white);
		add(Info2);

		UNLabel = new Label(Literals.translate(2));
		UNLabel.reshape(7,45,84,15);
		UNLabel.setBackground(Color.white);
		add(UNLabel);
		UPLabel = new Label(Literals.translate(3));
		UPLabel.reshape(7,68,70,15);
		UPLabel.setBackground(Color.white);

		UserName = new TextField();
		UserName.setBackground(Color.lightGray);
		UserName.reshape(91,42,126,20);
		add(UserName);
		UserPass = new TextField();
		UserPass.setBackground(Color.lightGray);
		UserPass.setEchoCharacter('*');
		UserPass.reshape(91,65,126,20);

		Done = new Button(Literals.translate(4));
		Done.reshape(230,65,60,20);
		Done.disable();
		add(Done);
		Help = new Button(Literals.translate(5));
		Help.reshape(230,42,60,20);
		add(Help);
		// TAB reaches handleEvent, and a key it drops leaves no character (postProcessKeyEvent)
		UserName.setFocusTraversalKeysEnabled(false);
		UserPass.setFocusTraversalKeysEnabled(false);
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(this);

		// read some parameters
		debug = getParameter("DBUG") != null;
		// determine if we have to ask for a password
		passMode = getParameter("PASSWORD");
		if (passMode!=null && !passMode.equals("") && !passMode.equalsIgnoreCase("no"))
		{
			passShown = true;
			add(UPLabel);
			add(UserPass);
		}
		codebase = getCodeBase();
		docubase = getDocumentBase();
		// should we log in now or later
		if (getParameter("USERNAME") != null)
		{
			UserName.disable();
			UserPass.disable();
			UserName.setText(getParameter("USERNAME"));
			// "strict" and "no" set the password mode; they are not a password
			UserPass.setText(passMode == null || passMode.equalsIgnoreCase("strict")
				|| passMode.equalsIgnoreCase("no") ? "" : passMode);
		}

		// load the interface in a separate thread
		Thread t = new Thread(this);
		t.start();
	}
	
	/*****************************************************************

	The character of a key comes after the key press, which is all that
	handleEvent sees : it is dropped when handleEvent dropped the press.

	*****************************************************************/
	public boolean postProcessKeyEvent(KeyEvent e)
	{
		if (e.getComponent() != UserName) return false;
		if (e.getID() == KeyEvent.KEY_PRESSED) dropTyped = e.isConsumed();
		if (e.getID() == KeyEvent.KEY_TYPED && dropTyped) e.consume();
		return false;
	}

	/*****************************************************************

	Method to interpret some of the events sent by the system - it makes
	sure we didn't enter any junk chars in the username (non alphanumeric
	nor _), handles TAB and ENTER in the login fields, shows the password
	field when '*' is typed, and treats the button clicks (Done,Help).

	*****************************************************************/
	public boolean handleEvent(Event event)
	{

		if (event.target == UserPass && (event.id == Event.KEY_PRESS))
		{
			// tab switches fields, return logs in
			if (event.key == Event.TAB)
			{
				UserName.requestFocus();
				return true;
			}
			if (event.key == '\n' && Done.isEnabled())
			{
				Done_Clicked(event);
				return true;
			}
		}
		if (event.target == UserName && event.id == Event.KEY_PRESS)
		{
			// an asterisk brings up the password field, other keys are filtered
			String passMode = getParameter("PASSWORD");
			if (passMode != null && passMode.equalsIgnoreCase("no") || passShown ||
				  event.key != '*')
			{
				if (event.key == Event.TAB)
				{
					UserPass.requestFocus();
					return true;
				}

				if (event.key == '\n' && Done.isEnabled())
				{
					Done_Clicked(event);
					return true;
				}

				if (event.key == Event.BACK_SPACE || event.key == Event.DELETE)
					return false;

				int len = okChars.length();
				for (int i=0; i<len; i++)
					if (event.key == okChars.charAt(i))
						return false;
				return true;
			}

			passShown = true;
			add(UPLabel);
			add(UserPass);
			return true;
		}
		if (event.target == Done && event.id == Event.ACTION_EVENT)
		{
		   Done_Clicked(event);
		   return true;
		}
		if (event.target == Help && event.id == Event.ACTION_EVENT)
		{
		   Help_Clicked(event);
		   return true;
		}

		return super.handleEvent(event);
	}
}
