/*
 * Builds a multipart/form-data request body from the builder's parts. A boundary is made on first
 * need and then kept, so the header value from getName and the body from getBytes2 agree unless
 * setBoundary changes it in between. Each part that has a value is written with its disposition
 * line, an optional content type, a blank line and its content. Text content is encoded with the
 * charset named in the part's content type, or else with the builder's charset.
 */
package com.solsavo.lib.css;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import com.solsavo.lib.FormDataBuilder;
import com.solsavo.lib.NameValue;
import com.xk72.proxy.lib.BodyTextDecoder;

public final class MultipartBody extends FormDataBuilder {
   private String boundary;

   public MultipartBody() {
   }

   /**
    * Copies the source's boundary and adds each of its parts in the same order.
    */
   public MultipartBody(MultipartBody2 source) {
      this.boundary = source.getBoundary();
      for (MultipartPart part : source.getParts()) {
         this.add(part);
      }
   }

   private String ensureBoundary() {
      if (this.boundary == null) {
         // The boundary joins the prefix, the current time in milliseconds and a rounded random
         // number from 0 to 1000000, so separate bodies are unlikely to share one.
         this.boundary = "charles-multipart" + System.currentTimeMillis() + "-" + Math.round(Math.random() * 1000000.0D);
      }

      return this.boundary;
   }

   public final void setBoundary(String boundary) {
      this.boundary = boundary;
   }

   @Override
   public final String getName() {
      return "multipart/form-data; boundary=" + this.ensureBoundary();
   }

   @Override
   public final byte[] getBytes2() throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();

      try (PrintStream out = new PrintStream(bytes, false, this.charset)) {
         for (MultipartPart part : this.items) {
            // parts without a value are left out of the body
            if (part.getValue() == null) {
               continue;
            }

            out.print("--");
            out.print(this.ensureBoundary());
            out.print("\r\n");
            out.print("Content-Disposition: form-data; name=\"");
            out.print(part.getName());
            if (part.getFilename() != null) {
               out.print("\"; filename=\"");
               out.print(part.getFilename());
            }

            // This closes the filename quote when a filename was written, otherwise the name
            // quote.
            out.print("\"\r\n");
            if (part.getContentType() != null) {
               out.print("Content-Type: ");
               out.print(part.getContentType());
               out.print("\r\n");
            }

            out.print("\r\n");
            if (!(part.getValue() instanceof byte[])) {
               // text values use the charset of their content type, else the builder's charset
               String partCharset;
               if ((partCharset = BodyTextDecoder.charsetFromContentType(part.getContentType())) != null && !partCharset.isEmpty()) {
                  out.write(part.getValue().toString().getBytes(partCharset));
               } else {
                  out.write(part.getValue().toString().getBytes(this.charset));
               }
            } else {
               out.write((byte[])part.getValue());
            }

            out.print("\r\n");
         }

         // The closing delimiter is written only after at least one part; if no part has a value,
         // the result is an empty array.
         if (bytes.size() > 0) {
            out.print("--");
            out.print(this.ensureBoundary());
            out.print("--\r\n");
         }
      }

      return bytes.toByteArray();
   }

   @Override
   public final NameValue createItem(String name, Object value) {
      // Only String values are accepted. They are stored as bytes in the builder's charset with no
      // content type or filename, so getBytes2 writes them out unchanged.
      if (value instanceof String) {
         Charset charset = Charset.forName(super.charset);
         return new MultipartPart(name, ((String)value).getBytes(charset), (String)null, (String)null);
      } else {
         throw new IllegalArgumentException("value must be String");
      }
   }
}
