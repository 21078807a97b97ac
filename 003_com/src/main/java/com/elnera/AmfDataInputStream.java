/*
 * Decodes AMF data from a DataInputStream whose source is wrapped in a CountingInputStream, so
 * getBytesRead reports the bytes consumed so far. The static readAmfString reads a 4-byte length,
 * fetches that many raw bytes through readBytes, then decodes them as modified UTF-8. Because it
 * accepts any DataInput, its bytes are counted only when it is given an instance of this class.
 */
package com.elnera;

import com.xk72.stream.CountingInputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

public final class AmfDataInputStream extends DataInputStream {
  private final CountingInputStream countingStream;

  public AmfDataInputStream(InputStream in) {
    super(new CountingInputStream(in));
    // The superclass keeps the wrapper in the inherited field in, so this cast gives a typed
    // handle to the same counter that every read goes through.
    countingStream = (CountingInputStream) this.in;
  }

  //todo: no support for [0xf0, 0xf8)
  public static final String readAmfString(final DataInput dataInput) throws IOException {
    // Unlike readUTF, which uses a 2-byte length, the length here is a full int, and a negative
    // value is rejected before any bytes are read.
    final int length = dataInput.readInt();
    if (length < 0) {
      throw new UTFDataFormatException();
    }

    // get buffer
    final byte[] bytes = readBytes(dataInput, length);
    final StringBuilder str = new StringBuilder(length);

    int c, char2, char3;
    for (int i = 0; i < length; ) {
      c = bytes[i] & 0xff;
      // The high nibble of the lead byte sets the sequence length: 0 to 7 is one byte, 12 or 13 is
      // two, and 14 is three. Continuation bytes (8 to 11) and 15 are rejected.
      switch (c >> 4) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        {
          // 0xxxxxxx
          i++;
          str.append((char) c);
        }
        break;

        case 12:
        case 13:
        {
          // 110x xxxx   10xx xxxx
          i += 2;
          // If i is past length, the sequence was cut off at the end of the buffer.
          if (i > length) {
            throw new UTFDataFormatException();
          }
          char2 = bytes[i - 1];
          if ((char2 & 0xC0) != 0x80) {
            throw new UTFDataFormatException();
          }
          // For example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
          str.append((char) (((c & 0x1F) << 6) | (char2 & 0x3F)));
        }
        break;

        case 14:
        {
          // 1110 xxxx  10xx xxxx  10xx xxxx
          i += 3;
          if (i > length) {
            throw new UTFDataFormatException();
          }
          char2 = bytes[i - 2];
          char3 = bytes[i - 1];
          if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80)) {
            throw new UTFDataFormatException();
          }
          str.append((char) (((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0)));
        }
        break;

        default:
          // 10xx xxxx,  1111 xxxx
          throw new UTFDataFormatException();
      }

    }
    // The number of chars produced may be less than length
    return str.toString();
  }

  private static byte[] readBytes(final DataInput dataInput, final int length) throws IOException {
    final int chunkSize = 8192;
    if (length <= chunkSize) {
      final byte[] bytes = new byte[length];
      dataInput.readFully(bytes, 0, length);
      return bytes;
    }
    // Large lengths are copied in 8192-byte chunks, so memory grows only as bytes arrive. A stream
    // that ends early makes readFully throw EOFException before the full length is ever allocated.
    final ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
    final byte[] chunk = new byte[chunkSize];
    int remaining = length;
    while (remaining > 0) {
      final int n = Math.min(remaining, chunkSize);
      dataInput.readFully(chunk, 0, n);
      out.write(chunk, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  public final long getBytesRead() {
    return countingStream.getByteCount();
  }
}
