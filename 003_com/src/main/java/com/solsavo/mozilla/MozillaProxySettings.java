/*
 * Tells a browser extension which proxy ports to use by writing a charles_port file into each
 * Firefox profile that has the extension installed, and deletes those files to turn this off.
 * Profiles come from the configured profile path or, failing that, from the default Firefox
 * directory, read through profiles.ini or by scanning for profile directories. The static enabled
 * flag and changeSupport are shared with MozillaProxySettingsMonitor, which clears the flag once
 * every port file has gone. Each change fires an "enabled" property change to listeners added
 * through addListener.
 */
package com.solsavo.mozilla;

import com.solsavo.CharlesContext;
import com.solsavo.PlatformManager;
import com.solsavo.config.ProxyConfiguration;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j(topic = "com.solsavo.mozilla.MozillaProxySettings")
public class MozillaProxySettings {
    /**
     * Set true after a successful enable; set false when enable fails, on disable, or when the
     * monitor finds no port file left.
     */
    static boolean enabled = false;
    /**
     * Fires the "enabled" changes for this class and for the monitor.
     */
    static PropertyChangeSupport changeSupport = new PropertyChangeSupport(MozillaProxySettings.class);

    /**
     * Holds the monitor thread started by startMonitor; stopMonitor clears it so that a later
     * enable starts a new one.
     */
    private static MozillaProxySettingsMonitor monitor;

    private MozillaProxySettings() {
    }

    /**
     * Writes the two ports and the comma-separated expected hosts to the port file of each Firefox profile
     * that has the extension installed, then starts the monitor that disables this when the port files vanish.
     */
    public static void enable(final int port, final int sslPort, final List<String> expectedHosts) {
        // Does nothing, and fires no event, unless a profile path is configured or a default
        // Firefox directory exists, and at least one candidate profile has the extension.
        final CharlesContext ctx = CharlesContext.getInstance();
        if ((ctx.getConfiguration().getProxyConfiguration().getFirefoxProfilePath() != null || findFirefoxDirectory() != null) && hasExtensionProfiles()) {
            try {
                // getPortFiles returns one charles_port file per extension profile; a null result
                // is reported as an IOException, which is caught below.
                final File[] profileDirectories = getPortFiles();
                if (profileDirectories != null) {
                    for (final File profileDirectory : profileDirectories) {
                        // FileWriter replaces any existing content. Line one holds the two ports
                        // separated by a space; line two holds the hosts joined by commas, or is
                        // empty for a null or empty list. For example, 8888, 8443 and [a.com,
                        // b.com] give "8888 8443" and "a.com,b.com".
                        try (PrintWriter out = new PrintWriter(new FileWriter(profileDirectory))) {
                            out.println(port + " " + sslPort);

                            String hosts = "";
                            if (expectedHosts != null && !expectedHosts.isEmpty()) {
                                final StringBuilder hostBuf = new StringBuilder();
                                for (final String host : expectedHosts) {
                                    hostBuf.append(host);
                                    hostBuf.append(',');
                                }
                                // Drops the comma appended after the last host.
                                hosts = hostBuf.substring(0, hostBuf.length() - 1);
                            }
                            out.println(hosts);
                        }
                    }
                    // Reached only after every port file has been written.
                    enabled = true;
                    changeSupport.firePropertyChange("enabled", false, true);
                    // Started after the flag is set, so the monitor's first check sees the feature
                    // enabled.
                    startMonitor();
                } else {
                    throw new IOException("Cannot find installed Firefox extension");
                }
            } catch (final IOException e) {
                // The event below is fired with old value true even if the flag was already false.
                log.warn("MozillaProxySettings failed: " + e, e);
                enabled = false;
                changeSupport.firePropertyChange("enabled", true, false);
            }
        }
    }

    /**
     * Synchronized, so concurrent enables cannot both see null and start two threads.
     */
    private static synchronized void startMonitor() {
        if (monitor == null) {
            monitor = new MozillaProxySettingsMonitor();
            monitor.start();
        }
    }

    /**
     * Called from the monitor's finally block; it only clears the field and does not stop a
     * running thread.
     */
    public static synchronized void stopMonitor() {
        monitor = null;
    }

    /**
     * Looks up the port files of the profiles found now and deletes them, ignoring each delete's
     * result; the event fires only if the flag was set.
     */
    public static void disable() {
        if (enabled) {
            final File[] profileDirectories = getPortFiles();
            if (profileDirectories != null) {
                for (final File profileDirectory : profileDirectories) {
                    profileDirectory.delete();
                }
            }
            enabled = false;
            changeSupport.firePropertyChange("enabled", true, false);
        }
    }

    /**
     * Maps each extension profile to its charles_port file, which need not exist yet; returns null
     * when no profile has the extension.
     */
    static File[] getPortFiles() {
        final File[] profileDirectories = findExtensionProfiles();
        if (profileDirectories != null) {
            final File[] portFiles = new File[profileDirectories.length];
            for (int i = 0; i < profileDirectories.length; i++) {
                portFiles[i] = new File(profileDirectories[i], "charles_port");
            }
            return portFiles;
        }
        return null;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static synchronized void addListener(final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Searches the file system again on every call.
     */
    public static boolean hasExtensionProfiles() {
        return findExtensionProfiles() != null;
    }

    /**
     * True when the location exists and is itself a profile directory or directly contains one.
     */
    public static boolean hasProfilesIn(final File location) {
        return findProfilesIn(location) != null;
    }

    /**
     * Returns null, never an empty array, when no candidate has the extension, so callers test
     * only for null.
     */
    private static File[] findExtensionProfiles() {
        final File[] profileDirectories = findCandidateProfiles();
        if (profileDirectories == null) return null;

        final List<File> validProfileDirectories = new ArrayList<>(profileDirectories.length);
        for (final File profileDirectory : profileDirectories) {
            if (isExtensionInstalled(profileDirectory)) {
                validProfileDirectories.add(profileDirectory);
            }
        }

        if (validProfileDirectories.isEmpty()) return null;
        return validProfileDirectories.toArray(new File[validProfileDirectories.size()]);
    }

    /**
     * A configured profile path replaces the default search entirely.
     */
    private static File[] findCandidateProfiles() {
        final ProxyConfiguration proxyConfiguration = CharlesContext.getInstance().getConfiguration().getProxyConfiguration();
        if (proxyConfiguration.getFirefoxProfilePath() != null) {
            return findProfilesIn(new File(proxyConfiguration.getFirefoxProfilePath()));
        } else {
            return findDefaultProfiles();
        }
    }

    private static File[] findDefaultProfiles() {
        final File mozillaDirectory = findFirefoxDirectory();
        if (mozillaDirectory == null) return null;

        // When profiles.ini is readable it is the only source; the directory scan is used only
        // without it.
        final File iniFile = new File(mozillaDirectory, "profiles.ini");
        if (iniFile.exists() && iniFile.canRead()) {
            return parseProfilesIni(mozillaDirectory, iniFile);
        } else {
            //without profiles.ini, look for profile directories under "Profiles" or directly in the Firefox directory
            final File profilesDirectory = new File(mozillaDirectory, "Profiles");
            final File[] profileDirectories;
            // Scans one level only: the Profiles subdirectory if it exists, otherwise the Firefox
            // directory itself.
            if (profilesDirectory.exists()) {
                profileDirectories = profilesDirectory.listFiles(new ExtensionFileFilter());
            } else {
                profileDirectories = mozillaDirectory.listFiles(new ExtensionFileFilter());
            }

            // An empty listing and a failed listing (null) both become null.
            if (profileDirectories != null && profileDirectories.length > 0) {
                return profileDirectories;
            } else {
                return null;
            }
        }
    }

    /**
     * The location can be a single profile, which is returned alone, or a folder whose direct
     * child profiles are listed.
     */
    private static File[] findProfilesIn(final File profileLocation) {
        if (!profileLocation.exists()) return null;

        final File[] profileDirectories;
        if (isProfileDirectory(profileLocation)) {
            profileDirectories = new File[] { profileLocation };
        } else {
            profileDirectories = profileLocation.listFiles(new ExtensionFileFilter());
        }

        if (profileDirectories != null && profileDirectories.length > 0) {
            return profileDirectories;
        } else {
            return null;
        }
    }

    /**
     * Reads key=value lines and ignores section headers and other keys. IsRelative holds for every
     * later Path until it changes, so IsRelative=1 followed by Path=Profiles/x gives <Firefox
     * dir>/Profiles/x, while IsRelative=0 takes the path as written. Only paths that pass
     * isProfileDirectory are kept. Returns null when none match or when reading fails, and logs
     * the read error.
     */
    private static File[] parseProfilesIni(final File mozillaDirectory, final File iniFile) {
        try (BufferedReader in = new BufferedReader(new FileReader(iniFile))) {
            boolean isRelative = false;
            final List<File> profileDirectories = new ArrayList<>();
            String line = in.readLine();
            while (line != null) {
                // Splits at the first '=', so a value may itself contain '='.
                int separator = line.indexOf("=");
                if (separator != -1) {
                    final String key = line.substring(0, separator);
                    final String value = line.substring(separator + 1);
                    if (key.equals("IsRelative")) {
                        isRelative = value.equals("1");
                    } else if (key.equals("Path")) {
                        File profileDir;
                        if (isRelative) {
                            profileDir = new File(mozillaDirectory, value);
                        } else {
                            profileDir = new File(value);
                        }
                        if (isProfileDirectory(profileDir)) {
                            profileDirectories.add(profileDir);
                        }
                    }
                }
                line = in.readLine();
            }
            if (profileDirectories.isEmpty()) {
                return null;
            } else {
                final File[] result = new File[profileDirectories.size()];
                profileDirectories.toArray(result);
                return result;
            }
        } catch (final IOException e) {
            log.warn(e.toString(), e);
        }
        return null;
    }

    /**
     * Tries the candidate directories in order and returns the first that exists. On Windows only,
     * it first tries Mozilla\Firefox under APPDATA; it then tries two Library locations and
     * finally ~/.mozilla/firefox.
     */
    private static File findFirefoxDirectory() {
        if (PlatformManager.isWindows()) {
            String userAppDir = System.getenv("APPDATA");
            if (userAppDir == null) {
                // Fallback used when APPDATA is not set.
                userAppDir = System.getProperty("user.home") + "\\Application Data";
            }
            final File mozillaDirectory = new File(userAppDir + "\\Mozilla\\Firefox");
            if (mozillaDirectory.exists()) {
                return mozillaDirectory;
            }
        }
        File mozillaDirectory = new File(System.getProperty("user.home") + "/Library/Application Support/Firefox");
        if (mozillaDirectory.exists()) {
            return mozillaDirectory;
        }
        mozillaDirectory = new File(System.getProperty("user.home") + "/Library/Mozilla/Firefox");
        if (mozillaDirectory.exists()) {
            return mozillaDirectory;
        }
        mozillaDirectory = new File(System.getProperty("user.home") + "/.mozilla/firefox");
        if (mozillaDirectory.exists()) {
            return mozillaDirectory;
        }
        return null;
    }

    /**
     * The extension counts as installed when the profile's extensions folder holds either a
     * directory or a .xpi file with the extension's fixed id as its name.
     */
    private static boolean isExtensionInstalled(final File profileDirectory) {
        if (!profileDirectory.exists() || !profileDirectory.isDirectory()) return false;

        final File extensionsDirectory = new File(profileDirectory, "extensions");
        if (extensionsDirectory.exists() && extensionsDirectory.isDirectory()) {
            File extension = new File(extensionsDirectory, "{3e9a3920-1b27-11da-8cd6-0800200c9a66}");
            if (extension.exists() && extension.isDirectory()) {
                return true;
            }
            extension = new File(extensionsDirectory, "{3e9a3920-1b27-11da-8cd6-0800200c9a66}.xpi");
            if (extension.exists()) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * A looser test than isExtensionInstalled: any existing directory with an extensions folder or
     * an extensions.ini file counts as a profile.
     */
    static boolean isProfileDirectory(final File profileDirectory) {
        if (!profileDirectory.exists() || !profileDirectory.isDirectory()) return false;

        final File extensionsDirectory = new File(profileDirectory, "extensions");
        if (extensionsDirectory.exists() && extensionsDirectory.isDirectory()) return true;

        return new File(profileDirectory, "extensions.ini").exists();
    }
}
