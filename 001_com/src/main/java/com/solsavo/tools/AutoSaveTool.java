/*
 * Periodically exports the proxy manager's recording session to a directory and then clears it.
 * update() keeps a java.util.Timer in line with the enabled flag of the AutoSaveConfiguration and
 * reschedules an AutoSaveTask each time it runs while enabled. autoSave() picks an exporter from
 * the configured format id and writes one file. The settings panel also uses exportFormats() and
 * findExportFormat() to fill and select its format list.
 */
package com.solsavo.tools;

import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.export.CharlesSessionExporter;
import com.solsavo.export.CsvExporter;
import com.solsavo.export.Exporter;
import com.solsavo.export.HarExporter;
import com.solsavo.export.HeadersOnlyJsonExporter;
import com.solsavo.export.JsonExporter;
import com.solsavo.export.NullBodyWriter;
import com.solsavo.export.XmlExporter;
import com.solsavo.export.TraceExporter;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.model.Session2;
import com.solsavo.tools.lib.SettingsPanelTool;
import com.solsavo.tools.spi.lib.EnabledToolConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.eclipse.jdt.annotation.NonNull;

public class AutoSaveTool extends SettingsPanelTool {
    /**
     * Non-null exactly while the tool is active; a cancelled timer is replaced, never reused.
     */
    private Timer saveTimer;
    /**
     * Set by the first update() call, which is the only point where the enable-on-startup setting
     * is applied.
     */
    private boolean initialized;

    public AutoSaveTool() {
        super(BundleUtils.getString(Strings_.TOOLS_AUTOSAVE_NAME));
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        return new AutoSaveToolSettingsPanel(this, getName());
    }

    @Override
    public boolean hasSettingsPanel() {
        return true;
    }

    @Override
    public boolean isSupportsActivate() {
        return true;
    }

    @Override
    public boolean isActivatable() {
        return true;
    }

    @Override
    public void activate(boolean enabled) {
        EnabledToolConfiguration conf = (EnabledToolConfiguration) getConfiguration();
        if (conf.isToolEnabled() != enabled) {
            conf.setToolEnabled(enabled);
            update();
            context.saveConfig();
        }
    }

    @Override
    public boolean isActive() {
        return saveTimer != null;
    }

    @Override
    @NonNull
    public Class<? extends ConfigInitializer> getConfigurationClass() {
        return AutoSaveConfiguration.class;
    }

    final void autoSave() {
        Session2 session = CharlesContext.getInstance().getProxyManager().getRecordingSession();
        if (session != null) {
            AutoSaveConfiguration config = (AutoSaveConfiguration) getConfiguration();
            File out = new File(config.getSavePath());
            // A missing directory turns the tool off instead of retrying on the next tick.
            if (out.exists()) {
                Exporter exporter;
                // A null id means the session format; any other id goes through findExportFormat,
                // which falls back to its first entry, also the session format.
                if (config.getExporter() == null) {
                    exporter = new CharlesSessionExporter();
                } else {
                    ExportFormat format = findExportFormat(config.getExporter());
                    if (format != null) {
                        exporter = format.createExporter();
                    } else {
                        exporter = new CharlesSessionExporter();
                    }
                }

                String fileName = exporter.getDescription();

                File file = new File(out, fileName);
                // If the target file already exists, nothing is exported or cleared on that tick.
                if (!file.exists()) {
                    try {
                        exporter.export(session, file);
                        // The session is cleared only after a successful export, so a failed write
                        // keeps the recorded data.
                        session.removeAllChildren();
                        //noinspection CallToSystemGC
                        System.gc();
                        context.status("Auto-saved session.");
                    } catch (IOException e) {
                        context.error("Failed to auto-save session: " + e.getMessage());
                    }
                }
            } else {
                context.error("Auto-save directory doesn't exist. Disabling auto-save.");
                activate(false);
            }
        }
    }

    @Override
    public void update() {
        AutoSaveConfiguration conf = (AutoSaveConfiguration) getConfiguration();
        if (!initialized) {
            // Applied once, so later update() calls do not override a flag changed by activate().
            initialized = true;
            conf.setToolEnabled(conf.isEnableOnStartup());
        }
        if (conf.isToolEnabled()) {
            boolean neu = !isActive();
            // Any running timer is cancelled and replaced, so each enabled update restarts the
            // schedule.
            if (saveTimer != null) {
                saveTimer.cancel();
            }
            saveTimer = new Timer();
            Date first;
            if (conf.isStartOnMultiple()) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                // Rounds up to the next minute-of-hour that is a multiple of the period. With a
                // 15-minute period at 10:07:42, the seconds are cleared, 7 % 15 = 7 and 8 minutes
                // are added, giving 10:15:00. At 10:15:30 the remainder is 0, so a full period is
                // added, giving 10:30:00.
                int mins = cal.get(Calendar.MINUTE) % conf.getSavePeriod();
                cal.add(Calendar.MINUTE, conf.getSavePeriod() - mins);
                first = cal.getTime();
            } else {
                first = new Date(System.currentTimeMillis() + conf.getSavePeriod() * 60000L);
            }
            saveTimer.scheduleAtFixedRate(new AutoSaveTask(this), first, (long) conf.getSavePeriod() * 60 * 1000);
            // Activation is announced only when the tool was inactive, not on a reschedule.
            if (neu) {
                fireToolActivated();
            }
        } else {
            if (isActive()) {
                saveTimer.cancel();
                saveTimer = null;
                fireToolDeactivated();
            }
        }
    }

    static List<ExportFormat> exportFormats() {
        List<ExportFormat> list = new ArrayList<>();
        // The first entry is the fallback used by findExportFormat.
        list.add(new ExportFormat(CharlesSessionExporter.class, "Charles Session", "zip"));
        list.add(new ExportFormat(CsvExporter.class, "Comma Separated File", "csv"));
        list.add(new ExportFormat(TraceExporter.class, "HTTP Trace File", "trace"));
        list.add(new ExportFormat(NullBodyWriter.class, "XML Summary File", "xml-summary"));
        list.add(new ExportFormat(XmlExporter.class, "XML Session File", "xml"));
        list.add(new ExportFormat(HeadersOnlyJsonExporter.class, "JSON Summary File", "json-summary"));
        list.add(new ExportFormat(JsonExporter.class, "JSON Session File", "json"));
        list.add(new ExportFormat(HarExporter.class, "HTTP Archive", "har"));
        return list;
    }

    static ExportFormat findExportFormat(String id) {
        for (ExportFormat format : exportFormats()) {
            if (format.getId().equals(id)) {
                return format;
            }
        }
        // Unknown or null ids fall back to the first format, so this never returns null.
        return exportFormats().get(0);
    }
}
