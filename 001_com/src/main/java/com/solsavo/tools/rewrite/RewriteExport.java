/*
 * Bean holding a list of rewrite sets, starting empty, with Lombok accessors.
 */
package com.solsavo.tools.rewrite;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class RewriteExport {

    private List<RewriteSet> rewriteSets = new ArrayList<>();


}
