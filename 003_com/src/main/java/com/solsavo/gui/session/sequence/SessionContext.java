/*
 * Selection target that accepts either a find hit or a model node.
 */
package com.solsavo.gui.session.sequence;

import com.solsavo.gui.find.ModelNodeHit;
import com.solsavo.model.ModelNode2;

public interface SessionContext {
   void select(ModelNodeHit hit);

   boolean select(ModelNode2 node);
}
