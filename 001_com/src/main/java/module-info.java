/**
 * Declares the com.solsavo module: the modules it requires, the static ones needed only at compile
 * time, the serialization and config-exporter services it both uses and provides, and the packages
 * it opens or exports.
 */
module com.solsavo {

	requires VAquaClient;
	requires com.google.gson;
	requires com.miglayout.core;
	requires com.miglayout.swing;
	requires dec;
	requires flying.saucer.core;
	requires hpack;
	requires image4j;
	requires inet.ipaddr;
	requires io.beautifier.js_beautify;
	requires jakarta.activation;
	requires jasypt;
	requires java.desktop;
	requires java.logging;
	requires java.naming;
	requires java.scripting;
	requires jcifs;
	requires jdk.unsupported;
	requires jdk.xml.dom;
	requires org.bouncycastle.pkix;
	requires org.bouncycastle.provider;
	requires org.eclipse.egit.github.core;
	requires org.eclipse.jdt.annotation;
	requires org.fife.RSyntaxTextArea;
	requires org.jfree.jfreechart;
	requires org.json;
	requires protobuf.java;
	requires protobuf.java.util;
	requires org.slf4j;
	// Static requires are needed at compile time but optional at run time, so code must not assume
	// these modules are present.
	requires static java.compiler;
	requires static lombok;
	requires static VAqua;
	requires static com.formdev.flatlaf;
	requires static com.github.kklisura.java.processing;
	requires static com.jthemedetector;

	uses com.xk72.serialization.SerializationProvider;
	uses com.solsavo.config.export.ConfigSectionExporterProvider;

	provides com.xk72.serialization.SerializationProvider
	    with com.solsavo.gui.CharlesGUISerialization,
	         com.solsavo.tools.ToolsSerialization,
	         com.solsavo.config.serialization.CharlesConfigSerialization;

	provides com.solsavo.config.export.ConfigSectionExporterProvider
	    with com.solsavo.gui.CharlesGUIConfigurationDiscovery;

	// Opened packages allow reflective access; help and help.frag are open to every module, lib
	// only to VAqua.
	opens com.solsavo.help;
	opens com.solsavo.help.frag;
    opens com.solsavo.lib to VAqua;

	exports com.solsavo.logging to java.logging;
}
