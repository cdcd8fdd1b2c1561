/*
 * Holds a key exchange between sender and destination in three strings, sent as sentKey, rcvdKey,
 * hash, then the base fields. The methods encode states in these strings. Both keys empty means
 * rejected, with any reason kept in hash. Both keys equal to ! means final, and a hash other than
 * empty or ! counts as secure.
 */
package cchat.common.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/****************************************
 * Cryptographic exchange message
 */

public class MsgCRYP extends Message {

    public String sentKey = "";
    public String rcvdKey = "";
	public String hash = "";
	
	/**
	 * Appends keys, hash and the sender->destination pair to Object's default class-and-hash text.
	 */
	public String toString ()
	{
		return super.toString() + ":"+sentKey+":"+rcvdKey+":"+hash+
								 " ("+sender+"->"+destination+")";
	}

	public MsgCRYP ()
	{
		sentKey = "";
		rcvdKey = "";
		hash = "";
	}
	public MsgCRYP (String sendU, String recvU)
	{
		destination = recvU;
		sender = sendU;
	}
	
	public void secure ()
	{	
		hash = "...";
	}
	public void reject()
	{
		sentKey = "";
		rcvdKey = "";
	}
	
	/**
	 * Stores the peer's key and returns this side's own key for the reply.
	 */
	public String exchKey (String rKey)
	{
		rcvdKey = rKey;
		return sentKey;
	}
	public void signKey (String rKey, String h)
	{
		rcvdKey = rKey;
		hash = h;
	}
	
	public void reject(String reason)
	{
		sentKey = "";
		rcvdKey = "";
		hash = reason;
	}
	
	public String getHash()
	{
		return hash;
	}

    void getData (DataInputStream i) throws IOException {
        sentKey = Message.getString(i);
        rcvdKey = Message.getString(i);
        hash = Message.getString(i);
        super.getData(i);
    }
    
    void sendData(DataOutputStream o) throws IOException {
        Message.putData(o, sentKey);
        Message.putData(o, rcvdKey);
        Message.putData(o, hash);
        super.sendData(o);
    }

	/**
	 * True for both reject variants and also for a freshly built message, whose keys start empty.
	 */
	public boolean rejected()
	{
		return (  ((sentKey.equals("")) && (rcvdKey.equals("")))
				);
	}
	
	public String why()
	{
		return hash;
	}

	public void sendKey(String initKey)
	{
		sentKey = initKey;
	}

	public String receiveKey()
	{
		return rcvdKey;
	}

	public boolean isFinal()
	{
		return ( (sentKey.equals("!")) && (rcvdKey.equals("!")) );
	}
	
	public void makeFinal(String h)
	{
		sentKey = "!"; rcvdKey = "!"; hash = h;
	}
	
	public boolean isSecure()
	{
		return (    (!(hash.equals("")))
				&&  (!(hash.equals("!")))
				);
	}

}
