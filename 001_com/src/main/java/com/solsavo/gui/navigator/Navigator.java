package com.solsavo.gui.navigator;

import com.solsavo.gui.session.list.SessionListModel;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionPair;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Provides a common interface for manipulating a selection in an observed model (such as a
 * JTable or JTree).
 * 
 */
@SuppressWarnings("serial")
public abstract class Navigator<T> {
	/**
	 * Only the text is lower-cased, so callers pass a lower-case query; a query with capitals
	 * cannot match.
	 */
	private static final TextMatcher<String> containsFilter = (q, o) -> o.toLowerCase().contains(q);
	/**
	 * find() matches anywhere in the text; the pattern's own flags decide how case is handled.
	 */
	private static final TextMatcher<Pattern> regexFilter = (q, o) -> q.matcher(o).find();

	/**
	 * Accepts a Navigator itself or a component holding one under the "charles.Navigator" client
	 * property; anything else, including a component without that property, gives null.
	 */
	public static <T> Navigator<T> fromObject(Object object) {
		if (object instanceof Navigator) {
			Navigator navigator = (Navigator) object;
			return navigator;
		}
		if (object instanceof JComponent) {
			Navigator navigator = (Navigator) ((JComponent) object).getClientProperty("charles.Navigator");
			return navigator;
		}
		return null;
	}

	public abstract JComponent getComponent();

	public abstract @NonNull T @Nullable [] getSelectedObjects();

	public abstract boolean reveal(final T object);

	public abstract boolean selectObjects(final T[] objects);

	public boolean matchesText(String query, @NonNull T object) {
		return matches(containsFilter, query, object);
	}

	public boolean matchesPattern(Pattern query, @NonNull T object) {
		return matches(regexFilter, query, object);
	}

	/**
	 * Pass the query item and the object to the TextMatcher, allowing the Navigator to decide how to convert
	 * the object into a String.
	 */
	protected abstract <S> boolean matches(TextMatcher<S> matcher, S query, @NonNull T object);

	public abstract void selectAt(int x, int y);

	/**
	 * Created on the first notification and then shared by every later change event, since its
	 * only state is the source.
	 */
	private transient ChangeEvent changeEvent;
	private EventListenerList listenerList = new EventListenerList();
	@Getter private final RevealSource<T> source;
	/**
	 * Each navigator has one pending slot, registered with its source in the constructor; a later
	 * deferred reveal replaces an earlier one.
	 */
	protected final PendingReveal<T> pendingReveal = new PendingReveal<>(this);
	/**
	 * Kept as it is while the session list is updating; otherwise true only when the
	 * single selected object is the last item of that list.
	 */
	@Getter private volatile boolean selectionOwned = true;

	public Navigator(RevealSource<T> source) {
		this.source = source;
		source.register(pendingReveal);
	}

	public final void addChangeListener(@NonNull ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	public final void addActionListener(@NonNull ActionListener listener) {
		listenerList.add(ActionListener.class, listener);
	}

	/**
	 * Change listeners run before selectionOwned is recomputed, so during notification they still
	 * see the value from before this change.
	 */
	protected final void fireChanged() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying those
		// that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// The list stores class and listener in pairs, hence the step of two and the i + 1
			// lookup.
			if (listeners[i] == ChangeListener.class) {
				if (changeEvent == null) {
					changeEvent = new ChangeEvent(this);
				}
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}

		// Not owned unless the source is a SessionListModel and the checks below pass.
		boolean selOwned = false;
		if (source instanceof SessionListModel) {
			SessionListModel model = (SessionListModel) source;
			// While the list is updating, the previous value carries over unchanged.
			if (model.isUpdating()) {
				selOwned = this.selectionOwned;
			} else {
				Object[] sel = getSelectedObjects();
				// Only a single selection counts; a single selection that is not a TransactionPair
				// must be a ModelNode2 or the cast throws.
				if (sel != null && sel.length == 1 && !(sel[0] instanceof TransactionPair)) {
					// Example: with 5 rows, index 4 makes the selection owned and index 3 does
					// not.
					int ind = model.indexOf((ModelNode2) sel[0]);
					// Select owned unless selected item is not last
					selOwned = (ind == model.getSize() - 1);
				}
			}
		}
		// Written once at the end, so readers of the volatile flag never see the interim false.
		this.selectionOwned = selOwned;
	}

	public final void fireActionPerformed(ActionEvent e) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying those
		// that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) {
				((ActionListener) listeners[i + 1]).actionPerformed(e);
			}
		}
	}
}
