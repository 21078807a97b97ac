/*
 * Base for transaction viewers that decode protobuf bodies. canView decides whether a side looks
 * like protobuf, and createViewer runs resolveMessageParams, then parseMessage, then the
 * subclass's viewMessage. Parameters come from a viewer content-type setting passed in through
 * apply, or else from the Content-Type header parameters. parseMessage loads descriptors into a
 * static cache shared by every instance, looks up the message type, and tries plain and delimited
 * framing. When the type cannot be used it falls back to an untyped parse, and the first failure
 * is carried in the ParseResult for the viewer to show.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.CharlesContext;
import com.solsavo.config.ProtobufConfiguration;
import com.solsavo.gui.transaction.viewers.ConfigurationListener;
import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.gui.transaction.viewers.ViewerContentTypeConfig;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;
import com.lanrolia.protobuf.DescriptorPoolBase;
import com.lanrolia.protobuf.DescriptorSetLoader;
import com.lanrolia.protobuf.DynamicMessageType;
import com.xk72.proxy.lib.ContentTypeUtils;

import jakarta.activation.MimeType;
import jakarta.activation.MimeTypeParseException;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public abstract class AbstractProtocolBuffersViewer<@NonNull V extends ViewerContent> extends AbstractScrollPaneTransactionViewer<V> implements ConfigurationListener {
    /**
     * Shared by every viewer instance and created lazily by getTypeRegistry; the descriptor cache
     * below is built over it.
     */
    private static ProtobufEditorModel sharedRegistry;
    /**
     * Created lazily by getDescriptorCache, which first makes sure the shared registry exists, so
     * both refer to the same model.
     */
    private static DescriptorSetLoader sharedDescriptorCache;
    /**
     * Set through apply. When non-null, its message type, JSON and delimited settings replace
     * anything read from the Content-Type header, and resolveConfigLocation no longer reports
     * HEADER.
     */
    private ViewerContentTypeConfig contentTypeViewer;

    /**
     * Where the message type and framing of a body were taken from.
     */
    public enum ConfigLocation {
        HEADER, VIEWER_MAPPING, VIEW_AS_TYPE
    }

    /**
     * The Content-Type names no descriptor location: the existing pool is used.
     */
    private static final class DescriptorMissingException extends Exception {
    }

    /**
     * No message type is named: the body is parsed without a known type.
     */
    private static final class MessageTypeMissingException extends Exception {
    }

    /**
     * Builds the subclass's view from a parse result; returning null makes createViewer return
     * null without setting any text.
     */
    protected abstract @Nullable V viewMessage(@NonNull ParseResult parseResult, @NonNull TransactionRecord recordedTransaction, TransactionSide transactionSide);

    public static ProtobufEditorModel getTypeRegistry() {
        if (sharedRegistry == null) {
            sharedRegistry = new ProtobufEditorModel();
        }
        return sharedRegistry;
    }

    public static DescriptorSetLoader getDescriptorCache() {
        if (sharedDescriptorCache == null) {
            sharedDescriptorCache = new DescriptorSetLoader(getTypeRegistry());
        }
        return sharedDescriptorCache;
    }

    public AbstractProtocolBuffersViewer(@NonNull Class<V> viewerClass) {
        super(viewerClass);
    }

    @Override
    public final ViewerContentType getContentType() {
        return ViewerContentType.PROTOBUF;
    }

    @Override
    public boolean canView(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        String ct = ContentTypeUtils.getContentType(transaction.getHeaders(side));
        if (isProtobufMimeType(ct)) {
            return true;
        }
        // Otherwise the text from formatHeaders must equal one of three binary protobuf MIME names
        // exactly, so added parameters or different letter case do not match.
        String ht = formatHeaders(transaction, side);
        if (ht != null && (ht.equals("application/x-protobuf") || ht.equals("application/x-google-protobuf") || ht.equals("application/x-protobuffer"))) {
            return true;
        }
        return false;
    }

    /**
     * True only when ContentTypeUtils treats the base type as JSON and it is
     * application/json+protobuf or carries a type_url or messageType parameter. A null or
     * unparseable value gives false instead of an exception.
     */
    private static boolean isProtobufMimeType(String contentType) {
        if (contentType == null) {
            return false;
        }
        try {
            MimeType mimeType = new MimeType(contentType);
            if (!ContentTypeUtils.isJson(mimeType.getBaseType()) || (!"application/json+protobuf".equals(mimeType.getBaseType()) && mimeType.getParameter("type_url") == null && mimeType.getParameter("messageType") == null)) {
                return false;
            }
            return true;
        } catch (MimeTypeParseException e) {
            return false;
        }
    }

    /**
     * Editors write the edited messages back into the body when their tab is left.
     */
    @Override
    protected final boolean onDeselect(boolean active, @NonNull V viewer) {
        // The result of saveEditor is handed back to the base class unchanged.
        return saveEditor(active, viewer);
    }

    /**
     * The base version accepts without writing anything back; subclasses can override it to save
     * edits.
     */
    protected boolean saveEditor(boolean interactive, @NonNull ViewerContent viewer) {
        return true;
    }

    @Override
    public final void apply(ViewerContentTypeConfig viewer) {
        this.contentTypeViewer = viewer;
    }

    @Override
    protected @Nullable V createViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) throws TransactionViewerException {
        // Declared outside the try so that the catch can tell whether parameters were resolved
        // before the failure.
        ProtobufEditorConfig config = null;
        try {
            config = resolveMessageParams(transaction, side);
            ParseResult result = parseMessage(transaction, side, config);
            V viewer = viewMessage(result, transaction, side);
            if (viewer != null) {
                // A parse error takes precedence over the customised-settings notice, so setText
                // is called at most once.
                if (result.getError() != null) {
                    viewer.setText(result.getError().getMessage());
                } else if (config.getLocation() == ConfigLocation.VIEW_AS_TYPE) {
                    viewer.setText("Viewer settings have been customised for this " + side.toWord() + ".");
                }
            }
            return viewer;
        } catch (Exception e) {
            // If resolving failed (config still null), or the config's isEditable flag is false,
            // the cause is wrapped as is. That flag is the one parseMessage reads as JSON; when it
            // is set, the message explains that JSON input needs the correct type.
            if (config == null || !config.isEditable()) {
                throw new TransactionViewerException(e);
            }
            throw new TransactionViewerException("We cannot parse JSON encoded messages to protobuf (even partially) without the correct message type: " + e.getMessage(), e);
        }
    }

    protected final ProtobufEditorConfig resolveMessageParams(TransactionRecord transaction, @NonNull TransactionSide side) throws MimeTypeParseException {
        String desc;
        String title;
        Boolean delimited;
        boolean json;
        // A viewer setting wins over the header and supplies no descriptor location, so desc stays
        // null.
        if (this.contentTypeViewer != null) {
            title = this.contentTypeViewer.getProtobufMessageType();
            desc = null;
            json = this.contentTypeViewer.isJson();
            delimited = this.contentTypeViewer.getProtobufDelimited();
        } else {
            String ct = ContentTypeUtils.getContentType(transaction.getHeaders(side));
            MimeType contentType = new MimeType(ct);
            json = ContentTypeUtils.isJson(contentType.getBaseType());
            String typeUrl = contentType.getParameter("type_url");
            if (typeUrl != null) {
                // A type URL is split into the descriptor location and the message type name
                int lastIndexOf = typeUrl.lastIndexOf(47);
                // With no '/' the whole URL is the type name. Otherwise it is split at the last
                // '/', so types/a.b.Msg gives desc types and title a.b.Msg.
                if (lastIndexOf < 0) {
                    desc = null;
                    title = typeUrl;
                } else {
                    desc = typeUrl.substring(0, lastIndexOf);
                    title = typeUrl.substring(lastIndexOf + 1);
                }
            } else {
                desc = contentType.getParameter("desc");
                title = contentType.getParameter("messageType");
            }
            // JSON bodies are never delimited. For binary bodies, Boolean.valueOf makes only a
            // case-insensitive true give TRUE, and an absent parameter leaves null, which makes
            // parseMessage try both framings.
            if (json) {
                delimited = Boolean.FALSE;
            } else {
                String delimitedValue = contentType.getParameter("delimited");
                if (delimitedValue == null) {
                    delimited = null;
                } else {
                    delimited = Boolean.valueOf(contentType.getParameter("delimited"));
                }
            }
        }
        return new ProtobufEditorConfig(resolveConfigLocation(transaction, side), json, desc, title, delimited);
    }

    protected final @NonNull ParseResult parseMessage(@NonNull TransactionRecord transaction, @NonNull TransactionSide side, ProtobufEditorConfig config) {
        try {
            DescriptorPoolBase dyn;
            Exception exc = null;
            // Load failures other than a missing location are kept in exc, and the existing pool
            // is used, so parsing still goes ahead.
            DescriptorSetLoader pool = getDescriptorCache();
            try {
                // The config's getTitle value serves as the descriptor location. Null, empty or
                // the literal type.googleapis.com leave the pool as it is.
                String desc = config.getTitle();
                if (desc == null) {
                    throw new DescriptorMissingException();
                } else if (desc.isEmpty()) {
                    throw new DescriptorMissingException();
                } else if (desc.equals("type.googleapis.com")) {
                    throw new DescriptorMissingException();
                } else {
                    ProtobufConfiguration protobuf = CharlesContext.getInstance().getConfiguration().getProtobufConfiguration();
                    // appendUris receives the current pool, the caching flag and heuristic TTL
                    // from the global protobuf settings, and the location; the pool it returns is
                    // searched next.
                    dyn = pool.appendUris(pool.getPool(), protobuf.isCacheDescriptors(), protobuf.getHeuristicTTL(), desc);
                }
            } catch (DescriptorMissingException e) {
                dyn = pool.getPool();
            } catch (Exception e2) {
                exc = e2;
                dyn = pool.getPool();
            }
            // Here getDescription is the message type name and isEditable is the JSON flag; a null
            // or empty name goes straight to the untyped fallback.
            String typeName = config.getDescription();
            boolean json = config.isEditable();
            Boolean delimited = config.getHidden();
            try {
                if (typeName == null) {
                    throw new MessageTypeMissingException();
                } else if (typeName.isEmpty()) {
                    throw new MessageTypeMissingException();
                } else {
                    DynamicMessageType messageType = dyn.findMessageType(typeName);
                    // A known framing gets a single attempt; if it fails, control reaches the
                    // fallback below.
                    if (delimited != null) {
                        return buildParsedMessage(transaction, side, dyn, messageType, json, delimited.booleanValue(), exc);
                    }
                    // Without a delimited flag, try plain first and then delimited
                    try {
                        return buildParsedMessage(transaction, side, dyn, messageType, json, false, exc);
                    } catch (Exception e3) {
                        // Only the first failure is kept, so a descriptor load error outranks a
                        // later framing error.
                        if (exc == null) {
                            exc = e3;
                        }
                        // If the delimited attempt also throws, control passes to the outer catch
                        // and the untyped fallback.
                        return buildParsedMessage(transaction, side, dyn, messageType, json, true, exc);
                    }
                }
            } catch (Exception e4) {
                if (exc == null) {
                    exc = e4;
                }
                // Fall back to parsing without a known message type
                try {
                    // The shared pool is asked for a type with no name, and the same framing rules
                    // apply; dyn still supplies the descriptors for the JSON type registry and the
                    // result.
                    DynamicMessageType messageType = pool.getPool().findMessageType(null);
                    if (delimited != null) {
                        return buildParsedMessage(transaction, side, dyn, messageType, json, delimited.booleanValue(), exc);
                    }
                    try {
                        return buildParsedMessage(transaction, side, dyn, messageType, json, false, exc);
                    } catch (Exception e5) {
                        return buildParsedMessage(transaction, side, dyn, messageType, json, true, exc);
                    }
                } catch (Exception e6) {
                    // If the fallback fails as well, the first recorded error is thrown, not the
                    // fallback's own.
                    throw exc;
                }
            }
        } catch (Throwable undeclared) {
            // Checked exceptions pass through rethrow unchanged, so the method needs no throws
            // clause.
            throw rethrow(undeclared);
        }
    }

    private @NonNull ParseResult buildParsedMessage(@NonNull TransactionRecord transaction, @NonNull TransactionSide side, DescriptorPoolBase dyn, DynamicMessageType pool, boolean json, boolean delimited, Exception firstError) {
        try {
            List messages;
            // JSON with delimited framing is rejected at once, so when the framing is unknown, the
            // delimited retry of a JSON body always fails.
            if (json) {
                if (delimited) {
                    throw new IllegalArgumentException();
                }
                try (Reader r = new StringReader(formatBody(transaction, side))) {
                    // A JSON body always yields a single message, parsed against a registry of
                    // every descriptor in dyn.
                    messages = Collections.singletonList(pool.parseJson(buildTypeRegistry(dyn), r));
                }
            } else {
                try (InputStream in = openBodyStream(transaction, side)) {
                    // A binary body can yield several messages; the delimited flag tells parseAll
                    // how to split the stream.
                    messages = pool.parseAll(in, delimited);
                }
            }
            // firstError is attached only when the type reports isUnknown, so a successful typed
            // parse drops earlier errors such as a descriptor load failure.
            return new ParseResult(dyn, pool.getExtensions(), pool.getDescriptor(), json, delimited, messages, pool.isUnknown() ? firstError : null);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private ConfigLocation resolveConfigLocation(TransactionRecord transaction, @NonNull TransactionSide side) {
        if (this.contentTypeViewer == null) {
            return ConfigLocation.HEADER;
        }
        // Only the presence of the per-side attribute matters here; its value is not read.
        if (getViewerContentType(transaction, side) != null) {
            return ConfigLocation.VIEW_AS_TYPE;
        }
        return ConfigLocation.VIEWER_MAPPING;
    }

    private static ViewerContentTypeConfig getViewerContentType(TransactionRecord transaction, @NonNull TransactionSide side) {
        // Sides other than REQUEST and RESPONSE are rejected with IllegalArgumentException.
        switch (side) {
            case REQUEST:
                return (ViewerContentTypeConfig) transaction.getAttribute("com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager.REQUEST_VIEWER_CONTENT_TYPE_PROPERTY");
            case RESPONSE:
                return (ViewerContentTypeConfig) transaction.getAttribute("com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager.RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY");
            default:
                throw new IllegalArgumentException("Unsupported side: " + side);
        }
    }

    protected static String printJson(DescriptorPoolBase dyn, Message dm) {
        try {
            // Prints with a registry holding every descriptor in dyn, so google.protobuf.Any
            // values naming a pooled type can be expanded; failures propagate unchecked.
            return JsonFormat.printer().usingTypeRegistry(buildTypeRegistry(dyn)).print(dm);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static JsonFormat.TypeRegistry buildTypeRegistry(DescriptorPoolBase directPool) {
        JsonFormat.TypeRegistry.Builder builder = JsonFormat.TypeRegistry.newBuilder();
        for (Descriptor descriptor : directPool.getDescriptors()) {
            builder.add(descriptor);
        }
        return builder.build();
    }

    // Rethrows any exception, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates untouched. Callers
        // write throw rethrow(...) because the method never returns normally.
        throw (T) thrown;
    }
}
