/*
 * Finds, loads, saves and backs up the application's configuration file, and manages named
 * profiles kept as XML files in the profiles folder of the data directory. The data directory is
 * resolved once and checked for write access, then cached in a static field that all later path
 * lookups reuse. Loading takes the first candidate config file that exists, while saving always
 * writes to the first candidate, so both follow one precedence list. Profiles are written through
 * ProfileWriter, which holds only the exported sections, and are read back by copying their
 * sections onto a live configuration.
 */
package com.solsavo;

import com.solsavo.config.Configuration;
import com.solsavo.config.GistConfiguration;
import com.solsavo.config.StartupConfiguration;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.config.export.CharlesExport;
import com.solsavo.config.export.ConfigurationExporter;
import com.xk72.util.FileUtil;
import com.xk72.util.StringUtils;
import com.xk72.util.XmlFiles;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

@Slf4j(topic = "com.solsavo.ConfigurationManager")
public final class ConfigurationManager {
	/**
	 * Set on the first getDataDirectory call and returned as is by later ones.
	 */
	private static String cachedDataDirectory;

	private static File profilesDirectory() {
		return new File(new File(getDataDirectory()), "profiles");
	}

	/**
	 * A null name selects default.cfg.xml; any other name is encoded and given the .cfg.xml
	 * suffix, which listProfiles cuts off and decodes to recover the name.
	 */
	private static File profileFile(String name) {
		if (name == null) {
			return new File(profilesDirectory(), "default.cfg.xml");
		} else {
			return new File(profilesDirectory(), StringUtils.encode(name, false) + ".cfg.xml");
		}
	}

	public static String getDataDirectory() {
		if (cachedDataDirectory == null) {
			cachedDataDirectory = resolveDataDirectory();
			// Runs only when the value is first resolved; an unwritable directory is reported to
			// the user but is still cached and returned.
			verifyDataDirectory(cachedDataDirectory);
		}
		return cachedDataDirectory;
	}

	private static void verifyDataDirectory(String path) {
		if (!FileUtil.isWritableDirectory(new File(path))) {
			CharlesContext.getInstance().error("Error Accessing Application Data",
					"Unable to write to " + path + "\n\n" +
							"Check that Charles has write permissions to this directory.  " +
							"Various features in Charles such as Profile management and SSL Proxying will not work correctly.");
		}
	}

	private static String resolveDataDirectory() {
		// The data-directory system property wins, with a leading ~ expanded; only without it are
		// the platform defaults used.
		if (System.getProperty("charles.data") != null) return expandHomeDirectory(System.getProperty("charles.data"));
		else if (PlatformManager.isWindows()) {
			String msix = findRoamingStateDirectory();
			String dir = msix != null ? msix + "\\data" : null;
			String appdata;
			if ((dir == null || !new File(dir).isDirectory()) && (appdata = System.getenv("APPDATA")) != null) {
				// Without a packaged data directory, use the APPDATA one if it exists or if nothing else was found
				appdata += "\\Charles\\data";
				// Example: a packaged directory is found but has no data folder, and the APPDATA
				// folder does not exist on disk. dir is non-null, so it keeps the packaged path.
				if (new File(appdata).exists() || dir == null) dir = appdata;
			}
			// May be null when neither a packaged directory nor APPDATA is available.
			return dir;
		} else if (PlatformManager.isMac()) return expandHomeDirectory("~/Library/Application Support/Charles/");
		else return expandHomeDirectory("~/.charles");
	}

	/**
	 * Machine-wide location, separate from the per-user data directory. On Windows it is
	 * ALLUSERSAPPDATA, falling back to ALLUSERSPROFILE, or null if neither is set. Linux and macOS
	 * get fixed paths, and any other platform gets null.
	 */
	public static String getSystemDataDirectory() {
		if (PlatformManager.isWindows()) {
			String path = System.getenv("ALLUSERSAPPDATA");
			if (path == null) {
				path = System.getenv("ALLUSERSPROFILE");
			}
			if (path != null) {
				return path + "\\Charles\\data";
			} else {
				return null;
			}
		} else if (PlatformManager.isLinux()) {
			return "/etc/charles";
		} else if (PlatformManager.isMac()) {
			return "/Library/Application Support/Charles/";
		}
		return null;
	}

	static void saveConfiguration(@NonNull Configuration configuration) {
		// Always the first candidate, not the file that was loaded, so a configuration read from a
		// lower-priority candidate is saved to the higher-priority location.
		File configFile = new File(resolveConfigFile(false));
		if (log.isDebugEnabled()) {
			log.debug("Saving: {}", configFile.getAbsolutePath());
		}
		try {
			FileUtil.writeAtomically(configFile, new ConfigSaver(configuration));
		} catch (Exception ex) {
			log.warn("Failed to save Charles configuration: " + ex, ex);
			// Logged and then rethrown, so the caller still sees the failure.
			throw ex;
		}
	}

	/**
	 * Lets the checked IOException below, and any checked exception rethrown from the write, leave
	 * without a throws clause.
	 */
	@SneakyThrows
	static void saveProfile(@NonNull Configuration configuration, String name, boolean overwrite) {
		File file = profileFile(name);
		// With overwrite false, an existing file aborts before anything is written; a null name
		// means the default profile file.
		if (!overwrite && file.exists()) {
			throw new IOException("Not permitted to overwrite existing profile " + name);
		} else {
			try {
				FileUtil.writeAtomically(profileFile(name), new ProfileWriter(configuration));
			} catch (Exception ex) {
				log.warn("Failed to save Charles profile - " + name + ": " + ex, ex);
				throw ex;
			}
		}
	}

	/**
	 * Exports the configuration, leaving out the startup, user interface and gist settings.
	 *
	 * @return the exported configuration
	 */
	@NonNull
	static CharlesExport exportConfiguration(@NonNull Configuration configuration) {
		CharlesExport export = new CharlesExport();
		// Every section the exporter knows is copied first, and the three excluded sections are
		// cleared afterwards rather than left out of the copy list.
		ConfigurationExporter.copy(configuration, export, Arrays.asList(ConfigurationExporter.getInstance().allSections()));
		export.setStartupConfiguration((StartupConfiguration) null);
		export.setUserInterfaceConfiguration((UserInterfaceConfiguration) null);
		export.setGistConfiguration((GistConfiguration) null);
		return export;
	}

	@NonNull
	static Configuration loadConfiguration() {
		// The first existing candidate, or the first candidate if none exists; for a missing file
		// loadConfigFile yields null and the fallbacks below apply.
		String configFile = resolveConfigFile(true);
		log.info("Loading: {}", new File(configFile).getAbsolutePath());

		Configuration config = loadConfigFile(new File(configFile));

		if (config != null) {
			File src = new File(configFile);
			File backupDir = new File(getDataDirectory(), "backup");
			File dest = new File(backupDir, "charles-" + CharlesContext.getInstance().getVersionName() + "-backup.config");

			// One backup per version name: an existing backup for this version is never
			// overwritten, so it keeps the config as that version first loaded it.
			if (!dest.exists()) {
				dest.getParentFile().mkdirs();
				try {
					FileUtil.copyFile(src, dest);
				} catch (IOException ex) {
					// A failed backup is only logged; loading goes on.
					log.warn("Failed to backup config file: " + ex, ex);
				}
			}
		}

		// Fall back to charles.config in the working directory
		if (config == null) config = loadConfigFile(new File("charles.config"));

		// Otherwise start with a new configuration
		if (config == null) config = new Configuration();

		// init is given the configuration itself, whichever of the three sources produced it.
		config.init(config);

		return config;
	}

	/**
	 * true is for reading and false for writing. The list is never empty, because the
	 * home-directory candidate or the property's file is always added.
	 */
	private static String resolveConfigFile(boolean checkExists) {
		List<String> configFiles = getConfigFileCandidates();
		if (checkExists) {
			for (String filename : configFiles) {
				if (new File(filename).exists()) return filename;
			}
			return configFiles.get(0);
		} else {
			return configFiles.get(0);
		}
	}

	/**
	 * Example on macOS without the property: the user Preferences file, then the machine-wide one,
	 * then ~/.charles.config.
	 */
	private static List<String> getConfigFileCandidates() {
		List<String> result = new ArrayList<>();
		// An explicitly given config file replaces the platform locations
		if (System.getProperty("charles.config") != null) {
			result.add(expandHomeDirectory(System.getProperty("charles.config")));
		} else {
			if (PlatformManager.isWindows()) {
				String msix = findRoamingStateDirectory();
				if (msix != null) result.add(msix + "\\charles.config");
				String appdata = System.getenv("APPDATA");
				if (appdata != null) result.add(appdata + "\\Charles\\charles.config");
			} else if (PlatformManager.isMac()) {
				result.add(expandHomeDirectory("~/Library/Preferences/com.xk72.charles.config"));
				// Has no leading ~, so expandHomeDirectory returns it unchanged.
				result.add(expandHomeDirectory("/Library/Preferences/com.xk72.charles.config"));
			}
			result.add(expandHomeDirectory("~/.charles.config"));
		}
		return result;
	}

	/**
	 * Returns the RoamingState directory of the first entry under LOCALAPPDATA\Packages that has
	 * the package prefix and contains one. Entries come in the order listFiles gives, which is not
	 * fixed. Null if LOCALAPPDATA is unset, Packages cannot be listed, or nothing matches.
	 */
	private static @Nullable String findRoamingStateDirectory() {
		String localAppData = System.getenv("LOCALAPPDATA");
		if (localAppData == null) return null;
		File packages = new File(localAppData, "Packages");
		File[] entries;
		if ((entries = packages.listFiles()) != null) for (File entry : entries) {
			if (entry.getName().startsWith("XK72.Charles_")) {
				File result = new File(entry, "RoamingState");
				if (result.isDirectory()) return result.getAbsolutePath();
			}
		}
		return null;
	}

	private static String expandHomeDirectory(String prefsFile) {
		// Only a leading ~ is replaced by user.home, e.g. ~/.charles becomes <home>/.charles.
		if (prefsFile.startsWith("~")) prefsFile = System.getProperty("user.home") + prefsFile.substring(1);
		return prefsFile;
	}

	/**
	 * A missing file gives null quietly. Any other failure, including a root object that is not a
	 * Configuration, gives null after a warning, and callers read null as "try the next source".
	 */
	private static Configuration loadConfigFile(@NonNull File configFile) {
		try {
			return (Configuration) XmlFiles.readXml(configFile);
		} catch (FileNotFoundException ex) {
			return null;
		} catch (Exception ex) {
			log.warn("Error loading charles XML configuration", ex);
			return null;
		}
	}

	static void loadProfile(String name, @NonNull Configuration configuration) throws FileNotFoundException {
		File profile = profileFile(name);
		// A path that exists but is not a regular file is treated like a missing one.
		if (profile.isFile()) {
			ConfigurationExporter export = ConfigurationExporter.getInstance();
			CharlesExport charlesExport = export.read(profile);
			// Only the sections present in the profile are copied, and they are copied onto the
			// given configuration in place.
			ConfigurationExporter.copy(charlesExport, configuration, export.sectionsOf(charlesExport));
		} else {
			throw new FileNotFoundException("Unable to find profile file: " + profile.getAbsolutePath());
		}
	}

	static void deleteProfile(String name) throws IOException {
		// Both null and the literal name default mean the default profile.
		if (name == null || "default".equals(name)) {
			throw new IOException("Cannot delete the default profile");
		}
		// A false result from delete, including for a missing file, becomes an IOException.
		if (!profileFile(name).delete()) {
			throw new IOException("Failed to delete " + name);
		}
	}

	static void renameProfile(String oldName, String newName) throws IOException {
		if (oldName == null || "default".equals(oldName)) {
			throw new IOException("Cannot rename the default profile");
		}
		if (newName == null || "default".equals(newName)) {
			throw new IOException("Cannot rename the default profile");
		}
		File newFile = profileFile(newName);
		// Checked first so that a rename never replaces another profile's file.
		if (newFile.exists()) {
			throw new IOException("Failed to rename " + oldName + " as a profile with name " + newName + " already exists.");
		}
		if (!profileFile(oldName).renameTo(newFile)) {
			throw new IOException("Failed to rename " + oldName);
		}
	}

	static List<String> listProfiles() {
		File[] files = profilesDirectory().isDirectory() ? profilesDirectory().listFiles(new ConfigFileFilter()) : new File[0];
		List<String> profiles = new ArrayList<>();
		// default is always listed first, even when no default.cfg.xml exists.
		profiles.add("default");
		for (File file : files) {
			// Cuts the last .cfg.xml-length characters off each file name that ConfigFileFilter
			// passed.
			profiles.add(StringUtils.decode(file.getName().substring(0, file.getName().length() - ".cfg.xml".length())));
		}
		return profiles;
	}
}
