/*
 * Writes a Map Local or Rewrite configuration to an XML string and reads it back with a second
 * XmlSerializer on the same SerializationContext. The object read back is then compared with the
 * original field by field. The context helper makes sure a serializer for the type is registered
 * before the round trip.
 */
package com.solsavo.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsavo.config.LocationPatternConfiguration;
import com.solsavo.tools.rewrite.RewriteConfigSerializer;
import com.solsavo.tools.rewrite.RewriteConfiguration;
import com.solsavo.tools.rewrite.RewriteRule;
import com.solsavo.tools.rewrite.RewriteSet;
import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;
import com.xk72.serialization.XmlSerializer;
import com.xk72.serialization.impl.SerializationContext;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Tool settings are saved as XML in the configuration file and read back at the next start: the
 * Map Local and Rewrite configurations survive the round trip with their mappings, sets and rules.
 */
class ToolConfigurationSerializationTest {

	/**
	 * A new context already holds the serializers the SerializerPlugin services register (the
	 * tools' ToolsSerialization among them, when the whole program is on the class path); the one
	 * under test is added only where that has not happened.
	 */
	private static SerializationContext context(final String typeName, final com.xk72.serialization.ClassSerializer<?, ?> serializer) {
		final SerializationContext context = new SerializationContext();
		if (context.serializerByName(typeName) == null) {
			context.register(serializer);
		}
		return context;
	}

	private static Object roundTrip(final Object configuration, final SerializationContext context) throws Exception {
		// The writer and the reader are separate XmlSerializer instances sharing one context, so
		// only the XML text carries the configuration across.
		final StringWriter out = new StringWriter();
		new XmlSerializer(context).setIndent().write(configuration, out);
		// read returns Object, so the caller casts it to the configuration type it wrote.
		return new XmlSerializer(context).read(new StringReader(out.toString()));
	}

	@Test
	void mapLocalMappingsReadBack() throws Exception {
		final MapLocalConfiguration config = new MapLocalConfiguration();
		config.setToolEnabled(true);
		final MapLocalMapping mapping = new MapLocalMapping();
		mapping.setSourceLocation(new Location("https", "origin.test", 443, "/static/*"));
		mapping.setDest("/tmp/site");
		mapping.setCaseSensitive(false);
		config.getMappings().add(mapping);

		// The type name mapLocal is given literally here, while the rewrite test asks its
		// serializer for the name.
		final SerializationContext context = context("mapLocal", new MapLocalConfigSerializer());
		final MapLocalConfiguration back = (MapLocalConfiguration) roundTrip(config, context);

		assertTrue(back.isToolEnabled());
		assertEquals(1, back.getMappings().size());
		final MapLocalMapping read = back.getMappings().get(0);
		assertEquals(mapping.getSourceLocation(), read.getSourceLocation());
		assertEquals("/tmp/site", read.getDest());
		// false comes back as written rather than as a default.
		assertFalse(read.isCaseSensitive());
		// enabled was never set, so true here shows that the default value survives the round
		// trip.
		assertTrue(read.isEnabled());
	}

	@Test
	void rewriteSetsAndRulesReadBack() throws Exception {
		final RewriteSet set = new RewriteSet();
		set.setActive(true);
		set.setName("test set");
		set.setHosts(new LocationPatternConfiguration(new ArrayList<>(List.of(new DefaultLocationMatch(new Location("http", "origin.test", 80, "/*"))))));
		final RewriteRule rule = new RewriteRule();
		rule.setActive(true);
		rule.setRuleType(RewriteRule.BODY);
		rule.setResponseRule(true);
		rule.setMatchValue("hello");
		rule.setNewValue("goodbye");
		set.setRules(new ArrayList<>(List.of(rule)));
		final RewriteConfiguration config = new RewriteConfiguration();
		config.setSets(new ArrayList<>(List.of(set)));
		config.setToolEnabled(true);

		// One RewriteConfigSerializer supplies the type name to look up; a second one is
		// registered only if the context lacks it.
		final SerializationContext context = context(new RewriteConfigSerializer().typeName(), new RewriteConfigSerializer());
		final RewriteConfiguration back = (RewriteConfiguration) roundTrip(config, context);

		assertTrue(back.isToolEnabled());
		assertEquals(1, back.getSets().size());
		final RewriteSet readSet = back.getSets().get(0);
		assertEquals("test set", readSet.getName());
		assertTrue(readSet.isActive());
		// Exactly the one location pattern that was written.
		assertEquals(1, readSet.getHosts().getLocationPatterns().size());
		assertEquals(1, readSet.getRules().size());
		final RewriteRule readRule = readSet.getRules().get(0);
		// The rule type, the response flag, and the match and replacement values all come back.
		assertEquals(RewriteRule.BODY, readRule.getRuleType());
		assertTrue(readRule.isResponseRule());
		assertEquals("hello", readRule.getMatchValue());
		assertEquals("goodbye", readRule.getNewValue());
	}
}
