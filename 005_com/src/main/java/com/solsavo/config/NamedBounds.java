/*
 * Attaches a name to a WindowBounds2 layout so that layouts can be shown by name, and lets callers
 * test whether two layouts hold the same values regardless of name.
 */
package com.solsavo.config;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class NamedBounds extends WindowBounds2 {

  private String name;

  public NamedBounds() {
  }

  public NamedBounds(String name, double dividerPercentLeft, double dividerPercentRight, int selectedTab, int size1, int size2, int size3) {
    super(dividerPercentLeft, dividerPercentRight, selectedTab, size1, size2, size3);
    this.name = name;
  }

  @Override
  public String toString() {
    // Shows only the name, so a list of layouts displays their names; this is null when no name
    // was set.
    return getName();
  }

  /**
   * Compares only the bounds values, ignoring the name.
   */
  public final boolean boundsEquals(WindowBounds2 other) {
    // Doubles are compared by bit pattern, so NaN matches NaN while 0.0 and -0.0 differ. The
    // inherited x, y, width, height and extendedState fields are checked as well. other must not
    // be null.
    if (Double.doubleToLongBits(dividerPercentLeft) != Double.doubleToLongBits(other.dividerPercentLeft)) {
      return false;
    } else if (Double.doubleToLongBits(dividerPercentRight) != Double.doubleToLongBits(other.dividerPercentRight)) {
      return false;
    } else if (size2 != other.size2) {
      return false;
    } else if (size3 != other.size3) {
      return false;
    } else if (x != other.x) {
      return false;
    } else if (y != other.y) {
      return false;
    } else if (width != other.width) {
      return false;
    } else if (height != other.height) {
      return false;
    } else if (extendedState != other.extendedState) {
      return false;
    } else if (selectedTab != other.selectedTab) {
      return false;
    } else return size1 == other.size1;
  }

}
