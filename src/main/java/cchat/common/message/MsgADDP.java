/*
 * Carries a player's name, avatar URL and x,y position. getData reads two strings and two ints,
 * then the base sender and destination, in the same order sendData writes them.
 */
package cchat.common.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
    "ADDP" message
*/

public class MsgADDP extends Message {
    
    public String playerName;
    public String avatarURL;
    public int posx, posy;
    
    /**
     * read uses this constructor; strings start empty and positions at 0 until getData fills them.
     */
    public MsgADDP ( ) {
        playerName = "";
        avatarURL = "";
    }
    public MsgADDP ( String pname, String avatarurl, int x, int y) {
        playerName = pname;
        avatarURL = avatarurl;
        posx = x;
        posy = y;
    }
    
    void getData (DataInputStream i) throws IOException {
        playerName = Message.getString(i);
        avatarURL = Message.getString(i);
        posx = Message.getInt(i);
        posy = Message.getInt(i);
        super.getData(i);
    }
    
    void sendData(DataOutputStream o) throws IOException {
        Message.putData(o, playerName);
        Message.putData(o, avatarURL);
        Message.putData(o, posx);
        Message.putData(o, posy);
        super.sendData(o);
    } 
    
}
