/*
 * Splits one rewrite set's rules into five fixed arrays by rule type and direction, so the filter
 * can run only the group that fits a request, a response or the other cases. Inactive rules and
 * rules whose pattern fails to compile are left out. The arrays are built once in the constructor
 * and never change after it. matchesRequest and matchesResponse delegate to the set's own
 * matching.
 */
package com.solsavo.tools.rewrite;

import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import lombok.Getter;

final class RewriteRuleIndex {
  private RewriteFilter tool;
  private final RewriteSet set;
  @Getter
  private final CompiledRule[] requestRules;
  @Getter
  private final CompiledRule[] responseRules;
  @Getter
  private final CompiledRule[] otherRules;
  @Getter
  private final CompiledRule[] specialRequestRules;
  @Getter
  private final CompiledRule[] specialResponseRules;

  RewriteRuleIndex(RewriteFilter filter, RewriteSet set) {
    tool = filter;
    this.set = set;

    List<CompiledRule> requestList = new ArrayList<>();
    List<CompiledRule> responseList = new ArrayList<>();
    List<CompiledRule> otherList = new ArrayList<>();
    List<CompiledRule> specialRequestList = new ArrayList<>();
    List<CompiledRule> specialResponseList = new ArrayList<>();

    // Each array keeps the set's rule order, since rules are appended as they are met.
    for (RewriteRule rule : set.getRules()) {
      if (!rule.isActive()) {
        continue;
      }

      try {
        // Compiling before the switch means a PatternSyntaxException skips the rule before it
        // reaches any list.
        CompiledRule compiled = new CompiledRule(filter, rule);
        switch (rule.getRuleType()) {
          // These types go to otherRules whatever their direction flags say.
          case RewriteRule.HOST:
          case RewriteRule.PATH:
          case RewriteRule.URL:
          case RewriteRule.ADD_QUERY_PARAM:
          case RewriteRule.REPLACE_QUERY_PARAM:
          case RewriteRule.REMOVE_QUERY_PARAM:
            otherList.add(compiled);
            break;
          case RewriteRule.BODY:
            // Body rules are kept apart from the ordinary request/response rules
            if (rule.isRequestRule()) {
              specialRequestList.add(compiled);
            }
            if (rule.isResponseRule()) {
              specialResponseList.add(compiled);
            }
            break;
          // A response status rule is only ever a response rule, even when its request flag is set.
          case RewriteRule.RESP_STATUS:
            responseList.add(compiled);
            break;
          default:
            // A rule with both flags set goes into both lists; one with neither flag is compiled
            // and then dropped.
            if (rule.isRequestRule()) {
              requestList.add(compiled);
            }

            if (rule.isResponseRule()) {
              responseList.add(compiled);
            }
            break;
        }
      } catch (PatternSyntaxException e) {
        // rules with an invalid pattern are skipped
      }
    }

    // Each array is sized to its list, so toArray fills it in place; an empty list gives a
    // zero-length array, never null.
    requestRules = new CompiledRule[requestList.size()];
    requestList.toArray(requestRules);
    responseRules = new CompiledRule[responseList.size()];
    responseList.toArray(responseRules);
    otherRules = new CompiledRule[otherList.size()];
    otherList.toArray(otherRules);
    specialRequestRules = new CompiledRule[specialRequestList.size()];
    specialRequestList.toArray(specialRequestRules);
    specialResponseRules = new CompiledRule[specialResponseList.size()];
    specialResponseList.toArray(specialResponseRules);
  }

  public final boolean matchesRequest(ProxyEvent event) {
    return set.matchesEvent(event);
  }

  public final boolean matchesResponse(ProxyEvent event) {
    return set.matchesEventRegex(event);
  }
}
