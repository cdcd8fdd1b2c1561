/*
 * Reads and writes a room list that follows the base Message fields in the stream, using Message's
 * property-list helpers.
 */
package cchat.common.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/*
    "ROOL" message, carrying a list of rooms.
*/

public class MsgROOL extends Message {

    public Vector roomList = null;
    
    void getData (DataInputStream i) throws IOException {
        // The base fields come first on the wire, so getData and sendData must keep this same
        // order.
        super.getData(i);
        roomList = Message.getPropertyList(i);
    }

    void sendData(DataOutputStream o) throws IOException {
        super.sendData(o);
        Message.putData(o, roomList);
    } 
    
    
}
