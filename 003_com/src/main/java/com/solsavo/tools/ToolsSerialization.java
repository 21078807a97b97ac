/*
 * Plugin that adds the serializers for the tools' configurations to a SerializerRegistry in a
 * single register call. Each serializer is registered as a new instance. Nested element
 * serializers are not listed here, because their parent serializers create them.
 */
package com.solsavo.tools;

import com.solsavo.gui.transaction.viewers.ViewerMappingSerialization;
import com.solsavo.tools.breakpoints.BreakpointsToolSerialization;
import com.solsavo.tools.rewrite.RewriteConfigSerializer;
import com.solsavo.tools.rewrite.RewriteSetsSerializer;
import com.xk72.serialization.SerializerPlugin;
import com.xk72.serialization.SerializerRegistry;

public class ToolsSerialization implements SerializerPlugin {
    @Override
    public final void register(final SerializerRegistry r) {
        r.register(new AMFDataOutput());
        r.register(new BlacklistConfigurationSerialization());
        r.register(new BreakpointsToolSerialization());
        r.register(new DnsSpoofingSerialization());
        r.register(new MapLocalConfigSerializer());
        r.register(new MapConfigSerializer());
        r.register(new MirrorSerialization());
        // The per-forwarding and per-rule serializers are reached through the object-list bindings
        // of these two configuration serializers, not through the registry.
        r.register(new PortForwardingConfigSerializer());
        r.register(new ReverseProxyConfigSerializer());
        r.register(new RewriteConfigSerializer());
        r.register(new SelectedHostsToolSerialization());
        r.register(new ViewerMappingSerialization());
        r.register(new WhitelistConfigurationSerialization());
        r.register(new RewriteSetsSerializer());
    }
}
