/*
 * A path segment node whose ancestors lead up to a Host; it builds its full path and URL by
 * walking parent links.
 */
package com.xk72.charles.model;

import java.net.MalformedURLException;
import java.net.URL;

@Deprecated
public class Path extends ModelNode {
	private static final long serialVersionUID = 7188669661629736221L;
	private String pathName;

	public Path() {
	}

	@Override
	public void accept(DeprecatedMarker marker) {
	}

	public Host getHost() {
		Path p = this;
		// Returns null when no Host is reached; a non-Path ancestor throws ClassCastException.
		while (!(p instanceof Host) && p != null) {
			p = (Path) p.getParent();
		}
		return (Host) p;
	}

	/**
	 * Prepends each segment until a Host or the root, then adds one leading slash: 'c' under 'b'
	 * under a Host gives '/b/c/'.
	 */
	public String getFullPathName() {
		StringBuffer buf = new StringBuffer();
		Path p = this;
		while (!(p instanceof Host) && p != null) {
			buf.insert(0, '/');
			buf.insert(0, p.getPathName());
			p = (Path) p.getParent();
		}
		buf.insert(0, '/');
		return buf.toString();
	}

	public String toString() {
		return pathName;
	}

	public String getPathName() {
		return pathName;
	}

	public void setPathName(String pathName) {
		this.pathName = pathName;
	}

	/**
	 * Returns null when there is no host or the host has no URL.
	 */
	public URL toURL() throws MalformedURLException {
		Host host = getHost();
		if (host != null) {
			URL u = host.toURL();
			if (u != null) {
				return new URL(u, getFullPathName());
			}
		}
		return null;
	}
}
