/*
 * A single condition in a rule. It tests a request or response attribute against a value, can be
 * negated, regex or case-sensitive, and can be copied field by field through clone.
 */
package com.solsavo.config;

import com.solsavo.config.CategoryConfiguration.ConditionType;
import com.xk72.common.util.Duplicable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@EqualsAndHashCode
public class RuleCondition implements Duplicable {

  @Override
  public String toString() {

    String comparisonDescription = negated ? " != " : " = ";
    // For example, a negated REQUEST_METHOD condition with value GET prints "Method != GET".
    switch(conditionType) {
      case REQUEST_METHOD:
        return "Method" + comparisonDescription + value;

      case RESPONSE_CODE:
        return "Code" + comparisonDescription + value;

      case REQUEST_HEADER:
        // Header conditions print the header name itself in place of a fixed label.
        return headerName + comparisonDescription + value;

      case RESPONSE_HEADER:
        return headerName + comparisonDescription + value;

      case TAG:
        return "Tag" + comparisonDescription + value;

    }
    // Any constant not listed above ends here with null, while a null conditionType makes the
    // switch throw NullPointerException.
    return null;
  }

  @Getter
  @Setter
  private ConditionType conditionType;

  @Getter
  @Setter
  private String headerName;

  @Getter
  @Setter
  private String value;

  @Getter
  @Setter
  private boolean caseSensitive;

  @Getter
  @Setter
  private boolean regex;

  /**
   * New conditions start out enabled.
   */
  @Getter
  @Setter
  private boolean enabled = true;

  @Getter
  @Setter
  private boolean negated;

  @Override
  public Object clone() {
    // The copy assigns each field directly, so the two objects share the same immutable Strings
    // and enum.
    RuleCondition copy = new RuleCondition();
    copy.conditionType = conditionType;
    copy.headerName = headerName;
    copy.value = value;
    copy.caseSensitive = caseSensitive;
    copy.regex = regex;
    copy.enabled = enabled;
    copy.negated = negated;
    return copy;
  }

}
