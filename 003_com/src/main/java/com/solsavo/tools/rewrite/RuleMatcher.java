/*
 * Compiles the enabled rules of a rule set and sorts them into five arrays, all fixed in the
 * constructor. URL-type codes go to urlRules, Body rules go to hostRules if they apply to requests
 * and to pathRules if they apply to responses, and Response Status rules go to responseRules.
 * Every other type goes to requestRules and/or responseRules by direction. A rule whose pattern
 * fails to compile is dropped, and the two match methods defer to the rule set.
 */
package com.solsavo.tools.rewrite;

import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.PatternSyntaxException;

import lombok.Getter;

final class RuleMatcher {
    @Getter private final CompiledRule[] requestRules;
    @Getter private final CompiledRule[] responseRules;
    @Getter private final CompiledRule[] urlRules;
    @Getter private final CompiledRule[] hostRules;
    @Getter private final CompiledRule[] pathRules;
    private final RewriteSet ruleSet;

    RuleMatcher(RewriteConfig internalConfig, RewriteSet ruleSet) {
        Objects.requireNonNull(internalConfig);

        this.ruleSet = ruleSet;
        var request = new ArrayList<CompiledRule>();
        var response = new ArrayList<CompiledRule>();
        var url = new ArrayList<CompiledRule>();
        var host = new ArrayList<CompiledRule>();
        var path = new ArrayList<CompiledRule>();

        // Rules keep their set order within each list, and disabled rules are never compiled.
        for (RewriteRule result : ruleSet.getRules()) {
            if (!result.isEnabled())
                continue;

            try {
                var compiled = new CompiledRule(internalConfig, result);

                switch (result.getType()) {
                    case 4: // Host
                    case 5: // Path
                    case 6: // URL
                    case 8: // Add Query Param
                    case 9: // Modify Query Param
                    case 10: // Remove Query Param
                        url.add(compiled);
                        // continue skips the direction-based placement below, so these types never
                        // reach requestRules or responseRules through it.
                        continue;
                    case 7: // Body
                        if (result.matchesRequest()) {
                            host.add(compiled);
                        }

                        if (result.matchesResponse()) {
                            path.add(compiled);
                        }
                        continue;
                    case 11: // Response Status
                        response.add(compiled);
                        continue;
                }

                // Reached only for types not listed in the switch. A rule flagged for both
                // directions lands in both lists, and one flagged for neither lands in none.
                if (result.matchesRequest()) {
                    request.add(compiled);
                }

                if (result.matchesResponse()) {
                    response.add(compiled);
                }
            } catch (PatternSyntaxException e) {
                // rules with an invalid pattern are skipped
            }
        }

        // toArray fills the presized array in place. The getters return these arrays directly.
        this.requestRules = new CompiledRule[request.size()];
        request.toArray(this.requestRules);

        this.responseRules = new CompiledRule[response.size()];
        response.toArray(this.responseRules);

        this.urlRules = new CompiledRule[url.size()];
        url.toArray(this.urlRules);

        this.hostRules = new CompiledRule[host.size()];
        host.toArray(this.hostRules);

        this.pathRules = new CompiledRule[path.size()];
        path.toArray(this.pathRules);
    }

    /**
     * The decision comes from the rule set, not from the compiled rules held here.
     */
    public final boolean matchesRequest(ProxyEvent event) {
        return this.ruleSet.matchesEvent(event);
    }

    public final boolean matchesResponse(ProxyEvent event) {
        return this.ruleSet.matchesEventRegex(event);
    }
}
