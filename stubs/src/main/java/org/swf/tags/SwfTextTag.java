// Part of the SWF reader stand-in (org.swf.tags, an outside reader that no registry serves):
// a DefineText or DefineText2 tag.
package org.swf.tags;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class SwfTextTag extends SwfTag {

	static final int DEFINE_TEXT = 11;
	static final int DEFINE_TEXT_2 = 33;

	private final int charCount;

	SwfTextTag(int code, byte[] body) throws IOException {
		super(code, body.length);
		final SwfInput in = new SwfInput(new ByteArrayInputStream(body));
		in.readUI16(); // character id
		in.readRect();
		in.skipMatrix();
		final int glyphBits = in.readUI8();
		final int advanceBits = in.readUI8();
		int count = 0;
		int flags;
		while ((flags = in.readUI8()) != 0) {
			if ((flags & 0x08) != 0) {
				in.readUI16(); // font id
			}
			if ((flags & 0x04) != 0) {
				in.skip(code == DEFINE_TEXT_2 ? 4 : 3); // colour
			}
			if ((flags & 0x01) != 0) {
				in.readSI16(); // x offset
			}
			if ((flags & 0x02) != 0) {
				in.readSI16(); // y offset
			}
			if ((flags & 0x08) != 0) {
				in.readUI16(); // text height
			}
			final int glyphs = in.readUI8();
			for (int i = 0; i < glyphs; i++) {
				in.readUB(glyphBits);
				in.readUB(advanceBits);
			}
			in.align();
			count += glyphs;
		}
		charCount = count;
	}

	/** The number of characters in all text records. */
	public int getCharCount() {
		return charCount;
	}
}
