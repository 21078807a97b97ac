package com.solsavo.lib.css;

import lombok.Generated;
import com.solsavo.lib.NameValue;

public final class MultipartPart extends NameValue {
   private String contentType;
   private String filename;

   public MultipartPart(String name, byte[] value, String contentType, String filename) {
      super(name, value);
      this.contentType = contentType;
      this.filename = filename;
   }

   @Override
   public final String toString() {
      return this.getName();
   }

   @Generated
   public final String getContentType() {
      return this.contentType;
   }

   @Generated
   public final void setContentType(String contentType) {
      this.contentType = contentType;
   }

   @Generated
   public final String getFilename() {
      return this.filename;
   }

   @Generated
   public final void setFilename(String filename) {
      this.filename = filename;
   }
}
