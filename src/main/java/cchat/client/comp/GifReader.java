/*
 * Reads a whole GIF89a file from a URL and decodes every frame with its own LZW decoder into an
 * AWT Image. It also records each frame's offset and, where given, its disposal bits and delay.
 * parse walks the block sequence, and each block handler returns the bytes it used or -1, which
 * aborts the parse. Frames are collected in vectors, copied into arrays and the raw bytes dropped.
 * If reading or parsing fails, the reader falls back to a single image the toolkit loads from the
 * URL. getNextImage cycles through the frames and updates what the position, action and delay
 * getters return.
 */
package cchat.client.comp;

import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

/**
* provides for streaming gif files out as multiple images.
*	For gif89 this is the decoding method.
*/

public class GifReader
{
/**
 * delay stays -1 until a frame that has control data is fetched.
 */
private int  posx, posy, delay=-1;
private Image[] images;
private Point[] imgpos;
private Point[] imgact;
private int action;
private int loops;
private int total;
/**
 * Transparent index from the latest graphic control extension, or -1; it carries over to later
 * frames until another extension changes it.
 */
private int transp=-1;
private Vector vimg=new Vector();
private Vector vpos=new Vector();
private Vector vact=new Vector();
private byte[] bytes;
private IndexColorModel global;
private IndexColorModel local;
private int colors;
private static final int BLOCK_TXT = 1;
private static final int BLOCK_EXT = 33;
private static final int BLOCK_IMG = 44;
private static final int BLOCK_END = 59;
private static final int BLOCK_GXT = 249;
private static final int BLOCK_CMT = 254;
private static final int BLOCK_AXT = 255;
private int idx;

private boolean parse()
{
int i, n, info;

	i=0;
	// The deprecated constructor with a high byte of 0 maps each byte to one char; any other
	// header, including GIF87a, fails and triggers the toolkit fallback.
	if (!new String(bytes,0,0,6).equals("GIF89a")) {
		return false;
	}

	i+=6;
	// Byte 4 of the screen descriptor: bit 7 flags a global table, and the low three bits n give
	// 2^(n+1) colors, so 7 gives 256.
	info  = bytes[i+4] & 0x80;
	global= null;
	local = null;
	colors = 1<<((bytes[i+4]&0x7)+1);

	i+=7;
	if (info!=0)
	{
		if (transp<0)
		{
			// After i advances by 7, bytes[i-3] is that same packed byte.
			global=
		new IndexColorModel((bytes[i-3]&0x7)+1,colors,bytes,i,false);
		}
		else
		{
			global=
		new IndexColorModel((bytes[i-3]&0x7)+1,colors,bytes,i,false,transp);
		};
		// Three bytes per table entry.
		i+=3*colors;
	};

	// Only extension and image blocks are accepted; anything else fails the parse.
	while ((bytes[i]&0xff)!=BLOCK_END)

	{
		switch(bytes[i]&0xff)
		{
			case BLOCK_EXT:
				if ((n=parseExtension(i))<0) return false;
				i+=n;
				break;
			case BLOCK_IMG:
				if ((n=parseImage(i))<0) return false;
				i+=n;
				break;
			default:
				return false;
		}
	}
        total=vimg.size();
	// Sizing to the frame count leaves null entries for frames without control data and drops data
	// that follows the last frame.
	vpos.setSize(total);
	vact.setSize(total);
        images=new Image[total];
	imgpos=new Point[total];
	imgact=new Point[total];
        vimg.copyInto(images);
        vpos.copyInto(imgpos);
        vact.copyInto(imgact);
        bytes =null;
        vimg =null;
        vpos =null;
        vact =null;
        global=null;
        local =null;
	return true;
}

public GifReader(URL url)
{
boolean result;

   result=false;
	try {
            URLConnection u = url.openConnection();
            DataInputStream di = new DataInputStream(u.getInputStream());
            // The content length must be known, because readBytes throws on -1.
            try{bytes = readBytes(di,u.getContentLength());}
            finally{try{di.close();}catch(Exception e){}}
            result=parse();
	} catch (Exception e) {
            e.printStackTrace(System.err);
        };
	if (!result)
        {
            total=1;
            images=new Image[1];
            images[0]=
            Toolkit.getDefaultToolkit().getImage(url);
        }
}

/**
 * Reads exactly length bytes in chunks of up to 4 KB; a stream that ends early throws
 * EOFException.
 */
private static byte[] readBytes(DataInputStream in,int length) throws IOException
{
ByteArrayOutputStream out;
byte[] buf;
int n;

	if (length<0) throw new EOFException();
	out=new ByteArrayOutputStream();
	buf=new byte[4096];
	while (out.size()<length)
	{
		n=in.read(buf,0,Math.min(buf.length,length-out.size()));
		if (n<0) throw new EOFException();
		out.write(buf,0,n);
	}
	return out.toByteArray();
}

private int parseComment(int off)
{
int n;

	// off is the label; sub-blocks of sizes 3 and then 0 give blockLength 5, so 6 is returned and
	// parseExtension adds the introducer for 7.
	n=blockLength(bytes,off+1);
	if (n<0) return n;
	return n+1;
}

private int parseAppExt(int off)
{
int n;

	// Skips the label, the block-size byte and the 11-byte identifier.
	n=blockLength(bytes,off+13);
	if (n<0) return n;
	return n+13;
}

public int getPosX()
{
   return posx;
}

private int parseExtension(int off)
{
int n;

	switch (bytes[off+1]&0xff)
	{
		case BLOCK_GXT : if ((n = parseGrfExt(off+1))<0) return n;
			break;
		case BLOCK_TXT : if ((n=parseText(off+1))<0) return n;
			break;
		case BLOCK_AXT : if ((n=parseAppExt(off+1))<0) return n;
			break;
		case BLOCK_CMT : if ((n=parseComment(off+1))<0) return n;
			break;
		default        : return -1;
	}
	// Adds one for the introducer byte.
	return n+1;
}

/**
 * Copies the sub-block payloads end to end into out and returns the bytes consumed up to, but not
 * including, the terminator.
 */
private int parseData(byte[] b,byte[] out,int off)
{
int i, n;

	i=off;
	try
	{
	n=0;
	while ((b[i] & 0xff)!=0)
	{
		n+=(b[i++]&0xff);
		System.arraycopy(b,i,out,n-(b[i-1]&0xff),b[i-1]&0xff);
		i+=
		b[i-1]&0xff;
	};
	}
catch (Exception e)
{
	return -1;
}
	return i-off;
}

private int parseImage(int off)
{
int  i, x, y, w, h, info, interlace, bits, size, n;
byte data[];
byte b_data[];
short p_data[];
byte s_data[];
byte stack[];
int  b_siz, b_len, clear, eoi, b_max, last, bc, bi, cnt, datum;
int  len, limit, mask, free, prev, code, incr, sp;
int  rowleft, row, pass, pi;
byte first;

   try
   {
	
	i=off;
   	// Descriptor fields are little-endian 16-bit values, and byte 9 holds the local-table flag,
   	// the interlace flag and the table size.
   	x=256*(bytes[i+2]&0xff)+(bytes[i+1]&0xff);
   	y=256*(bytes[i+4]&0xff)+(bytes[i+3]&0xff);
   	w=256*(bytes[i+6]&0xff)+(bytes[i+5]&0xff);
   	h=256*(bytes[i+8]&0xff)+(bytes[i+7]&0xff);
   	info      = bytes[i+9] & 0x80;
   	interlace = bytes[i+9] & 0x40;
   	bits  = 1 + (bytes[i+9] & 0x07);
   	size  = 1 << bits;
   	i    +=10;
   	local = null; // a frame without its own table uses the global one
   	if (info!=0) 
   	{
  		if (transp<0)
  		{
   		local= new IndexColorModel
   		(bits,size,bytes,i,false);
   		}
   		else
   		{
   		local= new IndexColorModel
   		(bits,size,bytes,i,false,transp);
   		}
		i += 3*size;
	} 
 
	/* Decode Image Data */ 

	long pixels = (long)w*h;
	if (pixels > Integer.MAX_VALUE)
		return -1;
	// One byte per pixel; the product is checked as a long so that large sizes fail instead of
	// overflowing.
	b_siz = (int)pixels;
	// The LZW minimum code size n: clear is 2^n, end is clear + 1, and codes start at n + 1 bits
	// and grow to 12.
	b_len = (bytes[i++]&0xff);
	data  = new byte[259];
	try {
		b_data= new byte[b_siz];
	} catch (OutOfMemoryError oom) {
		return -1;
	}
	clear = 1 << b_len;
	eoi   = clear+1;
	// Codes up to b_max end the prefix walk and are treated as single pixels.
	b_max = info!=0?size-1:colors;
	last  = 0; // set once the terminating zero-length block is read
	bc    = 0; // bytes left in the block buffer
	bi    = 0;
	cnt   = 0; // bits held in datum
	datum = 0;
	len   = b_len+1;
	limit = 1 << len;
	mask  = limit-1;
	free  = clear+2;
	prev  = 0;
	first = 0;
	p_data= new short[4096];
	s_data= new byte[4096];
	stack = new byte[1025];
	rowleft = w;
	row   = 0;
	pi    = 0;
	pass  = 0;

	while (true) {
		// When fewer bits are held than the code width, two bytes are added above them, reading
		// more sub-blocks as needed, and codes are taken low bits first.
		if (cnt < len) {
			/* refill the block buffer, carrying over an unread byte */
			bc -= 2;
			for (; bc < 0 && last == 0; bc += n) {
				data[0] = data[bi];
				bi = 0;
				n = bytes[i++]&0xff;
				if (n < 0)
					return -1;
				if (n == 0)
					last = 1;
				System.arraycopy(bytes,i,data,bc+2,n);
				i += n;
			}
			datum += (data[bi++]&0xff) << cnt;
			cnt   += 8;
			datum += (data[bi++]&0xff) << cnt;
			cnt   += 8;
		}

		// With a 9-bit width, mask is 511.
		code   = datum & mask;
		datum >>= len;
		cnt   -= len;

		if (code == clear) {
			/* CLEAR */
			free  = clear+1;
			len   = b_len+1;
			limit = 1 << len;
			mask  = limit-1;
			// A clear code resets the width, but once the pixel buffer is full it ends the frame.
			if (pi < b_data.length)
				continue;
			code  = eoi;
		}
		if (code == eoi) {
			/* END */
			if (last == 0)
				i++;

			/* Store image */

			if (global!=null && local==null && transp !=
			global.getTransparentPixel() && transp>=0) {
				// A frame without its own table gets a copy of the global colors when its
				// transparent index differs from the global model's.
				byte[] r = new byte[global.getMapSize()];
				byte[] b = new byte[global.getMapSize()];
				byte[] g = new byte[global.getMapSize()];

				global.getReds  (r);
				global.getBlues (b);
				global.getGreens(g);
				local =
			new IndexColorModel(global.getPixelSize(),global.getMapSize()
			      ,r,g,b,transp);
			}

			MemoryImageSource
		  mis=new MemoryImageSource(w,h,local==null?global:local,b_data,0,w);
			// Each frame image uses the decoded bytes with a scanline width of w.
			Image img=Toolkit.getDefaultToolkit().createImage(mis);
			Point p=new Point(x,y);
			vimg.addElement(img);
			vpos.addElement(p);
			break;
		}

		/* walk the prefix chain onto the stack */
		incr = code;
		sp   = stack.length;
		// A code not yet in the table is the previous string plus its first pixel.
		if (incr >= free) {
			incr = prev;
			if (sp > 1025)
				System.out.println(":1:"+sp);
			stack[--sp] = first;
		}
		for (; incr > b_max; incr = p_data[incr]) {
			if (sp > 1025)
				System.out.println(":2:"+sp);
			stack[--sp] = s_data[incr];
		}
		first = (byte)incr;
		if (sp > 1025)
			System.out.println(":3:"+sp);
		stack[--sp] = first;

		n = stack.length - sp;
		// Short strings and those reaching the row end are copied pixel by pixel so that row
		// wrapping and interlace jumps apply; the rest are copied in bulk.
		if (n <= 2 || n >= rowleft) {
			while (--n >= 0) {
				if (sp >= 1025)
					System.out.println(":5:"+sp);
				b_data[pi++] = stack[sp++];
				if (--rowleft == 0) {
					rowleft = w;
					if (interlace != 0) {
						// The four interlace passes write rows 0, 8, 16…, then 4, 12…, then 2, 6…,
						// then the odd rows.
						switch (pass) {
							case 0:
								row += 8;
								if (row >= h) {
									pass++;
									row = 4;
								}
								break;
							case 1:
								row += 8;
								if (row >= h) {
									pass++;
									row = 2;
								}
								break;
							case 2:
								row += 4;
								if (row >= h) {
									pass++;
									row = 1;
								}
								break;
							case 3:
								row += 2;
								break;
							default:
								break;
						}
						pi = row*w;
					}
				}
			}
		} else {
			rowleft -= n;
			if (sp+n > 1025)
				System.out.println(":4:"+sp+","+n);
			System.arraycopy(stack,sp,b_data,pi,n);
			pi += n;
		}

		// The new table entry is the previous string plus the current first pixel; the width grows
		// when free reaches limit, up to 12 bits.
		p_data[free] = (short)prev;
		s_data[free] = first;
		prev = code;
		if (++free >= limit && len < 12) {
			len++;
			limit <<= 1;
			mask = limit-1;
		}
	}
	return i-off;
   }
   catch (Exception ex)
   {
	ex.printStackTrace(System.err);
	return -1;
   }
}


public Image getNextImage() {
Image out;
Point acts,poss;

	// Frames without position or control data keep the values left by the previous frame, and the
	// index wraps to 0 after the last frame.
	out=images[idx];
	poss=imgpos==null?null:imgpos[idx];
        if (poss!=null)
        {
           posx=poss.x;
           posy=poss.y;
        }
	acts=imgact==null?null:imgact[idx];
        if (acts!=null)
        {
           action=acts.x;
           delay =acts.y;
        }
	idx++;
	if (idx>=total) idx=0;
    	return out;
}

public int getAction()
{
   return action;
}

private int parseText(int off)

{

	int n;

	// Skips the label, the block-size byte and the 12-byte text header.
	if ((n=blockLength(bytes,off+14)) < 0) return n;

	return n+14;
}

public int getDelay()
{
   return delay;
}

private int dataLength(byte b[],int off)

{
	int    bc, tot;
 
	// Sums only the payload sizes, so sub-blocks of sizes 3 and 5 give 8.
	tot = bc = off;
	try {
		for (; (b[bc]&0xff)!=0; bc+=1+(b[bc]&0xff))
			tot+= (b[bc]&0xff);
	} catch (Exception e) {
		return -1;
	}
	return tot-off;
}

private int blockLength(byte b[],int off)

{
	int bc;
 
	bc = off;
	try {
		// Counts the size bytes, the payloads and the terminator; running past the array end gives
		// -1.
		for (; (b[bc]&0xff)!=0; bc+=1+(b[bc]&0xff));
	} catch (Exception e) {
		return -1;
	}
	return bc-off+1;
}

public int getPosY()
{
   return posy;
}

private int parseGrfExt(int off)
{
int i,j,d;
	
	// Bit 0 of the packed byte flags transparency, bits 2–4 are the disposal method, and the delay
	// is little-endian in hundredths of a second.
	i = (bytes[off+2]&0x01);
	j =((bytes[off+2]&0x1c)>>2);
	d  = 256*(bytes[off+4]&0xff)+(bytes[off+3]&0xff);
	if (i!=0)
	{
		transp = (bytes[off+5]&0xff);
	}
	else
	{
		transp = -1;
	}
	i=vimg.size();
        vact.setSize(i+1);
        // The data is stored as Point(disposal, delay) against the index of the frame that
        // follows.
        vact.setElementAt(new Point(j,d),i);
	// Covers the label, the size byte, four data bytes and the terminator.
	return 1+6;
}

}
