/*
 * Orders tree nodes so that hits come before any other node. Hits sort by flags first, then by
 * start offset. Two non-hit nodes, or two hits with equal flags and start, compare as equal. Every
 * argument must be a ModelNode2, or the cast throws ClassCastException.
 */
package com.solsavo.gui.find;

import com.solsavo.model.ModelNode2;

import java.util.Comparator;

public final class HitComparator implements Comparator {

    @Override
    public final int compare(Object a, Object b) {
        ModelNode2 aa = (ModelNode2) a;
        ModelNode2 bb = (ModelNode2) b;

        if (aa instanceof ModelNodeHit && bb instanceof ModelNodeHit) {
            var x = (ModelNodeHit) aa;
            var y = (ModelNodeHit) bb;

            if (x.getFlags() < y.getFlags()) {
                return -1;
            } else if (x.getFlags() > y.getFlags()) {
                return 1;
            }

            if (x.getStart() < y.getStart()) {
                return -1;
            } else if (x.getStart() > y.getStart()) {
                return 1;
            }

        } else {
            if (aa instanceof ModelNodeHit) {
                return -1;
            } else if (bb instanceof ModelNodeHit) {
                return 1;
            }
        }
        return 0;
    }

}
