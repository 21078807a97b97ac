package com.solsavo;

import com.solsavo.config.Configuration;
import com.solsavo.config.RegistrationConfiguration;
import com.solsavo.security.PasswordAuthenticator;
import com.solsavo.security.StoringPasswordAuthenticator;
import com.solsavo.server.BaseAction;
import com.solsavo.server.ServerOptionsAction;
import com.solsavo.server.ServerRestartAction;
import com.solsavo.server.ServerSaveAction;
import com.solsavo.server.ServerStartAction;
import com.solsavo.server.ServerStopAction;
import com.solsavo.ssl.CertificateFileLoader;
import com.solsavo.ssl.CertificateManager;
import com.solsavo.ssl.CertificateStore;
import com.solsavo.ssl.CertificateStore.CertificateStoreState;
import com.solsavo.ssl.CertificateStoreException;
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

import lombok.Generated;
import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single application-wide context holding the configuration, tools and
 * managers. Only one instance may be constructed.
 *
 */
public class CharlesContext {

    @Generated
    static final Logger log = LoggerFactory.getLogger("com.solsavo.CharlesContext");

    public static final String CHARLES_SECURE_STORE_PASSWORD_PROPERTY = "CHARLES_SECURE_STORE_PASSWORD";

    private Configuration configuration;
    @Getter
    private String versionName;
    private String userToolNames, proxyToolNames;
    @Getter
    private List<CharlesTool> allTools, userTools, proxyTools;
    @Getter
    private ProxyManager proxyManager;
    private final SessionFileManager fileManager = this.createFileManager();

    protected static CharlesContext instance;
    private boolean exiting;
    private List<BooleanSetting> listeners;

    @Getter
    private CertificateManager sslManager;

    private PasswordStore passwordStore;

    @Deprecated
    private DirectoryFileStore fileStore;

    protected CharlesContext() {
        if (instance != null)
            throw new IllegalStateException("CharlesContext has already been constructed");
        instance = this;
    }

    protected SessionFileManager createFileManager() {
        return new SessionFileManager();
    }

    public void init() {
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtErrorHandler(this));

        ConsoleLog cl = ConsoleLog.getInstance();
        cl.redirectConsole();
        status("Java version: " + System.getProperty("java.vm.name") + ' ' + System.getProperty("java.vm.version") + " (" + System.getProperty("java.vm.vendor") + ')');

        status("Loading Configuration");
        Properties initProperties = new Properties();
        try (InputStream in = CharlesContext.class.getResourceAsStream("init.properties")) {
            initProperties.load(in);
        } catch (IOException e) {
            throw new InternalError(e.toString());
        }

        versionName = initProperties.getProperty("charlesVersion");
        userToolNames = initProperties.getProperty("userTools");
        proxyToolNames = initProperties.getProperty("proxyTools");

        status("Version " + versionName);

        status("Loading Settings");
        configuration = ConfigStore.loadConfig();

        if (!loadDeployment(ConfigStore.sharedDataDirectory())) {
            loadDeployment(ConfigStore.dataDirectory());
        }

        final File keystore = new File(ConfigStore.dataDirectory(), "passwords.keystore");

        try {
            this.passwordStore = new KeyStorePasswordStore(keystore);
        } catch (PasswordStoreException ex) {
            log.warn("Could not create keystore file based password store", ex);
            this.passwordStore = new InMemoryPasswordStore();
        }

        this.fileStore = new DirectoryFileStore(new File(ConfigStore.dataDirectory(), "files"));
        this.sslManager = new CertificateManager(new StoringPasswordAuthenticator(this.getPasswordStore(), this.getPasswordAuthenticator()), new CertificateFileLoader(this.getPasswordAuthenticator()));

        proxyManager = new ProxyManager(this);
        proxyManager.addProxyListener(createDefaultProxyTool());
        proxyManager.addProxyListener(new ServerStartAction());
        proxyManager.addProxyListener(new ServerStopAction());
        proxyManager.addProxyListener(new ServerRestartAction());
        proxyManager.addProxyListener(new ServerSaveAction());
        proxyManager.addProxyListener(new ServerOptionsAction());

        status("Loading Tools");
        allTools = new ArrayList<>();
        proxyTools = loadTools(proxyToolNames);
        userTools = loadTools(userToolNames);

        // tools from plugins are placed at the end of the list, after a separator
        List<CharlesToolProvider> toolProviders;
        if (!(toolProviders = PluginLoader.loadToolProviders()).isEmpty()) {
            userTools.add(null);
        }
        for (CharlesToolProvider toolProvider : toolProviders) {
            try {
                for (CharlesTool charlesTool : toolProvider.getTools()) {
                    if (charlesTool != null) {
                        initTool(charlesTool);
                        allTools.add(charlesTool);
                    }
                    userTools.add(charlesTool);
                }
            } catch (Exception e) {
                error("Failed to initialise tool provider \"" + toolProvider.getClass().getName() + "\": " + e, e);
            }
        }
    }

    public void stop() {
        status("Disabling System Proxies Configuration");
        SystemProxyManager.disableSystemProxies(this);

        status("Saving Settings");
        saveConfig();

        status("Finishing background tasks");
        BackgroundExecutor.shutdown();
    }

    /**
     * Stops all objects and exits the JVM. The confirm flag will be passed to
     * the listener objects registered via {@link #addListener(BooleanSetting)}.
     *
     * @param status  System exit status
     * @param confirm flag passed to the listeners, which may reject the
     *                shut-down.
     *
     * @return {@code false} if an exit is already in progress or a listener
     * rejected the shut-down; in that case the caller must not terminate the
     * JVM.
     */
    public boolean exit(int status, boolean confirm) {
        if (exiting)
            return false;
        exiting = true;

        if (confirmExit(confirm)) {
            stop();
        } else {
            exiting = false;
            return false;
        }

        status("Exiting with status " + status);
        System.exit(status);

        return true;
    }

    public void saveConfig() {
        final Configuration cfg = getConfiguration();

        try {
            ConfigStore.saveConfig(cfg);
            ConfigStore.saveProfile(cfg, cfg.getProfileSettings().getProfileName(), true);
        } catch (Exception ex) {
            error("Charles Error", "Failed to save the Charles configuration file. Please check the Error Log.", ex);
        }
    }

    public void restoreProfile(String profileName) throws FileNotFoundException {
        Configuration cfg = getConfiguration();
        ConfigStore.loadProfile(profileName, cfg);
        cfg.getProfileSettings().setProfileName(profileName);
        ConfigStore.saveConfig(cfg);
    }

    public void createProfile(String profileName) {
        ConfigStore.saveProfile(getConfiguration(), profileName, false);
    }

    public void deleteProfile(String profileName) throws IOException {
        if (profileName.equals(configuration.getProfileSettings().getProfileName()))
            throw new IOException("Not permitted to delete the current profile, switch to another profile first.");

        ConfigStore.deleteProfile(profileName);
    }

    public void renameProfile(String oldName, String newName) throws IOException {
        final Configuration cfg = getConfiguration();

        ConfigStore.renameProfile(oldName, newName);

        if (oldName.equals(cfg.getProfileSettings().getProfileName())) {
            cfg.getProfileSettings().setProfileName(newName);
            ConfigStore.saveConfig(cfg);
        }
    }

    public List<String> getProfiles() {
        return ConfigStore.listProfiles();
    }

    public String getCurrentProfile() {
        final String profileName = configuration.getProfileSettings().getProfileName();
        return (profileName == null ? "default" : profileName);
    }

    public void start() {
        String urlHandlers = System.getProperty("java.protocol.handler.pkgs");
        if (urlHandlers == null)
            urlHandlers = "com.solsavo.protocols";
        else
            urlHandlers += "|com.solsavo.protocols";
        System.setProperty("java.protocol.handler.pkgs", urlHandlers);

        System.getProperties().remove("socksProxyHost");
        System.getProperties().remove("socksProxyPort");

        Security.setProperty("networkaddress.cache.ttl", "0");
        Security.setProperty("networkaddress.cache.negative.ttl", "2");

        CertificateStore store = this.sslManager.getCertificateStore();

        if (store.getState() == CertificateStoreState.LOCKED) {
            try {
                store.unlock();
            } catch (CertificateStoreException ex) {
                log.info("Failed to unlock the secure store at init time: " + ex.getMessage(), ex);
            }
        }

        BackgroundExecutor.initExecutor();

        proxyManager.start();

        onStart();

        status("Starting Tools");
        for (CharlesTool charlesTool : allTools) {
            charlesTool.update();
        }

        status("Configuring Proxies");
        SystemProxyManager.enableSystemProxies(this);

        status("Ready");

        Runtime.getRuntime().addShutdownHook(new ContextThread(this, "Charles Shutdown"));

        TerminationHooks.register(new EdtBooleanCaller(this));

        if (!IdleGuard.isIdle()) {
            (new java.util.Timer()).schedule(new ContextPollingTask(this), 30 * 60 * 1000 + 301);
        }
    }

    protected BaseAction createDefaultProxyTool() {
        return new BaseAction();
    }

    protected void onStart() {
    }

    public @NonNull PasswordAuthenticator getPasswordAuthenticator() {
        return new EnvPasswordAuthenticator(this);
    }

    public static CharlesContext getInstance() {
        return instance;
    }

    /**
     * Java specification version multiplied by ten and rounded down.
     *
     * @return the Java specification version *10
     */
    public static int getJavaVersion() {
        int version = (int) Math.floor(Double.parseDouble(System.getProperty("java.specification.version")) * 10);
        return version;
    }

    public @NonNull PasswordStore getPasswordStore() {
        return Objects.requireNonNull(this.passwordStore);
    }

    //
    // Callbacks
    //
    public void info(String message) {
        info("Charles", message);
    }

    public void info(String msgType, String message) {
        System.out.println(msgType + ": " + message);
    }

    //
    // Errors
    //
    public final void error(Throwable t) {
        error("Charles Error", t);
    }

    /**
     * Informs the user about an error scenario
     *
     * @param description A description of the error
     * @param t           An exception, may be null
     */
    public final void error(String description, Throwable t) {
        error(description, null, t);
    }

    public final void error(String errString) {
        error("Charles Error", errString);
    }

    public final void error(String errTitle, String errString) {
        error(errTitle, errString, null);
    }

    public void error(String errTitle, String errString, Throwable t) {
        log.error(errTitle + (errString != null ? ": " + errString : ""), t);
    }

    /**
     * Prints status messages.
     *
     * @param message the message to print
     */
    public void status(String message) {
        log.info(message);
    }

    public void trace(String message) {
        log.debug(message);
    }

    /**
     * Offers the user a choice between options. This implementation cannot
     * prompt; it logs the question and picks the default option.
     *
     * @param title         the title of the question.
     * @param option        the text of the question
     * @param confirm       Confirmation text
     * @param initialOption the option to be considered selected initially
     * @param options       the text that is displayed for each option. The return
     *                      value is an index in this array.
     * @param defaultOption the option chosen when no prompt is possible
     *
     * @return The index of the default option, or -1 if there is none
     */
    public int options(final String title, final String option, final String confirm, final int initialOption, final String[] options, String defaultOption) {
        log.info(title + ": " + option);
        log.warn("Unable to prompt for options. Choosing default option.");
        if (defaultOption != null) {
            for (int i = 0; i < options.length; i++) {
                if (options[i].equals(defaultOption))
                    return i;
            }
        }
        return -1;
    }

    public void activate() {
        // override in subclass
    }

    private void initTool(CharlesTool tool) {
        tool.init();
        configuration.getRoot().addPropertyChangeListener(tool.getName(), new ToolPropertyListener(this, tool));
    }

    private List<CharlesTool> loadTools(String toolNames) {
        List<CharlesTool> tools = new java.util.ArrayList<>();
        if (toolNames != null) {
            StringTokenizer t = new StringTokenizer(toolNames, ", ");
            while (t.hasMoreTokens()) {
                String className = t.nextToken();
                if (className.equals("-")) {
                    tools.add(null);
                } else {
                    try {
                        CharlesTool tool = (CharlesTool) Class.forName(className).getDeclaredConstructor().newInstance();
                        initTool(tool);
                        tools.add(tool);
                        allTools.add(tool);
                    } catch (Exception e) {
                        Throwable t2 = e;
                        if (e instanceof InvocationTargetException)
                            t2 = ((InvocationTargetException) t2).getCause();

                        final String msg = "Failed to load tool class \"{}\"";
                        log.error(msg, className, t2);
                        error("Failed to load tool class \"" + className + "\": " + t2);
                    }
                }
            }
        }
        return tools;
    }

    private boolean loadDeployment(String sharedDir) {
        File f = new File(sharedDir, ".deployment");
        if (!f.exists())
            f = new File(sharedDir, "deployment.txt");
        if (!f.exists())
            return false;

        try (BufferedReader r = new BufferedReader(new FileReader(f))) {
            String name = r.readLine();
            String key = r.readLine();
            RegistrationConfiguration reg = configuration.getRegistration();
            if (reg.getName() == null || reg.getKey() == null) {
                reg.setName(name.trim());
                reg.setKey(key.trim());
            }
        } catch (IOException e) {
            log.warn("Failed to load .deployment file: " + e);
        }

        return true;
    }

    public <L extends CharlesTool> @Nullable L getTool(Class<L> toolClass) {
        for (CharlesTool tool : getAllTools()) {
            if (toolClass.isInstance(tool))
                //noinspection unchecked
                return (L) toolClass.cast(tool);
        }
        return null;
    }

    public @NonNull Configuration getConfiguration() {
        return Objects.requireNonNull(configuration);
    }

    public synchronized void addListener(BooleanSetting listener) {
        if (listeners == null)
            listeners = new ArrayList<>();
        listeners.add(listener);
    }

    public synchronized void removeListener(BooleanSetting listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    private boolean confirmExit(boolean confirm) {
        final List<BooleanSetting> copy;

        synchronized (this) {
            if (this.listeners != null) {
                copy = new ArrayList<>(this.listeners);
            } else {
                copy = null;
            }
        }

        if (copy != null) {
            for (BooleanSetting listener : copy) {
                if (!listener.applyFlag(confirm))
                    return false;
            }
        }
        return true;
    }

    @Generated
    public FileManager getFileManager() {
        return fileManager;
    }

    @Deprecated
    @Generated
    public FileStore getFileStore() {
        return fileStore;
    }

}
