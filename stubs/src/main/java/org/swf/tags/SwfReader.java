// Stand-in for the SWF reader org.swf.tags.SwfReader (an outside reader that no registry serves):
// reads the header of a SWF movie. FWS (plain) and CWS (zlib) movies are read; a ZWS (LZMA)
// movie is recognised, but its header beyond the length cannot be read with the JDK alone.
package org.swf.tags;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public class SwfReader {

	private int version;
	private boolean compressed;
	private long length;
	private SwfRect frameSize;
	private float frameRate;
	private int frameCount;

	/**
	 * Whether the stream starts with a SWF signature (FWS, CWS or ZWS). Reads three bytes.
	 */
	public static boolean isSwf(InputStream in) throws IOException {
		if (in == null) {
			return false;
		}
		final int f = in.read();
		final int w = in.read();
		final int s = in.read();
		return (f == 'F' || f == 'C' || f == 'Z') && w == 'W' && s == 'S';
	}

	/**
	 * Reads the header and returns the stream positioned at the first tag.
	 */
	SwfInput readHeader(InputStream stream) throws IOException {
		final SwfInput raw = new SwfInput(stream);
		final int sig = raw.readUI8();
		if ((sig != 'F' && sig != 'C' && sig != 'Z') || raw.readUI8() != 'W' || raw.readUI8() != 'S') {
			throw new IOException("Not a SWF file");
		}
		version = raw.readUI8();
		length = raw.readUI32();
		compressed = sig != 'F';
		final SwfInput in;
		if (sig == 'C') {
			in = new SwfInput(new InflaterInputStream(stream));
		} else if (sig == 'Z') {
			throw new IOException("LZMA compressed SWF files are not supported");
		} else {
			in = raw;
		}
		frameSize = in.readRect();
		final int rateFraction = in.readUI8();
		frameRate = in.readUI8() + rateFraction / 256f;
		frameCount = in.readUI16();
		return in;
	}

	public void read(InputStream stream) throws IOException {
		readHeader(stream);
	}

	public int getVersion() {
		return version;
	}

	public boolean isCompressed() {
		return compressed;
	}

	/** The length of the whole uncompressed movie in bytes, as the header states it. */
	public long getLength() {
		return length;
	}

	public SwfRect getFrameSize() {
		return frameSize;
	}

	public float getFrameRate() {
		return frameRate;
	}

	public int getFrameCount() {
		return frameCount;
	}
}
