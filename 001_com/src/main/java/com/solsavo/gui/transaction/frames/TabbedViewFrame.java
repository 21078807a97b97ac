/*
 * Builds the shared layout for tabbed transaction frames: a header with a title and an optional
 * subtitle above a tab pane, all inside one transparent panel. Subclasses add Overview, Summary
 * and Chart tabs through the add methods, and these must run before the matching actions are used,
 * since each action selects its tab's component. showTransactionInfo derives the header text from
 * the transaction and its response status. setTransactionModels passes nodes to the viewer stored
 * on the selected tab.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.lib.CharlesTabbedPane;
import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.gui.transaction.TransactionPane;
import com.solsavo.gui.transaction.chart.TransactionChartViewer;
import com.solsavo.gui.transaction.general.AbstractTransactionPanel;
import com.solsavo.gui.transaction.general.GeneralPanel;
import com.solsavo.gui.transaction.general.TransactionDetails;
import com.solsavo.gui.transaction.summary.SummaryPanel;
import com.solsavo.gui.utils.UIUtils;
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

public abstract class TabbedViewFrame extends ModelViewFrame {
    private JPanel panel;
    private JPanel headerPanel;
    private JLabel titleLabel;
    private JLabel subtitleLabel;
    public CharlesTabbedPane tabbedPane;
    TransactionChartViewer chartView;
    protected AbstractTransactionPanel overviewView;
    protected SummaryPanel summaryView;

    public TabbedViewFrame(SelectionListener model) {
        super(model);
        // There are two rows: the header takes its natural height and the tab pane fills and grows
        // into the rest, while ins 0 and gap 0 leave no margin.
        panel = new JPanel(new MigLayout("wrap, fillx, filly, ins 0, gap 0", "[fill, grow]", "[][fill, grow]"));
        panel.setOpaque(false);
        titleLabel = new JLabel("");
        subtitleLabel = new JLabel("");
        // The subtitle starts hidden and is shown only when updateHeader receives one.
        subtitleLabel.setVisible(false);
        tabbedPane = new CharlesTabbedPane();
        // hidemode 2 gives a hidden subtitle zero size. The header itself stays hidden until
        // updateHeader gets a title.
        JPanel headerPanel = new JPanel(new MigLayout("ins 7 10 5 10, hidemode 2", "[]r[]", "[]"));
        headerPanel.setOpaque(false);
        headerPanel.setVisible(false);
        headerPanel.add(titleLabel, "wmin 100");
        headerPanel.add(subtitleLabel);
        this.headerPanel = headerPanel;
        panel.add(headerPanel);
        panel.add(tabbedPane);
        UIUtils.makeTabbedPaneTransparent(tabbedPane);
        tabbedPane.addChangeListener(new TabChangeListener(this));
    }

    public final JComponent getContentPanel() {
        return panel;
    }

    /**
     * Tabs appear in the order the add methods are called. Each method stores its view in a field
     * that the matching action and clearModel use later.
     */
    protected final void addChartTab() {
        chartView = new TransactionChartViewer(model);
        tabbedPane.add(chartView.getComponent(), chartView.getTitle());
    }

    protected final void addSummaryTab() {
        summaryView = new SummaryPanel(model);
        tabbedPane.add(summaryView.getComponent(), summaryView.getTitle());
    }

    protected final void addOverviewTab(TransactionDetails details) {
        overviewView = new GeneralPanel("Overview", details);
        tabbedPane.add(overviewView.getComponent(), overviewView.getTitle());
    }

    /**
     * Only views that were created are cleared, since a subclass may add no overview or summary
     * tab.
     */
    @Override
    public void clearModel() {
        super.clearModel();
        if (overviewView != null)
            overviewView.clear();
        if (summaryView != null)
            summaryView.clear();
    }

    /**
     * Passing a null title to updateHeader hides the whole header.
     */
    protected final void setHeader(String title) {
        updateHeader(title, null);
    }

    /**
     * For example, response status 200 with description OK gives the subtitle "→ 200 OK". A status
     * of -1, or headers that are not HttpFields, leave the subtitle hidden.
     */
    protected final void showTransactionInfo(TransactionRecord transaction) {
        Fields responseHeader = transaction.getResponseHeader();
        if (responseHeader instanceof HttpFields) {
            HttpFields httpFields = (HttpFields) responseHeader;
            int i = httpFields.getResponseStatus();
            if (i != -1) {
                StringBuilder st = new StringBuilder("→ ");
                st.append(i);
                // A failing description lookup is ignored, which leaves just the arrow and the
                // code, such as "→ 404".
                try {
                    String desc = httpFields.getResponseStatusDescription();
                    if (desc != null)
                        st.append(" ").append(desc);
                } catch (HttpFieldsException e) {
                }
                updateHeader(transaction.toString(), st.toString());
            } else {
                updateHeader(transaction.toString(), null);
            }
        } else {
            updateHeader(transaction.toString(), null);
        }
    }

    private void updateHeader(String title, String subtitle) {
        if (title != null) {
            titleLabel.setText(title);
            if (subtitle != null) {
                subtitleLabel.setText(subtitle);
                subtitleLabel.setVisible(true);
            } else {
                subtitleLabel.setVisible(false);
            }
            headerPanel.setVisible(true);
        } else
            headerPanel.setVisible(false);
    }

    protected final void setTransactionModels(com.solsavo.model.@NonNull ModelNode2 @NonNull [] nodes) {
        // The selected tab must be a JComponent whose client property holds a TransactionPane;
        // otherwise an IllegalArgumentException is thrown.
        JComponent selectedComponent = (JComponent) tabbedPane.getSelectedComponent();
        TransactionPane viewer = (TransactionPane) selectedComponent.getClientProperty("com.solsavo.gui.transaction.TransactionViewerPanel");
        if (viewer != null) {
            viewer.setModels(nodes);
        } else {
            throw new IllegalArgumentException("Tabbed pane component not created by a TransactionViewerComponent");
        }
    }

    @Override
    public final Component getComponent() {
        return panel;
    }

    /**
     * Each action relies on its add method having run already, since that is where the view field
     * is set.
     */
    protected final AbstractAction overviewAction = new AbstractAction("Overview") {
        @Override
        public void actionPerformed(ActionEvent e) {
            tabbedPane.setSelectedComponent(overviewView.getComponent());
        }
    };

    protected final AbstractAction summaryAction = new AbstractAction("Summary") {
        @Override
        public void actionPerformed(ActionEvent e) {
            tabbedPane.setSelectedComponent(summaryView.getComponent());
        }
    };

    protected final AbstractAction chartAction = new AbstractAction("Chart") {
        @Override
        public void actionPerformed(ActionEvent e) {
            tabbedPane.setSelectedComponent(chartView.getComponent());
        }
    };
}
