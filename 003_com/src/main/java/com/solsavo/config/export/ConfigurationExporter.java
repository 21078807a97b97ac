/*
 * Builds the list of export sections once, from thirteen built-in exporters plus those
 * ExporterProvider loads. It uses that list to look sections up by name, to find which sections an
 * export holds, and to copy sections in either direction between a Configuration and a
 * CharlesExport. Reading and writing the file go through XmlFiles; an IOException is logged and
 * reported as null or false rather than thrown. Copying into a configuration initialises each
 * section against the target before storing it. Several public methods are plain aliases that
 * delegate to another method.
 */
package com.solsavo.config.export;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import com.solsavo.Strings_;
import com.solsavo.config.AccessControlConfiguration;
import com.solsavo.config.CategoryConfiguration;
import com.solsavo.config.ClientSSLCertificatesConfiguration;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.config.Configuration;
import com.solsavo.config.ExternalProxyConfiguration;
import com.solsavo.config.FocusConfiguration;
import com.solsavo.config.GistConfiguration;
import com.solsavo.config.ProtobufConfiguration;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.config.RecordingConfiguration;
import com.solsavo.config.RemoteControlConfiguration;
import com.solsavo.config.StartupConfiguration;
import com.solsavo.config.ThrottlingConfiguration2;
import com.solsavo.config.UserInterfaceConfiguration;
import com.xk72.util.XmlFiles;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Holds the export sections (the built-in ones, then those of the installed ExporterProviders,
 * ordered by section) and moves the chosen sections between a Configuration and a CharlesExport,
 * the "charles-export" file that Import/Export Settings and the profiles read and write.
 */
@Slf4j
public final class ConfigurationExporter {
	/**
	 * The singleton is created eagerly when the class initialises, so provider loading and sorting
	 * happen once, on first use of the class.
	 */
	private static final ConfigurationExporter INSTANCE = new ConfigurationExporter();

	private final ConfigExporter<?>[] exporters;

	@SuppressWarnings("unchecked")
	private ConfigurationExporter() {
		// The fixed-size list from Arrays.asList would reject addAll, which is why it is wrapped
		// in an ArrayList. Each exporter gets this instance, a panel title, its import/export
		// section and its configuration class.
		final List<ConfigExporter<?>> list = new ArrayList<>(Arrays.<ConfigExporter<?>>asList(
				new ProxyConfigExport(this, Strings_.SETTINGS_PROXY_TITLE, ConfigurationImportExportSection.PROXY, ProxyConfiguration.class),
				new RecordingExport(this, Strings_.SETTINGS_RECORDING_NAME, ConfigurationImportExportSection.PROXY, RecordingConfiguration.class),
				new AccessControlExport(this, Strings_.SETTINGS_ACL_NAME, ConfigurationImportExportSection.PROXY, AccessControlConfiguration.class),
				new ExternalProxyConfigExport(this, Strings_.SETTINGS_EXTERNALPROXY_NAME, ConfigurationImportExportSection.PROXY, ExternalProxyConfiguration.class),
				new ThrottlingConfigExport(this, Strings_.TOOLS_THROTTLING_NAME, ConfigurationImportExportSection.PROXY, ThrottlingConfiguration2.class),
				new RemoteControlConfigExport(this, Strings_.SETTINGS_WEBINTERFACE_NAME, ConfigurationImportExportSection.PROXY, RemoteControlConfiguration.class),
				new ClientSslCertificatesExport(this, Strings_.SETTINGS_CLIENTSSLCERTIFICATES_NAME, ConfigurationImportExportSection.PROXY, ClientSSLCertificatesConfiguration.class),
				new FocusConfigExport(this, Strings_.SETTINGS_FOCUSED_NAME, ConfigurationImportExportSection.PROXY, FocusConfiguration.class),
				new StartupConfigExport(this, Strings_.SETTINGS_STARTUP_NAME, ConfigurationImportExportSection.PREFERENCES, StartupConfiguration.class),
				new UserInterfaceConfigExport(this, Strings_.SETTINGS_UI_NAME, ConfigurationImportExportSection.PREFERENCES, UserInterfaceConfiguration.class),
				new CategoryConfigExport(this, Strings_.SETTINGS_HIGHLIGHT_NAME, ConfigurationImportExportSection.PREFERENCES, CategoryConfiguration.class),
				new ProtobufConfigExport(this, Strings_.SETTINGS_PROTOBUF_NAME, ConfigurationImportExportSection.PREFERENCES, ProtobufConfiguration.class),
				new GistConfigExport(this, Strings_.SETTINGS_PUBLISHGIST_NAME, ConfigurationImportExportSection.TOOLS, GistConfiguration.class)));
		list.addAll(ExporterProvider.loadExporters());
		// List.sort is stable, so exporters that the comparator ranks equal keep their insertion
		// order, and built-in ones stay ahead of provider ones.
		list.sort(new ExporterSectionComparator());
		exporters = list.toArray(new ConfigExporter<?>[0]);
	}

	public static ConfigurationExporter getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns a copy so that callers can't reorder or replace entries of the shared array. The
	 * exporter objects themselves are shared, not copied.
	 */
	public ConfigExporter<?>[] getExporters() {
		return exporters.clone();
	}

	public ConfigExporter<?>[] allSections() {
		return getExporters();
	}

	/** The exporter whose name (a settings panel's title) is given, or null. */
	public @Nullable ConfigExporter<?> getExporter(final String name) {
		// This is a linear search that returns the first exporter with a matching name. A null
		// name matches nothing and gives null.
		for (final ConfigExporter<?> exporter : exporters) {
			if (exporter.getName().equals(name)) {
				return exporter;
			}
		}
		return null;
	}

	/** The sections that the export holds, in section order. */
	public List<ConfigExporter<?>> listOptions(final CharlesExport export) {
		final List<ConfigExporter<?>> present = new ArrayList<>();
		for (final ConfigExporter<?> exporter : exporters) {
			// A section counts as present whenever its getFromExport returns non-null. For
			// example, an export holding only the proxy and gist sections yields those two, in the
			// array's order.
			if (exporter.getFromExport(export) != null) {
				present.add(exporter);
			}
		}
		return present;
	}

	public List<ConfigExporter<?>> sectionsOf(final CharlesExport export) {
		return listOptions(export);
	}

	/** Reads an export file; null (and a log entry) when it can't be read or holds something else. */
	public @Nullable CharlesExport readExport(final File file) {
		try {
			final Object read = XmlFiles.readXml(file);
			// A readable XML file holding any other type is logged and turned into null here.
			// Exceptions other than IOException are not caught.
			if (read instanceof CharlesExport export) {
				return export;
			}
			log.warn("Not a settings export: {}", file);
		} catch (IOException ex) {
			log.warn("Failed to read settings export " + file + ": " + ex, ex);
		}
		return null;
	}

	public @Nullable CharlesExport read(final File file) {
		return readExport(file);
	}

	/**
	 * Success is reported as a boolean, and an IOException is logged and swallowed.
	 */
	public static boolean writeExport(final CharlesExport export, final File file) {
		try {
			XmlFiles.writeXml(file, export);
			return true;
		} catch (IOException ex) {
			log.warn("Failed to write settings export " + file + ": " + ex, ex);
			return false;
		}
	}

	/** Copies the chosen sections from the configuration into the export. */
	public static void copySelected(final Configuration from, final CharlesExport to, final Collection<? extends ConfigExporter<?>> sections) {
		for (final ConfigExporter<?> section : sections) {
			toExport(section, from, to);
		}
	}

	public static void copy(final Configuration from, final CharlesExport to, final Collection<? extends ConfigExporter<?>> sections) {
		copySelected(from, to, sections);
	}

	/** Copies the chosen sections that the export holds into the configuration and sets them up. */
	public static void applySelected(final CharlesExport from, final Configuration to, final Collection<? extends ConfigExporter<?>> sections) {
		for (final ConfigExporter<?> section : sections) {
			toConfiguration(section, from, to);
		}
	}

	public static void copy(final CharlesExport from, final Configuration to, final Collection<? extends ConfigExporter<?>> sections) {
		applySelected(from, to, sections);
	}

	/**
	 * The type parameter captures the wildcard of ConfigExporter<?>, which lets the value from
	 * getFromConfig be passed to setInExport. Written directly against the wildcard type, the call
	 * would not compile.
	 */
	private static <T extends ConfigInitializer> void toExport(final ConfigExporter<T> section, final Configuration from, final CharlesExport to) {
		section.setInExport(to, section.getFromConfig(from));
	}

	private static <T extends ConfigInitializer> void toConfiguration(final ConfigExporter<T> section, final CharlesExport from, final Configuration to) {
		final T value = section.getFromExport(from);
		// Sections the export lacks are skipped, so the configuration keeps its current section
		// for them. init runs before setInConfig, so the section is set up against the target
		// configuration before it is stored.
		if (value != null) {
			value.init(to);
			section.setInConfig(to, value);
		}
	}
}
