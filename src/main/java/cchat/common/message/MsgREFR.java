/*
 * Carries three longs: command, server and room. Sender and destination come first on the wire,
 * then the three longs at 8 bytes each, and getData follows the same order.
 */
package cchat.common.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
    "REFR" message
*/

public class MsgREFR extends Message {
    
    public long command;
    public long server;
    public long room;
    
    public MsgREFR ( ) {
    }
    public MsgREFR ( long c, long s, long r) {
        command = c;
        server = s;
        room = r;
    }
    
    void getData (DataInputStream i) throws IOException {
        super.getData(i);
        command = Message.getLong(i);
        server = Message.getLong(i);
        room = Message.getLong(i);
    }
    
    void sendData(DataOutputStream o) throws IOException {
        super.sendData(o);
        Message.putData(o, command);
        Message.putData(o, server);
        Message.putData(o, room);
    } 
    
}
