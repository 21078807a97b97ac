/*
 * Image observer that records when an image finishes loading, fails or is aborted, and wakes one
 * thread waiting on this object.
 */
package com.xk72.util2;

import java.awt.Image;
import java.awt.image.ImageObserver;

import lombok.Getter;

@Getter
public final class ImageLoadObserver implements ImageObserver {

   private boolean loaded;

   @Override
   public final synchronized boolean imageUpdate(Image im, int info, int imageX, int imageY, int imageWidth, int imageHeight) {
      if ((info & ImageObserver.ERROR)!=0 || (info & ImageObserver.ABORT)!=0 || (info & ImageObserver.ALLBITS)!=0) {
         this.loaded = true;
         notify();
         // Returning false tells the image producer that no further updates are wanted.
         return false;
      }
      else return true;
   }

}
