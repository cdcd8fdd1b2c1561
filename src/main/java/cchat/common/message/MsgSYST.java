/*
 * Pairs an AWT Event with a target object. Neither one is written, so a message rebuilt by read
 * carries only sender and destination, with command and target null.
 */
package cchat.common.message;

import java.awt.Event;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
    Wraps an AWT event and its target. Only sender and
    destination are serialized.
*/

public class MsgSYST extends Message {
    
    public Event command; 
    public Object target;
    
    public MsgSYST ( ) {
         command = null;
         target = null;
    }
    public MsgSYST ( Event cmd, Object targ ) {
        command = cmd;
        target = targ;
    }
    
    void getData (DataInputStream i) throws IOException {
        super.getData(i);
    } 
    
    void sendData(DataOutputStream o) throws IOException {
        super.sendData(o);
    } 
    
}
