/*
 * Carries an x,y position and a style int. They are written as three ints before the base sender
 * and destination, and read back in that order.
 */
package cchat.common.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
    "MOVE" message
*/

public class MsgMOVE extends Message {
    
    public int posx, posy;
    public int style  = 0;
    
    public MsgMOVE ( ) {
    }
    public MsgMOVE ( int x, int y, int s) {
        posx = x;
        posy = y;
        style = s;
    }
    /**
     * Sets sender and destination directly as well as the three ints.
     */
    public MsgMOVE(String src, String dest, int x, int y, int s)
    {
    	sender = src; destination = dest;
        posx = x;
        posy = y;
        style = s;
    }
    
    void getData (DataInputStream i) throws IOException {
        posx = Message.getInt(i);
        posy = Message.getInt(i);
        style = Message.getInt(i);
        super.getData(i);
    }
    
    void sendData(DataOutputStream o) throws IOException {
        Message.putData(o, posx);
        Message.putData(o, posy);
        Message.putData(o, style);
        super.sendData(o);
    } 
    
}
