/*
 * Carries one line of speech, either as a plain string or as an encrypted byte array, plus a style
 * int. The encrypted flag goes first on the wire and decides which form follows.
 */
package cchat.common.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
    "TALK" message: plain or encrypted speech plus a style value.
*/

public class MsgTALK extends Message {
	
	public String speech;
	public int style;
	
	public boolean encrypted = false;
	public byte[] encSpeech;
	
	/**
	 * Returns a placeholder instead of the content when encrypted.
	 */
	public String toString ()
	{
		if (encrypted)
		{
			return "<encrypted>";
		} else
		{
			return speech;
		}
	}
	
    public MsgTALK ( ) {
        speech = "";
    }
    public MsgTALK ( String what, int style )
    {
    	speech = what;
    	this.style = style;
    }    
    public MsgTALK(String who, String what, int style)
    {
        sender = who;
        speech = what;
     	this.style = style;
    }
    public MsgTALK(String who, String toWho, String what, int style)
    {
    	destination = toWho;
        sender = who;
        speech = what;
     	this.style = style;
    }
    /**
     * Only this constructor sets encrypted; speech is left null.
     */
    public MsgTALK(String who, String toWho, byte[] what, int style)
    {
    	encrypted = true;
    	encSpeech = what;
    	destination = toWho;
        sender = who;
     	this.style = style;
    }
    
    void getData (DataInputStream i) throws IOException {
    	encrypted = Message.getBool(i);
    	// Only the form that was sent is filled. On a fresh object the other one stays as
    	// constructed: speech empty or encSpeech null.
    	if (encrypted)
    	{
    		encSpeech = Message.getBuffer(i);
    	} else
	    {
	    	speech = Message.getString(i);
    	}
        style = Message.getInt(i);
        super.getData(i);
    }
    
    void sendData(DataOutputStream o) throws IOException {
        Message.putData(o, encrypted);
        if (encrypted)
		{
			Message.putData(o, encSpeech);        
		} else
		{
			Message.putData(o, speech);
		}
        Message.putData(o, style);
        super.sendData(o);
    } 
    
}
