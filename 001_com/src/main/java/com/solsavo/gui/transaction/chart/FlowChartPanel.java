/*
 * Shows request and response transfer rates over time for the transactions collected from the
 * given nodes, as a JFreeChart bar chart. view() gathers each transaction's request and response
 * time buckets and turns each bucket into a bytes-per-second bar. It places these on a time axis
 * measured from the earliest transaction start, and installs a new chart in the panel. The stored
 * axes and node array let a repeat call for the same nodes keep the user's zoom. A theme listener
 * recolors the chart for dark and light appearance.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.gui.utils.MonospacedFonts;
import com.solsavo.gui.utils.ThemeUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.lib.ConfiguredFormatter;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TimeBucket;
import com.solsavo.model.TransactionCollector;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.LengthConstraintType;
import org.jfree.chart.block.LineBorder;
import org.jfree.chart.block.RectangleConstraint;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.Size2D;
import org.jfree.data.Range;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.data.time.TimePeriodValue;
import org.jfree.data.time.TimePeriodValues;
import org.jfree.data.time.TimePeriodValuesCollection;

public class FlowChartPanel extends JPanel {

    private final ChartPanel thePanel;
    private ValueAxis domain, range;

    private ModelNode2[] currentNodes = null;

    public FlowChartPanel() {

        setLayout(new BorderLayout());

        // Using JFreeChart's 13-argument ChartPanel constructor: no initial chart, preferred size
        // 160x90, drawing done at sizes from 160x90 up to 1920x1080 (beyond which it is scaled),
        // an off-screen buffer, no properties item, save on, print off, zoom on and tooltips on.
        this.thePanel = new ChartPanel(
            null,
            160,
            30*3,
            160,
            30*3,
            1920,
            1080,
            true,
            false,
            true,
            false,
            true,
            true) {

            // Returns the tooltip of the entity under the mouse. Failing that, it returns the
            // tooltip of the nearest entity whose bounds lie within 10 pixels, or null.
            public String getToolTipText(MouseEvent e) {
                String toolTip = null;
                ChartRenderingInfo info = getChartRenderingInfo();
                if (info != null) {
                    EntityCollection entities = info.getEntityCollection();
                    if (entities != null) {
                        double minDistance = Double.MAX_VALUE;
                        Insets insets = getInsets();
                        // Mouse coordinates are moved into chart space by removing the insets and
                        // undoing the panel's draw scaling, which is the space the entity areas
                        // use.
                        int x = (int)((e.getX() - insets.left) / getScaleX());
                        int y = (int)((e.getY() - insets.top) / getScaleY());
                        for (Iterator iterator = entities.iterator(); iterator.hasNext(); ) {
                            ChartEntity ce = (ChartEntity)iterator.next();
                            String tip = null;
                            if ((tip = ce.getToolTipText()) != null) {
                                // An entity that actually contains the point wins at once,
                                // ignoring any distances found so far.
                                if (ce.getArea().contains(x, y)) {
                                    return tip;
                                }
                                Rectangle box = ce.getArea().getBounds();
                                // deltaX and deltaY are the distances from the point to the
                                // bounding box on each axis, 0 where the point lies within the
                                // box's span. For example, x 5 against a box from 10 to 30 gives
                                // 5.
                                int deltaX = (x < box.x
                                        ? box.x - x
                                        : (x > box.x + box.width
                                                ? x - (box.x + box.width)
                                                : 0));
                                int deltaY = (y < box.y
                                        ? box.y - y
                                        : (y > box.y + box.height
                                                ? y - (box.y + box.height)
                                                : 0));
                                double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                                // Only entities closer than 10 pixels count, and the closest of
                                // those wins.
                                if (distance < 10) {
                                    if (distance < minDistance) {
                                        minDistance = distance;
                                        toolTip = tip;
                                    }
                                }
                            }
                        }
                    }
                }
                return toolTip;
            }
        };

        thePanel.setOpaque(true);

        add(thePanel, BorderLayout.CENTER);

        UIUtils.noOpPlaceholder();
    }

    public void view(ModelNode2[] nodes) {
        // The chart is rebuilt unless the same node objects arrive in the same order while at
        // least one axis is off auto range. A zoomed or panned view of the same selection is thus
        // kept, while an unzoomed chart is always rebuilt.
        boolean same = domain != null && range != null && !(domain.isAutoRange() && range.isAutoRange())
                && currentNodes != null && nodes != null && currentNodes.length == nodes.length;

        if (same) {
            for (int i = 0; i < nodes.length; i++) {
                if (currentNodes[i] != nodes[i]) {
                    same = false;
                    break;
                }
            }
        }

        if (same) {
            return;
        }

        currentNodes = nodes;

        // The collector fills txions with the transactions reached from the given nodes.
        List<TransactionRecord> txions = new ArrayList<TransactionRecord>();
        TransactionCollector collector = new TransactionCollector(txions);
        collector.collect(nodes);

        // for each exchange, collect requestflow and response flow buckets

        ArrayList<TimeBucket> requestBuckets = new ArrayList<TimeBucket>();
        ArrayList<TimeBucket> responseBuckets = new ArrayList<TimeBucket>();

        long min = Long.MAX_VALUE;
        long max = 0;
        boolean noTotal = false;

        for (TransactionRecord ex : txions) {
            if (ex.getEndTime2() == null) {
                noTotal = true;
            } else {
                if (ex.getEndTime2().getTime() > max) {
                    max = ex.getEndTime2().getTime();
                }
            }
            // min ends as the earliest transaction start; with no transactions it stays
            // Long.MAX_VALUE, but no buckets are then plotted.
            if (ex.getTimestamp().getTime() < min) {
                min = ex.getTimestamp().getTime();
            }

            List<TimeBucket> data = ex.getRequestFlow().getData();
            requestBuckets.addAll(data);

            data = ex.getResponseFlow().getData();
            responseBuckets.addAll(data);
        }

        if (noTotal) {
            max = System.currentTimeMillis();
        }

        requestBuckets.trimToSize();
        // Buckets are sorted into TimeBucket's natural order before being turned into series
        // items.
        Collections.sort(requestBuckets);
        responseBuckets.trimToSize();
        Collections.sort(responseBuckets);

        // Bucket times are plotted relative to the earliest start, so the domain axis begins near
        // zero.
        long offset = min;

        TimePeriodValues reqs =
                new TimePeriodValues("Request");

        TimePeriodValues resp =
                new TimePeriodValues("Response");


        for (TimeBucket bucket : requestBuckets) {
            // The rate is bytes per second over a bucket's inclusive millisecond span. For
            // example, 2048 bytes from start 100 to end 199 spans 100 ms, giving 20480 per second.
            // The +1 keeps a single-millisecond bucket from dividing by zero.
            double val = (double)(bucket.size * 1000) / (1 + bucket.end - bucket.start);
            SimpleTimePeriod period = new SimpleTimePeriod(bucket.start - offset, bucket.end - offset);
            reqs.add(new TimePeriodValue(period, val));
        }

        for (TimeBucket bucket : responseBuckets) {
            double val = (double)(bucket.size * 1000) / (1 + bucket.end - bucket.start);
            SimpleTimePeriod period = new SimpleTimePeriod(bucket.start - offset, bucket.end - offset);
            resp.add(new TimePeriodValue(period, val));
        }

        TimePeriodValuesCollection timePeriodValuesCollection = new TimePeriodValuesCollection();
        timePeriodValuesCollection.addSeries(reqs);
        timePeriodValuesCollection.addSeries(resp);

        final Font smallFont = MonospacedFonts.scaleFont(MonospacedFonts.loadConfiguredFont("Table"), 0.85f);

        final ConfiguredFormatter flags = new ConfiguredFormatter();

        NumberAxis msAxis = new NumberAxis();
        msAxis.setTickLabelFont(smallFont);
        msAxis.setAutoRangeIncludesZero(true);
        // Tick values on the time axis are milliseconds and are shown as durations. Parsing is not
        // supported, since the format is only used for display.
        msAxis.setNumberFormatOverride(new NumberFormat() {
            public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
                return toAppendTo.append(flags.formatDuration((long)number));
            }
            public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
                return toAppendTo.append(flags.formatDuration(number));
            }
            public Number parse(String source, ParsePosition parsePosition) {
                throw new UnsupportedOperationException();
            }
        });

        NumberAxis rateAxis = new NumberAxis();
        rateAxis.setTickLabelFont(smallFont);
        rateAxis.setAutoRangeIncludesZero(true);
        NumberFormat rateFormat = new NumberFormat() {
            public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
                // The absolute value is formatted as bytes per second, and a ".00" followed by a
                // space is dropped after three digits or after 32, 64 or 96, so "512.00 KB/s"
                // would become "512 KB/s". The sign is then added back for negative ticks.
                String rate = (flags.formatBytes((long) Math.abs(number)) + "/s").replaceFirst("(([0-9][0-9][0-9])|(32)|(64)|(96))\\.00[ ]", "$1 ");
                if (number < 0) {
                    rate = "-" + rate;
                }
                return toAppendTo.append(rate);
            }
            public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
                return format((double)number, toAppendTo, pos);
            }
            public Number parse(String source, ParsePosition parsePosition) {
                throw new UnsupportedOperationException();
            }
        };

        rateAxis.setNumberFormatOverride(rateFormat);
        // PowerOfTwoTickUnitSource supplies the tick steps for the rate axis, using this same
        // format.
        rateAxis.setStandardTickUnits(new PowerOfTwoTickUnitSource(rateFormat));

        XYBarRenderer barrenderer = new XYBarRenderer();

        barrenderer.setBarPainter(new StandardXYBarPainter());

        // Series 0 is the request series and series 1 the response series, matching the order they
        // were added in. Partial alpha lets overlapping bars show through, and the base colors
        // equal the first entries of the renderer's request and open-ended palettes.
        barrenderer.setSeriesPaint(0, new Color(0x3d, 0x32, 0xd8, 175));
        barrenderer.setSeriesPaint(1, new Color(0xd7, 0x3a, 0x32, 175));

        barrenderer.setShadowVisible(false);
        barrenderer.setDefaultToolTipGenerator(new TimelineTooltipGenerator(flags, rateFormat));

        // The time axis is the domain and the rate axis the range, and both can be panned.
        XYPlot plot = new XYPlot(timePeriodValuesCollection, msAxis, rateAxis, barrenderer);
        plot.setDomainPannable(true);
        plot.setRangePannable(true);
        plot.setDomainZeroBaselineVisible(false);
        plot.setRangeZeroBaselineVisible(true);

        // Built separately because the chart is created without its own legend; the draw override
        // paints this one.
        final LegendTitle legend = new LegendTitle(plot);
        legend.setMargin(new RectangleInsets(1.0, 1.0, 1.0, 1.0));
        legend.setFrame(new LineBorder(plot.getOutlinePaint(),
                new BasicStroke(1.0F), new RectangleInsets(1.0, 1.0, 1.0, 1.0)));
        legend.setBackgroundPaint(Color.white);
        legend.setItemFont(smallFont);

        // After the normal drawing, the legend is sized to fit the chart area and painted 10
        // pixels in from the top-right corner, over the plot. An empty area draws no legend.
        JFreeChart theChart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false) {
            public void draw(Graphics2D g2, Rectangle2D area, Point2D anchor, ChartRenderingInfo info) {
                super.draw(g2, area, anchor, info);
                double width = area.getWidth();
                double height = area.getHeight();
                if (width <= 0.0 || height <= 0.0) {
                    return;
                }
                RectangleConstraint b2 = new RectangleConstraint(width, new Range(0.0,
                        width), LengthConstraintType.RANGE, height, new Range(0.0,
                        height), LengthConstraintType.RANGE);
                Size2D ls = legend.arrange(g2, b2);
                double diff = area.getWidth() - (ls.width + 10.0D);
                Rectangle2D target = new Rectangle2D.Double(diff, 10.0,
                    ls.width, ls.height);
                legend.draw(g2, target);

            }
            // Returns the separately built legend so that the theme listener can restyle it
            // through getLegend().
            public LegendTitle getLegend() {
                return legend;
            }
        };

        theChart.setAntiAlias(true);
        theChart.setTextAntiAlias(true);
        // Replaces the true set just above with the desktop text antialiasing hint, where the
        // desktop gives one.
        if (UIUtils.getDesktopHints() != null && UIUtils.getDesktopHints().get(RenderingHints.KEY_TEXT_ANTIALIASING) != null) {
            theChart.setTextAntiAlias(UIUtils.getDesktopHints().get(RenderingHints.KEY_TEXT_ANTIALIASING));
        }

        // The axes are kept for the next view() call, whose reuse check reads their auto-range
        // state.
        range = ((XYPlot)theChart.getPlot()).getRangeAxis();
        domain = ((XYPlot)theChart.getPlot()).getDomainAxis();

        thePanel.setChart(theChart);

        // Switches the chart, plot, tick labels and legend between dark and light colors to match
        // the current appearance.
        ThemeUtils.registerThemeListener(this, p -> {
            if (ThemeUtils.isDarkAppearance(this)) {
                theChart.setBackgroundPaint(new Color(49, 49, 51));
                theChart.getPlot().setBackgroundPaint(new Color(49, 49, 51));
                theChart.getXYPlot().getDomainAxis().setTickLabelPaint(Color.white);
                theChart.getXYPlot().getRangeAxis().setTickLabelPaint(Color.white);
                theChart.getLegend().setBackgroundPaint(new Color(59, 59, 61));
                theChart.getLegend().setItemPaint(Color.white);
            } else {
                theChart.setBackgroundPaint(new Color(237, 237, 237));
                theChart.getPlot().setBackgroundPaint(Color.white);
                theChart.getXYPlot().getDomainAxis().setTickLabelPaint(Color.black);
                theChart.getXYPlot().getRangeAxis().setTickLabelPaint(Color.black);
                theChart.getLegend().setBackgroundPaint(Color.white);
                theChart.getLegend().setItemPaint(Color.black);
            }
        });
    }

}
