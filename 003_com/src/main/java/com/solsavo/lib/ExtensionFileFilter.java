/*
 * Accepts directories and files whose extension, lower-cased, is in a registered set, and builds a
 * description that lists those extensions. The extensions are keys of a Hashtable that map to this
 * filter itself, so only the presence of a key matters. The description is built lazily and
 * cached, and each method that changes the extensions, the description or the display mode clears
 * the cache so it is rebuilt on the next read.
 */
package com.solsavo.lib;

import com.xk72.util.StringUtil;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/** Filter a FileChooser to accept directories, or files with certain extensions. */
public final class ExtensionFileFilter  extends FileFilter {

    /**
     * Holds the first extension given, in its original case, and is returned by getExtension; the
     * two-argument constructor sets it before calling addExtension, which then leaves it
     * unchanged.
     */
    private String extension = null;
    /**
     * Keys are lower-cased extensions, so adding "JPG" and "jpg" leaves one key; the value stored
     * is always this filter.
     */
    private Hashtable<String, ExtensionFileFilter> extensions = null;
    private String description = null, cachedDescription = null;
    private boolean showExtensions = true;

    public ExtensionFileFilter() {
        extensions = new Hashtable<String, ExtensionFileFilter>();
    }

    public ExtensionFileFilter(String extension) {
        this(extension, null);
    }

    public ExtensionFileFilter(String extension, String description) {
        this();
        this.extension = extension;
        if(extension != null)
            addExtension(extension);
        if(description != null)
            setDescription(description);
    }

    public ExtensionFileFilter(String filters[], String description) {
        this();

        int length = filters.length;
        for(int i=0; i<length; i++)
            addExtension(filters[i]);
        setDescription(description);
    }

    @Override
    public final boolean accept(File f) {
        if(f != null) {
            if(f.isDirectory())
                return true;
            // extensionOf lower-cases its result, so "Photo.JPG" gives "jpg" and matches a filter
            // built with addExtension("JPG").
            if(extensionOf(f) != null && extensions.get(extensionOf(f)) != null)
                return true;
        }
        return false;
    }

    private static String extensionOf(File f) {
        if(f == null)
            return null;

        String filename = f.getName();
        String extension = StringUtil.getExtension(filename);
        // A file without an extension yields null here, which makes accept reject it.
        if(!extension.isEmpty())
            return extension.toLowerCase();
        return null;
    }

    public final void addExtension(String extension) {
        if(extensions == null)
            extensions = new Hashtable<String, ExtensionFileFilter>(5);
        if(this.extension == null)
            this.extension = extension;
        extensions.put(extension.toLowerCase(), this);
        cachedDescription = null;
    }

    public final void addExtensions(Collection<String> extensions) {
        for (String ext : extensions) {
            addExtension(ext);
        }
    }

    public final Collection<String> getExtensions() {
        // Returns the live key set of the table, so it shows the lower-cased forms and changes as
        // extensions are added.
        return extensions == null ? Collections.<String>emptyList() : extensions.keySet();
    }
    
    @Override
    public final String getDescription() {
        if(cachedDescription == null) {
            // After hideExtensions, a filter with a description shows just that text; a filter
            // without one still gets the extension list.
            if(description != null && !showExtensions)
                cachedDescription = description;
            else {
                // Example: description "Images" with keys jpg and png gives "Images (.jpg, .png)",
                // in Hashtable enumeration order; no description and no extensions gives "()".
                cachedDescription = (description == null ? "(" : (description + " ("));
                // Extension portion
                Enumeration extensionsEnumeration;
                if((extensionsEnumeration = extensions.keys()).hasMoreElements()) {
                    cachedDescription += "." + (String)extensionsEnumeration.nextElement();
                    while (extensionsEnumeration.hasMoreElements())
                        cachedDescription += ", " + (String)extensionsEnumeration.nextElement();
                }
                cachedDescription += ")";
            }
        }
        return cachedDescription;
    }

    public final void setDescription(String description) {
        this.description = description;
        cachedDescription = null;
    }

    public final void hideExtensions() {
        showExtensions = false;
        cachedDescription = null;
    }

    public final String getExtension() {
        return extension;
    }
}
