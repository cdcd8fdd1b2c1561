/*
 * Gathers a player's request details: origin, room, four profile strings, password, three URLs,
 * two flags, three ints, a voice flag and a server long. sendData writes all seventeen fields in
 * declaration order before the base sender and destination, and getData reads them back in exactly
 * that order. Adding or moving a field means changing both methods together.
 */
package cchat.common.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
    "REQP" message
*/

public class MsgREQP extends Message {
    
    public String origin = "";
    public int room = 0;
    public String playerName = "";
    public String playerRLName = "";
    public String playerMail = "";
    public String playerPage = "";
    public String password = "";
    public String avatarURL = "";
    public String exitURL = "";
    public String soundURL = "";
    public boolean mlPrivate = true;    
    public boolean sdDisable = false;   
    /**
     * payType, errCorr and jittDel start at -1 until assigned.
     */
    public int payType = -1;
    public int errCorr = -1;
    public int jittDel = -1;
    public boolean voxMode = false;
    /**
     * Has no initializer, so it is 0 unless set.
     */
    public long server;
    
    public MsgREQP ( ) {
    }
    /**
     * The name goes into the base sender field; playerName stays empty.
     */
    public MsgREQP ( String name ) {
        this();
        sender = name;
    }
    
    void getData (DataInputStream i) throws IOException {
        origin = Message.getString(i);
        room = Message.getInt(i);
        playerName = Message.getString(i);
        playerRLName = Message.getString(i);
        playerMail = Message.getString(i);
        playerPage = Message.getString(i);
        password = Message.getString(i);
        avatarURL = Message.getString(i);
        exitURL = Message.getString(i);
        soundURL = Message.getString(i);
        mlPrivate = Message.getBool(i);
        sdDisable = Message.getBool(i);
        payType = Message.getInt(i);
        errCorr = Message.getInt(i);
        jittDel = Message.getInt(i);
        voxMode = Message.getBool(i);
        server = Message.getLong(i);
        super.getData(i);
    }
    
    void sendData(DataOutputStream o) throws IOException {
        Message.putData(o, origin);
        Message.putData(o, room);
        Message.putData(o, playerName);
        Message.putData(o, playerRLName);
        Message.putData(o, playerMail);
        Message.putData(o, playerPage);
        Message.putData(o, password);
        Message.putData(o, avatarURL);
        Message.putData(o, exitURL);
        Message.putData(o, soundURL);
        Message.putData(o, mlPrivate);
        Message.putData(o, sdDisable);
        Message.putData(o, payType);
        Message.putData(o, errCorr);
        Message.putData(o, jittDel);
        Message.putData(o, voxMode);
        Message.putData(o, server);
        super.sendData(o);
    } 
    
}
