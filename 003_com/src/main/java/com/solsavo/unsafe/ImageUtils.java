/*
 * Builds and filters images with the AWT Toolkit, whose images load asynchronously.
 * createMultiResolutionImage and filterImage both pass through awaitImageLoaded, which blocks the
 * calling thread until an ImageObserver reports a known size, completion, abort or error. Loaded
 * images are redrawn into ARGB buffered images so they can serve as variants of a
 * BaseMultiResolutionImage. filter rebuilds such an image by filtering each variant in turn.
 */
package com.solsavo.unsafe;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BaseMultiResolutionImage;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.MultiResolutionImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Utility for some complex image operations
 *
 */
public final class ImageUtils {
    
    /**
     * Create a {@link MultiResolutionImage} from the given {@link URL}s.
     * 
     * The images will be created by the {@link Toolkit} (resulting in real
     * {@link Image}s (vs {@link ImageIcon} or {@link RenderedImage}) and
     * then copied into a {@link BufferedImage} to support use in the
     * {@link MultiResolutionImage}.
     * 
     * @return an image, or null if none of the images could be loaded
     */
    public static @Nullable Image createMultiResolutionImage(URL... urls) {
        
        // Null URLs are skipped, so variant order follows the non-null URLs in the order given.
        List< Image > images = new ArrayList< Image >();
        for (URL u : urls) {
            if (u != null) {
                images.add(Toolkit.getDefaultToolkit().createImage(u));
            }
        }
        
        List< BufferedImage > variants = new ArrayList< BufferedImage >();
        
        Image[] imageArr = images.toArray(new Image[images.size()]);
        // Each Toolkit image is converted on its own; one that fails to load is dropped rather
        // than ending the whole call.
        for (int i=0; i<imageArr.length; i++) {
            
            final BufferedImage bufferedImage;
            final Image image = imageArr[i];
            if (image instanceof BufferedImage) {
                bufferedImage = (BufferedImage) image;
            } else if (!awaitImageLoaded(image)) {
                bufferedImage = null;
            } else {
                // Width and height are read only after awaitImageLoaded returned true, which
                // requires both to be non-negative.
                bufferedImage = new BufferedImage(
                        image.getWidth(null),
                        image.getHeight(null),
                        BufferedImage.TYPE_INT_ARGB
                );
                final Graphics2D c = bufferedImage.createGraphics();
                c.drawImage(image, 0, 0, null);
                c.dispose();
            }
            
            if (bufferedImage != null) {
                variants.add(bufferedImage);
            }
        }
        
        // BaseMultiResolutionImage rejects an empty variant array, hence null when nothing loaded;
        // for example, two URLs with one failing give a one-variant image.
        if (!variants.isEmpty()) {
            return new BaseMultiResolutionImage(variants.toArray(new BufferedImage[variants.size()]));
        } else {
            return null;
        }
        
    }
    
    private static boolean awaitImageLoaded(Image image) {
        // The one-element array is both the lock and the done flag, because the anonymous observer
        // can only capture effectively final locals.
        final boolean[] loaded = new boolean[1];
        loaded[0] = false;
        final ImageObserver observer = new ImageObserver() {
            @Override
            public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
                // Done means full pixels with a known size, or an abort or error; returning false
                // tells AWT to stop sending updates to this observer.
                if ((width != -1 && height != -1 && (infoflags & ALLBITS) != 0)
                        || (infoflags & ABORT) != 0
                        || (infoflags & ERROR) != 0) {
                    synchronized (loaded) {
                        loaded[0] = true;
                        loaded.notify();
                    }
                    return false;
                }
                return true;
            }
        };
        synchronized (loaded) {
            while (!loaded[0]) {
                // getWidth with the observer starts loading and registers the observer; once it
                // returns a real width the wait ends, even if pixels are still arriving.
                if (image.getWidth(observer) != -1) {
                    break;
                } else {
                    try {
                        // Waits under the same lock the observer takes, so a notify cannot slip in
                        // between the flag check and the wait.
                        loaded.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early, and the size check below then decides
                        // the result.
                        break;
                    }
                }
            }
        }
        // Sizes stay at -1 after an error or abort, so those loads report false.
        return image.getWidth(null) >= 0 && image.getHeight(null) >= 0;
    }

    /**
     * Apply the given {@link ImageFilter} to an image or {@link MultiResolutionImage}
     */
    public static Image filter(Image image, final ImageFilter filter) {
        if (image instanceof MultiResolutionImage) {
                
            final Function< Image, Image> filterFn = new Function< Image, Image >() {
                @Override
                public Image apply(Image in) {
                    return filterImage(in, filter);
                }
            };
            
            final Image in = image;
            final Image maybeMultiResolutionImage;
            
            if (in instanceof MultiResolutionImage) {
                // Each resolution variant is filtered separately and rewrapped in the same order,
                // keeping the result multi-resolution.
                Stream< ? > stream = ((MultiResolutionImage) in).getResolutionVariants().stream();
                @SuppressWarnings("unchecked")
                Stream< Image > imageStream = (Stream< Image >) stream;
                
                List< Image > variants = imageStream.map(filterFn).collect(Collectors.toList());
                maybeMultiResolutionImage = new BaseMultiResolutionImage(variants.toArray(new Image[variants.size()]));
            } else {
                maybeMultiResolutionImage = filterFn.apply(in);
            }
            
            return maybeMultiResolutionImage;
            
        } else {
            return filterImage(image, filter);
        }
    }
    
    private static Image filterImage(Image image, ImageFilter filter) {
        // FilteredImageSource passes the original producer's pixels through the filter; the new
        // image is waited on so it is loaded before callers draw it, and is returned even if
        // loading failed.
        final ImageProducer producer = new FilteredImageSource(image.getSource(), filter);
        image = Toolkit.getDefaultToolkit().createImage(producer);
        awaitImageLoaded(image);
        return image;
    }
    
}
