package com.xk72.stream;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extends FilterInputStream with sub-byte reading capability
 */
public abstract class BitInputStream extends FilterInputStream implements BitDataInput {
  /**
   * Unconsumed bits of the current byte, right-aligned; bitsRemaining says how many are left.
   */
  private int currentBits = 0;
  private int bitsRemaining = 0;

  private final boolean alignedReads;

  private DataInput dataInput;

  public BitInputStream(InputStream inputStream) {
    this(inputStream, false);
  }

  private BitInputStream(InputStream inputStream, boolean alignedReads) {
    super(inputStream);

    // The whole-value reads go through dataInput, which is reused directly when the stream already
    // implements DataInput.
    if (inputStream instanceof DataInput) {
      this.dataInput = (DataInput) inputStream;
    } else {
      this.dataInput = new DataInputStream(inputStream);
    }

    this.alignedReads = alignedReads;
  }

  /** align this stream at a byte boundary */
  private void alignToByte() {
    // Leftover bits are discarded, so whole-value reads always start at the next unread byte.
    currentBits = 0;
    bitsRemaining = 0;
  }

  @Override
  public abstract int read() throws IOException;

  public final void skipAlignedBytes(int n) throws IOException {
    alignToByte();
    dataInput.skipBytes(n);
  }

  public int readInt() throws IOException {
    alignToByte();
    return dataInput.readInt();
  }

  public short readShort() throws IOException {
    alignToByte();
    return dataInput.readShort();
  }

  public int readUnsignedShort() throws IOException {
    alignToByte();
    return dataInput.readUnsignedShort();
  }

  public byte readByte() throws IOException {
    alignToByte();
    return dataInput.readByte();
  }

  public int readUnsignedByte() throws IOException {
    alignToByte();
    return dataInput.readUnsignedByte();
  }

  public boolean readBoolean() throws IOException {
    // Reads a single bit, not a whole byte.
    return (int) readBitsLong(1) == 1;
  }

  /**
   * If we can't get n bits, throw an EOFException, meaning this is the
   * end of the stream
   */
  private long readBitsLong(int n) throws IOException {
    long result = 0;
    int shift;
    // if I don't have enough bits, read how
    // many I need and keep reading til I got
    // all I need.
    while ((shift = (n - bitsRemaining)) > 0) {
      // Leftover bits form the high part of the result. For example, readBits(5) with 3 leftover
      // bits 101 and a next byte 11000000 gives 10111, leaving 6 bits of 0.
      result |= currentBits << shift;
      n -= bitsRemaining;
      currentBits = read();
      if (currentBits == -1) {
        throw new EOFException("SwfInputStream: end of file");
      }
      bitsRemaining = 8;
    }
    // now I've got enough bits, give me enough
    // to fulfill my quota.
    result |= currentBits >>> -shift;

    // now, remove anything I've read above
    // from currentBits.
    bitsRemaining -= n;
    // Keeps only the low bitsRemaining bits; at 0 remaining, 0xff >> 8 clears everything.
    currentBits &= 0xff >> (8 - bitsRemaining);

    return result;
  }

  public final int readBits(int n) throws IOException {
    return (int) readBitsLong(n);
  }

  public char readChar() throws IOException {
    alignToByte();
    return dataInput.readChar();
  }

  public double readDouble() throws IOException {
    alignToByte();
    return dataInput.readDouble();
  }

  public float readFloat() throws IOException {
    alignToByte();
    return dataInput.readFloat();
  }

  public long readLong() throws IOException {
    alignToByte();
    return dataInput.readLong();
  }

  public int skipBytes(int n) throws IOException {
    alignToByte();
    return dataInput.skipBytes(n);
  }

  public void readFully(byte[] bytes) throws IOException {
    alignToByte();
    dataInput.readFully(bytes);
  }

  public void readFully(byte[] bytes, int offset, int length) throws IOException {
    alignToByte();
    dataInput.readFully(bytes, offset, length);
  }

  public String readLine() throws IOException {
    alignToByte();
    return dataInput.readLine();
  }

  public String readUTF() throws IOException {
    alignToByte();
    return dataInput.readUTF();
  }
}
