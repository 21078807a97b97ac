/*
 * A username and password pair that can be duplicated. clone delegates to copy, which uses
 * Object.clone, giving a shallow copy that shares both String fields with the original.
 */
package com.solsavo.config;

import com.xk72.common.util.Duplicable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public class RemoteControlUser implements Duplicable {

    private String username;
    private String password;

    public RemoteControlUser() {
        super();
    }

    public RemoteControlUser(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Returns null instead of throwing when CloneNotSupportedException occurs, so clone can return
     * null.
     */
    private RemoteControlUser copy() {
        try {
            return (RemoteControlUser) super.clone();
        } catch (CloneNotSupportedException e) {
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
