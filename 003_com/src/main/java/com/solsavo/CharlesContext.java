/*
 * Holds the single application context that loads version data, settings, stores, SSL support and
 * tools, then starts and stops the proxy. A subclass constructs it once and calls init() to build
 * state in a fixed order: configuration before deployment data and tools, the password store
 * before the SslManager, and allTools before any tool list. It then calls start() to set JVM-wide
 * properties, launch services and update tools. exit() lets registered listeners veto; if none
 * does, stop() clears system proxies, saves settings and ends background work. The messaging
 * methods all end in logger calls that subclasses may override.
 */
package com.solsavo;

import com.solsavo.config.Configuration;
import com.solsavo.config.RegistrationConfiguration;
import com.solsavo.security.PasswordAuthenticator;
import com.solsavo.security.StoringPasswordAuthenticator;
import com.solsavo.ssl.CertificateStore;
import com.solsavo.ssl.CertificateStore.CertificateStoreState;
import com.solsavo.ssl.CertificateStoreException;
import com.solsavo.ssl.CertificateFileLoader;
import com.solsavo.ssl.SslManager;
import com.solsavo.store.DirectoryFileStore;
import com.solsavo.store.FileStore;
import com.solsavo.store.InMemoryPasswordStore;
import com.solsavo.store.KeyStorePasswordStore;
import com.solsavo.store.PasswordStore;
import com.solsavo.store.PasswordStoreException;
import com.solsavo.tools.spi.CharlesToolProvider;
import com.solsavo.tools.spi.lib.CharlesTool;
import com.solsavo.unsafe.TerminationHooks;

import com.xk72.common.util.BackgroundExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CharlesContext {

    static final Logger logger = LoggerFactory.getLogger(CharlesContext.class);

    public static final String CHARLES_SECURE_STORE_PASSWORD_PROPERTY = "CHARLES_SECURE_STORE_PASSWORD";

    private Configuration configuration;
    @lombok.Getter
    private String versionName;
    private String userToolNames;
    private String proxyToolNames;
    @lombok.Getter
    private List<CharlesTool> allTools;
    @lombok.Getter
    private List<CharlesTool> userTools;
    @lombok.Getter
    private List<CharlesTool> proxyTools;
    @lombok.Getter
    private ProxyManager proxyManager;

    /**
     * Initialised during construction, before the constructor body and before any subclass field
     * initialisers run, so an override of createFileManager() must not depend on subclass fields.
     */
    private final SessionFileImporter fileManager = createFileManager();

    /**
     * Set by the constructor, and a second construction throws, so getInstance() returns the one
     * context, or null before it exists.
     */
    protected static CharlesContext instance;

    /**
     * Guards exit() against re-entry while listeners are asked or stop() runs; it is reset to
     * false when a listener vetoes.
     */
    private boolean exiting;

    /**
     * Created lazily by the first addListener() and guarded by this object's monitor.
     */
    private List<BooleanFunction> listeners;

    @lombok.Getter
    private SslManager sslManager;

    private PasswordStore passwordStore;

    @Deprecated
    private DirectoryFileStore fileStore;


    protected CharlesContext() {
        if (instance != null) {
            throw new IllegalStateException("CharlesContext has already been constructed");
        }
        instance = this;
    }


    protected SessionFileImporter createFileManager() {
        return new SessionFileImporter();
    }


    /**
     * Must run once before start(), which relies on sslManager, proxyManager and allTools built
     * here.
     */
    public void init() {
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtErrorHandler(this));

        ConsoleLog.getInstance().redirectStreams();

        //
        // Report the java version
        //

        status("Java version: " + System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version") + " (" + System.getProperty("java.vm.vendor") + ")");

        //
        // Load the configuration
        //

        status("Loading Configuration");
        final Properties properties = new Properties();
        // The resource is read relative to this class's package; an IOException becomes an
        // InternalError, so a read failure aborts initialisation with an unchecked error.
        try (final InputStream in = CharlesContext.class.getResourceAsStream("init.properties")) {
            properties.load(in);
        } catch (final IOException e) {
            throw new InternalError(String.valueOf(e));
        }
        versionName = properties.getProperty("charlesVersion");
        userToolNames = properties.getProperty("userTools");
        proxyToolNames = properties.getProperty("proxyTools");

        status("Version " + versionName);

        //
        // Load the settings
        //

        status("Loading Settings");
        // Must precede the deployment and tool steps, both of which read this configuration;
        // deployment data then comes from the system data directory, and from the user data
        // directory only when the system one has no deployment file.
        configuration = ConfigurationManager.loadConfiguration();

        //
        // Load deployment details
        //

        if (!loadDeployment(ConfigurationManager.getSystemDataDirectory()))
            loadDeployment(ConfigurationManager.getDataDirectory());

        //
        // Create store objects
        //

        final File passwordStoreFile = new File(ConfigurationManager.getDataDirectory(), "passwords.keystore");
        // If the keystore file cannot be opened or created, an InMemoryPasswordStore is used
        // instead and startup continues.
        try {
            passwordStore = new KeyStorePasswordStore(passwordStoreFile);
        } catch (final PasswordStoreException pse) {
            logger.warn("Could not create keystore file based password store", pse);
            passwordStore = new InMemoryPasswordStore();
        }

        // Deprecated file store rooted at the "files" subdirectory of the data directory.
        fileStore = new DirectoryFileStore(new File(ConfigurationManager.getDataDirectory(), "files"));

        // Needs passwordStore set above; getPasswordAuthenticator() makes a new
        // EnvPasswordAuthenticator on each call, so the storing authenticator and the file loader
        // get separate instances.
        sslManager = new SslManager(
            new StoringPasswordAuthenticator(getPasswordStore(), getPasswordAuthenticator()),
            new CertificateFileLoader(getPasswordAuthenticator())
        );

        //
        // Set up the proxy manager
        //

        proxyManager = new ProxyManager(this);

        //
        // Load the tools
        //

        status("Loading Tools");
        // Must exist before loadTools(), which appends every successfully loaded tool to it.
        allTools = new ArrayList<>();
        // Proxy tools load first, so they come first in allTools and win in getTool() when one
        // class matches tools in both lists.
        proxyTools = loadTools(proxyToolNames);
        userTools = loadTools(userToolNames);

        final List<CharlesToolProvider> providers;
        // A null entry in userTools marks a separator; one is added before plugin tools only when
        // at least one provider was found.
        if (!(providers = PluginLoader.loadToolProviders()).isEmpty())
            userTools.add(null); // Add a separator
        for (final CharlesToolProvider provider : providers) {
            try {
                for (final CharlesTool spitool : provider.getTools()) {
                    // Null tools from a provider are neither registered nor put into allTools, but
                    // they still go into userTools, where they act as separators.
                    if (spitool != null) { // Only register non-null tools
                        registerTool(spitool);
                        allTools.add(spitool);
                    }
                    userTools.add(spitool);
                }
            } catch (final Exception e) {
                // A failing provider is reported and skipped; tools it returned before the failure
                // stay registered.
                error("Failed to initialise tool provider \"" + provider.getClass().getName() + "\": " + e, e);
            }
        }
    }


    /**
     * Clears system proxy settings first, then saves settings, then shuts down BackgroundExecutor;
     * exit() calls this only after every listener agrees.
     */
    public void stop() {
        status("Disabling System Proxies Configuration");
        ProxySettings.clearSystemProxies(this);

        status("Saving Settings");
        saveConfig();

        status("Finishing background tasks");
        BackgroundExecutor.shutdown();
    }

    /**
     * Returns false without exiting when an exit is already in progress or a listener vetoes;
     * force reaches the listeners as their noprompt argument. On success System.exit() ends the
     * JVM, so the true result is not normally seen.
     */
    public boolean exit(final int status, final boolean force) {
        if (exiting)
            return false;

        exiting = true;
        if (!canExit(force)) {
            // Cleared so that a later exit attempt is not ignored as re-entrant.
            exiting = false;
            return false;
        }
        stop();
        status("Exiting with status " + status);
        System.exit(status);
        return true;
    }


    /**
     * Writes the main configuration and then the current profile; any failure is reported through
     * error() and not thrown.
     */
    public void saveConfig() {
        final Configuration configuration = getConfiguration();
        try {
            ConfigurationManager.saveConfiguration(configuration);
            ConfigurationManager.saveProfile(configuration, configuration.getStartupConfiguration().getCurrentProfile(), true);
        } catch (final Exception ex) {
            error("Charles Error", "Failed to save the Charles configuration file. Please check the Error Log.", ex);
        }
    }


    /**
     * Loads the named profile into the live configuration, marks it as current and saves the
     * configuration so the choice persists; if loadProfile throws, the current profile name is
     * left unchanged.
     */
    public void restoreProfile(final String profile)
    throws FileNotFoundException {
        final Configuration configuration = getConfiguration();
        ConfigurationManager.loadProfile(profile, configuration);
        this.configuration.getStartupConfiguration().setCurrentProfile(profile);
        ConfigurationManager.saveConfiguration(configuration);
    }


    public void createProfile(final String name) {
        ConfigurationManager.saveProfile(getConfiguration(), name, false);
    }


    public void deleteProfile(final String name)
    throws IOException {
        // The active profile cannot be removed; the user must switch away from it first.
        if (name.equals(configuration.getStartupConfiguration().getCurrentProfile())) {
            throw new IOException("Not permitted to delete the current profile, " +
                                  "switch to another profile first.");
        }
        ConfigurationManager.deleteProfile(name);
    }


    public void renameProfile(final String from, final String to)
    throws IOException {
        final Configuration configuration = getConfiguration();
        // The rename happens first; the current profile name is updated and saved only when the
        // renamed profile was the active one, so a failed rename leaves the configuration
        // untouched.
        ConfigurationManager.renameProfile(from, to);
        if (from.equals(configuration.getStartupConfiguration().getCurrentProfile())) {
            configuration.getStartupConfiguration().setCurrentProfile(to);
            ConfigurationManager.saveConfiguration(configuration);
        }
    }


    public List<String> getProfiles() {
        return ConfigurationManager.listProfiles();
    }


    public String getCurrentProfile() {
        final String profile = configuration.getStartupConfiguration().getCurrentProfile();
        // A null stored profile means the default profile, reported as "default".
        return profile == null ? "default" : profile;
    }


    /**
     * Must follow init(), since it uses sslManager, proxyManager and allTools.
     */
    public void start() {
        // append protocols package to handler property
        final String pkgs = System.getProperty("java.protocol.handler.pkgs");
        // Handler packages form a "|"-separated list, so this package is appended to any existing
        // value instead of replacing it.
        System.setProperty("java.protocol.handler.pkgs", pkgs == null ? "com.solsavo.protocols" : (pkgs + "|com.solsavo.protocols"));

        // ensure system properties for SOCKS proxying are not in place
        System.getProperties().remove("socksProxyHost");
        // Removing these keeps the JVM's own socket connections from being routed through a SOCKS
        // proxy set at launch.
        System.getProperties().remove("socksProxyPort");

        // disable DNS caching
        Security.setProperty("networkaddress.cache.ttl", "0");
        // A TTL of 0 turns off caching of successful lookups, and failed lookups are cached for 2
        // seconds, so host name changes take effect on later connections.
        Security.setProperty("networkaddress.cache.negative.ttl", "2");

        final CertificateStore certStore = sslManager.getCertificateStore();
        // Unlocking is tried only when the store is locked; a failure is logged and startup
        // continues with the store still locked.
        if (certStore.getState() == CertificateStoreState.LOCKED) {
            try {
                certStore.unlock();
            } catch (final CertificateStoreException cse) {
                logger.info("Failed to unlock the secure store at init time: " + cse.getMessage(), cse);
            }
        }

        BackgroundExecutor.start();

        proxyManager.start();

        onStartup();

        status("Starting Tools");
        // allTools never holds separators, so every entry is a real tool.
        for (final CharlesTool tool : allTools) tool.update();

        status("Configuring Proxies");
        ProxySettings.updateSystemProxies(this);

        status("Ready");
        // The hook clears system proxy settings when the JVM ends without going through exit().
        Runtime.getRuntime().addShutdownHook(new ShutdownHookThread(this, "Charles Shutdown"));
        TerminationHooks.register(new EdtTask(this));

        // Schedule the trial exit while unlicensed
        if (!LicenseManager.isLicensed())
            new Timer().schedule(new ConfigCheckTask(this), 1800301L);
    }


    /**
     * Runs after the proxy manager starts and before tools are updated; it is empty here.
     */
    protected void onStartup() {
        // implemented by subclasses
    }


    /**
     * Returns a new EnvPasswordAuthenticator on every call.
     */
    public @NonNull PasswordAuthenticator getPasswordAuthenticator() {
        return new EnvPasswordAuthenticator(this);
    }


    public static CharlesContext getInstance() {
        return instance;
    }


    /**
     * Parses java.specification.version, scales it by 10 and drops any fraction: "1.8" gives 18,
     * "11" gives 110 and "17" gives 170.
     */
    public static int getJavaVersion() {
        return (int) Math.floor(Double.parseDouble(System.getProperty("java.specification.version")) * 10);
    }


    public @NonNull PasswordStore getPasswordStore() {
        // Throws NullPointerException if called before init() has set the store.
        return Objects.requireNonNull(passwordStore);
    }


    //
    // Messaging
    //

    public void info(final String message) {
        info("Charles", message);
    }

    public void info(final String title, final String message) {
        // Goes to standard output, not to the logger.
        System.out.println(title + ": " + message);
    }

    /**
     * Every final overload funnels into the three-argument error(), so overriding that one method
     * changes how every error is reported.
     */
    public final void error(final Throwable throwable) {
        error("Charles Error", throwable);
    }

    public final void error(final String message, final Throwable throwable) {
        error(message, null, throwable);
    }

    public final void error(final String message) {
        // The message becomes the details and is logged as "Charles Error: " followed by the
        // message.
        error("Charles Error", message);
    }

    public final void error(final String message, final String details) {
        error(message, details, null);
    }

    public void error(final String message, final String details, final Throwable cause) {
        // Logs "message: details", or the message alone when details is null; cause may be null.
        logger.error(message + (details != null ? ": " + details: ""), cause);
    }

    public void status(final String status) {
        logger.info(status);
    }

    public void trace(final String message) {
        logger.debug(message);
    }

    /**
     * With no way to prompt, returns the index of cancelOption in options, or -1 when cancelOption
     * is null or absent; for options {"Save", "Discard", "Cancel"} with cancelOption "Cancel" the
     * result is 2.
     */
    public int options(final String title, final String text, final String detail, final int defaultIndex, final String[] options, final String cancelOption) {
        logger.info(title + ": " + text);
        logger.warn("Unable to prompt for options. Choosing default option.");
        if (cancelOption != null)
            for (int i = 0; i < options.length; i++)
                if (options[i].equals(cancelOption))
                    return i;
        return -1; // Cancel
    }


    //
    // Properties
    //


    public SessionFileImporter getFileManager() {
        return fileManager;
    }


    @Deprecated
    public FileStore getFileStore() {
        return fileStore;
    }


    //
    // Helpers for Tools
    //

    private void registerTool(final CharlesTool tool) {
        // Calls tool.init() and then subscribes a ToolUpdateListener to changes of the tool's
        // named property in the tool configuration, so the configuration must already be loaded.
        tool.init();
        configuration.getToolConfiguration().addPropertyChangeListener(tool.getName(), new ToolUpdateListener(this, tool));
    }


	/**
	 * Splits on commas and spaces, so "a.B, -, c.D" gives the list [a.B tool, null, c.D tool].
	 * Each class needs an accessible no-argument constructor, and a null toolNames gives an empty
	 * list.
	 */
	private List<CharlesTool> loadTools(final String toolNames) {
		List<CharlesTool> toolList = new ArrayList<>();
		if (toolNames != null) {
			final StringTokenizer toolTokenizer = new StringTokenizer(toolNames, ", ");
			while (toolTokenizer.hasMoreTokens()) {
				final String toolName = toolTokenizer.nextToken();
				if (toolName.equals("-")) {
					toolList.add(null); // Separator
					continue;
				}
				try {
					final CharlesTool tool = (CharlesTool) Class.forName(toolName).getDeclaredConstructor().newInstance();
					registerTool(tool);
					toolList.add(tool);
					allTools.add(tool);
				} catch (final Exception e) {
					Throwable cause = e;
					// Unwraps InvocationTargetException so the report shows the exception the
					// tool's constructor threw.
					if (cause instanceof InvocationTargetException)
						cause = ((InvocationTargetException) cause).getCause();
					// Reported twice: once to the logger with its stack trace, and once through
					// error(), which subclasses can override.
					logger.error("Failed to load tool class \"{}\"", toolName, cause);
					error("Failed to load tool class \"" + toolName + "\": " + cause);
				}
			}
		}
        return toolList;
    }

    @SuppressWarnings("nls")
    private boolean loadDeployment(final String userPath) {
        File deploymentFile = new File(userPath, ".deployment");
        if (!deploymentFile.exists() && !((deploymentFile = new File(userPath, "deployment.txt"))).exists())
            return false;

        try (final BufferedReader br = new BufferedReader(new FileReader(deploymentFile))) {
            // The first line is the registration name and the second is the key.
            final String name = br.readLine();
            final String key = br.readLine();

            final RegistrationConfiguration reg = configuration.getRegistrationConfiguration();
            // An existing registration is kept unless its name or key is missing; in that case
            // both are replaced.
            if (reg.getName() == null || reg.getKey() == null) {
                reg.setName(name.trim());
                reg.setKey(key.trim());
            }
        } catch (final IOException ioe) {
            logger.warn("Failed to load .deployment file: " + ioe);
        }
        return true;
    }


    /**
     * Returns the first tool, in allTools order, that is an instance of clazz, or null when none
     * is.
     */
    public <L extends CharlesTool> @Nullable L getTool(final Class<L> clazz) {
        for (final CharlesTool tool : getAllTools())
            if (clazz.isInstance(tool))
                    return clazz.cast(tool);
        return null;
    }


    public @NonNull Configuration getConfiguration() {
        // Throws NullPointerException before init() has loaded settings.
        return Objects.requireNonNull(configuration);
    }


    public void activate() {
        // Not Used
    }


    public synchronized void addListener(final BooleanFunction listener) {
        if (listeners == null)
            listeners = new ArrayList<>();
        listeners.add(listener);
    }


    public synchronized void removeListener(final BooleanFunction listener) {
        if (listeners != null)
            listeners.remove(listener);
    }


    /**
     * Copies the listeners under the lock and then calls them without it, so a listener may add or
     * remove listeners; the first one that returns false vetoes the exit, and later ones are not
     * asked.
     */
    private boolean canExit(final boolean noprompt) {
        List<BooleanFunction> listenersClone = null;
        synchronized (this) {
            if (listeners != null)
                listenersClone = new ArrayList<>(listeners);
        }
        if (listenersClone != null) {
            for (final BooleanFunction listener : listenersClone)
                if (!listener.apply(noprompt))
                    return false;
        }
        return true;
    }
}
