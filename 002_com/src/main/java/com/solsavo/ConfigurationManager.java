/*
 * Finds, loads and saves the configuration and the named profiles on disk. Paths come from system
 * properties when they are set, and otherwise from locations chosen per platform. The data
 * directory is resolved once and cached, and profiles live in its profiles subfolder as
 * encoded-name .cfg.xml files. loadConfig reads the first existing config candidate, while
 * saveConfig always writes to the first candidate. Profiles are read and applied through
 * ConfigExporter, and the default profile can't be deleted or renamed.
 */
package com.solsavo;

import com.solsavo.config.Configuration;
import com.solsavo.config.GistConfiguration;
import com.solsavo.config.StartupConfiguration;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.config.export.CharlesExport;
import com.solsavo.config.export.ConfigExporter;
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

@Slf4j
public final class ConfigurationManager {

    /**
     * Filled on the first getDataDir call and reused afterwards, so later changes to the
     * charles.data property have no effect.
     */
    private static String cachedDataDir;

    private static File profilesDir() {
        return new File(new File(getDataDir()), "profiles");
    }

    /**
     * A null name means the default profile. Any other name goes through StringUtils.encode, which
     * listProfiles reverses with decode.
     */
    private static File profileFile(String profileName) {
        if (profileName == null) {
            return new File(profilesDir(), "default.cfg.xml");
        }
        return new File(profilesDir(), StringUtils.encode(profileName, false) + ".cfg.xml");
    }

    public static String getDataDir() {
        if (cachedDataDir == null) {
            String dir = resolveDataDir();
            // The path is cached before the writability check, so an unwritable directory is
            // reported once and is still used.
            checkWritable(cachedDataDir = dir);
        }
        return cachedDataDir;
    }

    private static void checkWritable(String path) {
        if (!FileUtil.isWritable(new File(path))) {
            // Reports through the context instead of throwing, so startup continues even when the
            // directory can't be written.
            CharlesContext.getInstance().error("Error Accessing Application Data",
                    "Unable to write to " + path + "\n\n" +
                            "Check that Charles has write permissions to this directory.  " +
                            "Various features in Charles such as Profile management and SSL Proxying will not work correctly.");
        }
    }

    /**
     * charles.data wins on every platform. On Windows the data folder under the packaged-app
     * RoamingState is used if it exists. Otherwise the APPDATA folder is used when it already
     * exists or when there is no packaged-app folder. For example, if a RoamingState is found with
     * no data folder inside and there is no existing APPDATA folder, the RoamingState path is
     * still returned. With neither a packaged-app folder nor APPDATA, the result is null.
     */
    private static String resolveDataDir() {
        if (System.getProperty("charles.data") != null) {
            return expandHome(System.getProperty("charles.data"));
        }
        if (PlatformManager.isWindows()) {
            String storeRoot = findWindowsStoreDir();
            String candidate = storeRoot != null ? storeRoot + "\\data" : null;
            if (candidate == null || !new File(candidate).isDirectory()) {
                String appData = System.getenv("APPDATA");
                if (appData != null) {
                    String legacy = appData + "\\Charles\\data";
                    if (new File(legacy).exists() || candidate == null) {
                        return legacy;
                    }
                }
            }
            return candidate;
        }
        if (PlatformManager.isMac()) {
            return expandHome("~/Library/Application Support/Charles/");
        }
        // Linux and other platforms
        return expandHome("~/.charles");
    }

    /**
     * Returns null on other platforms, and on Windows when neither environment variable is set.
     */
    public static String getSystemDataDir() {
        if (PlatformManager.isWindows()) {
            String base = System.getenv("ALLUSERSAPPDATA");
            if (base == null) {
                base = System.getenv("ALLUSERSPROFILE");
            }
            return base != null ? base + "\\Charles\\data" : null;
        }
        if (PlatformManager.isLinux()) {
            return "/etc/charles";
        }
        if (PlatformManager.isMac()) {
            return "/Library/Application Support/Charles/";
        }
        return null;
    }

    static void saveConfig(@NonNull Configuration configuration) {
        // Always the first candidate, which can differ from the file loadConfig read if that file
        // came from a later candidate.
        File file = new File(findConfigPath(false));

        if (log.isDebugEnabled()) {
            log.debug("Saving: {}", file.getAbsolutePath());
        }
        try {
            FileUtil.write(file, new ConfigWriter(configuration));
        } catch (Exception ex) {
            log.warn("Failed to save Charles configuration: " + ex, ex);
            throw ex;
        }
    }

    @SneakyThrows
    static void saveProfile(@NonNull Configuration configuration, String name, boolean overwrite) {
        File file = profileFile(name);
        if (!overwrite && file.exists()) {
            throw new IOException("Not permitted to overwrite existing profile " + name);
        }
        try {
            FileUtil.write(profileFile(name), new ProfileWriter(configuration));
        } catch (Exception ex) {
            log.warn("Failed to save Charles profile - " + name + ": " + ex, ex);
            throw ex;
        }
    }

    /**
     * Exports the default sections, then clears the startup, user interface and gist parts so they
     * are left out.
     */
    private static @NonNull CharlesExport buildExport(@NonNull Configuration configuration) {
        CharlesExport exportConfig = new CharlesExport();
        ConfigExporter.export(configuration, exportConfig, Arrays.asList(ConfigExporter.getInstance().getDefaultSections()));
        exportConfig.setStartupConfiguration((StartupConfiguration) null);
        exportConfig.setUserInterfaceConfiguration((UserInterfaceConfiguration) null);
        exportConfig.setGistConfiguration((GistConfiguration) null);
        return exportConfig;
    }

    /**
     * Tries the first existing candidate, then charles.config in the working directory, then a new
     * Configuration, so the result is never null. A successful read is copied once per version
     * name into backup under the data directory. An existing backup is kept, and a failed copy is
     * only logged.
     */
    @NonNull
    static Configuration loadConfig() {
        String configPath = findConfigPath(true);
        log.info("Loading: {}", new File(configPath).getAbsolutePath());
        Configuration configuration = null;

        if ((configuration = readConfigFile(new File(configPath))) != null) {
            File oldFile = new File(configPath);
            File configDir = new File(getDataDir(), "backup");
            File backupFile = new File(configDir, "charles-" + CharlesContext.getInstance().getVersionName() + "-backup.config");
            if (!backupFile.exists()) {
                backupFile.getParentFile().mkdirs();
                try {
                    FileUtil.copy(oldFile, backupFile);
                } catch (IOException ex) {
                    log.warn("Failed to backup config file: " + ex, ex);
                }
            }
        }

        if (configuration == null) {
            configuration = readConfigFile(new File("charles.config"));
        }

        if (configuration == null) {
            configuration = new Configuration();
        }

        configuration.init(configuration);
        return configuration;
    }

    /**
     * configCandidates always returns at least one entry, so get(0) can't fail. With true the
     * first existing file wins; with false the first candidate is returned whatever exists.
     */
    private static String findConfigPath(boolean returnDefaultIfMissing) {
        List<String> candidates = configCandidates();
        if (returnDefaultIfMissing) {
            for (String candidate : candidates) {
                if (new File(candidate).exists()) {
                    return candidate;
                }
            }
            return candidates.get(0);
        }
        return candidates.get(0);
    }

    /**
     * The charles.config property replaces the whole list. Otherwise the order is the Windows
     * packaged-app folder then APPDATA, or on Mac the user then the system Preferences file, and
     * on every platform the home-folder file last.
     */
    private static List<String> configCandidates() {
        List<String> candidates = new ArrayList<String>();
        if (System.getProperty("charles.config") != null) {
            candidates.add(expandHome(System.getProperty("charles.config")));
        } else {
            if (PlatformManager.isWindows()) {
                String storeRoot = findWindowsStoreDir();
                if (storeRoot != null) {
                    candidates.add(storeRoot + "\\charles.config");
                }
                String appData = System.getenv("APPDATA");
                if (appData != null) {
                    candidates.add(appData + "\\Charles\\charles.config");
                }
            } else if (PlatformManager.isMac()) {
                candidates.add(expandHome("~/Library/Preferences/com.xk72.charles.config"));
                // This path has no tilde, so expandHome returns it unchanged.
                candidates.add(expandHome("/Library/Preferences/com.xk72.charles.config"));
            }
            candidates.add(expandHome("~/.charles.config"));
        }
        return candidates;
    }

    /**
     * Returns the RoamingState of the first listed package whose name has the fixed prefix. It
     * returns null if LOCALAPPDATA is unset, Packages can't be listed, or nothing matches.
     */
    private static @Nullable String findWindowsStoreDir() {
        String localAppData = System.getenv("LOCALAPPDATA");
        if (localAppData == null) {
            return null;
        }
        File packages = new File(localAppData, "Packages");
        File[] entries = packages.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (entry.getName().startsWith("XK72.Charles_")) {
                    File roamingState = new File(entry, "RoamingState");
                    if (roamingState.isDirectory()) {
                        return roamingState.getAbsolutePath();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only a leading tilde is replaced, for example ~/.charles becomes the user.home path followed
     * by /.charles.
     */
    private static String expandHome(String path) {
        if (path.startsWith("~")) {
            return System.getProperty("user.home") + path.substring(1);
        }
        return path;
    }

    /**
     * A missing file gives null silently. Other failures, including a result that is not a
     * Configuration, are logged and then give null.
     */
    private static Configuration readConfigFile(@NonNull File file) {
        try {
            return (Configuration) XmlFiles.readXml(file);
        } catch (FileNotFoundException ignored) {
        } catch (Exception ex) {
            log.warn("Error loading charles XML configuration", ex);
        }
        return null;
    }

    /**
     * A missing or non-regular file raises FileNotFoundException. If the exporter reads nothing,
     * config is left unchanged.
     */
    static void loadProfile(String name, @NonNull Configuration config) throws FileNotFoundException {
        File file = profileFile(name);
        if (file.isFile()) {
            ConfigExporter exporter = ConfigExporter.getInstance();
            Configuration existingConfig = config;
            File exportFile = file;
            ConfigExporter configExporter = exporter;
            CharlesExport loaded = exporter.read(exportFile);
            if (loaded != null) {
                ConfigExporter.apply(loaded, existingConfig, configExporter.getSections(loaded));
            }
        } else {
            throw new FileNotFoundException("Unable to find profile file: " + file.getAbsolutePath());
        }
    }

    static void deleteProfile(String name) throws IOException {
        // Null is rejected too, since profileFile maps it to the default file.
        if (name == null || "default".equals(name)) {
            throw new IOException("Cannot delete the default profile");
        }

        // A false result from delete, such as for a missing profile, becomes an IOException.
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

        File newProfileFile = profileFile(newName);
        // An existing target is never replaced. A failed renameTo, including a missing source,
        // becomes an IOException.
        if (newProfileFile.exists()) {
            throw new IOException("Failed to rename " + oldName + " as a profile with name " + newName + " already exists.");
        }
        File oldProfileFile = profileFile(oldName);
        if (!oldProfileFile.renameTo(newProfileFile)) {
            throw new IOException("Failed to rename " + oldName);
        }
    }

    static List<String> listProfiles() {
        File dir = profilesDir();
        // A missing profiles folder yields only default.
        File[] files = dir.isDirectory() ? dir.listFiles(new ProfileFileFilter()) : new File[0];
        List<String> profiles = new ArrayList<String>();
        profiles.add("default");
        for (File file : files) {
            // strip the ".cfg.xml" suffix
            profiles.add(StringUtils.decode(file.getName().substring(0, file.getName().length() - 8)));
        }
        return profiles;
    }
}
