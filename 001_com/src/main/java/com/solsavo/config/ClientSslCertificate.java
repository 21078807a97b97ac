package com.solsavo.config;

import com.solsavo.ssl.CertificateConfiguration;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;

import lombok.Generated;

import org.eclipse.jdt.annotation.Nullable;

public class ClientSslCertificate implements LocationMatch {
  private Location location;
  
  private boolean enabled = true;
  
  private @Nullable CertificateConfiguration certificate;
  
  // Shallow copy through Object.clone()
  private ClientSslCertificate duplicate() {
    try {
      return (ClientSslCertificate)super.clone();
    } catch (final CloneNotSupportedException unused) {
      return null;
    }
  }
  
  @Override
  @Generated
  public Location getLocation() {
    return location;
  }
  
  @Override
  @Generated
  public boolean isEnabled() {
    return enabled;
  }
  
  @Generated
  public @Nullable CertificateConfiguration getCertificate() {
    return certificate;
  }
  
  @Generated
  public void setLocation(final Location location) {
    this.location = location;
  }
  
  @Override
  @Generated
  public void setEnabled(final boolean enabled) {
    this.enabled = enabled;
  }
  
  @Generated
  public void setCertificate(final @Nullable CertificateConfiguration certificate) {
    this.certificate = certificate;
  }
  
  @Override
  @Generated
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof ClientSslCertificate other)) {
      return false;
    }
    if (isEnabled() != other.isEnabled()) {
      return false;
    }
    final Location thisLocation = getLocation();
    final Location otherLocation = other.getLocation();
    if (thisLocation == null ? otherLocation != null : !thisLocation.equals(otherLocation)) {
      return false;
    }
    final CertificateConfiguration thisCertificate = getCertificate();
    final CertificateConfiguration otherCertificate = other.getCertificate();
    if (thisCertificate == null ? otherCertificate != null : !thisCertificate.equals(otherCertificate)) {
      return false;
    }
    return true;
  }
  
  @Override
  @Generated
  public int hashCode() {
    int result = 59 + (isEnabled() ? 79 : 97);
    final Location thisLocation = getLocation();
    result = result * 59 + (thisLocation == null ? 43 : thisLocation.hashCode());
    final CertificateConfiguration thisCertificate = getCertificate();
    return result * 59 + (thisCertificate == null ? 43 : thisCertificate.hashCode());
  }
  
  @Override
  @Generated
  public String toString() {
    return "ClientSSLCertificatesConfiguration.ClientSSLCertificate(location=" + getLocation() + ", enabled=" + isEnabled()
        + ", certificate=" + getCertificate() + ")";
  }
  
  @Override
  public Object clone() {
    return duplicate();
  }
  
  @Override
  public final LocationMatch copy() {
    return duplicate();
  }
}
