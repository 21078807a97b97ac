/*
 * Holds names, a host, cipher suite entries, a tag, TLS versions, a label and a comment, with
 * Lombok getters and setters. The TLS versions have no Lombok setter: setRules stores the list and
 * rebuilds ruleNames from it. The copy constructor copies the names list, clones the entries array
 * and shares the same rules list.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ssl.CipherSuite;
import com.xk72.proxy.ssl.TlsVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

@Getter
public final class ProxyRuleConfig {
    @Setter
    private List<String> names;
    @Setter
    private String host;
    @Setter
    private CipherSuite[] entries;
    @Setter
    private String tag;
    /**
     * Use setRules rather than assigning this field, so that ruleNames stays in step with it.
     */
    private List<TlsVersion> rules;
    private List<String> ruleNames;
    @Setter
    private String label;
    @Setter
    private String comment;

    public ProxyRuleConfig() {
    }

    public ProxyRuleConfig(ProxyRuleConfig rule) {
        // Only names, entries and rules are copied, so in the copy ruleNames, host, tag, label and
        // comment start out null.
        names = rule.names == null ? null : new ArrayList<>(rule.names);
        // clone gives a new array, but the CipherSuite elements in it are the same objects.
        entries = rule.entries == null ? null : rule.entries.clone();
        rules = rule.rules;
    }

    public final void setRules(List<TlsVersion> ruleList) {
        rules = ruleList;
        if (rules != null) {
            // Only standard versions are kept, in list order: two standard versions and one
            // non-standard version give a list of two names.
            ruleNames = rules.stream()
                    .filter(TlsVersion::isStandard)
                    .map(TlsVersion::getName)
                    .collect(Collectors.toList());
        } else {
            ruleNames = null;
        }
    }

    @Override
    public final String toString() {
        if (rules == null) {
            return null;
        }
        // Prints the rules list followed by the contents of the entries array.
        return rules + " " + Arrays.toString(entries);
    }
}
