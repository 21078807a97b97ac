/*
 * Holds one username and password pair, and exposes a public clone that makes a shallow field copy
 * through Object.clone.
 */
package com.solsavo.config;

import com.xk72.common.util.PublicCloneable;

import lombok.Data;

@Data
public class RemoteControlUser implements PublicCloneable {

  private String username;
  private String password;

  public RemoteControlUser() {
  }

  public RemoteControlUser(String username, String password) {
    this.username = username;
    this.password = password;
  }

  private RemoteControlUser copy() {
    try {
      return (RemoteControlUser) super.clone();
    } catch (CloneNotSupportedException e) {
      // If cloning is refused, callers of clone get null instead of an exception.
      return null;
    }
  }

  @Override
  public String toString() {
    return "RemoteControlConfiguration.RemoteControlUser(username=" + getUsername() + ", password=" + getPassword() + ")";
  }

  @Override
  public Object clone() {
    return copy();
  }

}
