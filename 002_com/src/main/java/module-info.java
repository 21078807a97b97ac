/* main class "com.solsavo.main.MainWithClassLoader" */
module com.solsavo {
    // Modules required at both compile time and run time.
    requires VAquaClient;
    requires com.github.luben.zstd_jni;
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
    requires org.slf4j;
    requires protobuf.java.util;
    requires protobuf.java;

    // Static requirements are needed for compilation but optional at run time, so code using them
    // must cope with their absence.
    requires static VAqua;
    requires static com.formdev.flatlaf;
    requires static com.github.kklisura.java.processing;
    requires static com.jthemedetector;
    requires static java.compiler;
    requires static java.net.http;
    requires static lombok;

    requires java.base;

    // This package is visible only to java.logging, not to any other module.
    exports com.solsavo.logging to java.logging;

    // These packages are opened for deep reflection: the help packages to every module, the lib
    // package only to VAqua.
    opens com.solsavo.help.frag;
    opens com.solsavo.help;
    opens com.solsavo.lib to VAqua;

    // Service types this module looks up through ServiceLoader.
    uses com.solsavo.config.export.ExportHandlerProvider;
    uses com.xk72.serialization.SerializationProvider;

    // Registers this module's own implementations, so ServiceLoader lookups for these services
    // find them alongside any others.
    provides com.solsavo.config.export.ExportHandlerProvider
 with com.solsavo.gui.CharlesGUIConfigurationDiscovery;
    provides com.xk72.serialization.SerializationProvider
 with com.solsavo.config.serialization.CharlesConfigSerialization, com.solsavo.gui.CharlesGUISerialization, com.solsavo.tools.ToolsSerialization;
}
