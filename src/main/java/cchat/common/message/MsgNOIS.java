/*
 * Carries one string, clip, written before the base sender and destination. The no-argument
 * constructor used by read starts it empty.
 */
package cchat.common.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

    /*
    "NOIS" message
*/

public class MsgNOIS extends Message {
    
    public String clip;
    
    public MsgNOIS ( ) {
        clip = "";
    }
    public MsgNOIS ( String csname ) {
        clip = csname;
    }
    
    void getData (DataInputStream i) throws IOException {
        clip = Message.getString(i);
        super.getData(i);
    }
    
    void sendData(DataOutputStream o) throws IOException {
        Message.putData(o, clip);
        super.sendData(o);
    } 
    
}
