/*
 * Carries an IP string and three ints, payType, errCorr and jittDel, written in that order before
 * the base sender and destination. The ints default to -1 until assigned.
 */
package cchat.common.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
    "VOIC" message
*/

public class MsgVOIC extends Message {
    
    public String ip;
    public int payType = -1;
    public int errCorr = -1;
    public int jittDel = -1;
    
    public MsgVOIC ( ) {
        ip = "";
    }
    
    void getData (DataInputStream i) throws IOException {
        ip = Message.getString(i);
        payType = Message.getInt(i);
        errCorr = Message.getInt(i);
        jittDel = Message.getInt(i);
        super.getData(i);
    }
    
    void sendData(DataOutputStream o) throws IOException {
        Message.putData(o, ip);
        Message.putData(o, payType);
        Message.putData(o, errCorr);
        Message.putData(o, jittDel);
        super.sendData(o);
    } 
    
}
