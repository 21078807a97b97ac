package com.solsavo.lib.css;

import java.io.ByteArrayOutputStream;

// gives direct access to the internal buffer and count
public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
   public final int getCount() {
      return super.count;
   }

   /**
    * Lowering the count drops the bytes after it; later writes overwrite them.
    */
   public final void setCount(int count) {
      super.count = count;
   }

   public final byte byteAt(int index) {
      return super.buf[index];
   }
}
