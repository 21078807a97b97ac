package com.solsavo.windows;

import lombok.Generated;
import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsProxySettings {

  @Generated
  private static final Logger LOGGER = LoggerFactory.getLogger(WindowsProxySettings.class);

  public static final int PROXY_TYPE_DIRECT  = 0x01; // direct
  public static final int PROXY_TYPE_PROXY   = 0x02; // proxy name

  private int flags;
  @Getter @Setter
  private String proxyServer;
  @Getter @Setter
  private String proxyBypass;

  public void log(final String message) {
    LOGGER.info(message);
  }

  public WindowsProxySettings() {
  }

  public int getFlags() {
    return this.flags;
  }

  public void setFlags(final int flags) {
    this.flags = flags;
  }
}
