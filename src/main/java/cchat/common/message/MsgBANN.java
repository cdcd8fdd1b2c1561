/*
 * Carries two URL strings, bannURL then linkURL, followed by the base sender and destination.
 * getData must read them in that same order.
 */
package cchat.common.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
    "BANN" message
*/

public class MsgBANN extends Message {
    
    public String bannURL;
    public String linkURL;
    
    public MsgBANN ( ) {
        bannURL = "";
        linkURL = "";
    }
    public MsgBANN ( String banurl, String linkurl ) {
        bannURL = banurl;
        linkURL = linkurl;
    }
    
    void getData (DataInputStream i) throws IOException {
        bannURL = Message.getString(i);
        linkURL = Message.getString(i);
        super.getData(i);
    }
    
    void sendData(DataOutputStream o) throws IOException {
        Message.putData(o, bannURL);
        Message.putData(o, linkURL);
        super.sendData(o);
    } 
    
}
