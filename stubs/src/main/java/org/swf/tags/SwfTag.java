// Part of the SWF reader stand-in (org.swf.tags, an outside reader that no registry serves):
// one tag of a movie, with its type code and the length of its body.
package org.swf.tags;

public class SwfTag {

	private final int code;
	private final int length;

	SwfTag(int code, int length) {
		this.code = code;
		this.length = length;
	}

	public int getCode() {
		return code;
	}

	public int getLength() {
		return length;
	}

	@Override
	public String toString() {
		return "SwfTag[code=" + code + ", length=" + length + "]";
	}
}
