/*
 * Defines a viewer for one side of a TransactionRecord: canView decides whether it applies,
 * display shows it, findMatch and highlightMatch handle search hits, and getComponent and
 * getPopupMenu expose its Swing parts. ViewerContentType lists the content kinds a viewer can
 * report, each with a display name.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import java.awt.event.MouseListener;

import javax.swing.JComponent;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public interface TransactionViewer {
	
	/**
	 * Null when the viewer reports no content type.
	 */
	@Nullable ViewerContentType getContentType();

	/**
	* Tells us if the viewer supports the specified transaction.
	* 
	* @param tx
	* @param side
	* @return true if this viewer supports the supplied transaction
	*/
	boolean canView(@NonNull TransactionRecord tx, @NonNull TransactionSide side);
	
	void display(@NonNull TransactionRecord tx, @NonNull TransactionSide side);

	Integer findMatch(@NonNull SearchHit criteria);

	void highlightMatch(@NonNull SearchHit criteria);

	boolean setActive(boolean active);

	void reset();
	int getTabIndex();
	void addMouseListener2(@NonNull MouseListener listener);
	String getTitle();
	
	@NonNull
	JComponent getComponent();
	@Nullable TransactionViewerPopupMenu getPopupMenu();

	@Getter
	enum ViewerContentType {
		HTML ("HTML"),
		CSS ("CSS"),
		IMAGE ("Image"),
		XML ("XML"),
		JAVASCRIPT ("JavaScript"),
	    JSON ("JSON"),
		SWF ("SWF"),
		AMF ("AMF"),
		PROTOBUF ("Protocol Buffers"),
		URL_ENCODED ("URL Encoded"),
		MULTIPART ("Multipart");

		private final String displayName;
		
		ViewerContentType(String displayName) {
			this.displayName = displayName;
		}
		
		public final String toString() {
			return getDisplayName();
		}
	}
}
