/*
 * Holds one named group of rewrite rules with its host patterns and an active flag. RewriteFilter
 * builds indexes only for active sets. An empty host list matches every event in both the strict
 * and the lenient check. copy gives a copy that can be edited without touching the original's
 * hosts or rules. equals and hashCode cover all four fields.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.config.LocationPatterns;
import com.xk72.common.net.LocationMatcher;
import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Lombok generates the getters, setters and no-argument constructor that equals, hashCode and copy
 * call.
 */
@Getter
@Setter
@NoArgsConstructor
public class RewriteSet implements Cloneable {

    private boolean active;
    private String name;
    private LocationPatterns hosts = new LocationPatterns();
    /**
     * Annotated non-null, yet equals and hashCode still handle a null list.
     */
    private @NonNull List<RewriteRule> rules = new ArrayList<>();

    public final boolean matchesHost(final ProxyEvent event) {
        // No patterns means the set applies to every host.
        if (hosts.getPatterns().isEmpty()) return true;
        return LocationMatcher.matches(event.toLocation(), hosts.getPatterns());
    }

    public final boolean matchesHostLoose(final ProxyEvent event) {
        if (hosts.getPatterns().isEmpty()) return true;
        // Lenient variant of matchesHost with the same empty-list rule.
        return LocationMatcher.matchesLenient(event.toLocation(), hosts.getPatterns(), true, true);
    }

    /**
     * Restores defaults in place on the host patterns and on each rule; the rule list itself is
     * kept.
     */
    public final void reset() {
        hosts.initDefaults();
        for (final RewriteRule rule : rules) {
            rule.initDefaults();
        }
    }

    public final RewriteSet copy() {
        try {
            // Object.clone is shallow, so the copy would share hosts and the rules list; the next
            // lines replace both with copies.
            final RewriteSet copy = (RewriteSet) this.clone();
            copy.setHosts(copy.getHosts().copy());
            final List<RewriteRule> cloned = new ArrayList<>(copy.getRules().size());
            for (RewriteRule rule : copy.getRules()) {
                cloned.add(rule.copy());
            }
            copy.setRules(cloned);
            return copy;
        } catch (CloneNotSupportedException cnse) {
            // Only the message is carried over; the original exception is not chained as the
            // cause.
            throw new RuntimeException(cnse.getMessage());
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RewriteSet)) return false;
        final RewriteSet other = (RewriteSet) o;
        if (isActive() != other.isActive()) return false;
        final String thisName = getName();
        final String otherName = other.getName();
        if (thisName == null ? otherName != null : !thisName.equals(otherName)) return false;
        final LocationPatterns thisHosts = getHosts();
        final LocationPatterns otherHosts = other.getHosts();
        if (thisHosts == null ? otherHosts != null : !thisHosts.equals(otherHosts)) return false;
        final List<RewriteRule> thisRules = getRules();
        final List<RewriteRule> otherRules = other.getRules();
        if (thisRules == null ? otherRules != null : !thisRules.equals(otherRules)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Constants 79 and 97 encode the boolean, 43 stands for null, and 59 is the multiplier. An
        // inactive set starts at 59+97=156, and a null name then gives 156*59+43=9247.
        int result = 59 + (isActive() ? 79 : 97);
        final String thisName = getName();
        result = result * 59 + (thisName == null ? 43 : thisName.hashCode());
        final LocationPatterns thisHosts = getHosts();
        result = result * 59 + (thisHosts == null ? 43 : thisHosts.hashCode());
        final List<RewriteRule> thisRules = getRules();
        return result * 59 + (thisRules == null ? 43 : thisRules.hashCode());
    }

    @Override
    public String toString() {
        // Lists all four fields; hosts and rules use their own toString.
        return "RewriteSet(active=" + isActive() + ", name=" + getName() + ", hosts=" + getHosts() + ", rules=" + getRules() + ")";
    }
}
