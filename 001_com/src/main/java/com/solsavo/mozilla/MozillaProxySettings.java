package com.solsavo.mozilla;

import com.solsavo.CharlesContext;
import com.solsavo.PlatformManager;
import com.solsavo.config.MozillaConfiguration;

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

import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MozillaProxySettings {
  @Generated
  private static final Logger LOGGER = LoggerFactory.getLogger(MozillaProxySettings.class);

  static boolean enabled = false;
  static PropertyChangeSupport changeSupport = new PropertyChangeSupport(MozillaProxySettings.class);

  private static MonitorThread monitor;

  private MozillaProxySettings() {}

  public static void enable(final int httpPort, final int socksPort, final List<String> bypassList) {
    final MozillaConfiguration mozillaConfig = CharlesContext.getInstance().getConfiguration().getMozillaSettings();
    if(mozillaConfig.getFirefoxPath() != null || firefoxDirectory() != null) {
      if(hasExtensionProfiles()) {
        try {
          final File[] portFiles = getPortFiles();
          if(portFiles != null) {
            for(final File portFile: portFiles) {
              try(PrintWriter printWriter = new PrintWriter(new FileWriter(portFile))) {
                printWriter.println("" + httpPort + " " + socksPort);

                String bypass = "";
                if(bypassList != null && !bypassList.isEmpty()) {
                  StringBuffer sb = new StringBuffer();
                  for(final String host: bypassList) {
                    sb.append(host).append(',');
                  }

                  bypass = sb.substring(0, sb.length() - 1);
                }

                printWriter.println(bypass);
              }
            }

            enabled = true;
            changeSupport.firePropertyChange("enabled", false, true);
            startMonitor();
          }
          else {
            throw new IOException("Cannot find installed Firefox extension");
          }
        }
        catch(IOException e) {
          LOGGER.warn("MozillaProxySettings failed: " + e, e);
          enabled = false;
          changeSupport.firePropertyChange("enabled", true, false);
        }
      }
    }
  }

  private synchronized static void startMonitor() {
    if(monitor == null) {
      monitor = new MonitorThread();
      monitor.start();
    }
  }

  public synchronized static void resetMonitor() {
    monitor = null;
  }

  public static void disable() {
    if(enabled) {
      final File[] portFiles = getPortFiles();
      if(portFiles != null) {
        for(final File portFile: portFiles) {
          portFile.delete();
        }
      }

      enabled = false;
      changeSupport.firePropertyChange("enabled", true, false);
    }
  }

  static File[] getPortFiles() {
    final File[] profiles = findExtensionProfiles();
    if(profiles != null) {
      final File[] portFiles = new File[profiles.length];
      for(int x = 0; x < profiles.length; x++) {
        portFiles[x] = new File(profiles[x], "charles_port");
      }
      return portFiles;
    }
    else {
      return null;
    }
  }

  public static boolean isEnabled() {
    return enabled;
  }

  public synchronized static void addListener(final PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  public static boolean hasExtensionProfiles() {
    final File[] profiles = findExtensionProfiles();
    if(profiles != null) {
      return true;
    }

    return false;
  }

  public static boolean isProfileUsable(final File root) {
    final File[] profiles = profilesIn(root);
    if(profiles != null) {
      return true;
    }

    return false;
  }

  private static File[] findExtensionProfiles() {
    final File[] files = findProfiles();
    if(files == null) {
      return null;
    }

    final List<File> extensionProfiles = new ArrayList<File>(files.length);
    for(final File file: files) {
      if(hasExtensionInstalled(file)) {
        extensionProfiles.add(file);
      }
    }

    return extensionProfiles.isEmpty() ? null : (File[]) extensionProfiles.toArray(new File[extensionProfiles.size()]);
  }

  private static File[] findProfiles() {
    final MozillaConfiguration mozillaConfig = CharlesContext.getInstance().getConfiguration().getMozillaSettings();
    if(mozillaConfig.getFirefoxPath() != null) {
      return profilesIn(new File(mozillaConfig.getFirefoxPath()));
    }
    else {
      return findDefaultProfiles();
    }
  }

  private static File[] findDefaultProfiles() {
    final File ffDir = firefoxDirectory();
    if(ffDir == null) {
      return null;
    }

    final File profileIniFile = new File(ffDir, "profiles.ini");
    if(profileIniFile.exists() && profileIniFile.canRead()) {
      return readProfilesIni(ffDir, profileIniFile);
    }

    final File profileDir = new File(ffDir, "Profiles");
    File[] profiles = null;
    if(profileDir.exists()) {
      profiles = profileDir.listFiles(new FirefoxProfileFilter());
    }
    else {
      profiles = ffDir.listFiles(new FirefoxProfileFilter());
    }

    return (profiles == null || profiles.length <= 0) ? null : profiles;
  }

  private static File[] profilesIn(final File folder) {
    if(!folder.exists()) {
      return null;
    }

    File[] profiles;
    if(isProfileDirectory(folder)) {
      profiles = new File[1];
      profiles[0] = folder;
    }
    else {
      profiles = folder.listFiles(new FirefoxProfileFilter());
    }

    return (profiles == null || profiles.length <= 0) ? null : profiles;
  }

  private static File[] readProfilesIni(final File ffDir, final File profileIniFile) {
    try(BufferedReader in = new BufferedReader(new FileReader(profileIniFile))) {
      boolean isRelative = false;
      List<File> profilePaths = new ArrayList<File>();

      String line = in.readLine();
      while(line != null) {
        final int equalsIdx = line.indexOf("=");
        if(equalsIdx != -1) {
          final String name = line.substring(0, equalsIdx);
          final String value = line.substring(equalsIdx + 1);

          if(name.equals("IsRelative")) {
            isRelative = value.equals("1") ? true : false;
          }
          else if(name.equals("Path")) {
            final File profileFile = isRelative ? new File(ffDir, value) : new File(value);
            if(isProfileDirectory(profileFile)) {
              profilePaths.add(profileFile);
            }
          }
        }

        line = in.readLine();
      }

      if(profilePaths.isEmpty()) {
        return null;
      }
      else {
        File[] paths = new File[profilePaths.size()];
        profilePaths.toArray(paths);
        return paths;
      }
    }
    catch(IOException ioe) {
      LOGGER.warn(ioe.toString(), ioe);
    }

    return null;
  }

  private static File firefoxDirectory() {
    // windows
    if(PlatformManager.isWindows()) {
      String appData = System.getenv("APPDATA");
      if(appData == null) {
        appData = System.getProperty("user.home") + "\\Application Data";
      }

      File folder = new File(appData + "\\Mozilla\\Firefox");
      if(folder.exists()) {
        return folder;
      }
    }

    File folder;

    // mac
    folder = new File(System.getProperty("user.home") + "/Library/Application Support/Firefox");
    if(folder.exists()) {
      return folder;
    }

    folder = new File(System.getProperty("user.home") + "/Library/Mozilla/Firefox");
    if(folder.exists()) {
      return folder;
    }

    // linux
    folder = new File(System.getProperty("user.home") + "/.mozilla/firefox");
    if(folder.exists()) {
      return folder;
    }

    return null;
  }

  private static boolean hasExtensionInstalled(final File profileDirectory) {
    if(!profileDirectory.exists() || !profileDirectory.isDirectory()) {
      return false;
    }

    final File extensions = new File(profileDirectory, "extensions");
    if(!extensions.exists() || !extensions.isDirectory()) {
      return false;
    }

    final File charlesExtension = new File(extensions, "{3e9a3920-1b27-11da-8cd6-0800200c9a66}");
    if(charlesExtension.exists() && charlesExtension.isDirectory()) {
      return true;
    }
    else if(new File(extensions, "{3e9a3920-1b27-11da-8cd6-0800200c9a66}.xpi").exists()) {
      return true;
    }
    else {
      return false;
    }
  }

  static boolean isProfileDirectory(final File folder) {
    if(!folder.exists() || !folder.isDirectory()) {
      return false;
    }

    File subFolder = new File(folder, "extensions");
    if(subFolder.exists() && subFolder.isDirectory()) {
      return true;
    }

    File cmpFile = new File(folder, "extensions.ini");
    if(cmpFile.exists()) {
      return true;
    }

    return false;
  }
}
