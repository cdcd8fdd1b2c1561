/*
 * Carries a list of property sets in soundList. Sender and destination come first on the wire and
 * the list follows. A null list is sent as count 0.
 */
package cchat.common.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/*
    "LSND" message
*/

public class MsgLSND extends Message {
    
    public Vector soundList = null;
    
    void getData (DataInputStream i) throws IOException {
        super.getData(i);
        soundList = Message.getPropertyList(i);
    }
    
    void sendData(DataOutputStream o) throws IOException {
        super.sendData(o);
        Message.putData(o, soundList);
    } 

}
