/*
 * Receives a node or search hit to select; the session list model passes each newly inserted node.
 */
package com.solsavo.gui.session.list;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.model.ModelNode2;

public interface SelectionListener {
   boolean select(ModelNode2 node);

   void select(SearchHit hit);

}
