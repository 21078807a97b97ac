/*
 * Runs one version check. It posts the app version plus URL-encoded Java and OS details as
 * form-style text to one of two endpoints, chosen by the interactive flag, then reads the first
 * response line. A line starting with a digit is taken as a newer version and passed to
 * showUpdateDialog. An empty or missing line means up to date, and anything else is logged. IO
 * failures are only logged, so even an interactive check shows the user nothing when it fails.
 */
package com.solsavo;

import com.solsavo.lib.UrlCodec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

final class VersionCheckTask implements Runnable {
  private final boolean interactive;

  VersionCheckTask(boolean interactive) {
    this.interactive = interactive;
  }

  @Override
  public final void run() {
    try {
      // The version name is the one value not URL-encoded; int carries the flag as true or false.
      String args = MessageFormat.format(
          "v={0}&jv={1}&jvn={2}&os={3}&osv={4}&int={5}",
          CharlesContext.getInstance().getVersionName(),
          UrlCodec.encode(System.getProperty("java.version")),
          UrlCodec.encode(System.getProperty("java.vendor")),
          UrlCodec.encode(System.getProperty("os.name")),
          UrlCodec.encode(System.getProperty("os.version")),
          interactive + "");
      URL url;
      if (interactive) {
        url = new URL("https://www.version-check.example/latest.do");
      } else {
        url = new URL("https://www.version-check.example/latest-auto.do");
      }
      URLConnection connection = url.openConnection();
      connection.setDoInput(true);
      connection.setDoOutput(true);
      // The body is fully written and closed before getInputStream, which completes the request
      // and waits for the reply.
      try (OutputStreamWriter output = new OutputStreamWriter(connection.getOutputStream())) {
        output.write(args);
      }

      try (BufferedReader input = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
        String line;
        if ((line = input.readLine()) != null && line.length() > 0) {
          // Example: a reply of 4.6.2 opens the update prompt, while an HTML error page starting
          // with < is logged as invalid.
          if (Character.isDigit(line.charAt(0))) {
            UpdateChecker.showUpdateDialog(line, interactive);
          } else {
            UpdateChecker.LOG.warn("Invalid response from version checker: " + line);
          }
        } else {
          UpdateChecker.notifyUpToDate(interactive);
        }
      }
    } catch (IOException ex) {
      UpdateChecker.LOG.warn("Version check failed: " + ex);
    }
  }
}
