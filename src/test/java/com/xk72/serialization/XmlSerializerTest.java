/*
 * Checks that an object graph written to XML by XmlSerializer reads back equal, through a
 * SerializationContext that has NodeSerializer registered. NodeSerializer hands the serializer a
 * getter and a setter lambda for each field of Node, and it supplies fresh instances through
 * newInstance. The tests cover escaped and multi-line text, null list entries, nested nodes, maps
 * with values of several types, omission of default values, and two inputs that must fail.
 */
package com.xk72.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.xk72.serialization.impl.SerializationContext;
import com.xk72.serialization.objects.awt.ColorSerializer;

import java.awt.Color;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;

class XmlSerializerTest {

    /** A small object graph: primitives, a date, a level, a color, a list of nested items and maps. */
    static final class Node {
        String name;
        int count;
        boolean on;
        long big;
        double ratio;
        Date when;
        Level level;
        Color color;
        int[] ports;
        List<String> tags = new ArrayList<>();
        List<Node> children = new ArrayList<>();
        Map<String, Integer> weights = new HashMap<>();
        Map<String, Object> settings = new HashMap<>();

        @Override
        public boolean equals(Object o) {
            // Compares every field. ports is compared by content through Arrays.equals, and
            // children is compared element by element, which recurses into Node.equals. ratio uses
            // ==, so it works only for values that survive exactly, such as 0.25.
            return o instanceof Node n && Objects.equals(name, n.name) && count == n.count && on == n.on && big == n.big
                && ratio == n.ratio && Objects.equals(when, n.when) && Objects.equals(level, n.level)
                && Objects.equals(color, n.color) && java.util.Arrays.equals(ports, n.ports) && tags.equals(n.tags)
                && children.equals(n.children) && weights.equals(n.weights) && settings.equals(n.settings);
        }

        @Override
        public int hashCode() {
            // Uses only name and count, which equals also compares, so equal nodes always get
            // equal hashes.
            return Objects.hash(name, count);
        }
    }

    static final class NodeSerializer implements TypedSerializer<Node> {
        @Override
        public String typeName() {
            return "node";
        }

        @Override
        public Class<Node> targetClass() {
            return Node.class;
        }

        @Override
        public void configure(PropertyBinder b, String name, Node n, com.xk72.serialization.SerializationContext ctx) {
            // Makes name an XML attribute rather than a child element, which the second test
            // checks as name="n".
            b.bindNamed("name", String.class, () -> n.name, v -> n.name = v).setAsAttribute();
            b.bindInt("count", () -> n.count, v -> n.count = v);
            b.bindBoolean("on", () -> n.on, v -> n.on = v);
            b.bindLong("big", () -> n.big, v -> n.big = v);
            b.bindDouble("ratio", () -> n.ratio, v -> n.ratio = v);
            b.bindNamed("when", Date.class, () -> n.when, v -> n.when = v);
            b.bindNamed("level", Level.class, () -> n.level, v -> n.level = v);
            // The setter casts because the ColorSerializer factory gives back a plain Object.
            b.bindObject("color", ColorSerializer::new, () -> n.color, v -> n.color = (Color) v);
            b.bindInts("ports", () -> n.ports, v -> n.ports = v);
            b.bindList("tags", String.class, () -> n.tags, v -> n.tags = v);
            // NodeSerializer::new lets child nodes be written with this same serializer, so the
            // graph can nest to any depth.
            b.bindObjectList("children", NodeSerializer::new, () -> n.children, v -> n.children = v);
            b.bindHashMap("weights", String.class, Integer.class, () -> n.weights, v -> n.weights = v);
            // The first test puts one Boolean, one String and one Node into settings, so each of
            // these declared value types must round-trip.
            b.bindMapTypes("settings", String.class, new Class<?>[] {String.class, Boolean.class}, new Class<?>[] {Node.class},
                HashMap::new, () -> n.settings, v -> n.settings = v);
        }

        @Override
        public Node newInstance() {
            return new Node();
        }
    }

    /**
     * Write and read each get their own fresh context, so a round trip cannot depend on state held
     * inside a single context.
     */
    private static SerializationContext context() {
        SerializationContext context = new SerializationContext();
        context.register(new NodeSerializer());
        return context;
    }

    @Test
    void objectGraphWrittenToXmlReadsBackEqual() throws Exception {
        Node leaf = new Node();
        // The characters <, & and > must be escaped when written, and they must come back
        // unchanged for equals to pass.
        leaf.name = "leaf <&>";
        leaf.level = Level.FINE;
        Node root = new Node();
        root.name = "root";
        root.count = 42;
        root.on = true;
        // The value is 1099511627776, which is past the int range, so a long truncated to 32 bits
        // would fail equals.
        root.big = 1L << 40;
        root.ratio = 0.25;
        // The 123 milliseconds check that the date keeps millisecond precision.
        root.when = new Date(1_700_000_000_123L);
        root.level = Level.WARNING;
        // The alpha of 40 checks that transparency survives, not just RGB.
        root.color = new Color(10, 20, 30, 40);
        root.ports = new int[] {80, 443};
        root.tags.add("a");
        // A null entry in the middle of the list must keep its position.
        root.tags.add(null);
        // The embedded newline must survive even with indented output.
        root.tags.add("line1\nline2");
        root.children.add(leaf);
        root.children.add(null);
        root.weights.put("x", 7);
        root.settings.put("flag", Boolean.TRUE);
        root.settings.put("label", "text");
        // The same leaf object is reachable twice, through children and through settings. equals
        // compares content only, so two separate copies would also pass.
        root.settings.put("nested", leaf);

        StringWriter out = new StringWriter();
        new XmlSerializer(context()).setIndent().write(root, out);
        Object back = new XmlSerializer(context()).read(new StringReader(out.toString()));

        // Passing the XML as the failure message shows the written document whenever the graph
        // differs.
        assertEquals(root, back, out.toString());
    }

    @Test
    void valuesLeftAtTheirDefaultAreNotWrittenAndAttributesAreAttributes() throws Exception {
        Node node = new Node();
        node.name = "n";
        StringWriter out = new StringWriter();
        new XmlSerializer(context()).write(node, out);
        assertEquals(node, new XmlSerializer(context()).read(new StringReader(out.toString())));
        // Every other field is 0, false, null or an empty collection, so nothing else is written,
        // which gives a single empty element.
        assertEquals("<node name=\"n\"/>", out.toString().trim());
    }

    @Test
    void unknownRootElementFails() {
        // Only "node" is registered as a type name, so any other root element has no serializer.
        assertThrows(SerializationException.class, () -> new XmlSerializer(context()).read(new StringReader("<nothing/>")));
    }

    @Test
    void badValueTextFails() {
        // The when element must be parsed as a Date, so malformed text fails instead of giving
        // null.
        assertThrows(SerializationException.class,
            () -> new XmlSerializer(context()).read(new StringReader("<node><when>not a date</when></node>")));
    }
}
