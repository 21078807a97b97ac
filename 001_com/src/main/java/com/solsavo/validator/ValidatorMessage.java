/*
 * One validator finding: optional line and column, text fields and an ERROR or WARNING type.
 * Lombok supplies accessors, equals and hashCode.
 */
package com.solsavo.validator;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public final class ValidatorMessage {

  private Integer line;
  private Integer column;

  private String code;
  private String detail;
  private String source;
  private String snippet;
  private String summary;

  private Type type;

  public enum Type {ERROR, WARNING}

  public ValidatorMessage(Type type) {
    this.type = type;
  }

  @Override
  public final String toString() {
    // An empty, non-null summary is returned as-is, not replaced by detail; the result is null
    // only when both are null.
    if (summary != null && summary.length() > 0 && detail != null) {
      return this.summary + " { " + this.detail + " }";
    } else if (summary != null) {
      return this.summary;
    } else {
      return this.detail;
    }
  }
}
