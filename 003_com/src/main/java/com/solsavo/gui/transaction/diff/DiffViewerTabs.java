/*
 * Supplies the viewer tabs of a transaction diff frame through the shared tab controller. Request
 * and body tabs get the same six body viewers, and response and header tabs get one headers
 * viewer. After each tab rebuild, the frame is asked to refresh its tabs.
 */
package com.solsavo.gui.transaction.diff;

import com.solsavo.gui.transaction.diff.viewers.DiffHeadersViewer;
import com.solsavo.gui.transaction.diff.viewers.DiffTextViewer;
import com.solsavo.gui.transaction.ghti.TransactionTabsController;
import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.transaction.viewers.amf.AmfViewer;
import com.solsavo.gui.transaction.viewers.protobuf.ProtocolBuffersDiffViewer;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufDiffViewer;
import com.solsavo.gui.transaction.viewers.xml.XmlTreeBodyViewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.JTabbedPane;

final class DiffViewerTabs extends TransactionTabsController {
	
	private TransactionDiffViewFrame frame;
	
	/**
	 * frame is stored before the superclass constructor runs, so an overridden hook such as
	 * onTabsRebuilt, if called from that constructor, sees it set.
	 */
	DiffViewerTabs(TransactionDiffViewFrame frame, JTabbedPane tabbedPane) {
		Objects.requireNonNull(frame);
		this.frame = frame;
		super(tabbedPane);
	}
	
	@Override
	protected final void onTabsRebuilt() {
		frame.refreshTabs();
	}
	
	/**
	 * New viewer instances are built on each call. The list matches createBodyViewers, so keeping
	 * request and body tabs alike means editing both.
	 */
	@Override
	protected final List<TransactionViewer> getRequestViewers() {
		final List<TransactionViewer> viewers = new ArrayList<>();
		viewers.add(new DiffTextViewer());
		viewers.add(new XmlTreeBodyViewer());
		viewers.add(new com.solsavo.gui.transaction.viewers.xml.DiffViewer());
		viewers.add(new AmfViewer());
		viewers.add(new ProtobufDiffViewer());
		viewers.add(new ProtocolBuffersDiffViewer());
		return viewers;
	}
	
	/**
	 * Returns an immutable one-element list, as createHeaderViewers does.
	 */
	@Override
	protected final List<TransactionViewer> getResponseViewers() {
		return Collections.singletonList(new DiffHeadersViewer());
	}
	
	@Override
	protected final List<TransactionViewer> createBodyViewers() {
		final List<TransactionViewer> viewers = new ArrayList<>();
		viewers.add(new DiffTextViewer());
		viewers.add(new XmlTreeBodyViewer());
		viewers.add(new com.solsavo.gui.transaction.viewers.xml.DiffViewer());
		viewers.add(new AmfViewer());
		viewers.add(new ProtobufDiffViewer());
		viewers.add(new ProtocolBuffersDiffViewer());
		return viewers;
	}
	
	@Override
	protected final List<TransactionViewer> createHeaderViewers() {
		return Collections.singletonList(new DiffHeadersViewer());
	}
}
