/*
 * Redirects proxied requests to files on local disk. update rebuilds the list of usable mappings
 * from configuration and publishes it through a volatile field. receivedRequestAddress uses that
 * list to suppress HTTP/2 push promises for matching locations. receivedRequestURL walks the
 * mappings that match the request and picks the first file that can be served. For that file it
 * starts a one-shot loopback server and points the event's remote address and port at it, so the
 * proxy fetches the response from that server.
 */
package com.solsavo.tools;

import com.solsavo.config.ConfigInitializer;
import com.solsavo.lib.UrlCodec;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatcher;
import com.xk72.common.util.BackgroundExecutor;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.http2.Http2ProxyHandler;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j(topic = "com.solsavo.tools.MapLocalTool.MapLocalFilter")
public final class MapLocalFilter extends ProxyAdapter implements CharlesToolFilter {

    private final String tag;
    /**
     * The list is replaced as a whole on each update and never modified afterwards, so request
     * threads always read a complete list.
     */
    private volatile List<MapLocalMapping> mappings;

    public MapLocalFilter(String tag) {
        this.tag = tag;
    }

    @Override
    public void update(ConfigInitializer configInitializer) {
        // A new list is built and assigned only at the end, so concurrent readers never see a
        // half-filled list.
        List<MapLocalMapping> mappings = new ArrayList<>();

        MapLocalConfiguration configuration = (MapLocalConfiguration) configInitializer;
        for (MapLocalMapping mapping : configuration.getMappings()) {
            // A mapping is kept only if it is enabled, has a source location and has a non-empty
            // destination; later code depends on the destination being non-null.
            if (mapping.isEnabled()
                    && mapping.getSourceLocation() != null
                    && mapping.getDestination() != null && mapping.getDestination().length() > 0) {
                mappings.add(mapping);
            }
        }
        this.mappings = mappings;
    }

    @Override
    public void receivedRequestAddress(ProxyEvent event) {
        Http2ProxyHandler.applyPushPromiseFilter(event, mappings, "Push promise disabled due to matching Map Local locations.");
    }

    @Override
    @SneakyThrows
    public void receivedRequestURL(ProxyEvent event) {
        try {
            File localFile = null;
            if (event.getPath() != null) {
                Location location = event.toLocation();
                // Mappings are tried in the order returned; the first one that yields a servable
                // file ends the loop via break.
                for (MapLocalMapping mapping : LocationMatcher.getUsableMappings(location, mappings)) {
                    Location mappingLocation = mapping.getSourceLocation();
                    String destinationPath = mapping.getDestination();
                    if (destinationPath.startsWith("~/")) {
                        // substring(1) keeps the slash, so "~/mocks/a.json" with home "/home/u"
                        // becomes "/home/u/mocks/a.json".
                        destinationPath = System.getProperty("user.home") + destinationPath.substring(1);
                    }
                    boolean caseSensitive = mapping.isCaseSensitive();
                    File destinationFile = new File(destinationPath);
                    if (destinationFile.exists()) {
                        if (destinationFile.isDirectory()) {
                            // For a directory destination, the part of the request path below the
                            // mapping's source is URL-decoded and resolved inside that directory.
                            String path = LocationMatcher.getDestinationPath(mappingLocation, true, event.getPath());
                            String requestedPath = "/" + ((path != null) ? UrlCodec.decode(path) : "");
                            File requestedFile = new File(destinationFile, requestedPath);
                            // The containment check catches decoded ".." segments: "/../secret"
                            // under "/srv/mock" normalizes to "/srv/secret" and is rejected. A
                            // rejected or missing file only adds a note, and the loop moves on to
                            // the next mapping.
                            if (!isWithinDirectory(destinationFile, requestedFile)) {
                                log.warn("Map Local: " + mappingLocation + ": requested file is outside the destination so not serving: " + requestedFile);
                                event.addToListAttribute("com.solsavo.NOTES", "Map Local: requested file is outside the destination so not serving: " + requestedFile);
                            } else if (!requestedFile.exists()
                                    || !requestedFile.isFile()) {
                                log.warn("Map Local: " + mappingLocation + ": requested file doesn't exist so not serving: " + requestedFile);
                                event.addToListAttribute("com.solsavo.NOTES", "Map Local: requested file doesn't exist so not serving: " + requestedFile);
                            } else {
                                // optionally require each path element below the destination to match the case on disk
                                if (caseSensitive) {
                                    File child = requestedFile, parent1 = destinationFile;
                                    boolean casePreserved = true;
                                    // Walks from the requested file up to the destination,
                                    // comparing each name with its canonical form on disk; for
                                    // example, "Index.html" resolving to "index.html" fails.
                                    while (child != null && !child.equals(parent1)) {
                                        if (!child.getName().equals(child.getCanonicalFile().getName())) {
                                            casePreserved = false;
                                            break;
                                        }
                                        child = child.getParentFile();
                                    }
                                    if (!casePreserved) {
                                        log.warn("Map Local: " + mappingLocation + ": requested file doesn't exist case-sensitive so not serving: " + requestedFile);
                                        event.addToListAttribute("com.solsavo.NOTES", "Map Local: requested file doesn't exist case-sensitive so not serving: " + requestedFile);
                                        // On a case mismatch this mapping is skipped and the next
                                        // one is tried.
                                        continue;
                                    }
                                }
                                localFile = requestedFile;
                                break;
                            }
                        } else {
                            // A plain-file destination is served for every matching request,
                            // whatever the request path.
                            localFile = destinationFile;
                            break;
                        }
                    } else {
                        log.warn("Map Local: " + mappingLocation + ": destination doesn't exist: " + destinationPath);
                        event.addToListAttribute("com.solsavo.NOTES", "Map Local: destination doesn't exist: " + destinationPath);
                    }
                }
            }
            if (localFile != null) {
                // Secure protocols get the SslSocketHandler variant of the local server. The
                // server socket is bound in the constructor, so its port is known before it starts
                // running.
                MapLocalServer server = HttpUtils.isSecureProtocol(event.getProtocol()) ? new SslSocketHandler(localFile) : new MapLocalServer(localFile);
                BackgroundExecutor.execute(server);
                // getByName(null) gives the loopback address, which is where the local server
                // listens.
                event.setRemoteAddress(InetAddress.getByName(null));
                event.setRemotePort(server.getLocalPort());
                event.addToListAttribute("com.solsavo.NOTES", "Mapped to local file: " + localFile);
                event.addTag(tag);
            }
        } catch (IOException e) {
            // IOExceptions from path resolution or server creation reach the proxy as a
            // ProxyException.
            throw new ProxyException(e);
        }
    }

    @Override
    public int getOrder() {
        // Position of this filter among the proxy's filters.
        return 72;
    }

    private static boolean isWithinDirectory(File directory, File file) {
        try {
            // Both paths are made absolute and normalized before comparing. Path.startsWith
            // compares whole name elements, so "/srv/mock2" is not inside "/srv/mock".
            Path directoryPath = directory.toPath().toAbsolutePath().normalize();
            return file.toPath().toAbsolutePath().normalize().startsWith(directoryPath);
        } catch (InvalidPathException e) {
            // A path the file system cannot represent is treated as outside the directory.
            return false;
        }
    }
}
