/*
 * Parses a whole FLV stream: the header, then tags, each followed by a 4-byte previous-tag-size
 * field. The loop ends only when an EOFException is thrown, and then closes the stream. The
 * getters return null until parse runs.
 */
package org.zenrovel.parser;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class FlvParser
{

	private FlvHeader header;
	private List<FlvTag> tags;
	
	public final void parse( final org.zenrovel.parser.io.TagReader stream ) throws IOException
	{
		header = new FlvHeader();
		header.parse(stream);
		// skip the previous tag size field
		stream.readUI32();
		tags = new ArrayList<FlvTag>();
		// Any IOException other than EOFException reaches the caller.
		try
		{
			while (true)
			{
				FlvTag tag = new FlvTag();
				tag.parse(stream);
				tags.add(tag);
				stream.readUI32();
			}
		}
		catch (EOFException e)
		{
			stream.close();
		}
	}

	public final FlvHeader getHeader()
	{
		return header;
	}
	
	public final List<FlvTag> getTags()
	{
		return tags;
	}
	
}
