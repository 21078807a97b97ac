/*
 * Container for a list of rewrite sets that Lombok gives accessors to.
 */
package com.solsavo.tools.rewrite;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class RewriteExport {
    private List<RewriteSet> rewriteSets = new ArrayList<>();
}
