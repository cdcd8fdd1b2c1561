/*
 * Defines the binary wire format shared by every chat message. write puts the concrete class name
 * first and then calls sendData. read reverses this: it loads that class, builds it with its
 * no-argument constructor and lets its getData consume the fields. Subclasses override getData and
 * sendData as a matched pair, so each reader must take fields in exactly the order its writer put
 * them. The static get and putData helpers fix the encoding of each field type.
 */
package cchat.common.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/*
    Base class for all messages. The class name is written first,
    followed by the subclass fields and then sender and destination.
*/

public class Message {

    /**
     * Defaults to empty strings so sendData can write them even when never set.
     */
    public String sender = "";
    public String destination = "";
    
    public Message ()
    {
        
    }
    public Message (String sourceUser, String destUser)
    {   
        sender = sourceUser;
        destination = destUser;
    }

    /**
     * Reads the class name, loads it without running static initializers, checks that it is
     * Message or a subclass, instantiates it and lets its getData read the rest. Any failure in
     * these steps, such as a missing public no-argument constructor, ends in the same Bad message
     * class exception, and the fields that follow are left unread.
     */
    public static Message read (DataInputStream i) throws Exception {
        Message m;
        String fullClassName =  Message.getString(i);
        try {
            Class c = Class.forName(fullClassName, false, Message.class.getClassLoader());
            if (!Message.class.isAssignableFrom(c)) {
                throw new Exception ("Bad message class : " + fullClassName);
            }
            m = (Message)c.newInstance();
        } catch (Exception e) {
            System.err.println ("Bad message class : " + fullClassName);
            throw new Exception ("Bad message class : " + fullClassName);
        }
        // Virtual dispatch: the subclass reads its own fields, and sender and destination are read
        // through super.getData.
        m.getData(i);
        return m;
    }
    
    static boolean getBool( DataInputStream i) throws IOException {
        return i.readBoolean();
    }
    
    static int getInt( DataInputStream i) throws IOException {
        return i.readInt();
    }
    
    static long getLong( DataInputStream i) throws IOException {
        return i.readLong();
    }

    /**
     * Reads a length-prefixed byte array as written by putData(byte[]); readFully waits for all
     * nBytes or throws if the stream ends first.
     */
    static byte[] getBuffer( DataInputStream i) throws IOException {
        int nBytes = getInt(i);
        byte[] b = new byte[nBytes];
        i.readFully(b);
        return b;
    }
    
    /**
     * Reads an int char count, then two bytes per char; a count of 8192 or more is capped, so only
     * 8192 chars are read.
     */
    static String getString( DataInputStream i) throws IOException {
        String s;
        char[] inh;
        int nChars = i.readInt();
        if (nChars >= 8192) {
            nChars = 8192;
            System.err.println ("String in msg exceeds max length !");
        }
        inh = new char[nChars];
        for (int c=0; c<nChars; c++)
        inh[c] = i.readChar();
        s = new String (inh);
        return s;
    }

    /*
        Reads one property set in Properties.save format, terminated by "EOP".
    */
    static Properties getProperties( DataInputStream i) throws IOException {

        // Parses the text written by Properties.save one byte at a time into key-value pairs,
        // skipping blank lines, leading whitespace and lines starting with # or !. It stops at end
        // of stream or at the EOP marker, right after its P, so the message's next field starts at
        // the following byte.
        Properties p = new Properties();
        StringBuffer propinh = new StringBuffer();
        StringBuffer valinh = new StringBuffer();
        try {
            int nextChar;

            nextChar = i.read();
            while (true) switch (nextChar) {
                case -1:
                    return p;
                case '!': 
                case '#':  //comment, gobble 'till EOL
                    nextChar = i.read();
                    while (true) { 
                        if (nextChar < 0) return p;
                        if (nextChar == '\n') break;                        
                        if (nextChar == '\r') break;
                        nextChar = i.read();
                    }
                    break;
                case '\r':
                case '\n':
                case ' ':
                case '\t':
                    nextChar = i.read();
                    break;
                default: 
                    // The key runs up to an unescaped =, :, blank, tab or line end; a backslash
                    // makes the next byte part of the key whatever it is.
                    propinh.setLength(0);
                    while (true) {
                        if (nextChar < 0) break;
                        if (nextChar == '\\') {
                            // an escaped character belongs to the key
                            nextChar = i.read();
                            if (nextChar < 0) break;
                            propinh.append((char)nextChar);
                            nextChar = i.read();
                            continue;
                        }
                        if (nextChar == '=') break;
                        if (nextChar == ':') break;
                        if (nextChar == ' ') break;
                        if (nextChar == '\t') break;
                        if (nextChar == '\n') break;
                        if (nextChar == '\r') break;
                        propinh.append((char)nextChar);
                        // As soon as the first three unescaped key chars spell EOP, the set is
                        // returned, before any separator is read.
                        if (propinh.length()==3 && propinh.toString().equals("EOP")) {
                            return p;
                        }
                        nextChar = i.read();
                    }
                    // Skips blanks, one optional = or :, then blanks again, so key=value, key:
                    // value and key value all give the same pair.
                    while (nextChar == ' ' || nextChar == '\t') {
                        nextChar = i.read();
                    }
                    if (nextChar == '=' || nextChar == ':') nextChar = i.read();
                    while (nextChar == ' ' || nextChar == '\t') {
                        nextChar = i.read();
                    }
                    // The value runs to the line end; a backslash before any other char, such as
                    // \= or \:, keeps that char itself.
                    valinh.setLength(0);
                    while (nextChar >= 0) {
                        if (nextChar == '\n') break;
                        if (nextChar == '\r') break;
                        if (nextChar == '\\') {
                            nextChar = i.read();
                            switch (nextChar) {
                                case '\n':
                                    // line continuation: skip leading blanks of the next line
                                    nextChar = i.read();
                                    while (nextChar == ' ' || nextChar == '\t')
                                        nextChar = i.read(); 
                                    continue;
                                case 'n':
                                    nextChar = '\n';
                                    break;
                                case 'r':
                                    nextChar = '\r';
                                    break;
                                case 't':
                                    nextChar = '\t'; 
                                    break;
                                case 'u':
                                    int usValue = 0;
                                    int usLen = 0;
                                    int nextUsChar;
                                    nextUsChar = i.read();
                                    while (nextUsChar == 'u')
                                        nextUsChar = i.read();
                                    while (true) {
                                        if (nextUsChar >= 48 && nextUsChar < 58) {
                                            usValue = (usValue<<4) + nextUsChar - 48;
                                        } else if (nextUsChar >= 97 && nextUsChar < 103) {
                                            usValue = (usValue<<4) + 10 + nextUsChar - 97;
                                        } else if (nextUsChar >= 65 && nextUsChar < 71) {
                                            usValue = (usValue<<4) + 10 + nextUsChar - 65;
                                        } else break;
                                        usLen++;
                                        if (usLen >= 4) break;
                                        nextUsChar = i.read();
                                    }
                                    nextChar = usValue;
                                    break;
                            }
                        }
                        valinh.append((char)nextChar);
                        nextChar = i.read();
                    }

                    p.put (propinh.toString(), valinh.toString());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // the stream is out of step: the message fails as a whole
            throw new IOException("Bad property set: " + e);
        }
    }
    
    /**
     * Writes an int char count, then two bytes per char, so "hi" takes 8 bytes. Strings of 8192
     * chars or more are cut to 8191, so the count stays under getString's cap.
     */
    static void putData (DataOutputStream o, String data) throws IOException {
        if (data.length() >= 8192) {
            System.err.println ("String in msg exceeds max length ! " + data.substring(32));
            data = data.substring(0,8191);
        }
        o.writeInt(data.length());
        o.writeChars(data);
    }

    /**
     * The class name must come first, because read uses it to pick the class before any field is
     * parsed.
     */
    public void write (DataOutputStream o) throws IOException {
        Message.putData (o, this.getClass().getName());
        this.sendData(o);
    }
    
    static void putData (DataOutputStream o, int data) throws IOException {
        o.writeInt(data);
    }
    
    static void putData (DataOutputStream o, long data) throws IOException {
        o.writeLong(data);
    }
    
    static void putData (DataOutputStream o, byte[] data) throws IOException {
        Message.putData ( o, data.length);
        o.write (data,0,data.length);
    }
    
    static void putData (DataOutputStream o, boolean data) throws IOException {
        o.writeBoolean(data);    
    }
    
    /**
     * Writes save's text, with comment lines and then one escaped key=value line per entry,
     * followed by EOP as the terminator getProperties looks for.
     */
    static void putData (DataOutputStream o, Properties p) throws IOException {
        p.save (o, "");
        o.writeBytes ("EOP");
    }
    
    /**
     * Writes a count, then each element as a property set. A null vector is sent as count 0. An
     * element that is not a Properties throws Bad proplist after the earlier elements are already
     * written.
     */
    static void putData (DataOutputStream o, Vector v) throws IOException {
        int i;
        Properties p;
        if (v!=null) {
            Message.putData(o, v.size());
            for (i=0; i<v.size(); i++) {
                try {
                    p = (Properties)v.elementAt(i);
                    Message.putData (o, p);
                } catch (Exception e) {throw new IOException ("Bad proplist");}
            }
        } else {
            Message.putData(o, 0);
        }
    }
    
    /**
     * A count of zero or less gives an empty vector, so a list sent as null comes back as an empty
     * Vector.
     */
    public static Vector getPropertyList( DataInputStream i) throws IOException {
        int n;
        Vector v = new Vector();
        n = Message.getInt(i);
        if (n>0) {
            for (int y=0; y<n; y++) {
                v.addElement (Message.getProperties(i));
            }
            return v;
        } else return v;
    }

    /**
     * Subclasses call this before or after their own fields, and must do so at the same point as
     * in their sendData.
     */
    void getData(DataInputStream i) throws IOException {
        sender = Message.getString(i);
        destination = Message.getString(i);
    }

    void sendData(DataOutputStream o) throws IOException {
        Message.putData(o, sender);
        Message.putData(o, destination);
    }

}
