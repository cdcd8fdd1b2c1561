/*
 * STAND-IN for the chat server, which is not part of this code and can't be had. It lets the client
 * run: it speaks the project's own cchat.common.message classes through Message.read and OutputQueue,
 * and makes every answer from what the clients sent and from its site file (chatserver.cfg beside
 * it, in the project's .cfg format: rooms, sounds, faces, banner and accounts). It listens on the
 * loopback address only and prints a line for each thing it does (kept in log too).
 *
 *   java -cp target/classes:target/test-classes server.ChatServer [-port N] [-cfg FILE]
 *
 * The port defaults to VersionInfo.serverPort.
 */
package server;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import cchat.common.MultiProperties;
import cchat.common.OutputQueue;
import cchat.common.message.*;
import unnamed.VersionInfo;

public class ChatServer implements Runnable {

	final MultiProperties site = new MultiProperties();
	public final ServerSocket listener;
	/** what the server did, one line a thing */
	public final Vector log = new Vector();
	/** the rooms by name, in the file's order */
	final Vector rooms = new Vector();
	/** the logged-in players by name */
	final Hashtable players = new Hashtable();

	/** One connection, and once logged in, one player. */
	class Player implements Runnable, Observer {
		final Socket socket;
		final OutputQueue out;
		MsgREQP profile;
		String name;
		Properties room, asked;
		int x, y;

		Player(Socket s) throws Exception {
			socket = s;
			out = new OutputQueue(s, this);
			out.start();
		}

		void send(Message m) {
			out.put(m);
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					Message m = Message.read(in);
					synchronized (ChatServer.this) {
						handle(this, m);
					}
				}
			} catch (Exception e) {
				update(null, e);
			}
		}

		/** the connection was lost */
		public void update(Observable o, Object arg) {
			synchronized (ChatServer.this) {
				leave(this);
			}
		}
	}

	public ChatServer(int port, String cfg) throws Exception {
		FileInputStream f = new FileInputStream(cfg);
		site.load(f);
		f.close();
		StringTokenizer t = new StringTokenizer(site.getProperty("rooms", ""));
		while (t.hasMoreTokens()) {
			String n = t.nextToken();
			Properties r = (Properties) site.get(n);
			r.put("name", n);
			rooms.addElement(r);
		}
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		log("listening on " + listener.getLocalSocketAddress() + " with " + cfg);
		new Thread(this, "ChatServer").start();
	}

	public static void main(String[] args) throws Exception {
		int port = VersionInfo.serverPort;
		String cfg = "stubs/server/chatserver.cfg";
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("-port"))
				port = Integer.parseInt(args[i + 1]);
			if (args[i].equals("-cfg"))
				cfg = args[i + 1];
		}
		new ChatServer(port, cfg);
	}

	public void run() {
		while (!listener.isClosed()) {
			try {
				Socket s = listener.accept();
				log("connection from " + s.getRemoteSocketAddress());
				new Thread(new Player(s)).start();
			} catch (Exception e) {
				if (!listener.isClosed())
					log("accept failed: " + e);
			}
		}
	}

	void log(String s) {
		System.out.println("[server] " + s);
		log.addElement(s);
	}

	Properties room(String name) {
		for (int i = 0; i < rooms.size(); i++)
			if (((Properties) rooms.elementAt(i)).getProperty("name").equals(name))
				return (Properties) rooms.elementAt(i);
		return null;
	}

	static int num(Properties room) {
		return Integer.parseInt(room.getProperty("num"));
	}

	/** the other players in a room */
	Vector others(Player p, Properties room) {
		Vector v = new Vector();
		for (Enumeration e = players.elements(); e.hasMoreElements();) {
			Player o = (Player) e.nextElement();
			if (o != p && o.room == room)
				v.addElement(o);
		}
		return v;
	}

	void handle(Player p, Message m) {
		if (p.name == null) {
			if (m instanceof MsgREQP)
				login(p, (MsgREQP) m);
			return;
		}
		if ("NOP".equals(m.sender) && "NOP".equals(m.destination)) {
			log(p.name + " answered the connectivity check");
		} else if (m instanceof MsgREQP) {
			profile(p, (MsgREQP) m);
		} else if (m instanceof MsgJUMP) {
			MsgJUMP j = (MsgJUMP) m;
			log(p.name + " asks to go to " + j.roomName);
			Properties r = room(j.roomName);
			enter(p, r == null ? p.room : r);
		} else if (m instanceof MsgQURY) {
			MsgQURY q = (MsgQURY) m;
			Properties r = p.asked;
			p.asked = null;
			if (r == null) {
				log(p.name + " answers " + q.result);
				return;
			}
			boolean ok = q.result && q.password.equals(r.getProperty("password"));
			log(p.name + (ok ? " gave the password of " : " is refused ") + r.getProperty("name"));
			enter(p, ok ? r : p.room, ok);
		} else if (m instanceof MsgTALK || m instanceof MsgNOIS || m instanceof MsgMOVE) {
			m.sender = p.name;
			// a MOVE to the room just left (a walk begun while jumping) leaves the place in the new room
			if (m instanceof MsgMOVE && m.destination.equals("G." + num(p.room))) {
				p.x = ((MsgMOVE) m).posx;
				p.y = ((MsgMOVE) m).posy;
			}
			pass(p, m);
		} else if (m instanceof MsgCRYP) {
			pass(p, m);
		} else if (m instanceof MsgLSND) {
			MsgLSND l = new MsgLSND();
			l.soundList = list("Sounds", "sdName", "sdURL");
			log("sound list to " + p.name);
			p.send(l);
		} else if (m instanceof MsgLAVS) {
			MsgLAVS l = new MsgLAVS();
			l.avatarList = list("Faces", "avName", "avURL");
			log("face list to " + p.name);
			p.send(l);
		} else if (m instanceof MsgROOL) {
			MsgROOL l = new MsgROOL();
			l.roomList = new Vector();
			for (int i = 0; i < rooms.size(); i++) {
				Properties r = (Properties) rooms.elementAt(i), e = new Properties();
				e.put("rmName", r.getProperty("desc"));
				e.put("rmURL", r.getProperty("name"));
				l.roomList.addElement(e);
			}
			log("room list to " + p.name);
			p.send(l);
		} else if (m instanceof MsgPEOP) {
			MsgPEOP l = new MsgPEOP();
			l.peopleList = new Vector();
			for (Object n : new TreeSet(players.keySet())) {
				Player o = (Player) players.get(n);
				Properties q = new Properties();
				q.put("User", o.name);
				q.put("Place", o.room.getProperty("desc"));
				q.put("Room", o.room.getProperty("name"));
				if (!o.profile.mlPrivate) {
					q.put("Name", o.profile.playerRLName);
					q.put("Mail", o.profile.playerMail);
					q.put("Page", o.profile.playerPage);
				}
				l.peopleList.addElement(q);
			}
			log("people list to " + p.name);
			p.send(l);
		} else if (m instanceof MsgBANN) {
			log(p.name + " clicked the banner " + ((MsgBANN) m).bannURL + " for " + ((MsgBANN) m).linkURL);
		} else if (m instanceof MsgLOFF) {
			log(p.name + " logs off");
			leave(p);
		}
	}

	/** a group of name=URL lines as a list of properties, by name */
	Vector list(String group, String nameKey, String urlKey) {
		Properties g = (Properties) site.get(group);
		Vector v = new Vector();
		for (Object n : new TreeSet(g.keySet())) {
			Properties e = new Properties();
			e.put(nameKey, n);
			e.put(urlKey, g.get(n));
			v.addElement(e);
		}
		return v;
	}

	void login(Player p, MsgREQP rq) {
		String name = rq.playerName;
		Properties accounts = (Properties) site.get("Accounts");
		String refusal = null;
		if (name.equals("") || players.containsKey(name))
			refusal = "EXIST";
		else if (accounts.getProperty(name) != null && !accounts.getProperty(name).equals(rq.password))
			refusal = "PASS";
		else if (players.size() >= Integer.parseInt(site.getProperty("maximum")))
			refusal = "TOO*MANY";
		log("login of \"" + name + "\" from " + rq.sender + " on " + rq.destination + "server " + rq.server
				+ ", supports " + rq.exitURL + (refusal == null ? "" : ": refused " + refusal));
		if (refusal != null) {
			MsgREQP no = new MsgREQP(refusal);
			no.exitURL = site.getProperty("exitURL");
			p.send(no);
			p.out.close();
			return;
		}
		p.name = name;
		p.profile = rq;
		rq.sender = "";
		rq.destination = "";
		rq.exitURL = "";
		rq.password = "";
		rq.soundURL = site.getProperty("sound");
		rq.avatarURL = site.getProperty("face");
		Properties first = (Properties) rooms.elementAt(0);
		rq.room = num(first);
		players.put(name, p);
		p.send(rq);
		enter(p, first);
		p.send(new Message("NOP", "NOP"));
		String banner = site.getProperty("banner");
		if (banner != null) {
			MsgBANN b = new MsgBANN(banner, site.getProperty("bannerLink"));
			if ("yes".equals(site.getProperty("bannerAnimated")))
				b.sender = "ANIM";
			log("banner " + banner + " to " + name);
			p.send(b);
		}
	}

	void enter(Player p, Properties r) {
		enter(p, r, false);
	}

	/** puts the player in room r, unless r asks for a password not yet given or is a web page */
	void enter(Player p, Properties r, boolean passed) {
		if (r.getProperty("docURL") != null) {
			MsgJUMP j = new MsgJUMP(r.getProperty("frame", "_blank"));
			j.docURL = r.getProperty("docURL");
			log(p.name + " is shown " + j.docURL);
			p.send(j);
			return;
		}
		if (r != p.room && r.getProperty("password") != null && !passed) {
			p.asked = r;
			log(p.name + " is asked the password of " + r.getProperty("name"));
			p.send(new MsgQURY(""));
			return;
		}
		Properties old = p.room;
		if (old != r) {
			if (old != null)
				tell(others(p, old), new MsgLOFF(p.name));
			p.room = r;
			// the first free place in a row across the room
			Vector v = others(p, r);
			p.y = 200;
			for (p.x = 40; p.x < 460; p.x += 50) {
				int i = 0;
				while (i < v.size() && ((Player) v.elementAt(i)).x != p.x)
					i++;
				if (i == v.size())
					break;
			}
		}
		MsgJUMP j = new MsgJUMP(r.getProperty("name"));
		j.siteTitle = site.getProperty("site");
		j.roomDesc = r.getProperty("desc");
		j.roomPict = r.getProperty("pict", "");
		j.roomSound = r.getProperty("sound", "");
		j.roomNum = num(r);
		for (int i = 1; r.getProperty("spot" + i + ".Area") != null; i++) {
			Properties s = new Properties();
			String[] keys = { "Type", "Area", "Room", "URL", "Comment" };
			for (int k = 0; k < keys.length; k++)
				if (r.getProperty("spot" + i + "." + keys[k]) != null)
					s.put(keys[k], r.getProperty("spot" + i + "." + keys[k]));
			j.rgnList.addElement(s);
		}
		log(p.name + " enters " + r.getProperty("name"));
		p.send(j);
		p.send(addp(p, "SERVER"));
		Vector v = others(p, r);
		for (int i = 0; i < v.size(); i++)
			p.send(addp((Player) v.elementAt(i)));
		tell(v, addp(p));
	}

	MsgADDP addp(Player p) {
		return addp(p, p.name);
	}

	/** p's figure, as sent by sender: "SERVER" when it goes to p itself */
	MsgADDP addp(Player p, String sender) {
		MsgADDP a = new MsgADDP(p.name, p.profile.avatarURL, p.x, p.y);
		a.sender = sender;
		return a;
	}

	void tell(Vector to, Message m) {
		for (int i = 0; i < to.size(); i++)
			((Player) to.elementAt(i)).send(m);
	}

	/** TALK, NOIS, MOVE and CRYP: to a room ("G.n") or to one player */
	void pass(Player p, Message m) {
		String d = m.destination;
		String what = m.getClass().getName().substring(m.getClass().getName().length() - 4);
		if (d.startsWith("G.")) {
			for (int i = 0; i < rooms.size(); i++) {
				Properties r = (Properties) rooms.elementAt(i);
				if (d.equals("G." + num(r))) {
					log(what + " from " + p.name + " to room " + r.getProperty("name"));
					tell(others(p, r), m);
				}
			}
		} else if (players.get(d) != null) {
			log(what + " from " + p.name + " to " + d);
			((Player) players.get(d)).send(m);
		}
	}

	void profile(Player p, MsgREQP rq) {
		MsgREQP my = p.profile;
		my.playerRLName = rq.playerRLName;
		my.playerMail = rq.playerMail;
		my.playerPage = rq.playerPage;
		my.mlPrivate = rq.mlPrivate;
		my.sdDisable = rq.sdDisable;
		my.soundURL = rq.soundURL;
		log(p.name + " updates the profile");
		if (!rq.avatarURL.equals(my.avatarURL)) {
			my.avatarURL = rq.avatarURL;
			log(p.name + " takes the face " + my.avatarURL);
			p.send(addp(p, "SERVER"));
			tell(others(p, p.room), addp(p));
		}
	}

	void leave(Player p) {
		if (p.name != null && players.get(p.name) == p) {
			players.remove(p.name);
			log(p.name + " leaves");
			tell(others(p, p.room), new MsgLOFF(p.name));
		}
		p.out.close();
	}
}
