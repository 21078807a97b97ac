/*
 * Starts the application: main builds a Main and hands it with the arguments to a MainThread, and
 * run then parses the command line, builds a CharlesContext through the overridable createContext
 * and initializes it. When a command was named, run executes it right after init and ends the
 * process with status 0 or 1. Otherwise it checks stored registration details, prints notices,
 * starts the context, applies startup settings and opens the listed files. Subclasses hook in
 * through beforeInit, beforeStart and afterStart, which run in that order around init and start.
 * The headless, throttling, files and command fields carry the results of argument parsing into
 * these later steps.
 */
package com.solsavo;

import com.solsavo.command.CharlesCommand;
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
     * True when an option or command asked for headless mode; after parsing, if nothing asked for
     * it, it is set from GraphicsEnvironment instead.
     */
    protected boolean headless;

    /**
     * Set by --throttling; applyStartupConfiguration turns proxy throttling on when this flag or
     * the startup configuration asks for it.
     */
    private boolean throttling;

    /**
     * Non-option arguments in their original order, opened after the context starts; the list is
     * rebuilt on each run call.
     */
    private List<String> files;

    /**
     * Command chosen on the command line, or null for a normal start; when set, run exits the
     * process after executing it.
     */
    private CharlesCommand command;

    static final Logger xkLogger = Logger.getLogger("com.xk72");

    static final Logger charlesLogger = Logger.getLogger("com.solsavo");

    protected Main() {
    }

    /**
     * This method may be overridden by a derived class to return a CharlesContext implementation
     */
    protected CharlesContext createContext() {
        return new CharlesContext();
    }

    public static void main(String[] args) {
        Main main = new Main();
        MainThread mainThread = new MainThread("Startup", main, args);
        mainThread.start();
    }

    protected final void run(String[] args) {
        // If neither logging configuration system property has been set then load the logging configuration from our properties file.
        if (System.getProperty("java.util.logging.config.class") == null && System.getProperty("java.util.logging.config.file") == null) {
            // A missing resource is skipped silently and a read failure only prints a stack trace,
            // so startup continues with the default logging setup.
            try (InputStream in = ClassLoader.getSystemResourceAsStream("charles-logging.properties")) {
                if (in != null) {
                    LogManager.getLogManager().readConfiguration(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        files = new ArrayList<>();

        // Cleared by a bare "--"; after that, arguments starting with "-" are treated as command
        // names or files rather than options.
        boolean optionMode = true;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];

            if (arg.startsWith("-") && optionMode) {
                if ("--".equals(arg)) {
                    optionMode = false; // enter arg mode
                } else {
                    // Both spellings are accepted: "--config" loses one dash and becomes
                    // "-config", so only the single-dash forms are compared below.
                    if (arg.startsWith("--")) {
                        arg = arg.substring(1);
                    }

                    if ("-config".equals(arg)) {
                        // A value-taking option at the very end of the argument list is a usage
                        // error that exits with status 1; otherwise i is advanced past the
                        // consumed value.
                        if (i + 1 < args.length) {
                            i += 1;
                            System.setProperty("charles.config", args[i]);
                        } else {
                            System.err.println("Invalid command line arguments: --config must be followed by the path to a config file");
                            System.exit(1);
                        }
                    } else if ("-data".equals(arg)) {
                        if (i + 1 < args.length) {
                            i += 1;
                            System.setProperty("charles.data", args[i]);
                        } else {
                            System.err.println("Invalid command line arguments: --data must be followed by the path to a data directory");
                            System.exit(1);
                        }
                    } else if ("-headless".equals(arg)) {
                        headless = true;
                    } else if ("-throttling".equals(arg)) {
                        throttling = true;
                    } else if ("-version".equals(arg) || "-v".equals(arg)) {
                        // Version stops parsing, so any later arguments are ignored.
                        headless = true;
                        command = new VersionCommand();
                        break;
                    } else if ("-verbose".equals(arg)) {
                        // accepted and ignored
                    } else if ("-h".equals(arg) || "-help".equals(arg)) {
                        // Usage is printed and the process exits with status 0 before any context
                        // is created.
                        System.out.println("Charles Proxy command line interface");
                        System.out.println();
                        System.out.println("Usage: charles [file]...");
                        System.out.println();
                        System.out.println("Options");
                        System.out.println("-------");
                        System.out.println(" --config <path>   The config file to use");
                        System.out.println(" --data <path>     The data directory to use");
                        System.out.println(" --headless        Launch Charles in headless mode");
                        System.out.println(" --throttling      Activate throttling");
                        System.out.println(" --version         Output the current version");
                        System.out.println();
                        System.out.println("Commands");
                        System.out.println("--------");
                        System.out.println();
                        ConvertCommand.printHelp();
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
            } else {
                // A command name takes every following argument as its own, copied from i + 1 to
                // the end (an empty array when it is the last argument), ends the loop and always
                // forces headless mode.
                if ("convert".equals(arg)) {
                    headless = true;
                    command = new ConvertCommand(Arrays.copyOfRange(args, i + 1, args.length));
                    break;
                } else if ("filter".equals(arg)) {
                    headless = true;
                    command = new FilterCommand(Arrays.copyOfRange(args, i + 1, args.length));
                    break;
                } else if ("ssl".equals(arg)) {
                    headless = true;
                    command = new SSLCommand(Arrays.copyOfRange(args, i + 1, args.length));
                    break;
                } else {
                    // Anything else, including dash-prefixed arguments after "--", is queued as a
                    // file.
                    files.add(args[i]);
                }
            }
        }

        // A requested headless mode is pushed into the AWT system property; otherwise headless
        // reflects whether the environment reports having no display.
        if (headless) {
            System.setProperty("java.awt.headless", "true");
        } else {
            headless = GraphicsEnvironment.isHeadless();
        }

        CharlesContext context = createContext();

        // Silence the INFO and WARNING messages from the logger for the command line interface
        Level level = xkLogger.getLevel();
        if (command != null) {
            xkLogger.setLevel(Level.SEVERE);
            charlesLogger.setLevel(Level.SEVERE);
        }

        beforeInit();

        context.init();

        if (command != null) {
            xkLogger.setLevel(level);
            charlesLogger.setLevel(level);

            command.setContext(context);
            try {
                // The boolean from execute becomes the exit status, true giving 0 and false giving
                // 1; a CommandException prints only its message and exits with 1.
                if (command.execute()) {
                    System.exit(0);
                } else {
                    System.exit(1);
                }
            } catch (CommandException e) {
                System.err.println(e.getMessage());
                System.exit(1);
            }

            return;
        }

        // Check to see if we should register using details in config
        RegistrationConfiguration regConfig = context.getConfiguration().getRegistrationConfiguration();
        String name = regConfig.getName();
        String code = regConfig.getKey();
        // Registration is checked only when both name and key are present and non-empty; a
        // non-null result from checkRegistration is an error message, which is reported and causes
        // both stored values to be cleared.
        if (name != null && code != null) {
            if (name.length() > 0 && code.length() > 0) {
                String err = EnvironmentCheck.checkRegistration(name, code);
                if (err != null) {
                    context.error(err);
                    regConfig.setName(null);
                    regConfig.setKey(null);
                }
            }
        }

        beforeStart(context);

        // A null accepted EULA version means no acceptance is recorded, so the notice is printed.
        if (context.getConfiguration().getStartupConfiguration().getAcceptedEulaVersion() == null) {
            showEulaNotice();
        }

        if (!EnvironmentCheck.isRegistered()) {
            showSharewareNotice();
        } else {
            logRegistration();
        }

        context.start();

        // Startup settings and files are applied only after start, so they act on a running
        // context.
        applyStartupConfiguration(context);
        openFiles(context, files);

        afterStart(context);
    }

    public void openFiles(CharlesContext context, List<String> files) {
        // Each path is opened independently; an IOException is printed to standard error and the
        // remaining files are still tried.
        for (String file : files) {
            try {
                context.getFileManager().open(new File(file));
            } catch (IOException e) {
                System.err.println(e);
            }
        }
    }

    protected void beforeInit() {
    }

    protected void beforeStart(CharlesContext context) {
    }

    public void applyStartupConfiguration(CharlesContext context) {
        StartupConfiguration startup = context.getConfiguration().getStartupConfiguration();
        // A null level leaves the current logger levels unchanged; the listener registered next
        // follows later loggingLevel changes.
        if (startup.getLoggingLevel() != null) {
            xkLogger.setLevel(startup.getLoggingLevel());
            charlesLogger.setLevel(startup.getLoggingLevel());
        }
        startup.addPropertyChangeListener("loggingLevel", new LogLevelListener(this));

        // Turn on throttling if set to do so
        if (startup.isThrottlingOnStartup() || this.throttling) {
            context.getProxyManager().setThrottling(true);
        }

        if (startup.getCheckUpdates()) {
            // check at most once every four days
            Date date = new Date(System.currentTimeMillis() - 345600000L);
            if (startup.getLastUpdateCheck() == null || startup.getLastUpdateCheck().before(date)) {
                UpdateChecker.checkForUpdates(false);
                startup.setLastUpdateCheck(new Date());
            }
        }
    }

    protected void afterStart(CharlesContext context) {
        // for subclass to override
    }

    protected void logRegistration() {
        log.info("Registered to: " + EnvironmentCheck.getRegisteredTo());
    }

    protected void showSharewareNotice() {
        System.err.println("Charles is shareware. If you continue using Charles you must pay the shareware fee.");
        System.err.println("Charles will wait for 10 seconds before starting...");

        try {
            // Blocks the calling startup thread and so delays context start; an interrupt ends the
            // wait early and startup carries on.
            Thread.sleep(10123);
        } catch (InterruptedException ignored) {//ignore
        }
    }

    protected void showEulaNotice() {
        System.err.println("Using Charles confirms your acceptance of the Charles End User License Agreement");
        System.err.println("https://www.solsavo.com/eula");
    }
}
