/*
 * Orders ConfigSectionExporter entries by the natural order of their sections, so equal sections
 * compare as 0, and arguments of any other type throw ClassCastException.
 */
package com.solsavo.config.export;

import java.util.Comparator;

final class ExportEntryComparator implements Comparator {
   @Override
   public final int compare(Object o1, Object o2) {
      ConfigSectionExporter exporter1 = (ConfigSectionExporter) o1;
      ConfigSectionExporter exporter2 = (ConfigSectionExporter) o2;
      int i;
      if ((i = exporter1.getSection().compareTo(exporter2.getSection())) != 0) return i;
      return 0;
   }

}
