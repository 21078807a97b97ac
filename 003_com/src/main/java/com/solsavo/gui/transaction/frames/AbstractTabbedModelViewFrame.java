/*
 * Builds the shared layout for frames that show a transaction model in tabs: a wrapper panel holds
 * an optional header row above a tabbed pane. Subclasses call the add...Tab methods to create the
 * summary, overview or chart viewers, and the three actions select those tabs, so each action
 * needs its tab added first. Header text is set either from a plain string or from a transaction's
 * URL and response status through updateHeader. attachAll hands model nodes to the content view of
 * whichever tab is selected, and tab selection changes go to a DebouncedRefreshListener built on
 * this frame.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.CharlesContext;
import com.solsavo.config.UserInterfaceConfiguration.QueryParamHighlightStyle;
import com.solsavo.gui.lib.CharlesTabbedPane;
import com.solsavo.gui.transaction.ContentView;
import com.solsavo.gui.transaction.general.TransactionTreeBase;
import com.solsavo.gui.utils.AppearanceManager;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.gui.utils.UrlHighlighter;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpFieldsException;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;

/**
 * A TransactionFrame that provides a tabbed interface. An optional header panel
 * shows information about the transaction. 
 *
 */
public abstract class AbstractTabbedModelViewFrame extends ModelViewFrame
{
	private JPanel headerPanel;
	private JLabel titleLabel; 
	private JLabel statusLabel; 
	
	/**
	 * Each of these actions selects its viewer's tab; the viewer field stays null until
	 * addSummaryTab, addOverviewTab or addChartTab has run, so the tab must be added before the
	 * action is fired.
	 */
	protected final AbstractAction summaryAction = new AbstractAction("Summary") {
		@Override
		public void actionPerformed(final ActionEvent e) {
			tabbedPane.setSelectedComponent(summaryView.getComponent());
		}
	};
	protected final AbstractAction overviewAction = new AbstractAction("Overview") {
		@Override
		public void actionPerformed(final ActionEvent e) {
			tabbedPane.setSelectedComponent(overviewView.getComponent());
		}
	};
	protected final AbstractAction chartAction = new AbstractAction("Chart") {
		@Override
		public void actionPerformed(final ActionEvent e) {
			tabbedPane.setSelectedComponent(chartView.getComponent());
		}
	};

	protected com.solsavo.gui.transaction.summary.SummaryViewer summaryView;
	protected com.solsavo.gui.transaction.general.GeneralTransactionViewer overviewView;
	com.solsavo.gui.transaction.chart.AMFDataOutput chartView;

	private JPanel wrapperPanel;
	public CharlesTabbedPane tabbedPane;
	
	public AbstractTabbedModelViewFrame(final com.solsavo.gui.session.sequence.SessionContext session) {
		super(session);	
		
		// One column and two rows: the header takes its natural height and the tabbed pane gets
		// all remaining space, while wrap puts each added component on its own row.
		wrapperPanel = new JPanel(new MigLayout("wrap, fillx, filly, ins 0, gap 0", "[fill, grow]", "[][fill, grow]"));
		wrapperPanel.setOpaque(false);
		
		titleLabel = new JLabel("");
		statusLabel = new JLabel("");
		// The status label stays hidden until setHeaderText receives a non-null status text.
		statusLabel.setVisible(false);
		
		// set up tabbed pane
		tabbedPane = new CharlesTabbedPane();	
		
		// header panel
		headerPanel = new JPanel(new MigLayout("ins 7 10 5 10, hidemode 2", "[]r[]", "[]"));
		headerPanel.setOpaque(false);
		// Hidden until a header text is set; hidemode 2 gives a hidden status label zero size so
		// the title is not pushed aside.
		headerPanel.setVisible(false);
		// The title keeps at least 100 pixels of width even when its text is short.
		headerPanel.add(titleLabel, "wmin 100");
		headerPanel.add(statusLabel);

		wrapperPanel.add(headerPanel);
		wrapperPanel.add(tabbedPane);
		
		// set tabbed pane looks
		UIUtils.makeTabbedPaneTransparent(tabbedPane);
		
		tabbedPane.addChangeListener(new DebouncedRefreshListener(this));
	}

	public final JComponent getPanel() {
		return wrapperPanel;
	}

	/**
	 * Each add...Tab call creates a new viewer, overwrites the field and appends a tab from the
	 * viewer's component and title; calling one twice leaves the earlier tab in the pane.
	 */
	protected final void addChartTab() {
		chartView = new com.solsavo.gui.transaction.chart.AMFDataOutput(session);
		tabbedPane.add(chartView.getComponent(), chartView.getTitle());
	}

	protected final void addSummaryTab() {
		summaryView = new com.solsavo.gui.transaction.summary.SummaryViewer(session);
		tabbedPane.add(summaryView.getComponent(), summaryView.getTitle());
	}

	/**
	 * The overview tab wraps the given tree panel in a panel titled "Overview".
	 */
	protected final void addOverviewTab(final TransactionTreeBase treePanel) {
		overviewView = new com.solsavo.gui.transaction.general.GeneralTreeTablePanel("Overview", treePanel);
		tabbedPane.add(overviewView.getComponent(), overviewView.getTitle());
	}
	 
	/**
	 * Only viewers that were actually created are cleared; the chart viewer is not cleared here.
	 */
	@Override
	public void clearModel()
	{
		super.clearModel();

		if (overviewView != null) overviewView.clear();
		if (summaryView != null) summaryView.clear();
	}

	/**
	 * A null text hides the whole header; a non-null text shows it with the status label hidden.
	 */
	protected final void setHeaderText(final String text) {
		setHeaderText(text, null);
	}
	
	/**
	 * The title is the transaction's URL, highlighted by the configured query parameter style and
	 * by whether the title label has a dark appearance. The status is added only for an HTTP
	 * response header: status 404 with description "Not Found" gives "→ 404 Not Found", while a
	 * status of -1 leaves the status label hidden.
	 */
	protected final void updateHeader(final TransactionRecord trans) {
		final QueryParamHighlightStyle paramStyle = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().getQueryParamHighlightStyle();
		final String text = UrlHighlighter.highlightParsedUrl(trans, AppearanceManager.isComponentDark(titleLabel), paramStyle);
		
		final Fields fields = trans.getResponseHeader();
		if (fields instanceof HttpFields) {
			final HttpFields responseHeader = (HttpFields) fields;
			final int status = responseHeader.getResponseStatus();
			if (status != -1) {
				// The arrow prefix is followed by the numeric status and, when a description
				// exists, a space and that description.
				final StringBuilder buff = new StringBuilder("\u2192 ");
				
				buff.append(status);
				try {
					final String description = responseHeader.getResponseStatusDescription();
					if (description != null) {
						buff.append(" " + description);
					}
				} catch (final HttpFieldsException e) {
					// shouldn't happen
				}

				setHeaderText(text, buff.toString());
			} else {
				setHeaderText(text, null);
			}
		} else {
			setHeaderText(text, null);
		}
	}
	
	/**
	 * With null text the header is hidden and both labels keep their previous contents.
	 */
	private void setHeaderText(final String text, final String statusText) {
		if (text != null) {
			titleLabel.setText(text);
			
			if (statusText != null) {
				statusLabel.setText(statusText);
				statusLabel.setVisible(true);
			} else {
				statusLabel.setVisible(false);
			}
			
			headerPanel.setVisible(true);
		} else {
			headerPanel.setVisible(false);
		}
	}
	
	/**
	 * The nodes go to the content view stored as a client property on the selected tab's
	 * component.
	 */
	protected final void attachAll(final @NonNull ModelNode2 @NonNull [] objects)
	{
		final ContentView contentView = (ContentView) ((JComponent) tabbedPane.getSelectedComponent()).getClientProperty("com.solsavo.gui.transaction.TransactionViewerPanel");
		if (contentView != null) {
			contentView.setTransactions(objects);
		} else {
			// Reached when the selected tab's component does not carry the content view property.
			throw new IllegalArgumentException("Tabbed pane component not created by a TransactionViewerComponent");
		}
	}
	
	@Override
	public final Component getComponent() {
		return wrapperPanel;
	}
}
