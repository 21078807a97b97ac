/*
 * Starts the application from the command line. It parses options, creates and initializes a
 * CharlesContext, then either runs a one-shot command and exits or finishes interactive startup.
 * Subclasses hook in through protected methods called in a fixed order: createContext, preInit,
 * configure after the license check, applyConfiguration after the context starts, then openFiles
 * and postStart. main only hands the arguments to a thread named Startup.
 */
package com.solsavo;

import com.solsavo.command.Command;
import com.solsavo.command.CommandException;
import com.solsavo.command.ConvertCommand;
import com.solsavo.command.FilterCommand;
import com.solsavo.command.SSLCommand;
import com.solsavo.command.VersionCommand;
import com.solsavo.config.RegistrationConfiguration;
import com.solsavo.config.StartupConfiguration;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class Main {
    /**
     * Non-option arguments, loaded as sessions once the context has started.
     */
    private List<String> pendingFiles;
    /**
     * Set by --headless or a command word; otherwise taken from GraphicsEnvironment.isHeadless.
     */
    protected boolean headless;
    private boolean throttling;
    private boolean debug;
    private Command command;

    /**
     * Levels of both package loggers are always changed together, by --debug, by command runs and
     * by the loggingLevel setting.
     */
    static final Logger libraryLogger = Logger.getLogger("com.xk72");
    static final Logger appLogger = Logger.getLogger("com.solsavo");

    protected Main() {
    }

    protected CharlesContext createContext() {
        return new CharlesContext();
    }

    /**
     * Called during initialization.
     * Subclasses may apply configuration to the context.
     */
    protected void configure(CharlesContext context) {
    }

    /**
     * Called before initializing the context.
     */
    protected void preInit() {
    }

    /**
     * Applies user configuration to the instance of the CharlesContext.
     */
    protected void applyConfiguration(CharlesContext context) {
        final StartupConfiguration config = context.getConfiguration().getStartupConfiguration();
        if (config.getLoggingLevel() != null) {
            libraryLogger.setLevel(config.getLoggingLevel());
            appLogger.setLevel(config.getLoggingLevel());
        }
        // Later changes to the configured logging level reach LoggingLevelListener with this Main.
        config.addPropertyChangeListener("loggingLevel", new LoggingLevelListener(this));
        // Either the saved setting or --throttling turns throttling on; neither turns it off here.
        if (config.isThrottling() || throttling) {
            context.getProxyManager().setThrottling(true);
        }

        if (config.isCheckUpdates()) {
            StartupConfiguration startupConfig = config;
            // Four days is 4 × 24 × 60 × 60 × 1000 = 345,600,000 ms. A last check five days ago is
            // before the limit, so a check runs and the time is stamped, while one two days ago is
            // skipped. A missing time always triggers a check.
            Date limit = new Date(System.currentTimeMillis() - (4L * 24 * 60 * 60 * 1000));
            if (startupConfig.getLastCheckUpdates() == null || startupConfig.getLastCheckUpdates().before(limit)) {
                UpdateChecker.checkForUpdates(false);
                startupConfig.setLastCheckUpdates(new Date());
            }
        }

    }

    /**
     * Called after starting the context.
     */
    protected void postStart(CharlesContext context) {
    }

    protected void logRegistration() {
        log.info("Registered to: " + LicenseManager.getRegisteredTo());
    }

    protected void showSharewareNag() {
        System.err.println("Charles is shareware. If you continue using Charles you must pay the shareware fee.");
        System.err.println("Charles will wait for 10 seconds before starting...");
        try {
            // An interrupt ends the wait early and startup continues.
            Thread.sleep(10123);
        } catch (InterruptedException e) {
            ;
        }
    }

    protected void showEulaNotice() {
        // EULA not yet accepted, show notice but continue
        System.err.println("Using Charles confirms your acceptance of the Charles End User License Agreement");
        System.err.println("https://www.proxy-vendor.example/eula");
    }

    public static void main(String[] args) {
        final Main main = new Main();
        final MainThread mainThread = new MainThread("Startup", main, args);
        mainThread.start();
    }

    protected final void boot(String[] args) {
        // Bundled logging settings load only when neither logging property is set, so a
        // user-supplied setup is kept.
        if (System.getProperty("java.util.logging.config.class") == null &&
                System.getProperty("java.util.logging.config.file") == null) {
            try (InputStream inputStream = ClassLoader.getSystemResourceAsStream("charles-logging.properties")) {
                if (inputStream != null) {
                    LogManager.getLogManager().readConfiguration(inputStream);
                }
            } catch (IOException e) {
                log.error("Failed to load logging configuration", e);
            }
        }
        pendingFiles = new ArrayList<String>();
        boolean optionsEnded = false;
        // Parsing stops at -version or a command word, and every remaining argument then belongs
        // to that command.
        for (int i = 0; i < args.length; i++) {
            String arg;
            // After "--", every argument is a file, even one that starts with a dash or is a
            // command word.
            if ((arg = args[i]).startsWith("-") && !optionsEnded) {
                if ("--".equals(arg)) {
                    optionsEnded = true;
                } else {
                    // One dash is removed, so --config and -config are the same option.
                    if (arg.startsWith("--")) {
                        arg = arg.substring(1);
                    }
                    // The value becomes a system property that ConfigurationManager reads. The
                    // data directory is cached on first use, so it must be set before the context
                    // exists. A missing value exits with status 1.
                    if ("-config".equals(arg)) {
                        if (i + 1 < args.length) {
                            System.setProperty("charles.config", args[++i]);
                        } else {
                            System.err.println("Invalid command line arguments: --config must be followed by the path to a config file");
                            System.exit(1);
                        }
                    } else if ("-data".equals(arg)) {
                        if (i + 1 < args.length) {
                            System.setProperty("charles.data", args[++i]);
                        } else {
                            System.err.println("Invalid command line arguments: --data must be followed by the path to a data directory");
                            System.exit(1);
                        }
                    } else if ("-headless".equals(arg)) {
                        headless = true;
                    } else if ("-throttling".equals(arg)) {
                        throttling = true;
                    } else if ("-debug".equals(arg)) {
                        debug = true;
                    } else if ("-version".equals(arg) || "-v".equals(arg)) {
                        headless = true;
                        command = new VersionCommand();
                        break;
                    } else if ("-verbose".equals(arg)) {
                        // Accepted and ignored.
                        ;
                    } else if ("-h".equals(arg) || "-help".equals(arg)) {
                        System.out.println("Charles Proxy command line interface");
                        System.out.println();
                        System.out.println("Usage: charles [file]...");
                        System.out.println();
                        System.out.println("Options");
                        System.out.println("-------");
                        System.out.println(" --config <path>   The config file to use");
                        System.out.println(" --data <path>     The data directory to use");
                        System.out.println(" --debug           Enable debug-level logging for this session");
                        System.out.println(" --headless        Launch Charles in headless mode");
                        System.out.println(" --throttling      Activate throttling");
                        System.out.println(" --version         Output the current version");
                        System.out.println();
                        System.out.println("Commands");
                        System.out.println("--------");
                        System.out.println();
                        ConvertCommand.printUsage();
                        System.out.println();
                        FilterCommand.printHelp();
                        System.out.println();
                        SSLCommand.printHelp();
                        System.out.println();
                        System.exit(0);
                    } else {
                        System.err.println("Unsupported command line argument: " + arg);
                        System.err.println("Use --help to view command line options.");
                        System.exit(1);
                    }
                }
            } else if (!optionsEnded && "convert".equals(arg)) {
                headless = true;
                command = new ConvertCommand(Arrays.copyOfRange(args, i + 1, args.length));
                break;
            } else if (!optionsEnded && "filter".equals(arg)) {
                headless = true;
                command = new FilterCommand(Arrays.copyOfRange(args, i + 1, args.length));
                break;
            } else if (!optionsEnded && "ssl".equals(arg)) {
                headless = true;
                command = new SSLCommand(Arrays.copyOfRange(args, i + 1, args.length));
                break;
            } else {
                pendingFiles.add(args[i]);
            }
        }
        if (debug) {
            libraryLogger.setLevel(Level.FINE);
            appLogger.setLevel(Level.FINE);
        }
        if (headless) {
            System.setProperty("java.awt.headless", "true");
        } else {
            // Without an explicit request, headless mode follows the JVM's own detection.
            headless = GraphicsEnvironment.isHeadless();
        }
        final CharlesContext context = createContext();
        // Read after --debug may have set FINE, so a command gets that level back after the quiet
        // initialization.
        Level defaultLogLevel = libraryLogger.getLevel();
        if (command != null) {
            // Only SEVERE messages are logged while the context initializes for a command.
            libraryLogger.setLevel(Level.SEVERE);
            appLogger.setLevel(Level.SEVERE);
        }
        preInit();
        // initialize everything
        context.init();
        if (command != null) {
            libraryLogger.setLevel(defaultLogLevel);
            appLogger.setLevel(defaultLogLevel);
            command.setContext(context);
            try {
                // true exits with 0, and false or a CommandException exits with 1. The context is
                // never started for a command.
                if (command.execute()) {
                    System.exit(0);
                    return;
                }
                System.exit(1);
                return;
            } catch (CommandException e) {
                System.err.println(e.getMessage());
                System.exit(1);
                return;
            }
        }
        String registeredName;
        String registeredKey;
        RegistrationConfiguration registration = context.getConfiguration().getRegistrationConfiguration();
        registeredName = registration.getName();
        registeredKey = registration.getKey();
        // Validation runs only when both values are non-empty. A rejected pair is reported and
        // cleared.
        if (registeredName != null && registeredKey != null && registeredName.length() > 0 && registeredKey.length() > 0) {
            String error;
            if ((error = LicenseManager.validate(registeredName, registeredKey)) != null) {
                context.error(error);
                registration.setName(null);
                registration.setKey(null);
            }
        }

        configure(context);
        // A missing accepted version only prints a notice and doesn't block startup.
        if (context.getConfiguration().getStartupConfiguration().getAcceptedEulaVersion() == null) {
            showEulaNotice();
        }

        if (!LicenseManager.isRegistered()) {
            showSharewareNag();
        } else {
            logRegistration();
        }
        // Started before applyConfiguration and before any session files are opened.
        context.start();
        applyConfiguration(context);

        openFiles(context, pendingFiles);

        postStart(context);
    }

    protected void openFiles(CharlesContext context, List<String> files) {
        // An IOException is printed and the remaining files are still tried.
        for (String file : files) {
            try {
                context.getFileManager().loadSession(new File(file));
            } catch (IOException e) {
                System.err.println(e);
            }
        }
    }

}
