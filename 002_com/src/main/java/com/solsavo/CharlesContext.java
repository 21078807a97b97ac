/*
 * Holds the single application-wide context and drives startup and shutdown. The constructor
 * registers the instance. init() then loads the version and tool lists from the bundled
 * init.properties, followed by the configuration, deployment registration, password and file
 * stores, the SSL manager, the ChangeTarget with its session actions, and the tools. start() must
 * follow init(): it adjusts JVM networking properties, unlocks the certificate store, starts the
 * ChangeTarget and the tools, and installs the shutdown hooks. exit() asks each registered
 * ExitListener before stop() disables system proxies, saves settings and shuts down the background
 * executor. Messages go to the log or standard output, not to dialogs.
 */
package com.solsavo;

import com.solsavo.actions.ClearSessionAction;
import com.solsavo.actions.ExportSessionAction;
import com.solsavo.actions.NewSessionAction;
import com.solsavo.actions.OpenSessionAction;
import com.solsavo.actions.SaveSessionAction;
import com.solsavo.actions.SessionAction;
import com.solsavo.config.RegistrationInfo;
import com.solsavo.security.PasswordAuthenticator;
import com.solsavo.security.PasswordStoreAuthenticator;
import com.solsavo.ssl.CertificateStore;
import com.solsavo.ssl.CertificateStore.CertificateStoreState;
import com.solsavo.ssl.CertificateStoreException;
import com.solsavo.ssl.Pkcs12CertificateLoader;
import com.solsavo.ssl.SslManager;
import com.solsavo.store.PasswordStoreException;
import com.solsavo.tools.spi.CharlesToolProvider;
import com.solsavo.tools.spi.lib.CharlesTool;
import com.solsavo.unsafe.UnsafeHooks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CharlesContext {

    /**
     * Package-visible so that CrashHandler logs under the same logger name.
     */
    static final Logger LOG = LoggerFactory.getLogger("com.solsavo.CharlesContext");

    public static final String CHARLES_SECURE_STORE_PASSWORD_PROPERTY = "CHARLES_SECURE_STORE_PASSWORD";

    private com.solsavo.config.Configuration configuration;
    @Getter
    private String versionName;
    /**
     * Raw comma- or space-separated class-name lists read from init.properties and parsed by
     * loadTools; a missing key leaves null, which loadTools treats as an empty list.
     */
    private String userToolsProperty;
    private String proxyToolsProperty;
    /**
     * Every non-null tool created, from both property lists and from plugin providers, in that
     * order. Unlike userTools and proxyTools, it never holds the null separator entries.
     */
    @Getter
    private List<CharlesTool> allTools;
    /**
     * May contain null entries that act as separators: one for each "-" token, one placed before
     * plugin tools when any provider exists, and any null a provider returns.
     */
    @Getter
    private List<CharlesTool> userTools;
    @Getter
    private List<CharlesTool> proxyTools;
    @Getter
    private ChangeTarget proxyManager;
    private final SessionFileManager fileManager;
    /**
     * Set once by the constructor. getInstance returns null until a context has been built.
     */
    protected static CharlesContext instance;
    /**
     * Stops exit() from re-entering while listeners are being asked or shutdown is running.
     */
    private boolean exiting;
    /**
     * Created lazily on the first addListener; every access is guarded by this object's monitor.
     */
    private List<ExitListener> listeners;
    @Getter
    private com.solsavo.ssl.SslManager sslManager;
    private com.solsavo.store.PasswordStore passwordStore;
    @Deprecated
    private com.solsavo.store.FileStore fileStore;

    /**
     * Construct a new Charles Proxy instance.
     */
    protected CharlesContext() {
        // The file manager is created before the single-instance check, so the factory still runs
        // when a second construction is rejected.
        fileManager = createFileManager();
        if (instance != null) {
            throw new IllegalStateException("CharlesContext has already been constructed");
        }
        instance = this;
    }

    /**
     * Overridable factory called from the constructor, so an override runs before any subclass
     * field initialisers and must not rely on them.
     */
    protected SessionFileManager createFileManager() {
        return new SessionFileManager();
    }

    /**
     * The second pass of Charles Proxy's initialisation process: loads the configuration, the password and file stores,
     * the SSL manager, the proxy manager and the tools.
     */
    public void init() {
        // Installed first so that failures anywhere in the rest of init are reported through
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        Preloader.getInstance().load();

        status("Java version: " + System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version") + " " + "(" + System.getProperty("java.vm.vendor") + ")");

        status("Loading Configuration");
        {
            var applicationProperties = new Properties();
            // The resource is resolved relative to this class's package. Any read failure becomes
            // an InternalError, so init cannot continue without it.
            try (var propertiesStream = CharlesContext.class.getResourceAsStream("init.properties")) {
                applicationProperties.load(propertiesStream);
            } catch (IOException e) {
                throw new InternalError(e.toString());
            }

            versionName = applicationProperties.getProperty("charlesVersion");
            userToolsProperty = applicationProperties.getProperty("userTools");
            proxyToolsProperty = applicationProperties.getProperty("proxyTools");
        }
        status("Version " + versionName);
        status("Loading Settings");
        // The configuration must exist before loadDeployment, which writes registration details
        // into it.
        configuration = ConfigurationManager.loadConfig();

        // The system data directory takes precedence. The user data directory is read only when
        // the system one has neither .deployment nor deployment.txt, because loadDeployment
        // returns false only in that case.
        if (!loadDeployment(ConfigurationManager.getSystemDataDir())) {
            loadDeployment(ConfigurationManager.getDataDir());
        }

        {
            var passwordsFile = new File(ConfigurationManager.getDataDir(), "passwords.keystore");

            // If the keystore cannot be opened, a MemoryPasswordStore takes its place, so
            // passwordStore is non-null after init and getPasswordStore does not throw.
            try {
                passwordStore = new com.solsavo.store.KeystorePasswordStore(passwordsFile);
            } catch (PasswordStoreException e) {
                LOG.warn("Could not create keystore file based password store", e);
                passwordStore = new com.solsavo.store.MemoryPasswordStore();
            }
        }

        {
            var fileStoreDir = new File(ConfigurationManager.getDataDir(), "files");
            fileStore = new com.solsavo.store.FileStore(fileStoreDir);
        }

        // Each getPasswordAuthenticator call creates a new ActionOwner, so the authenticator and
        // the PKCS#12 loader each receive their own instance.
        sslManager = new SslManager(new PasswordStoreAuthenticator(getPasswordStore(), getPasswordAuthenticator()), new Pkcs12CertificateLoader(getPasswordAuthenticator()));

        // Actions are registered in order: first the handler from the overridable
        // createProxyHandler, then the five session actions.
        proxyManager = new ChangeTarget(this);
        proxyManager.addAction(createProxyHandler());
        proxyManager.addAction(new NewSessionAction());
        proxyManager.addAction(new OpenSessionAction());
        proxyManager.addAction(new SaveSessionAction());
        proxyManager.addAction(new ExportSessionAction());
        proxyManager.addAction(new ClearSessionAction());

        status("Loading Tools");
        {
            // allTools must exist before loadTools runs, because loadTools appends to it. Proxy
            // tools load before user tools, so allTools order is proxy, then user, then plugin.
            allTools = new ArrayList<>();
            proxyTools = loadTools(proxyToolsProperty);
            userTools = loadTools(userToolsProperty);

            List<CharlesToolProvider> toolProviders = PluginLoader.loadToolProviders();
            if (!toolProviders.isEmpty()) {
                userTools.add(null);
            }

            for (CharlesToolProvider provider : toolProviders) {
                // Each provider is guarded separately, so a failing provider is skipped with an
                // error. Tools it had already added before the failure stay in the lists.
                try {
                    CharlesTool[] tools = provider.getTools();
                    for (CharlesTool tool : tools) {
                        // A null from a provider is kept in userTools as a separator, but it is
                        // never initialised or added to allTools.
                        if (tool != null) {
                            initTool(tool);
                            allTools.add(tool);
                        }
                        userTools.add(tool);
                    }
                } catch (Exception e) {
                    error("Failed to initialise tool provider \"" + provider.getClass().getName() + "\": " + e, e);
                }
            }
        }
    }

    /**
     * Order matters: system proxies are disabled and settings saved before background tasks are
     * shut down.
     */
    public void stop() {
        status("Disabling System Proxies Configuration");
        Bootstrap.disableSystemProxies(this);

        status("Saving Settings");
        saveConfig();

        status("Finishing background tasks");
        com.app.common.util.BackgroundExecutor.shutdown();
    }

    /**
     * Returns false without effect while an exit is already in progress, or when a listener
     * vetoes. On a veto the flag is reset so a later exit can proceed. System.exit runs the JVM
     * shutdown hooks, including the one registered in start().
     */
    public boolean exit(int status, boolean isCloseEvent) {
        if (exiting) {
            return false;
        }
        exiting = true;

        if (confirmExit(isCloseEvent)) {
            stop();
            status("Exiting with status " + status);
            System.exit(status);
            return true;
        } else {
            exiting = false;
            return false;
        }
    }

    /**
     * Writes both the main configuration and the current profile. Failures are logged through
     * error() rather than thrown.
     */
    public void saveConfig() {
        com.solsavo.config.Configuration config = getConfiguration();
        try {
            ConfigurationManager.saveConfig(config);
            ConfigurationManager.saveProfile(config, config.getProfileSettings().getCurrentProfile(), true);
        } catch (Exception ex) {
            error("Charles Error", "Failed to save the Charles configuration file. Please check the Error Log.", ex);
        }
    }

    /**
     * Loads the named profile into the live configuration, marks it current and persists that
     * choice. getConfiguration returns the same object as the field, so both names refer to one
     * configuration.
     */
    public void restoreProfile(String profile) throws FileNotFoundException {
        com.solsavo.config.Configuration config = getConfiguration();
        ConfigurationManager.loadProfile(profile, config);
        configuration.getProfileSettings().setCurrentProfile(profile);
        ConfigurationManager.saveConfig(config);
    }

    public void createProfile(String profile) {
        ConfigurationManager.saveProfile(getConfiguration(), profile, false);
    }

    /**
     * Compares the argument with the stored current profile; a null argument throws
     * NullPointerException.
     */
    public void deleteProfile(String profile) throws IOException {
        if (profile.equals(configuration.getProfileSettings().getCurrentProfile())) {
            throw new IOException("Not permitted to delete the current profile, switch to another profile first.");
        }
        ConfigurationManager.deleteProfile(profile);
    }

    /**
     * The configuration is rewritten only when the renamed profile was the current one.
     */
    public void renameProfile(String oldProfile, String newProfile) throws IOException {
        com.solsavo.config.Configuration config = getConfiguration();
        ConfigurationManager.renameProfile(oldProfile, newProfile);
        if (oldProfile.equals(config.getProfileSettings().getCurrentProfile())) {
            config.getProfileSettings().setCurrentProfile(newProfile);
            ConfigurationManager.saveConfig(config);
        }
    }

    public List<String> getProfiles() {
        return ConfigurationManager.listProfiles();
    }

    /**
     * An unset current profile is reported as "default".
     */
    public String getCurrentProfile() {
        String profile = configuration.getProfileSettings().getCurrentProfile();
        if (profile == null) {
            profile = "default";
        }
        return profile;
    }

    public void start() {
        // Appends this package to any existing list using the "|" separator. For example, "a.b"
        // becomes "a.b|com.solsavo.protocols", so that URL stream handlers in that package are
        // found.
        String handlers = System.getProperty("java.protocol.handler.pkgs");
        System.setProperty("java.protocol.handler.pkgs", handlers == null ? "com.solsavo.protocols" : handlers + "|com.solsavo.protocols");
        // Removes JVM-wide SOCKS settings so that plain sockets are not routed through a SOCKS
        // proxy.
        System.getProperties().remove("socksProxyHost");
        System.getProperties().remove("socksProxyPort");
        // A TTL of 0 turns off caching of successful DNS lookups; failed lookups are cached for 2
        // seconds.
        Security.setProperty("networkaddress.cache.ttl", "0");
        Security.setProperty("networkaddress.cache.negative.ttl", "2");

        CertificateStore sslStore = sslManager.getCertificateStore();
        // An unlock is attempted only when the store is LOCKED. If it fails, the failure is logged
        // at info level and startup continues.
        if (sslStore.getState() == CertificateStoreState.LOCKED) {
            try {
                sslStore.unlock();
            } catch (CertificateStoreException ex) {
                LOG.info("Failed to unlock the secure store at init time: " + ex.getMessage(), ex);
            }
        }

        // The executor is started before the ChangeTarget and tools that may use it; stop() shuts
        // it down.
        com.app.common.util.BackgroundExecutor.initExecutor();

        proxyManager.start();

        // Subclass hook that runs after the ChangeTarget has started but before any tool is
        // updated.
        afterStart();

        status("Starting Tools");
        for (CharlesTool tool : allTools) {
            if (tool != null) {
                tool.update();
            }
        }

        status("Configuring Proxies");
        Bootstrap.configureProxies(this);

        status("Ready");

        // Registered only after everything else has started, so a start() that throws earlier
        // installs neither the shutdown hook nor the ExitSignalHandler.
        Runtime.getRuntime().addShutdownHook(new ContextThread(this, "Charles Shutdown"));
        UnsafeHooks.install(new ExitSignalHandler(this));

        // When unlicensed, a TrialState task runs once on a new Timer after the given delay in
        // milliseconds.
        if (!LicenseManager.isLicensed()) {
            new Timer().schedule(new TrialState(this), 1800301);
        }
    }

    protected SessionAction createProxyHandler() {
        return new SessionAction();
    }

    protected void afterStart() {

    }

    /**
     * Returns a new ActionOwner on every call; callers do not share one instance.
     */
    public @NonNull PasswordAuthenticator getPasswordAuthenticator() {
        return new ActionOwner(this);
    }

    public static CharlesContext getInstance() {
        return instance;
    }


    /**
     * Return the Java specification version multiplied by ten, rounded down.
     *
     * @return The Java version.
     */
    public static int getJavaVersion() {
        // For example, "1.8" gives 18, "17" gives 170 and "21" gives 210. A non-numeric property
        // throws NumberFormatException.
        return (int) Math.floor(Double.parseDouble(System.getProperty("java.specification.version")) * 10);
    }

    /**
     * Return a Password Store, use to store and retrieve passwords by key.
     *
     * @return A Password Store.
     */
    public com.solsavo.store.@NonNull PasswordStore getPasswordStore() {
        // Throws NullPointerException if called before init() has assigned a store.
        return Objects.requireNonNull(passwordStore);
    }

    public void info(String message) {
        info("Charles", message);
    }

    /**
     * Written to standard output as "title: message".
     */
    public void info(String title, String message) {
        System.out.println(title + ": " + message);
    }

    /**
     * The four final overloads all funnel into the three-argument error, defaulting the title to
     * "Charles Error" and the message or throwable to null.
     */
    public final void error(Throwable e) {
        error("Charles Error", e);
    }

    public final void error(String title, Throwable e) {
        error(title, null, e);
    }

    public final void error(String message) {
        error("Charles Error", message);
    }

    public final void error(String title, String message) {
        error(title, message, null);
    }

    /**
     * With a null message only the title is logged. The throwable may also be null.
     */
    public void error(String title, String message, Throwable e) {
        LOG.error(title + (message != null ? ": " + message : ""), e);
    }

    public void status(String message) {
        LOG.info(message);
    }

    public void trace(String message) {
        LOG.debug(message);
    }

    /**
     * Nothing is shown to the user. The method returns the index of the option equal to
     * defaultOptionMessage, or -1 when that is null or matches nothing; defaultOption is not used.
     * For example, options {"Yes","No"} with "No" returns 1.
     */
    public int options(String title, String message, String details, int defaultOption, String[] options, String defaultOptionMessage) {
        LOG.info(title + ": " + message);
        LOG.warn("Unable to prompt for options. Choosing default option.");
        if (defaultOptionMessage != null) {
            for (int i = 0; i < options.length; i++) {
                if (options[i].equals(defaultOptionMessage)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The listener is keyed by the tool's name, so only configuration changes to that property
     * name trigger tool.update().
     */
    private void initTool(CharlesTool tool) {
        tool.init();
        configuration.getChangeSupport().addPropertyChangeListener(tool.getName(), new ToolPropertyListener(this, tool));
    }

    /**
     * Splits on commas and spaces. For example, "a.B, -, c.D" yields [new B, null, new D], and B
     * and D are also appended to allTools. Each class needs a no-argument constructor and must
     * implement CharlesTool. Any failure skips only that token and is reported, with an
     * InvocationTargetException unwrapped to its constructor's own exception.
     */
    private List<CharlesTool> loadTools(String propertyName) {
        List<CharlesTool> tools = new ArrayList<>();
        if (propertyName != null) {
            StringTokenizer st = new StringTokenizer(propertyName, ", ");
            while (st.hasMoreTokens()) {
                String tok = st.nextToken();
                if (tok.equals("-")) {
                    tools.add(null);
                } else {
                    try {
                        Class<?> toolClass = Class.forName(tok);
                        Constructor<?> constructor = toolClass.getDeclaredConstructor();
                        CharlesTool tool = (CharlesTool) constructor.newInstance();
                        initTool(tool);
                        tools.add(tool);
                        allTools.add(tool);
                    } catch (ClassNotFoundException e) {
                        error("Tool class \"" + tok + "\" not found: " + e);
                    } catch (Exception e) {
                        Throwable cause = e instanceof InvocationTargetException ? ((InvocationTargetException) e).getCause() : e;
                        LOG.error("Failed to load tool class \"{}\"", tok, cause);
                        error("Failed to load tool class \"" + tok + "\": " + cause);
                    }
                }
            }
        }
        return tools;
    }

    /**
     * Returns false only when neither file exists. A truncated or unreadable file still counts as
     * found and returns true, which stops the caller's fallback. The file's first two lines are
     * name and key; they are trimmed and applied only if the configuration lacks a name or key.
     */
    private boolean loadDeployment(String dataDir) {
        File deploymentFile = new File(dataDir, ".deployment");
        if (!deploymentFile.exists()) {
            deploymentFile = new File(dataDir, "deployment.txt");
            if (!deploymentFile.exists()) {
                return false;
            }
        }

        try (BufferedReader in = new BufferedReader(new FileReader(deploymentFile))) {
            String name = in.readLine();
            String key = in.readLine();
            if (name == null || key == null) {
                LOG.warn("Ignoring truncated .deployment file: " + deploymentFile);
                return true;
            }

            RegistrationInfo regInfo = configuration.getRegistrationInfo();
            if (regInfo.getName() == null || regInfo.getKey() == null) {
                regInfo.setName(name.trim());
                regInfo.setKey(key.trim());
            }

            return true;
        } catch (IOException e) {
            LOG.warn("Failed to load .deployment file: " + e);
        }
        return true;
    }

    /**
     * Activate the Charles window.
     */
    public void activate() {
    }

    /**
     * Returns the first tool in allTools order that is an instance of clazz, or null if none is.
     */
    @SuppressWarnings("unchecked")
    public @Nullable <L extends CharlesTool> L getTool(Class<L> clazz) {
        for (CharlesTool tool : getAllTools()) {
            if (clazz.isInstance(tool)) {
                return (L) clazz.cast(tool);
            }
        }
        return null;
    }

    public com.solsavo.config.@NonNull Configuration getConfiguration() {
        return Objects.requireNonNull(configuration);
    }

    /**
     * Synchronised with confirmExit, which copies the list under the same lock.
     */
    @SuppressWarnings("UnusedDeclaration")
    public synchronized void addListener(ExitListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    @SuppressWarnings("UnusedDeclaration")
    public synchronized void removeListener(ExitListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    private boolean confirmExit(boolean isCloseEvent) {
        List<ExitListener> ls;
        // Copying under the lock lets listeners be added or removed during the callbacks, which
        // run outside the lock. The first veto returns false, and later listeners are not asked.
        synchronized (this) {
            ls = listeners != null ? new ArrayList<ExitListener>(listeners) : null;
        }
        if (ls != null) {
            for (ExitListener c : ls) {
                if (!c.canExit(isCloseEvent)) {
                    return false;
                }
            }
        }
        return true;
    }

    public FileManager getFileManager() {
        return fileManager;
    }

    /**
     * Returns the FileStore built in init, typed as a DataStore; it is null before init.
     */
    @Deprecated
    public com.solsavo.store.DataStore getFileStore() {
        return fileStore;
    }

}
