/*
 * Receives each node that SequenceNavigation newly inserts into its list.
 */
package com.solsavo.gui.session.nodes;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.model.ModelNode2;

public interface SelectionListener {
   boolean select(ModelNode2 modelNode2);

   void select(SearchHit searchHit);
}
