/*
 * Builds a hex dump of a byte array as the text of a text area. Each row covers up to 16 bytes and
 * shows an eight-digit hex offset, the two-digit hex values, then a character column. clear
 * empties the text.
 */
package com.solsavo.gui.transaction.lib;

import com.solsavo.gui.lib.BetterTextArea;

public class HexAsciiTextPane extends BetterTextArea {
   public void clear() {
      this.setText("");
   }

   // Each line shows 16 bytes: the offset, the hex values, then the printable characters.
   public void setBytes(byte[] bytes) {
      // Despite its name, this holds the total byte count. The loop steps by 16, so the last row
      // may be partial, and an empty array produces empty text.
      int numFullRows = bytes.length;
      StringBuffer sb = new StringBuffer();

      for(int i = 0; i < numFullRows; i += 16) {
         String offs = Integer.toHexString(i);

         StringBuffer sb2;
         // Left-pads the offset with zeros to eight digits: offset 32 becomes "20", then
         // "00000020".
         for(sb2 = new StringBuffer(offs); sb2.length() < 8; sb2.insert(0, "0")) {
         }

         sb.append(sb2.toString());
         sb.append("  ");

         int x;
         int b;
         for(x = 0; x < 16; ++x) {
            if (i + x < numFullRows) {
               b = bytes[i + x];
               // Maps the signed byte into 0..255, so -1 becomes 255 and prints as "ff".
               if (b < 0) {
                  b += 256;
               }

               sb.append(b < 16 ? "0" + Integer.toHexString(b) : Integer.toHexString(b));
               sb.append(' ');
            } else {
               // Missing bytes on a short last row take three spaces, the width of "xx ", so the
               // character column stays aligned.
               sb.append("   ");
            }
         }

         sb.append("  ");

         for(x = 0; x < 16; ++x) {
            if (i + x < numFullRows) {
               b = bytes[i + x];
               // Here b is the raw signed byte. Any value of 32 or below, including all negative
               // bytes, prints as a space.
               if (b > 32) {
                  sb.append((char)b);
               } else {
                  sb.append(' ');
               }
            } else {
               sb.append(' ');
            }
         }

         sb.append('\n');
      }

      super.setText(sb.toString());
   }
}
