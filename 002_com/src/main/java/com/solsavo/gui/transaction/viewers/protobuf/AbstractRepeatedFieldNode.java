/*
 * Holds the elements of a repeated protobuf field as an ordered, mutable list of child nodes and
 * reports each edit to the tree model. An insert or remove first calls beginUpdate, which forwards
 * to the parent list node. It then fires an insert or remove event with this node's path from the
 * root. Finally it renames the children that moved, using childName, so each name matches its
 * position. The value maps each child through getValueOf in child order, and addField and
 * setOneofField are passed on to the parent node.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.OneofDescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import lombok.Getter;

public abstract class AbstractRepeatedFieldNode extends AbstractViewerNode implements ProtobufFieldContainer, FieldNode {

	@Getter
	private final com.xk72.protobuf.ProtobufConfig context;
	private final ListNode parentNode;
	
	@Getter
	private final FieldDescriptor fieldDescriptor;
	/**
	 * This list is separate from the lazily built array in the base class; createChildren throws,
	 * so every child access here must use this list.
	 */
	private final List<ViewerNode> children2;

	private ProtobufTreeModel factory3;

	public AbstractRepeatedFieldNode(ProtobufTreeModel tree, com.xk72.protobuf.ProtobufConfig context, ListNode parentNode, FieldDescriptor fieldDescriptor, String name) {
		super(tree, parentNode, name);
		this.factory3 = Objects.requireNonNull(tree);
		this.context = context;
		this.parentNode = parentNode;
		this.fieldDescriptor = fieldDescriptor;
		this.children2 = new ArrayList<>(4);
	}

	@Override
	public final String getText() {
		return null;
	}

	@Override
	public final boolean isEditable() {
		return false;
	}

	@Override
	public final int getChildCount() {
		return children2.size();
	}

	@Override
	public final ViewerNode getChild(int index) {
		return children2.get(index);
	}

	public final int indexOfChild(ViewerNode node) {
		return children2.indexOf(node);
	}

	@Override
	public final void refresh() {
		clear();
	}

	@Override
	public final void clear() {
		Object[] locals;
		
		// An empty list fires no event. The old children and their positions are captured before
		// clearing because the removal event needs them; for example, three children give indices
		// {0,1,2}.
		if(!children2.isEmpty()) {
			int[] childIndices;
			childIndices = new int[(locals = children2.toArray()).length];
			
			for(int i = 0; i < childIndices.length; ++i) {
				childIndices[i] = i;
			}
			
			children2.clear();
			beginUpdate();
			
			// The parent may be null here, unlike in beginUpdate, which uses it unconditionally.
			if(parentNode != null) {
				parentNode.endUpdate();
			}
			
			factory3.fireNodesRemoved(this, getPath(), childIndices, locals);
		}
	}

	protected final void addChild(ViewerNode node) {
		// Unlike appendChild, which only adds to the list with no event or rename, this fires an
		// insert event and notifies the parent.
		insertChild(children2.size(), node);
	}

	protected final void appendChild(ViewerNode node) {
		children2.add(node);
	}

	protected final void insertChild(int index, ViewerNode node) {
		children2.add(index, node);
		beginUpdate();
		
		addField(fieldDescriptor);
		factory3.fireNodesInserted(this, getPath(), new int[]{index}, new Object[]{node});
		// Only the children after the insert point move; inserting at 1 into [a,b,c] renames b and
		// c, which are now at 2 and 3.
		refreshChildIndices(index + 1);
	}

	protected final void removeChild(ViewerNode node) {
		int indexOf;
		// A node that is not a child throws instead of being ignored. After a removal, every child
		// from the removed index onward is renamed because it moved down by one.
		if((indexOf = children2.indexOf(node)) >= 0) {
			children2.remove(indexOf);
			beginUpdate();
			
			factory3.fireNodesRemoved(this, getPath(), new int[]{indexOf}, new Object[]{node});
			refreshChildIndices(indexOf);
		}
		else
			throw new IllegalStateException("Attempted to remove child that did not belong this node");
	}

	// renames the children from startIndex on to match their new positions
	private void refreshChildIndices(int startIndex) {
		if(startIndex < children2.size())
			while(startIndex < children2.size()) {
				children2.get(startIndex).setName(childName(startIndex));
				startIndex++;
			}
	}

	/**
	 * Gives the name for a child at a given position; it is called for each shifted child, so
	 * names always follow positions.
	 */
	protected abstract String childName(int index);


	@Override
	public void beginUpdate() {
		parentNode.beginUpdate();
		
	}

	@Override
	public void addField(FieldDescriptor fieldDescriptor) {
		parentNode.addField(fieldDescriptor);
	}

	/**
	 * Does nothing, so an end of update is not passed upward from this node.
	 */
	@Override
	public final void endUpdate() {
	}

	@Override
	public final void setOneofField(OneofDescriptor oneofDescriptor, FieldDescriptor fieldDescriptor) {
		parentNode.setOneofField(oneofDescriptor, fieldDescriptor);
	}

	protected abstract Object getValueOf(ViewerNode node);

	@Override
	public final boolean isRepeated() {
		return true;
	}

	@Override
	public final Object getValue() {
		// Builds a new list with one value per child, in child order; with no children it is
		// empty.
		AbstractRepeatedFieldNode ciir;
		List list;
		ciir = this;
		list = new ArrayList<>(ciir.getChildCount());
		Iterator ite = ciir.children2.iterator();
		
		while(ite.hasNext()) {
			ViewerNode child;
			
			list.add(ciir.getValueOf(child = (ViewerNode) ite.next()));
		}
		
		return list;
	}

	@Override
	protected final ViewerNode[] createChildren() {
		throw new UnsupportedOperationException();
	}

}
