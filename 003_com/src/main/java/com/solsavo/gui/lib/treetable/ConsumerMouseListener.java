package com.solsavo.gui.lib.treetable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

/**
 * Hands the presses, releases and clicks on a tree table to a handler (which checks for the popup
 * trigger or the click count itself).
 */
public class ConsumerMouseListener extends MouseAdapter {

	private final Consumer<MouseEvent> handler;

	public ConsumerMouseListener(Consumer<MouseEvent> handler) {
		this.handler = handler;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		handler.accept(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		handler.accept(e);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		handler.accept(e);
	}
}
