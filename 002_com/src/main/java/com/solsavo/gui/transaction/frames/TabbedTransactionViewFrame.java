package com.solsavo.gui.transaction.frames;

import com.solsavo.CharlesContext;
import com.solsavo.config.UserInterfaceConfiguration.QueryParamHighlightStyle;
import com.solsavo.gui.lib.CharlesTabbedPane;
import com.solsavo.gui.session.nodes.SelectionListener;
import com.solsavo.gui.transaction.TransactionViewerPanel;
import com.solsavo.gui.transaction.chart.ChartView;
import com.solsavo.gui.transaction.general.GeneralView;
import com.solsavo.gui.transaction.general.OverviewPanel;
import com.solsavo.gui.transaction.general.OverviewSource;
import com.solsavo.gui.transaction.summary.SummaryView;
import com.solsavo.gui.utils.HtmlUrlFormatter;
import com.solsavo.gui.utils.LookUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpFieldsException;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Base implementation of a panel based model node view frame.
 */
public abstract class TabbedTransactionViewFrame extends SessionViewFrame {
    private JPanel rootPanel;
    private JLabel titleLabel;
    private JLabel statusLabel;
    private JPanel headerPanel;
    /**
     * Main tabbed pane holding the panels displayed on this frame.
     */
    public CharlesTabbedPane tabbedPane;
    /**
     * Chart tab view.
     */
    ChartView chartView;
    /**
     * Overview tab view.
     */
    protected GeneralView overviewView;
    /**
     * Summary tab view.
     */
    protected SummaryView summaryView;
    /**
     * Action to select the "Overview" tab.
     */
    protected final AbstractTabbedModelViewFrame$2 overviewAction = new AbstractTabbedModelViewFrame$2(this, "Overview");
    /**
     * Action to select the "Summary" tab.
     */
    protected final AbstractTabbedModelViewFrame$3 summaryAction = new AbstractTabbedModelViewFrame$3(this, "Summary");
    /**
     * Action to select the "Chart" tab.
     */
    protected final AbstractTabbedModelViewFrame$4 chartAction = new AbstractTabbedModelViewFrame$4(this, "Chart");

    /**
     * Constructs a new panel based model node view frame.
     *
     * @param selectionListener
     *            responsible for changing the selection and displaying the
     *            details for the selected transaction(s)
     */
    public TabbedTransactionViewFrame(SelectionListener selectionListener) {
        super(selectionListener);
        // One column fills the width. The first row holds the header at its natural height, and
        // the second row gives all remaining height to the tabbed pane.
        this.rootPanel = new JPanel(new MigLayout("wrap, fillx, filly, ins 0, gap 0", "[fill, grow]", "[][fill, grow]"));
        this.rootPanel.setOpaque(false);

        this.titleLabel = new JLabel("");
        this.statusLabel = new JLabel("");
        // Hidden until a header with a subtitle is set.
        this.statusLabel.setVisible(false);

        this.tabbedPane = new CharlesTabbedPane();

        // hidemode 2 shrinks the hidden status label to zero size with no gap, so no empty space
        // follows the title.
        JPanel panel = new JPanel(new MigLayout("ins 7 10 5 10, hidemode 2", "[]r[]", "[]"));
        panel.setOpaque(false);
        // The whole header stays hidden until setHeaderText receives a non-null title.
        panel.setVisible(false);
        // Keeps the title at least 100 pixels wide.
        panel.add(this.titleLabel, "wmin 100");
        panel.add(this.statusLabel);
        this.headerPanel = panel;

        this.rootPanel.add(panel);
        this.rootPanel.add(this.tabbedPane);

        UIUtils.styleTabbedPane(this.tabbedPane);
        // Each tab change reselects the current value so that the newly shown tab attaches to it.
        this.tabbedPane.addChangeListener(new DeferredTabChangeListener(this));
    }

    /**
     * Obtains the root component for this component.
     *
     * @return root component
     */
    public final JComponent getRootPanel() {
        return this.rootPanel;
    }

    /**
     * Adds the chart tab.
     */
    protected final void addChartTab() {
        // Each add method appends a new tab, so calling one twice gives a duplicate tab and
        // replaces the view field.
        this.chartView = new ChartView(this.session);
        this.tabbedPane.add(this.chartView.getComponent(), this.chartView.getTitle());
    }

    /**
     * Adds the summary tab.
     */
    protected final void addSummaryTab() {
        this.summaryView = new SummaryView(this.session);
        this.tabbedPane.add(this.summaryView.getComponent(), this.summaryView.getTitle());
    }

    /**
     * Adds the overview tab.
     */
    protected final void addOverviewTab(OverviewSource source) {
        this.overviewView = new OverviewPanel("Overview", source);
        this.tabbedPane.add(this.overviewView.getComponent(), this.overviewView.getTitle());
    }

    /**
     * Performs a clean up of this implementation.
     */
    @Override
    public void clear() {
        super.clear();
        // A view is null when the subclass never added that tab. The chart view is not cleared
        // here.
        if(this.overviewView != null) this.overviewView.clear();
        if(this.summaryView != null) this.summaryView.clear();
    }

    /**
     * Sets the text for the header with the given title.
     *
     * @param title
     *            header text.
     */
    protected final void setHeader(String title) {
        this.setHeaderText(title, null);
    }

    /**
     * Sets the header using the given transaction record.
     *
     * @param record
     *            transaction record.
     */
    protected final void updateHeader(TransactionRecord record) {
        QueryParamHighlightStyle highlightStyle = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().getQueryParamHighlightStyle();
        String text = HtmlUrlFormatter.formatRequestUrl(record, LookUtils.styleFor(titleLabel), highlightStyle);
        Fields fields;

        // A status suffix is added only for HTTP response headers whose status is not -1. For
        // example, 404 with "Not Found" gives "→ 404 Not Found".
        if((fields = record.getResponseHeader()) instanceof HttpFields) {
            HttpFields httpFields;
            int status;
            if((status = (httpFields = (HttpFields)fields).getResponseStatus()) != -1) {
                StringBuilder subtitle;
                (subtitle = new StringBuilder("\u2192 ")).append(status);
                try {
                    String statusDescription;
                    // A null or unreadable description leaves only the arrow and the code.
                    if((statusDescription = httpFields.getResponseStatusDescription()) != null) {
                        subtitle.append(" ").append(statusDescription);
                    }
                } catch(HttpFieldsException e) {
                    // Ignore.
                }
                setHeaderText(text, subtitle.toString());
            } else {
                setHeaderText(text, null);
            }
        } else {
            setHeaderText(text, null);
        }
    }

    private void setHeaderText(String title, String subtitle) {
        // A null title hides the whole header regardless of the subtitle, and the labels keep
        // their old text.
        if(title != null) {
            this.titleLabel.setText(title);
            if(subtitle != null) {
                this.statusLabel.setText(subtitle);
                this.statusLabel.setVisible(true);
            } else {
                this.statusLabel.setVisible(false);
            }
            this.headerPanel.setVisible(true);
        } else {
            this.headerPanel.setVisible(false);
        }
    }

    /**
     * Causes the tab panel listeners to attach to the selected model nodes.
     *
     * @param modelNodes
     *            model node.
     */
    protected final void attachListeners(@NonNull ModelNode2 @NonNull [] modelNodes) {
        TransactionViewerPanel viewer;
        // Only the selected tab is attached. Its component must carry the viewer client property,
        // or an IllegalArgumentException is thrown.
        if(((viewer = (TransactionViewerPanel)((JComponent)this.tabbedPane.getSelectedComponent()).getClientProperty("com.solsavo.gui.transaction.TransactionViewerPanel")) != null)) {
            viewer.attach(modelNodes);
        } else {
            throw new IllegalArgumentException("Tabbed pane component not created by a TransactionViewerComponent");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.solsavo.gui.transaction.frames.SelectionAwareFrame#getPanel()
     */
    @Override
    public final Component getPanel() {
        return this.rootPanel;
    }
}
