package cchat.client.visual;

import cchat.client.CCClient;
import cchat.client.Loader;
import cchat.client.comp.AnimationPanel;
import cchat.client.comp.BitButton;
import cchat.client.comp.Chatter;
import cchat.client.rooms.HotSpots;
import cchat.client.rooms.Region;
import cchat.client.windows.History;
import cchat.client.windows.MultiDialog;
import cchat.common.Literals;
import cchat.common.message.Message;
import cchat.common.message.MsgADDP;
import cchat.common.message.MsgCRYP;
import cchat.common.message.MsgJUMP;
import cchat.common.message.MsgLAVS;
import cchat.common.message.MsgMOVE;
import cchat.common.message.MsgSYST;
import cchat.common.message.MsgTALK;
import cchat.common.util.DesCipher;
import cchat.common.util.Diffie;
import cchat.common.util.MD5;
import cchat.common.util.NativeDiffie;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.net.URL;

import unnamed.VersionInfo;

public abstract class VisualClient
	extends CCClient
{
	/**
	 * URL of the avatar currently used by this client.
	 */
	public String currentAv;
	

	/**
	 * Image used to display this guests avatar when no custom
	 * avatar is available for this client. 
	 */
	Image defaultAvatar;
	
	/* help for "double click" detection */
	int lastx, lasty;
	long lastClick;
	Region lastRegion;
	
	/**
	 * Holds on to the loader.
	 */
	public VisualLoader loader;
	
	/**
	 * true while a jump to a new room is in progress. 
	 */
	boolean jumping;
	
	/**
	 * The command regions of the current room. 
	 */
	HotSpots currentHots;
	

	/**
	 * Diffie param holder until Diffie computed
	 */
	public Diffie keyExch;
	public String pass;
	public byte[] sharedKey;
	public DesCipher curCipher;
	public String oldTarget;

	public AnimationPanel RoomImage;
	public BitButton Secure;
	public History myHistory;
	public BitButton Dummy;
	
	/**
	 * Decrypts an encrypted byte array back to its
	 * plain string representation. 
	 */
	public String decrypt(byte[] enc)
	{
		try
		{
			int encLen = enc.length;
			int i, nbBlocks = encLen / 8;
			byte[] d = new byte[encLen];

			for (i = 0; i < nbBlocks; i++ )
			{
				curCipher.decrypt(enc, i * 8, d, i * 8);
			}

			// the first two bytes hold the plain text length
			int len = (d[1] & 0xff) << 8 | d[0] & 0xff;

			return new String(d, 0, 2, len);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return Literals.translate(116);
		}
	}
	

	/**
	 * When the visual component area comes alive it uses 
	 * this method to load up all visual initialization. 
	 */
	public void initChatArea()
	{
		RoomImage.setImage(loader.getBaseRoom());
		myHistory = new History();
		myHistory.boss = this;
	}
	
	
	/**
	 * Handles an incoming talk message. This implementation uses
	 * the scrolling history window to display messages. 
	 */
	public void HandleTALK(MsgTALK talk)
	{
		Avatar a = (Avatar) players.get(talk.sender);
		 
		boolean ignore = (a != null && ignoreList.contains(a.name));
		try
		{
			if (talk.encrypted)
			{
				talk.speech = decrypt(talk.encSpeech);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (!playerName.equals("") && talk.destination.equals(playerName))
		{
			if (talk.encrypted)
			{
				talk.style = 5;
			}
			else
			{
				talk.style = 4;
			}
			if (!ignore)
			{
				myHistory.AddMessage(Literals.translate(136, talk.sender, talk.speech));
			}

		}
		else if (!ignore)
		{
			myHistory.AddMessage(talk.sender + " : " + talk);
		}
		if (a != null)
		{
			if (!ignore)
			{
				a.say(talk.speech, talk.style);
			}
		}
		else
		{
			InfoBar i = new InfoBar(talk.sender + " : " + talk.speech);
			RoomImage.add(i);
		}
		refocus();
	}
	
	/**
	 * SetUp stuff, in this subclass we only remember the VisualLoader
	 */

	public void setup(Loader L)
	{
		loader = (VisualLoader) L;
		super.setup(L);
	}

	public void messageSent(String speech)
	{
		if (self != null)
		{
			self.say(speech, secured ? 5 : 1);
		}
		if (!privTarget.equals(""))
		{
			myHistory.AddMessage(Literals.translate(133, playerName, privTarget, speech));
		}
		else
		{
			myHistory.AddMessage(playerName + " : " + speech);
		}


	}
	/**
	 * reset to ground zero. 
	 */
	public void reset()
	{
		if (myHistory != null)
		{
			myHistory.dispose();
		}
		RoomImage.removeAll();
		super.reset();
	}
	
	/**
	 * report a sound clip was played. 
	 * This implementation tells the user about the sound
	 * and uses the scrolling history window to record
	 * the message. 
	 */
	public void soundClipPlayed(String sound, Chatter c)
	{
		myHistory.AddMessage(Literals.translate(132, c.getName(), sound));
		c.say("<" + sound + ">", 1);
	}
	
	/**
	 * triggered when the <b>RoomImage</b> intercepts a
	 * mouse move. 
	 * unless its over a <u>command</u> region, no action
	 * is taken at all. When the cursor is over a <u>command</u>
	 * region, it changes to a hand, and the cursor meaning
	 * is displayed on the <u>title</u> area. 
	 */

	public void RoomImage_MouseMove(Event e)
	{
		if (currentHots == null) {return;}

		int x = e.x - RoomImage.location().x - this.insets().left;
		int y = e.y - RoomImage.location().y - this.insets().top;

		/**
		 * By use of standard try & catch, we trap any exception
		 * thrown during the search through all the command regions.
		 */
		try
		{
			Region region = currentHots.lookup(x, y);
			if ((!jumping) && (region != null))
			{
				/* the user is over a <command> region */
				this.setCursor(Frame.HAND_CURSOR);
				if (region != lastRegion)
				{
					lastRegion = region;
					String comment = lastRegion.getComment();

					String newTitle;
					if (comment.equals("")) {newTitle = Literals.translate(112);}
					else
					{
						newTitle = "<" + comment + ">";
					}

					saveTitle = roomTitle;
					timeTitle = System.currentTimeMillis();

					this.setTitle(newTitle);
				}
			}
			else
			{
				/* the user hovers over no <command> region */
				lastRegion = null;
				this.setCursor(Frame.DEFAULT_CURSOR);
				// restore the title bar
				if (saveTitle != null)
				{
					this.setTitle(saveTitle);
					saveTitle = null;
				}
			}
		}
		catch (Exception ex)
		{
			// do nothing
		}
		lastx = x;
		lasty = y;
	}
	
	/**
	 * called when the private talker changes.
	 * Here additionally, check for secure exchange
	 * in progress and break it off.
	 */
	public void changePrivateTalker()
	{
		if (secured || keyExch != null)
		{
			placeBitButton(Secure, "Secure", false);
			if (secured)
			{
				MsgCRYP cr = new MsgCRYP(playerName, privTarget);
				cr.reject("BROKEN");
				output.put(cr);
			}
		}
		oldTarget = null;
		pass = "";
		secured = false;
		keyExch = null;
	}
	
	/**
	 * Handles an incoming list of supported avatars.
	 * Our implementation simply hands it over to the options
	 * which in turn stores the info (list of avatars), so that
	 * we can apply requested changes of avatar to use. 
	 */
	public void HandleLAVS(MsgLAVS lavs)
	{
		((VisualOptions) myAvOp).setAvatars(lavs);
	}
	
	/**
	 * create the room image area in this implementation of chatter area. 
	 */
	public void placeChatArea()
	{
		RoomImage = new AnimationPanel();
		placeComponent(RoomImage, "RoomImage");
	}
	
	/**
	 * When we receive a handled message, we react visually to it. 
	 */
	public void handleMessage(Message m)
	{

		if (m instanceof MsgMOVE) {HandleMOVE((MsgMOVE) m); }
		if (m instanceof MsgLAVS) {HandleLAVS((MsgLAVS) m); }
		if (m instanceof MsgCRYP) {HandleCRYP((MsgCRYP) m); }
		/*
		 * call the super class to
		 * see if it handles what we could not 
		 */
		super.handleMessage(m);
	}
	
	/**
	 * Method to handle the History Option which pops up 
	 * a window with the current room history session. 
	 */
	void HistoryOpt_Clicked(Event event)
	{
		myHistory.show();
	}
	
	 /**
	 * Report an error through a "Bouncer" avatar, then close up. 
	 */

	public void reportError(String s)
	{
		Avatar a = new Avatar("Bouncer", defaultAvatar, 240, 160, RoomImage.getPhore());
		RoomImage.add(a);
		a.say(s, 1);

		/*
		 * close up
		 */
		if (socketed)
		{
			output.close();
			input.close();
			connected = false;
		}
	}
	
	/**
	 * triggered when user clicks on <b>RoomImage</b>
	 * unless clicked on a <u>player</u>, this is either
	 * a <i>jump</i> to a new room, or a player <i>moving</i>.
	 * If the user had clicked on a <u>player</u>, then he was
	 * either <i>ignoring</i> or <i>whispering</i> to this <u>player</u>.
	 * In this implementation, a <i>Ctrl-click</i> ignores
	 * and a <i>shift-click</i> starts a private conversation. 
	 */

	public void RoomImage_MouseUp(Event e)
	{
		boolean doubleClick = false;
		boolean command = false;
		if ((RoomImage.getImage() != null) && (self != null))
		{
			int x = e.x - RoomImage.location().x - this.insets().left;
			int y = e.y - RoomImage.location().y - this.insets().top;
			/* detect double click */
			if ((Math.abs(x - lastx) <= 2)
				&& (Math.abs(y - lasty) <= 2)
				&& ((System.currentTimeMillis() - lastClick) < 250))
			{
				doubleClick = true;
			}
			lastClick = System.currentTimeMillis();
			if ((currentHots != null) && (doubleClick))
			{
				Region region = currentHots.lookup(x, y);
				if (region != null)
				{
					String jumpURL = region.getLink();
					command = region.isURL() ? false : true;
					if (command)
					{
						if (!jumping)
						{
							jumping = true; /* jump only if not already jumping */
							this.setTitle(Literals.translate(111));
							saveTitle = null;

							Say.setText("");
							Say.disable();

							MsgJUMP jumpMsg = new MsgJUMP(jumpURL);
							output.put(jumpMsg);
						}
					}
					else
					{
						try
						{
							URL pageURL =
								new URL(loader.getBase(),
								jumpURL);
							loader.showDocument(pageURL, VersionInfo.product);
						}
						catch (Exception ex)
						{}
					}

				}
			}

			Component c = RoomImage.locate(x, y);
			if (!jumping && c instanceof Avatar)
			{
				Avatar a = (Avatar) c;
				if (a != null && !a.name.equals(playerName))
				{
					if (e.controlDown())
					{
						// ignore them
						ignore(a.name);
					}
					else if (e.shiftDown())
					{
						// blabber them to death
						goPrivate(a.name);
					}
				}
			}
			else
			{
				/* walk while jumping, run otherwise */
				MsgMOVE theMove;
				if (jumping)
				{
					theMove = new MsgMOVE(x, y, 1);
				}
				else
				{
					theMove = new MsgMOVE(x, y, 3);
				}
				if (self != null)
				{
					((Avatar) self).moveTo(
						theMove.posx,
						theMove.posy,
						theMove.style);
				}
				theMove.sender = playerName;
				theMove.destination = "G." + currentRoom;
				output.put(theMove);
			}
			refocus();
		}
		return;
	}
	
	/**
	 * A JUMP that shows a page, or none, ends a jump without a new room.
	 */
	public void HandleJUMP(MsgJUMP jump)
	{
		super.HandleJUMP(jump);
		if (jumping)
		{
			jumping = false;
			setTitle(roomTitle);
		}
	}

	/**
	 * about to leave the current room, forget its figures,
	 * ourselves included, and load the new room image. 
	 */
	public void finishJump(MsgJUMP jump) throws java.net.MalformedURLException
	{
		try
		{
			currentHots = new HotSpots(jump.rgnList);
			URL newImg =
				translateURL(
					new URL(
						loader.getBase(),
						jump.roomPict));
			RoomImage.setImage(loader.getBaseRoom());
			RoomImage.waitImage(newImg, loader.getApplet());
			RoomImage.removeAll();
			players.clear();
		}
		// pass the exception on to the caller :
		catch (java.net.MalformedURLException me)
		{
			throw me;
		}
		finally
		{
			// success and failure both set this :
			jumping = false;
		}
	}
	
	/**
	 * Gets back the rectangle of the chat area. 
	 */
	public Rectangle getChatAreaDimensions()
	{
		return RoomImage.bounds();
	}
	
	/**
	 * Method encrypts a string into a byte array, the
	 * length is stored in the first two bytes.
	 */
	public byte[] encrypt(String s)
	{

		try
		{
			int slen = s.length();
			int len = (slen + 2 + 7) / 8 * 8;
			int i, nbBlocks = len / 8;
			byte[] d = new byte[len];
			byte[] e = new byte[len];
			s.getBytes(0, slen, d, 2);
			d[0] = (byte) (slen % 256);
			d[1] = (byte) (slen / 256);

			for (i = 0; i < nbBlocks; i++ )
			{
				curCipher.encrypt(d, i * 8, e, i * 8);
			}
			return e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return new byte[1];
	}
	
	/**
	 * called when a Chatter left.
	 * Removes its avatar from the room image. 
	 */
	public void chatterLeft(Chatter c)
	{
		Avatar a = (Avatar) c;
		RoomImage.remove(a);
	}

	public void requestLists()
	{
		super.requestLists();
		MsgLAVS lavs = new MsgLAVS();

		output.put(lavs);
	}
	
	/**
	 * Place all the buttons we need for this
	 * applet. 
	 */
	public void placeComponents()
	{
		if (loader.getAvatar() != null)
		{
			defaultAvatar = loader.getAvatar();
			currentAv = loader.getAvatarURL().toString();
		}
		else
		{
			defaultAvatar = grabImage("Avatar");
		}

		Secure = new BitButton();
		Secure.setBackground(new Color(0x00FFFF80));
		placeBitButton(Secure, "Secure");

		HistoryOpt = new BitButton();
		placeBitButton(HistoryOpt, "History");
		super.placeComponents();
	}
	
	/**
	 * Handles an incoming player addition. Creates the avatar
	 * if needed, loads its custom face and adds it to the room. 
	 */
	public void HandleADDP(MsgADDP addp)
	{
		Avatar a;
		if (addp.sender.equals("SERVER"))
		{
			playerName = addp.playerName;
			currentAv = addp.avatarURL;
		}
		if ((a = (Avatar)players.get(addp.playerName)) == null)
		{
			a = new Avatar(
			addp.playerName,
			defaultAvatar,
			addp.posx,
			addp.posy,
			RoomImage.getPhore());
			players.put(addp.playerName, a);
		}
		if (addp.sender.equals("SERVER"))
			self = a;
		
		if (!addp.avatarURL.equals(""))
		{
			try
			{
				a.waitFace(loader.getImage(translateURL(new URL(loader.getBase(), addp.avatarURL))));
			}
			catch (Exception e) {}
		}
		
		if (a != null)
		{
			RoomImage.add(a);
			if (ignoreList.contains(addp.playerName))
			{
				a.setTitle("(" + a.name + ")");
			}
		}
	}
	
	/**
	 * Overrides the <i>Applet</i> handleEvent to add trapping
	 * of the events we are interested into. Our added trapping
	 * are those on <b>RoomImage</b>, <i>HistoryOpt</i> and <i>Secure</i>.
	 */
	public boolean handleEvent(Event evt, boolean local)
	{
		if (evt.target == RoomImage && evt.id == Event.MOUSE_UP)
		{
			RoomImage_MouseUp(evt);
			return true;
		}
		else if (evt.target == RoomImage && evt.id == Event.MOUSE_MOVE)
		{
			RoomImage_MouseMove(evt);
			return true;
		}
		else if (evt.target == HistoryOpt && evt.id == Event.ACTION_EVENT)
		{
			HistoryOpt_Clicked(evt);
			return true;
		}
		else if (evt.target == Secure && evt.id == Event.ACTION_EVENT)
		{
			if (local)
				Secure_Clicked(evt);
			else
			{
				MsgSYST sys = new MsgSYST(evt, evt.target);
				evt.target = sys; // keep target, but tunnel this guy
				if (connected)
					input.put(sys);
			}
			return true;
		}
		return super.handleEvent(evt, local);
	}
	
	 /* init secure connexion
	 */
	void Secure_Clicked(Event event)
	{
		if (privTarget.equals(""))
		{
			// no talker
			MultiDialog md = 
					new MultiDialog(this, Literals.translate(117));
			md.show();
			return;
		}
		if (keyExch != null)
		{
			goPrivate(privTarget);
			return;
		}
		pass = "";
		keyExch = Diffie.makeDiffie();
		if (keyExch == null)
		{
			MultiDialog md = 
					new MultiDialog(this, Literals.translate(118));
			md.show();
			return;
		}
		MsgCRYP cr = new MsgCRYP(playerName, privTarget);
		cr.sendKey(keyExch.makePublic());
		MultiDialog md = 
				new MultiDialog(this, Literals.translate(115, privTarget), true);
		md.show();
		if (md.result)
		{
			if (!md.password.equals(""))
			{
				cr.secure();
				pass = md.password;
			}
			output.put(cr);
		}
		else
			keyExch = null;
	}
	
	/**
	 * Handles an incoming move.
	 * In this implementation, we just move the <i>Chatter</i>. 
	 */
	public void HandleMOVE(MsgMOVE m)
	{
		Chatter c = (Chatter)players.get(m.sender);

		if (c !=null)
		{
			((Avatar) c).moveTo(m.posx, m.posy, m.style);
		}
	}
	
	/**
	 * Handles an incoming CRYP, driving the Diffie key exchange
	 * either as the asked party or as the one who started it.
	 */
	void HandleCRYP(MsgCRYP cr)
	{
		if (loader.debug())
		{
			System.out.println(playerName+" got CRYP "+cr+", key is "+keyExch);
		}
		if (keyExch == null)
		{
			// don't have a key we are only waiting
			// any CRYP is a first one	
			// maybe we are the target... or a private
			// conversation is on anyway
			if (cr.sentKey.equals(""))
			{
				// not a create, a final one
				// we had after all long ago lost ...
				return;
			}
			Chatter c;
			if ((c = (Chatter)(players.get(cr.sender))) != null)
			{
				// accept, create the Diffie
				String s = Literals.translate(121, cr.sender);
				if (cr.isSecure())
					s += Literals.translate(122);
				MultiDialog md = 
					new MultiDialog(this, s, cr.isSecure());
				md.show();
				if (!md.result)
				{
					cr.reject("DENIED");
					cr.destination = cr.sender;
					cr.sender = playerName;
					output.put(cr);
					return;
				}
				keyExch = Diffie.makeDiffie();
				if (keyExch == null)
				{
					md = new MultiDialog(this, Literals.translate(124));
					md.show();
					cr.reject("FAILED");
					cr.destination = cr.sender;
					cr.sender = playerName;
					output.put(cr);
					return;
				}
				// else we are on !
				if (speakTo != c)
				{
					if (speakTo !=null)
						speakTo.unlock();
					c.lock();
					self.lock();
					privTarget = c.getName();
					speakTo = c;
				}
				else // we had another one !
					oldTarget = privTarget;
				String pub = keyExch.makePublic();
				String rec = cr.exchKey(pub);
				keyExch.setReceived(rec);
				if (cr.isSecure())
				{
					pass = md.password;
					MD5 MD = new MD5();
					MD.Update(rec);
					MD.Update(pub);
					MD.Update(pass);
					if (loader.debug())
					{
						System.out.println(playerName+" hash is "+(MD.asHex()));
					}
					cr.signKey(pub, MD.asHex());
				}
				cr.destination = cr.sender;
				cr.sender = playerName;
				if (loader.debug())
				{
					System.out.println(playerName+" sending back keys");
				}
				output.put(cr);
				MD5 MD = new MD5();
				MD.Update(keyExch.computeShared());
				sharedKey = MD.Final();
				curCipher = new DesCipher(sharedKey);
				if (loader.debug())
				{
					System.out.println(playerName+" acked");
				}
				return;
			}
			else
			{
				// here, that guy is not here
				// so we reject his inquiry
				cr.reject();
				cr.destination = cr.sender;
				cr.sender = playerName;
				output.put(cr);
				return;
			}
		}
		else
		{
			if (loader.debug())
			{
				System.out.println("Is it final ?");
			}

			if (cr.isFinal())
			{
				// only the partner's final, with the hash of the shared password, completes it
				String sent = "";
				if (pass != null && !pass.equals(""))
				{
					MD5 MD = new MD5();
					MD.Update(((NativeDiffie) keyExch).getReverse());
					MD.Update(pass);
					sent = MD.asHex();
				}
				if (!cr.sender.equals(privTarget) || !sent.equals(cr.getHash()))
					return;
				if (loader.debug())
				{
					System.out.println("Is is, place butt");
				}
				placeBitButton(Secure,"Secure.checked",false);
				secured = true;
				return;
			}
			String hash = "";
			// else we are the guy who started
			// off the key exchange
			if (cr.sender.equals(privTarget))
			{
				// OK that's the guy
				if (!cr.rejected())
				{
					keyExch.setReceived(cr.receiveKey());

					if (loader.debug())
					{
						System.out.println(playerName+" receives hash "+cr.getHash());
					}
					if (pass != null && !pass.equals(""))
					{
						String s = keyExch.getBoth();
						s += pass;
						MD5 MD = new MD5();
						MD.Update(s);
						hash = MD.asHex();
						if (loader.debug())
						{
							System.out.println(playerName+" checks against "+(MD.asHex()));
						}
					}
				}
				if ((!cr.rejected()) && hash.equals(cr.getHash()))
				{
					// and we are on !
					// the hash just checked is the one sent back
					if (loader.debug() && !hash.equals(""))
					{
						System.out.println(playerName+" sends back hash "+hash);
					}
					MD5 MD = new MD5();
					MD.Update(keyExch.computeShared());
					sharedKey = MD.Final();
					curCipher = new DesCipher(sharedKey);
					placeBitButton(Secure,"Secure.checked",false);
					secured = true;
					cr.destination = cr.sender;
					cr.sender = playerName;
					cr.makeFinal(hash);
					output.put(cr);
					
				}
				else // rejected or hash does not match
				{
					String what = Literals.translate(125);
					if (!cr.rejected() && !hash.equals(cr.getHash()))
						what = Literals.translate(126);
					else if (cr.why().equals("BROKEN"))
						what = Literals.translate(127);
					else if (cr.why().equals("FAILED"))
						what =  Literals.translate(128);
					else if (cr.why().equals("DENIED"))
						what =  Literals.translate(129);	
					else if (cr.why().equals("WRONG"))
						what =  Literals.translate(130);	
					MultiDialog md = new MultiDialog(this, what);
					md.show();
					if (!cr.rejected())
					{
						cr.reject("WRONG");
						cr.destination = cr.sender;
						cr.sender = playerName;
						output.put(cr);
					}
					if (oldTarget == null)
						goPrivate("");
				}
			}
		}
	}
	
	/**
	 * privTarget could have just left.
	 * Unchoose him, and prompt for public talk.
	 * Now if he had a handshake going, warn the
	 * user that the exchange will be abandoned.
	 */
	public void privateTalkerLeft()
	{
		if (secured)
		{
			MultiDialog md = 
				new MultiDialog(this, Literals.translate(127));
				md.show();
		}
		super.privateTalkerLeft();

	}
}
