/*
 * Restricts the inherited no-caching filter so that it acts only on events for which the tool's
 * appliesTo check returns true.
 */
package com.solsavo.tools;

import com.xk72.proxy.ProxyEvent;

import java.util.Objects;

final class NoCachingToolFilter extends NoCachingTool.NoCachingFilter {
    private NoCachingTool tool;

    NoCachingToolFilter(final NoCachingTool tool, final String name) {
        super(name);
        Objects.requireNonNull(tool);
        this.tool = tool;
    }

    @Override
    public final boolean isActiveFor(ProxyEvent event) {
        return tool.appliesTo(event);
    }
}
