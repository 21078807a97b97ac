/*
 * Parses version strings such as 1.8.0_292 into up to four numeric parts split on dots and
 * underscores, and compares them part by part. currentJavaVersion and currentOsVersion read the
 * system properties; isAtLeast compares against a target string.
 */
package com.xk72.util2;

/** Represents a Java-style version number */
public final class VersionNumber implements Comparable {

   private Integer major;
   private Integer minor;
   private Integer patch;
   private Integer build;

   private VersionNumber(String s) {
      // Non-numeric parts stay null: "17-ea" splits to one part that fails to parse, leaving major
      // null.
      String[] parts = s.split("(\\.|_)");
      Integer[] intValues = new Integer[parts.length];
      for (int i=0; i<intValues.length; i++) {
         try {
            intValues[i] = Integer.parseInt(parts[i]);
         }
         catch (NumberFormatException e) {
            // nop - treat as an unknown value
         }
      }

      // Only the first four parts are kept; missing ones stay null.
      this.major = intValues.length>0? intValues[0] : null;
      this.minor = intValues.length>1? intValues[1] : null;
      this.patch = intValues.length>2? intValues[2] : null;
      this.build = intValues.length>3? intValues[3] : null;
   }

   public final boolean isAtLeast(String target) {
      if (compareVersion(new VersionNumber(target))>=0) {
         return true;
      }
      else return false;
   }

   public static VersionNumber currentJavaVersion() {
      return new VersionNumber(System.getProperty("java.version"));
   }

   public static VersionNumber currentOsVersion() {
      return new VersionNumber(System.getProperty("os.version"));
   }

   private int compareVersion(VersionNumber other) {
      // -1 = this < other
      // 0 = this == other
      // 1 = this > other
      if (this.major==null || other.major==null || this.major.intValue()==other.major.intValue()) {
         if (this.minor==null || other.minor==null || this.minor.intValue()==other.minor.intValue()) {
            if (this.patch==null || other.patch==null || this.patch.intValue()==other.patch.intValue()) {
               if (this.build==null || other.build==null || this.build.intValue()==other.build.intValue()) {
                  return 0;
               }
               else return (this.build.intValue()<other.build.intValue())? -1 : 1;
            }
            else return (this.patch.intValue()<other.patch.intValue())? -1 : 1;
         }
         else return (this.minor.intValue()<other.minor.intValue())? -1 : 1;
      }
      else return (this.major.intValue()<other.major.intValue())? -1 : 1;
   }

   @Override
   public final int compareTo(Object otherObj) {
      // Throws ClassCastException for anything that is not a VersionNumber.
      return compareVersion((VersionNumber)otherObj);
   }
}
