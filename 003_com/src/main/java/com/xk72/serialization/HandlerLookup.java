package com.xk72.serialization;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Looks up element handlers by name.
 */
public interface HandlerLookup {

    /**
     * Returns null when no handler is bound under the name.
     */
    @Nullable ElementHandler findHandler(@NonNull String name);

}
