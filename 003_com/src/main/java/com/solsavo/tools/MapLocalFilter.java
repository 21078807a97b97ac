package com.solsavo.tools;

import com.solsavo.config.ConfigInitializer;
import com.solsavo.lib.UrlCodec;
import com.xk72.common.net.HostMatcher;
import com.xk72.common.net.Location;
import com.xk72.common.util.BackgroundExecutor;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.http2.Http2ProxyHandler;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.Generated;
import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MapLocalFilter extends ProxyAdapter implements CharlesToolFilter {
    @Generated
    private static final Logger LOG = LoggerFactory.getLogger("com.solsavo.tools.MapLocalTool.MapLocalFilter");
    private volatile List<MapLocalMapping> mappings;
    private final String tag;

    public MapLocalFilter(String tag) {
        super();
        this.tag = tag;
    }

    @Override
    public final void update(ConfigInitializer configuration) {
        List<MapLocalMapping> mappings = new ArrayList<>();
        Iterator iterator = ((MapLocalConfiguration)configuration).getMappings().iterator();

        while(true) {
            MapLocalMapping mapping;
            do {
                do {
                    if (!iterator.hasNext()) {
                        this.mappings = mappings;
                        return;
                    }
                } while(!(mapping = (MapLocalMapping)iterator.next()).isEnabled());
            } while(mapping.getSourceLocation() == null);

            if (mapping.getDest() != null && mapping.getDest().length() > 0) {
                mappings.add(mapping);
            }
        }
    }

    @Override
    public final void receivedRequestAddress(ProxyEvent event) {
        Http2ProxyHandler.disablePushPromiseFor(event, this.mappings, "Push promise disabled due to matching Map Local locations.");
    }

    @Override
    @SneakyThrows
    public final void receivedRequestURL(ProxyEvent event) {
        try {
            File file;
            found: {
                if (event.getPath() != null) {
                    Iterator iterator = HostMatcher.findMatches(event.toLocation(), this.mappings).iterator();

                    while(true) {
                        MapLocalMapping mapping;
                        Location location;
                        String dest;
                        if (iterator.hasNext()) {
                            location = (mapping = (MapLocalMapping)iterator.next()).getSourceLocation();
                            String destPath = (dest = mapping.getDest()).startsWith("~/") ? System.getProperty("user.home") + dest.substring(1) : dest;

                            boolean caseSensitive = mapping.isCaseSensitive();
                            File destination;
                            if ((destination = new File(destPath)).exists()) {
                                if (destination.isDirectory()) {
                                    String relativePath;
                                    File requested;
                                    if ((requested = new File(destination, "/" + ((relativePath = HostMatcher.getRelativePath(location, true, event.getPath())) != null ? UrlCodec.decode(relativePath) : ""))).exists() && requested.isFile() && isWithin(destination, requested)) {
                                        if (caseSensitive) {
                                            // Walk up to the mapped directory, comparing each name with its canonical spelling
                                            File current = requested;
                                            Object root = destination;
                                            boolean namesMatch = true;

                                            while(current != null && !current.equals(root)) {
                                                if (!current.getName().equals(current.getCanonicalFile().getName())) {
                                                    namesMatch = false;
                                                    break;
                                                }

                                                current = current.getParentFile();
                                            }

                                            if (!namesMatch) {
                                                LOG.warn("Map Local: " + location + ": requested file doesn't exist case-sensitive so not serving: " + requested);
                                                event.addToListAttribute("com.solsavo.NOTES", "Map Local: requested file doesn't exist case-sensitive so not serving: " + requested);
                                                continue;
                                            }
                                        }

                                        file = requested;
                                        break found;
                                    }

                                    LOG.warn("Map Local: " + location + ": requested file doesn't exist so not serving: " + requested);
                                    event.addToListAttribute("com.solsavo.NOTES", "Map Local: requested file doesn't exist so not serving: " + requested);
                                    continue;
                                }

                                file = destination;
                                break;
                            }

                            LOG.warn("Map Local: " + location + ": destination doesn't exist: " + destPath);
                            event.addToListAttribute("com.solsavo.NOTES", "Map Local: destination doesn't exist: " + destPath);
                            continue;
                        }

                        file = null;
                        break;
                    }
                } else {
                    file = null;
                }
            }

            if (file != null) {
                // Serve the file from a local server and point the request at it
                MapLocalServer server;
                BackgroundExecutor.execute(server = HttpUtils.isSecureProtocol(event.getProtocol()) ? new LocalhostSslSocketHandler(file) : new MapLocalServer(file));
                event.setRemoteAddress(InetAddress.getByName((String)null));
                event.setRemotePort(server.getPort());
                event.addToListAttribute("com.solsavo.NOTES", "Mapped to local file: " + file);
                event.addTag(this.tag);
            }

        } catch (IOException e) {
            throw new ProxyException(e);
        }
    }

    @Override
    public final int getOrder() {
        return 72;
    }

    private static boolean isWithin(File base, File file) {
        Path basePath = base.toPath().toAbsolutePath().normalize();
        return file.toPath().toAbsolutePath().normalize().startsWith(basePath);
    }
}
