// Part of the SWF reader stand-in (org.swf.tags, an outside reader that no registry serves):
// a DefineFont2 or DefineFont3 tag.
package org.swf.tags;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class SwfFontTag extends SwfTag {

	static final int DEFINE_FONT_2 = 48;
	static final int DEFINE_FONT_3 = 75;

	private final String fontName;
	private final int flags;
	private final char[] chars;
	private final int[][] kerning;

	SwfFontTag(int code, byte[] body) throws IOException {
		super(code, body.length);
		final SwfInput in = new SwfInput(new ByteArrayInputStream(body));
		in.readUI16(); // font id
		flags = in.readUI8();
		in.readUI8(); // language
		String name = new String(in.readBytes(in.readUI8()), StandardCharsets.UTF_8);
		final int nul = name.indexOf('\0');
		fontName = nul >= 0 ? name.substring(0, nul) : name;
		final int glyphs = in.readUI16();
		final boolean wideOffsets = (flags & 0x08) != 0;
		final boolean wideCodes = (flags & 0x04) != 0 || code == DEFINE_FONT_3;
		final long tableStart = in.getPosition();
		for (int i = 0; i < glyphs; i++) {
			if (wideOffsets) {
				in.readUI32();
			} else {
				in.readUI16();
			}
		}
		final long codeTableOffset = glyphs == 0 ? 0 : wideOffsets ? in.readUI32() : in.readUI16();
		if (glyphs > 0) {
			in.skip(tableStart + codeTableOffset - in.getPosition());
		}
		chars = new char[glyphs];
		for (int i = 0; i < glyphs; i++) {
			chars[i] = (char) (wideCodes ? in.readUI16() : in.readUI8());
		}
		if ((flags & 0x80) != 0) {
			in.readSI16(); // ascent
			in.readSI16(); // descent
			in.readSI16(); // leading
			for (int i = 0; i < glyphs; i++) {
				in.readSI16(); // advance
			}
			for (int i = 0; i < glyphs; i++) {
				in.readRect();
			}
			final int count = in.readUI16();
			kerning = new int[count][];
			for (int i = 0; i < count; i++) {
				final int c1 = wideCodes ? in.readUI16() : in.readUI8();
				final int c2 = wideCodes ? in.readUI16() : in.readUI8();
				kerning[i] = new int[] { c1, c2, in.readSI16() };
			}
		} else {
			kerning = null;
		}
	}

	/** The name of the font. */
	public String getFontName() {
		return fontName;
	}

	/** The name of the tag: DefineFont2 or DefineFont3. */
	public String getName() {
		return getCode() == DEFINE_FONT_3 ? "DefineFont3" : "DefineFont2";
	}

	public String getStyle() {
		final boolean bold = (flags & 0x01) != 0;
		final boolean italic = (flags & 0x02) != 0;
		return bold ? italic ? "Bold Italic" : "Bold" : italic ? "Italic" : "Plain";
	}

	/** The flags other than the style, by name. */
	public String getFlags() {
		final List<String> names = new ArrayList<>();
		final String[] all = { null, null, "WideCodes", "WideOffsets", "ANSI", "SmallText", "ShiftJIS", "HasLayout" };
		for (int bit = 2; bit < 8; bit++) {
			if ((flags & (1 << bit)) != 0) {
				names.add(all[bit]);
			}
		}
		return String.join(", ", names);
	}

	public int getCharCount() {
		return chars.length;
	}

	/** The characters the font holds glyphs for. */
	public char[] getChars() {
		return chars;
	}

	/** The kerning records, each {code1, code2, adjustment}, or null when the font has no layout. */
	public int[][] getKerning() {
		return kerning;
	}
}
