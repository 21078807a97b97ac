/*
 * Checks that the bundled init.properties names a version and that every tool it lists loads as a
 * CharlesTool with a no-argument constructor.
 */
package com.solsavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsavo.tools.breakpoints.BreakpointsTool;
import com.solsavo.tools.spi.lib.CharlesTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.junit.jupiter.api.Test;

class InitPropertiesTest {

	@Test
	void everyToolNamedInInitPropertiesLoadsAndBreakpointsIsThere() throws Exception {
		Properties properties = new Properties();
		try (InputStream in = CharlesContext.class.getResourceAsStream("init.properties")) {
			assertNotNull(in, "com/solsavo/init.properties");
			properties.load(in);
		}
		assertNotNull(properties.getProperty("charlesVersion"));
		List<String> names = new ArrayList<>();
		for (String key : new String[] {"proxyTools", "userTools"}) {
			// Names are split on commas and spaces; a missing key gives no names, and "-" entries
			// are skipped as they are not class names.
			StringTokenizer tokens = new StringTokenizer(properties.getProperty(key, ""), ", ");
			while (tokens.hasMoreTokens()) {
				String name = tokens.nextToken();
				if (!name.equals("-")) {
					names.add(name);
				}
			}
		}
		assertTrue(names.contains(BreakpointsTool.class.getName()), "the breakpoints tool is listed");
		for (String name : names) {
			// Class.forName also initialises the class, so a tool whose static setup throws fails
			// here.
			Class<?> tool = Class.forName(name);
			assertTrue(CharlesTool.class.isAssignableFrom(tool), name + " is a CharlesTool");
			// getDeclaredConstructor() with no arguments throws when the class declares no
			// no-argument constructor, failing the test for that tool.
			assertEquals(0, tool.getDeclaredConstructor().getParameterCount());
		}
	}
}
