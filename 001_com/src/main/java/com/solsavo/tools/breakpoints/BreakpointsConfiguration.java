/*
 * Holds the tool's breakpoint rule list. Lombok generates the accessors and equality, and equality
 * includes superclass state.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.solsavo.tools.spi.lib.LocationUsingToolConfiguration;
import com.xk72.common.net.LocationMatch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.eclipse.jdt.annotation.NonNull;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class BreakpointsConfiguration extends AbstractEnabledToolConfiguration implements LocationUsingToolConfiguration
{
    private @NonNull List<BreakpointRule> breakpoints = new ArrayList<BreakpointRule>();

    @Override
    public Collection<? extends LocationMatch> getUsedLocations()
    {
        // Returns the whole rule list, disabled rules and rules without a location included,
        // unlike the filtered lists in BreakpointFilter.
        return this.getBreakpoints();
    }

    @Override
    public String toString()
    {
        return "BreakpointsTool.BreakpointsConfiguration(breakpoints=" + this.getBreakpoints() + ")";
    }
}
