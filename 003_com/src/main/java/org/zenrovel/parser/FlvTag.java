/*
 * Reads one FLV tag: a type byte, a 24-bit data size and a 24-bit timestamp, then a discarded
 * 32-bit field. Video tags (type 9) keep only their first payload byte, split into two 4-bit
 * fields. Script tags (18) keep the full payload, and other types are skipped.
 */
package org.zenrovel.parser;

import java.io.IOException;

public final class FlvTag
{

	private int tagType;
	private int dataSize;
	private int timestamp;
	private int codecFlags;
	private int frameFlags;
	private byte[] payload;

	public final void parse( final org.zenrovel.parser.io.TagReader stream ) throws IOException
	{
		tagType = stream.readUI8();
		dataSize = stream.readBits(24);
		timestamp = stream.readBits(24);
		// extended timestamp and stream id
		stream.readUI32();
		if (tagType == 9)
		{
			frameFlags = stream.readBits(4);
			codecFlags = stream.readBits(4);
			// The two 4-bit reads used the first payload byte, so for a dataSize of 100 the code
			// skips 99.
			stream.skipBytes(dataSize - 1);
		}
		else if(tagType == 18)
		{
			payload = new byte[ dataSize ];
			stream.readFully(payload, dataSize);
		}
		else
		{
			stream.skipBytes(dataSize);
		}
	}

	public final int getTagType()
	{
		return tagType;
	}
	
	public final int getTimestamp()
	{
		return timestamp;
	}

	public final int getCodecFlags()
	{
		return codecFlags;
	}
	
	public final byte[] getPayload()
	{
		return payload;
	}

}
