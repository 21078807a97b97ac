package com.xk72.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps resources fetched from URIs, parsed, in memory (the most recently used ones). A resource is fetched again once its
 * time to live has passed (unless it must never be updated), with a conditional request, so an
 * unchanged resource is not parsed again. When a fetch fails, the copy in hand is used.
 */
public final class ResourceCache<T, E extends Exception> {

	private static final class Entry<T> {
		final T value;
		final long lastModified;
		final String etag;
		long fetched;

		Entry(T value, long lastModified, String etag, long fetched) {
			this.value = value;
			this.lastModified = lastModified;
			this.etag = etag;
			this.fetched = fetched;
		}
	}

	private final ResourceFetcher fetcher;
	private final StreamParser<T, E> parser;
	/** The resources held at most; the least recently used goes first. */
	private static final int LIMIT = 100;

	@SuppressWarnings("unchecked")
	private final Map<URI, Entry<T>> entries = new LruMap(this, 16, 0.75f, true, LIMIT);

	private int hits;
	private int misses;
	private int notModifieds;

	public ResourceCache(ResourceFetcher fetcher, StreamParser<T, E> parser) {
		this.fetcher = fetcher;
		this.parser = parser;
	}

	/**
	 * The resource at the URI. A failure with no copy in hand is thrown unchecked: an I/O failure as
	 * UncheckedIOException, a parse failure as IllegalStateException.
	 *
	 * @param neverUpdate whether a copy in hand is always used
	 * @param ttl how long a copy is used without asking whether it changed, in milliseconds
	 */
	public synchronized T fetch(URI uri, boolean neverUpdate, long ttl) {
		final Entry<T> cached = entries.get(uri);
		final long now = System.currentTimeMillis();
		if (cached != null && (neverUpdate || now - cached.fetched < ttl)) {
			hits++;
			return cached.value;
		}
		try {
			final CachedResource response = fetcher.fetch(uri, cached != null ? cached.lastModified : 0, cached != null ? cached.etag : null);
			try {
				final int status = response.getStatusCode();
				if (status == HttpURLConnection.HTTP_NOT_MODIFIED && cached != null) {
					notModifieds++;
					cached.fetched = now;
					return cached.value;
				}
				if (status != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP status " + status + " for " + uri);
				}
				misses++;
				final T value;
				try (InputStream in = response.openStream()) {
					value = parser.parse(in);
				}
				entries.put(uri, new Entry<>(value, response.getLastModified(), response.getHeader("ETag"), now));
				return value;
			} finally {
				response.close();
			}
		} catch (IOException e) {
			if (cached != null) {
				return cached.value;
			}
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			if (cached != null) {
				return cached.value;
			}
			throw new IllegalStateException("Failed to parse " + uri + ": " + e.getMessage(), e);
		}
	}

	/** The number of resources held. */
	public synchronized int size() {
		return entries.size();
	}

	/** How often a resource was served without asking whether it changed. */
	public synchronized int getHits() {
		return hits;
	}

	/** How often a resource was fetched and parsed. */
	public synchronized int getMisses() {
		return misses;
	}

	/** How often a conditional fetch found a resource unchanged. */
	public synchronized int getNotModifieds() {
		return notModifieds;
	}

	/** The URIs of the resources held. */
	public synchronized List<URI> getCachedLocations() {
		return new ArrayList<>(entries.keySet());
	}

	/** Forgets every resource; the counts stay. */
	public synchronized void clear() {
		entries.clear();
	}
}
