/*
 * Orders result nodes so that hits come before any other child; hits are ordered among themselves
 * by flags, then by start position. Two non-hit nodes compare equal. Example: two hits with equal
 * flags, starting at 40 and 12, sort as 12 then 40.
 */
package com.solsavo.gui.find;

import com.solsavo.model.ModelNode2;

import java.util.Comparator;

public final class HitComparator implements Comparator
{
    @Override
    public final int compare(Object o1, Object o2)
    {
        ModelNode2 obj1 = (ModelNode2) o1;
        ModelNode2 obj2 = (ModelNode2) o2;

        if (obj1 instanceof SearchHit && obj2 instanceof SearchHit) {
            SearchHit h1 = (SearchHit) obj1;
            SearchHit h2 = (SearchHit) obj2;
            if (h1.getFlags() < h2.getFlags()) {
                return -1;
            }
            if (h1.getFlags() > h2.getFlags()) {
                return 1;
            }
            if (h1.getStart() < h2.getStart()) {
                return -1;
            }
            if (h1.getStart() > h2.getStart()) {
                return 1;
            }
        } else {
            if (obj1 instanceof SearchHit) {
                return -1;
            }
            if (obj2 instanceof SearchHit) {
                return 1;
            }
        }
        return 0;
    }
}
