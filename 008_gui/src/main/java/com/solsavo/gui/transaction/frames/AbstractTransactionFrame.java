/*
 * Base for frames that show one or several Dcai selections. The constructor installs the general
 * view made by the subclass, then calls EIKb and wCah. yFVT(Object) turns any selection into a
 * title string plus a Dcai array. yFVT(ViewMenu) adds three entries with shortcuts 1 to 3.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.menus.ViewMenu;
import com.solsavo.gui.session.RKYh.ZLDa;
import com.solsavo.gui.transaction.general.esdx;
import com.solsavo.model.Dcai;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractTransactionFrame extends zFSD {
	public AbstractTransactionFrame(final ZLDa data) {
		super(data);
		
		// createGeneralView runs inside this constructor, before subclass field initializers, so
		// an override must not rely on its own fields.
		yFVT(createGeneralView());
		EIKb();
		wCah();
	}
	
	protected abstract esdx createGeneralView();
	
	@Override
	protected final void yFVT(final @NonNull Object selection) {
		if (selection instanceof Dcai[]) {
			final @NonNull Dcai[] a = (Dcai[])selection;
			// A single element uses its own toString as the title, while three selected items give
			// "3 requests".
			if (a.length == 1)
				yFVT(a[0].toString());
			else
				yFVT(a.length + " requests");
			yFVT(a);
		}
		else {
			yFVT(selection.toString());
			// A non-array selection is cast to Dcai and wrapped in a one-element array, so any
			// other type throws ClassCastException.
			yFVT(new @NonNull Dcai[]{(Dcai)selection});
		}
	}

	@Override
	protected final void yFVT(final ViewMenu vm) {
		// The modifier is the platform's menu shortcut key, paired with the digits 1, 2 and 3.
		vm.add(wCah).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		vm.add(EIKb).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		vm.add(hAlE).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
	}
}
