/*
 * Checks that configuration survives the two ways it is written. First, the whole object is
 * written and read with XmlFiles. Second, chosen sections are written as a CharlesExport through
 * ConfigurationExporter and applied to another Configuration. changedConfiguration moves values
 * away from a fresh configuration's, so equality after a round trip means they were saved.
 * Configurations compared whole are each passed to their own init, like the one built.
 */
package com.solsavo.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solsavo.config.CategoryConfiguration.ConditionType;
import com.solsavo.config.export.CharlesExport;
import com.solsavo.config.export.ConfigExporter;
import com.solsavo.config.export.ConfigurationExporter;
import com.solsavo.gui.transaction.viewers.ContentTypeMapping;
import com.solsavo.gui.transaction.viewers.ViewerMappingConfiguration;
import com.xk72.common.net.Location;
import com.xk72.util.XmlFiles;

class ConfigurationFileTest {

	@TempDir
	Path dir;

	/**
	 * Changes values in the proxy, recording, startup, user interface, throttling and category
	 * sections, including a dismissed warning and a free-form int property. The category holds a
	 * regex header condition, so nested objects are compared too.
	 */
	private static Configuration changedConfiguration() {
		Configuration configuration = new Configuration();
		configuration.init(configuration);
		configuration.getProxyConfiguration().setPort(9999);
		configuration.getProxyConfiguration().setDecryptSSL(true);
		configuration.getProxyConfiguration().getBypassDomains().add("example.org");
		configuration.getRecordingConfiguration().setMaxTransactions(500);
		configuration.getStartupConfiguration().setCurrentProfile("work");
		configuration.getUserInterfaceConfiguration().setDisplayFontSize(14);
		configuration.getUserInterfaceConfiguration().dismissWarning("recording.limit.messages");
		configuration.getUserInterfaceConfiguration().setInt("SessionFrame.splitPlane.dividerLocation.vertical", 321);
		configuration.getThrottlingConfiguration().setBandwidthDown(256);
		configuration.getThrottlingConfiguration().getCustomPresets().add(new NamedThrottlingConfiguration("Slow", 64, 32, 100, 100, 400, 0));
		Category category = new Category();
		category.setColor(Color.ORANGE);
		category.setLocation(new Location("https", "api.example.org"));
		CategoryCondition condition = new CategoryCondition();
		condition.setType(ConditionType.REQUEST_HEADER);
		condition.setHeaderName("Accept");
		condition.setValue("json$");
		condition.setRegex(true);
		condition.setMatchWholeValue(false);
		category.getConditions().add(condition);
		configuration.getCategoryConfiguration().getCategories().add(category);
		return configuration;
	}

	@Test
	void changedSectionsSurviveSavingAndLoadingTheConfigFile() throws Exception {
		Configuration configuration = changedConfiguration();
		File file = dir.resolve("charles.config").toFile();

		XmlFiles.writeXml(file, configuration);
		Configuration loaded = (Configuration) XmlFiles.readXml(file);
		// The loaded object is initialised as the built one was, so assertEquals compares like
		// with like.
		loaded.init(loaded);

		assertEquals(configuration, loaded);
		// The int property and the dismissed warning are checked on their own as well as through
		// equality.
		assertEquals(321, loaded.getUserInterfaceConfiguration().getInt("SessionFrame.splitPlane.dividerLocation.vertical", 0));
		assertTrue(loaded.getUserInterfaceConfiguration().isWarningDismissed("recording.limit.messages"));
	}

	@Test
	void secretsAreSavedEncryptedAndReadBack() throws Exception {
		Configuration configuration = new Configuration();
		configuration.init(configuration);
		MutableExternalProxyConfigurationImpl http = (MutableExternalProxyConfigurationImpl) configuration.getExternalProxyConfiguration().getConfiguration("http");
		http.setHost("upstream.example.org");
		http.setRequiresAuthentication(true);
		http.setPassword("proxy-s3cret");
		configuration.getGistConfiguration().setToken("gist-t0ken");
		File file = dir.resolve("charles.config").toFile();

		XmlFiles.writeXml(file, configuration);
		String written = Files.readString(file.toPath());
		// Neither secret may appear as plain text in the written file.
		assertFalse(written.contains("proxy-s3cret"));
		assertFalse(written.contains("gist-t0ken"));
		Configuration loaded = (Configuration) XmlFiles.readXml(file);
		// Reading the file still restores both values exactly.
		assertEquals("proxy-s3cret", loaded.getExternalProxyConfiguration().getConfiguration("http").getPassword());
		assertEquals("gist-t0ken", loaded.getGistConfiguration().getToken());
	}

	@Test
	void aFileThatIsNoExportIsNotImported() throws Exception {
		File file = dir.resolve("charles.config").toFile();
		XmlFiles.writeXml(file, changedConfiguration());
		// A full config file is not an export, so readExport gives null rather than an empty
		// export.
		assertNull(ConfigurationExporter.getInstance().readExport(file));
	}

	@Test
	void exportWritesTheChosenSectionsAndImportReadsThemIntoAFreshConfiguration() throws Exception {
		Configuration configuration = changedConfiguration();
		ConfigurationExporter exporter = ConfigurationExporter.getInstance();
		List<ConfigExporter<?>> chosen = new ArrayList<>();
		for (ConfigExporter<?> section : exporter.getExporters()) {
			// Sections are picked by identity, as exporters whose getFromConfig returns this
			// configuration's very proxy or throttling object; exactly two must match, one per
			// section.
			if (section.getFromConfig(configuration) == configuration.getProxyConfiguration()
					|| section.getFromConfig(configuration) == configuration.getThrottlingConfiguration()) {
				chosen.add(section);
			}
		}
		assertEquals(2, chosen.size());
		CharlesExport export = new CharlesExport();
		ConfigurationExporter.copySelected(configuration, export, chosen);
		File file = dir.resolve("settings.xml").toFile();
		// writeExport reports success by returning true.
		assertTrue(ConfigurationExporter.writeExport(export, file));

		CharlesExport read = exporter.readExport(file);
		// The options found in the file must be the chosen exporters, in the same order.
		assertEquals(chosen, exporter.listOptions(read));
		Configuration fresh = new Configuration();
		fresh.init(fresh);
		ConfigurationExporter.applySelected(read, fresh, exporter.listOptions(read));

		assertEquals(configuration.getProxyConfiguration(), fresh.getProxyConfiguration());
		assertEquals(configuration.getThrottlingConfiguration(), fresh.getThrottlingConfiguration());
		// The user interface section was changed but not exported, so it must differ, showing
		// nothing beyond the two chosen sections was applied.
		assertNotEquals(configuration.getUserInterfaceConfiguration(), fresh.getUserInterfaceConfiguration());
	}

	@Test
	void viewerMappingsKeptAsAUserInterfaceValueAreExportedAndImportedBack() throws Exception {
		Configuration configuration = new Configuration();
		configuration.init(configuration);
		ViewerMappingConfiguration mappings = new ViewerMappingConfiguration();
		ContentTypeMapping mapping = new ContentTypeMapping();
		mapping.setLocation(new Location("https", "api.example.org"));
		mappings.getMappings().add(mapping);
		// where TransactionViewerContentTypeManager keeps them
		configuration.getUserInterfaceConfiguration().setProperty("Viewer Mappings", mappings);
		ConfigurationExporter exporter = ConfigurationExporter.getInstance();
		// The exporter is looked up by the same name the mappings are kept under as a property.
		List<ConfigExporter<?>> chosen = List.of(exporter.getExporter("Viewer Mappings"));
		CharlesExport export = new CharlesExport();
		ConfigurationExporter.copySelected(configuration, export, chosen);
		File file = dir.resolve("viewer-mappings.xml").toFile();
		assertTrue(ConfigurationExporter.writeExport(export, file));

		CharlesExport read = exporter.readExport(file);
		assertEquals(chosen, exporter.listOptions(read));
		Configuration fresh = new Configuration();
		fresh.init(fresh);
		ConfigurationExporter.applySelected(read, fresh, chosen);
		// Read back with its class as the property type and compared with the original object.
		assertEquals(mappings, fresh.getUserInterfaceConfiguration().getProperty("Viewer Mappings", ViewerMappingConfiguration.class));
	}
}
