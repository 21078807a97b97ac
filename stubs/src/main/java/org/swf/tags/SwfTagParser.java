// Stand-in for the SWF reader org.swf.tags.SwfTagParser (an outside reader that no registry
// serves): reads the tags of a movie. DefineFont2/3 and DefineText/2 tags are decoded, the others
// are kept with their code and length.
package org.swf.tags;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class SwfTagParser {

	private SwfMovie movie;

	public void parse(InputStream stream) throws IOException {
		movie = new SwfMovie();
		final SwfInput in = new SwfReader().readHeader(stream);
		try {
			while (true) {
				final int codeAndLength = in.readUI16();
				final int code = codeAndLength >> 6;
				long length = codeAndLength & 0x3F;
				if (length == 0x3F) {
					length = in.readUI32();
				}
				if (code == 0) {
					break;
				}
				if (length > Integer.MAX_VALUE) {
					throw new IOException("SWF tag too long: " + length);
				}
				switch (code) {
					case SwfFontTag.DEFINE_FONT_2:
					case SwfFontTag.DEFINE_FONT_3:
						movie.getTags().add(new SwfFontTag(code, in.readBytes((int) length)));
						break;
					case SwfTextTag.DEFINE_TEXT:
					case SwfTextTag.DEFINE_TEXT_2:
						movie.getTags().add(new SwfTextTag(code, in.readBytes((int) length)));
						break;
					default:
						in.skip(length);
						movie.getTags().add(new SwfTag(code, (int) length));
				}
			}
		} catch (EOFException e) {
			// a movie without an End tag ends with its data
		}
	}

	public SwfMovie getMovie() {
		return movie;
	}
}
