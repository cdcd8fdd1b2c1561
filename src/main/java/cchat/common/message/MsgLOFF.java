package cchat.common.message;

/*
    "LOFF" message: the sender has logged off. Only sender and
    destination are sent.
*/

public class MsgLOFF extends Message {
    
    public MsgLOFF ( ) {
    }
    public MsgLOFF ( String who ) {
        sender = who;
    }
    
}
