/*
 * Picks a Swing text view for each document element by its name. Paragraphs get
 * WrappingParagraphView and leaf text gets WrappedLabelView, both given the area so they can
 * consult it, while sections, components and icons use the standard Swing views.
 */
package com.solsavo.gui.lib;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Views of a {@link BetterTextArea}: paragraphs and text runs that wrap only when the area's line
 * wrap is on.
 */
final class WrapViewFactory implements ViewFactory {

	private final BetterTextArea area;

	WrapViewFactory(BetterTextArea area) {
		this.area = area;
	}

	@Override
	public View create(Element elem) {
		String kind = elem.getName();
		if (AbstractDocument.ParagraphElementName.equals(kind)) {
			return new WrappingParagraphView(area, elem);
		} else if (AbstractDocument.SectionElementName.equals(kind)) {
			return new BoxView(elem, View.Y_AXIS);
		} else if (StyleConstants.ComponentElementName.equals(kind)) {
			return new ComponentView(elem);
		} else if (StyleConstants.IconElementName.equals(kind)) {
			return new IconView(elem);
		}
		// Any element name not matched above, including the plain content runs, falls through to
		// the wrapped label view.
		return new WrappedLabelView(area, elem);
	}
}
