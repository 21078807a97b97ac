package com.xk72.io;

import java.awt.Image;
import java.awt.image.ImageObserver;

import lombok.Getter;

/**
 * Records when an image has finished loading, failed or been aborted,
 * and notifies any thread waiting on this observer.
 */
public final class ImageLoadObserver implements ImageObserver {
    @Getter
    private boolean done;
    
    @Override
    public final synchronized boolean
    imageUpdate(final Image img, final int infoflags, final int x, final int y,
            final int width, final int height) {
        // Returning true keeps updates coming until the image is complete, aborted or failed.
        if (    (infoflags & ALLBITS) == 0
            &&  (infoflags & ABORT) == 0
            &&  (infoflags & ERROR) == 0) {
            return true;
        }
        
        this.done = true;
        
        // Wakes one thread waiting on this observer's monitor; a waiter should recheck done after
        // waking.
        this.notify();
        
        // False tells the image producer that no further updates are needed.
        return false;
    }
    
}
