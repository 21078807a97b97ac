/*
 * Reads the fixed FLV file header from a bit stream. It checks the three signature bytes and reads
 * the version byte, then splits the flag byte into audio and video presence bits. Last, it reads
 * the declared header size and keeps any bytes past the standard nine. parse fills the fields that
 * the getters return, so it must run first.
 */
package org.zenrovel.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class FlvHeader
{
	private int version;
	private boolean hasVideo;
	private boolean hasAudio;
	private byte[] headerExtra;

    public static boolean isFlvSignature( byte signature[] )
    {
    	int iVer = signature.length;
        // The array must hold at least three elements; a shorter one throws
        // ArrayIndexOutOfBoundsException.
        if (signature[0] == 'F' && signature[1] == 'L' && signature[2] == 'V')
            return true;
        return false;
    }
    
    public final void parse( final org.zenrovel.stream.BitInputStream stream ) throws IOException
    {
    	byte[] signature = new byte[3];
    	stream.readFully(signature, 3);
    	if (!isFlvSignature(signature))
    		throw new IOException("Not an FLV file");
    	version = stream.readUI8();
    	// The flag byte in FLV holds 5 reserved bits, the audio bit, 1 reserved bit and then the
    	// video bit.
    	stream.readBits(5);
    	hasAudio = stream.readFlag();
    	stream.readBits(1);
    	hasVideo = stream.readFlag();
    	// the header size field counts the 9 bytes already read
    	int extraSize = stream.readUI32() - 9;
    	if (extraSize < 0)
    		throw new IOException("Invalid FLV header size");
    	headerExtra = readExtra(stream, extraSize);
    }

    private static byte[] readExtra( final org.zenrovel.stream.BitInputStream stream, int size ) throws IOException
    {
    	// Capping the initial capacity at 4096 stops a huge declared size from allocating up
    	// front; if the stream ends early, the result is shorter than size.
    	ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 4096));
    	byte[] chunk = new byte[4096];
    	int remaining = size;
    	while (remaining > 0)
    	{
    		int n = stream.read(chunk, 0, Math.min(chunk.length, remaining));
    		if (n <= 0)
    			break;
    		out.write(chunk, 0, n);
    		remaining -= n;
    	}
    	return out.toByteArray();
    }
    
    public final boolean getHasVideo()
    {
    	return hasVideo;
    }

    public final boolean getHasAudio()
    {
    	return hasAudio;
    }

    public final int getVersion()
    {
    	return version;
    }
    
}
