/*
 * Carries a password string, a question string and a boolean result. They are sent in that order
 * ahead of the base fields and read back the same way.
 */
package cchat.common.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
    "QURY" message
*/

public class MsgQURY extends Message {
    
    public String password = "";
    public String question = "";
    public boolean result = false;
    
    public MsgQURY ( ) {
    }
    /**
     * Only the question is set; password stays empty and result false.
     */
    public MsgQURY ( String q ) {
        this();
        question = q;
    }
    
    void getData (DataInputStream i) throws IOException {
        password = Message.getString(i);
        question = Message.getString(i);
        result = Message.getBool(i);
        super.getData(i);
    }
    
    void sendData(DataOutputStream o) throws IOException {
        Message.putData(o, password);
        Message.putData(o, question);
        Message.putData(o, result);
        super.sendData(o);
    } 
    
}
