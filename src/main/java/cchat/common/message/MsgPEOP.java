/*
 * Carries a list of property sets in peopleList. Sender and destination come first on the wire and
 * the list follows. A null list is sent as count 0.
 */
package cchat.common.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/*
    "PEOP" message
*/

public class MsgPEOP extends Message {

    public Vector peopleList = null;

    void getData (DataInputStream i) throws IOException {
        super.getData(i);
        peopleList = Message.getPropertyList(i);
    }

    void sendData(DataOutputStream o) throws IOException {
        super.sendData(o);
        Message.putData(o, peopleList);
    } 

    
}
