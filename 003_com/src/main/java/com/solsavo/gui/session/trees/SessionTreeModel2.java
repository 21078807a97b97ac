package com.solsavo.gui.session.trees;

import com.solsavo.gui.navigator.ChangeBroadcaster;
import com.solsavo.gui.navigator.TreeSource;
import com.solsavo.gui.session.SessionConfiguration;
import com.solsavo.lib.SomewhatSortedArrayList;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelListener;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.DescendantListener;
import com.solsavo.model.ModelFilter;
import com.solsavo.model.Session2;

import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Tree source for a session tree using a model tree type.
 * 
 */
public final class SessionTreeModel2 
	extends ChangeBroadcaster<ModelNode2> 
	implements TreeSource<ModelNode2>, DescendantListener, ModelListener {
	
	final SessionTreeModel	builder;

	public SessionTreeModel2(@NonNull Session2 session, @NonNull SessionConfiguration sessionUI) {
		super();
		
		builder = new SessionTreeModel(sessionUI, session);
		
		session.addListener((ModelListener) this);
		session.addTreeListener((DescendantListener) this);
	}
	
	@Override
	@Generated
	public TreeModel getModel() {
		return builder;
	}

	public final Comparator<ModelNode2> getChildComparator(ModelNode2 node) {
		List	children = builder.getChildren(node, false);
		if(children != null && children instanceof SomewhatSortedArrayList) {
			Comparator		c = ((SomewhatSortedArrayList) children).getComparator();
			if(c instanceof NodeOrderComparator)
				c = ((NodeOrderComparator) c).getDelegate();
			
			return (Comparator<ModelNode2>) c;
		}
		
		return null;
	}
	
	public final void sortChildren(ModelNode2 parent, Comparator<ModelNode2> c) {
		SwingUtilities.invokeLater(new SortTask(this, parent, c));
	}

	@Override
	public final TreePath findPath(ModelNode2 o) {
		ModelNode2	node = o;
		return builder.getPath(node);
	}

	public final void setFilter(ModelFilter filter) {
		builder.setFilter(filter);
	}
	
	@Override
	public final void modelChildAdded(com.solsavo.model.ModelEvent evt) { 
		modelDescendantAdded(evt);
	}

	@Override
	public final void modelChanged(com.solsavo.model.ModelEvent evt) { 
		modelDescendantChanged(evt);
	}

	@Override
	public final void modelChildRemoved(com.solsavo.model.ModelEvent evt) { 
		modelDescendantRemoved(evt);
	}

	// the following post their work to the Swing event thread.
	
	@Override
	public final void modelDescendantAdded(com.solsavo.model.ModelEvent mtl) {
		ModelNode2	parent = (ModelNode2) mtl.getSource();
		ModelNode2	newNode = mtl.getSubject();
		SwingUtilities.invokeLater(new DescendantAddedTask(this, parent, newNode));
	}

	@Override
	public final void modelDescendantChanged(com.solsavo.model.ModelEvent mtl) {
		// ignore peripheral changes
		if(mtl.isPeripheralChange())
			return;

		ModelNode2			node = (ModelNode2) mtl.getSource();
		SwingUtilities.invokeLater(new DescendantChangedTask(this, node));
	}

	@Override
	public final void modelDescendantRemoved(com.solsavo.model.ModelEvent mtl) {
		ModelNode2	parent = (ModelNode2) mtl.getSource();
		ModelNode2	child = mtl.getSubject();
		SwingUtilities.invokeLater(new RemoveChildTask(this, parent, child));
	}

}
