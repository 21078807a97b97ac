package com.xk72.util2;

import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

final class LocalEntityResolver implements EntityResolver {

   private XmlContext context;

   LocalEntityResolver(XmlContext context) {
      this.context = context;
   }

   @Override
   public final InputSource resolveEntity(String publicId, String systemId) {
      // if the system ID is a file, see if we can find it locally... might be a DTD
      int pos;
      // Only the last path segment is looked up, so ".../foo.dtd" is searched as "foo.dtd" on the
      // system class path.
      if (systemId!=null && (pos = systemId.lastIndexOf('/'))>=0) {
         String localFileName = systemId.substring(pos+1);
         // Uses the system class loader, not the context loader.
         InputStream in = ClassLoader.getSystemResourceAsStream(localFileName);
         if (in!=null) {
            // Returning null makes the parser fall back to its default resolution.
            return new InputSource(in);
         }
         else return null;
      }
      else return null;
   }
}
