/*
 * Defines a component that shows one side of a transaction: a caller checks isEnabledFor, then
 * calls display, and can search, filter, refresh and get the Swing component, title and optional
 * popup menu. The enum lists the content types a viewer can handle.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.gui.find.FindQuery;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import java.awt.event.MouseListener;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public interface TransactionViewer {
	/**
	 * May return null, so callers must allow for a viewer with no content type.
	 */
	@Nullable
	public ViewerContentType getContentType();

	public boolean isEnabledFor(@NonNull TransactionRecord transaction, @NonNull TransactionSide side);

	public void display(@NonNull TransactionRecord transaction, @NonNull TransactionSide side);

	public Integer findMatch(@NonNull FindQuery query);

	public void selectMatch(@NonNull FindQuery findQuery);

	public boolean applyFilter(boolean filter);

	public void refresh();

	public int getSelectionIndex();

	public void addMouseListener2(@NonNull MouseListener listener);

	public String getTitle();

	@NonNull
	public JComponent getComponent();

	@Nullable
	public TransactionViewerPopupMenu getPopupMenu();

	/**
	 * The kinds of content a viewer shows; the "View As" menu offers one item per constant, in
	 * this order.
	 */
	enum ViewerContentType {
		HTML("HTML"),
		CSS("CSS"),
		IMAGE("Image"),
		XML("XML"),
		JAVASCRIPT("JavaScript"),
		JSON("JSON"),
		SWF("SWF"),
		AMF("AMF"),
		PROTOBUF("Protocol Buffers"),
		URL_ENCODED("URL Encoded"),
		MULTIPART("Multipart");

		/**
		 * The label shown to users; toString returns it, so combo boxes and menus show the label
		 * instead of the constant name.
		 */
		private final String displayName;

		ViewerContentType(String displayName) {
			this.displayName = displayName;
		}

		public String getDisplayName() {
			return displayName;
		}

		@Override
		public final String toString() {
			return displayName;
		}
	}
}
