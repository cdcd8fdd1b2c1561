/*
 * Describes a room to enter. It holds six strings, a privacy flag, a room number and a list of
 * property sets in rgnList. sendData writes them in declaration order before the base fields, and
 * getData reads them back in the same order.
 */
package cchat.common.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/*
    "JUMP" message
*/

public class MsgJUMP extends Message {
    
    public String siteTitle = "";
    public String roomSound = "";
    public String roomPict = "";
    public String roomDesc = "";
    public String roomName = "";
    public String docURL = "";
    public boolean priv = false;
    public int roomNum = 1;
    public Vector rgnList;
    
    /**
     * rgnList starts empty. getData replaces it with a freshly read Vector, which is never null.
     */
    public MsgJUMP ( ) {
        rgnList = new Vector();
    }
    /**
     * Chains to the no-argument constructor so that rgnList is created.
     */
    public MsgJUMP ( String rname ) {
        this();
        roomName = rname;
    }
    
    void getData (DataInputStream i) throws IOException {
        siteTitle = Message.getString(i);
        roomSound = Message.getString(i);
        roomPict = Message.getString(i);
        roomDesc = Message.getString(i);
        roomName = Message.getString(i);
        docURL = Message.getString(i);
        priv = Message.getBool(i);
        roomNum = Message.getInt(i);
        rgnList = Message.getPropertyList(i);
        super.getData(i);
    }
    
    void sendData(DataOutputStream o) throws IOException {
        Message.putData(o, siteTitle);
        Message.putData(o, roomSound);
        Message.putData(o, roomPict);
        Message.putData(o, roomDesc);
        Message.putData(o, roomName);
        Message.putData(o, docURL);
        Message.putData(o, priv);
        Message.putData(o, roomNum);
        Message.putData(o, rgnList);
        super.sendData(o);
    }

}
