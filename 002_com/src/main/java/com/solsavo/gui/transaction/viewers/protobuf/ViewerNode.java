/*
 * Node in the protobuf viewer tree, with display strings, indexed children, a name that can be
 * changed, an editable flag and a refresh.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

public interface ViewerNode {

	String getTitle();
	String getSummary();
	String getText();

	int getChildCount();
	ViewerNode getChild(int index);

	String getName();
	void setName(String name);

	boolean isEditable();

	void refresh();
}
