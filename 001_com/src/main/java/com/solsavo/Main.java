/*
 * Parses the command line and then starts the application. It either runs a single headless
 * command and exits, or starts the full proxy. main hands the arguments to a named startup thread,
 * which calls run. run loads a bundled logging configuration unless one is given by system
 * property, splits the arguments into options, an optional command and files, and initialises the
 * context. It then either executes the command and exits with status 0 or 1, or checks the stored
 * registration, shows the notices, starts the context, applies settings and opens the files.
 * Subclasses hook in through createContext, prepare, onConfigured, onReady and the notice methods.
 */
package com.solsavo;

import com.solsavo.command.Command;
import com.solsavo.command.CommandException;
import com.solsavo.command.ConvertCommand;
import com.solsavo.command.SSLCommand;
import com.solsavo.command.VersionCommand;
import com.solsavo.config.GeneralSettings;
import com.solsavo.config.RegistrationSettings;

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
	 * Plain arguments collected by run; they are opened only on the non-command path, after the
	 * context starts.
	 */
	private List<String> files;
	/**
	 * Set by -headless or by a command; otherwise filled in from the graphics environment after
	 * parsing.
	 */
	protected boolean headless;
	/**
	 * Set by -throttling; applySettings turns throttling on if either this flag or the saved
	 * setting is on.
	 */
	private boolean throttling;
	/**
	 * Non-null when a command word or -version was given; run then executes it and exits instead
	 * of starting the proxy.
	 */
	private Command command;

	static final Logger logger = Logger.getLogger("com.xk72");

	protected Main() {
	}

	/**
	 * Overridable factory; run calls it once, after the arguments are parsed.
	 */
	protected CharlesContext createContext() {
		return new CharlesContext();
	}

	public static void main(String[] args) {
		Main main = new Main();
		MainThread thread = new MainThread("Startup", main, args);
		thread.start();
	}

	protected final void run(String[] args) {
		// The bundled resource is read only when neither standard logging property is set, so an
		// explicit configuration wins; a missing resource is skipped.
		if ((System.getProperty("java.util.logging.config.class") == null) &&
				(System.getProperty("java.util.logging.config.file") == null)) {
			try (InputStream in = ClassLoader.getSystemResourceAsStream("charles-logging.properties")) {
				if (in != null) {
					LogManager.getLogManager().readConfiguration(in);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		boolean manual = false;
		files = new ArrayList<>();
		// Options are recognised until a bare -- appears, after which every argument counts as a
		// file, even one starting with -. A leading -- is cut to -, so --headless and -headless
		// mean the same.
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.startsWith("-") && !manual) {
				if ("--".equals(arg)) {
					manual = true;
				} else {
					if (arg.startsWith("--")) {
						arg = arg.substring(1);
					}
					if ("-config".equals(arg)) {
						// -config takes the next argument as its value; for example -config a.cfg
						// sets the property and skips a.cfg. With nothing after it, the process
						// exits with status 1.
						if (i + 1 < args.length) {
							System.setProperty("charles.config", args[i + 1]);
							i++;
						} else {
							System.err.println("Invalid command line arguments: -config must be followed by the path to a config file");
							System.exit(1);
						}
					} else if ("-headless".equals(arg)) {
						headless = true;
					} else if ("-throttling".equals(arg)) {
						throttling = true;
					} else if ("-version".equals(arg) || "-v".equals(arg)) {
						// -version forces headless mode and stops parsing, so any later arguments
						// are ignored.
						headless = true;
						command = new VersionCommand();
						break;
					} else if ("-verbose".equals(arg)) {
						// accepted, no effect
					} else if ("-h".equals(arg) || "-help".equals(arg)) {
						System.out.println("Charles Proxy command line interface");
						System.out.println();
						System.out.println("Usage: charles [file]...");
						System.out.println();
						System.out.println("Options");
						System.out.println("-------");
						System.out.println(" --config <path>   The config file to use");
						System.out.println(" --headless        Launch Charles in headless mode");
						System.out.println(" --throttling      Activate throttling");
						System.out.println(" --version         Output the current version");
						System.out.println();
						System.out.println("Commands");
						System.out.println("--------");
						System.out.println();
						System.out.println("Convert");
						System.out.println("=======");
						System.out.println("Convert saved Charles sessions between formats.");
						System.out.println();
						System.out.println("Usage: convert <infile> <outfile>");
						System.out.println();
						SSLCommand.printUsage();
						System.out.println();
						System.exit(0);
					} else {
						System.err.println("Unsupported command line argument: " + arg);
						System.err.println("Use --help to view command line options.");
						System.exit(1);
					}
				}
			} else {
				// A command word before any bare -- stops parsing and hands every later argument
				// to the command; for example convert a b gives it [a, b]. Files listed earlier
				// are collected, but the command path exits without opening them.
				if (!manual && "convert".equals(arg)) {
					headless = true;
					command = new ConvertCommand(Arrays.copyOfRange(args, i + 1, args.length));
					break;
				} else if (!manual && "ssl".equals(arg)) {
					headless = true;
					command = new SSLCommand(Arrays.copyOfRange(args, i + 1, args.length));
					break;
				}
				files.add(args[i]);
			}
		}

		// An explicit headless request sets java.awt.headless before the context is created;
		// otherwise the flag reports whether the environment has no display.
		if (headless) {
			System.setProperty("java.awt.headless", "true");
		} else {
			headless = GraphicsEnvironment.isHeadless();
		}

		CharlesContext context = createContext();
		Level oldLevel = logger.getLevel();
		// The level is raised to SEVERE through prepare and context initialisation so that a
		// command prints only its own output, then restored before the command runs.
		if (command != null) { // suppress log output for commands
			logger.setLevel(Level.SEVERE);
		}

		prepare();

		context.init();

		if (command != null) {
			logger.setLevel(oldLevel);
			command.initialize(context);
			try {
				// A true result exits with 0 and false with 1; a CommandException prints its
				// message and exits with 1.
				if (command.execute()) {
					System.exit(0);
				} else {
					System.exit(1);
				}
			} catch (CommandException e) {
				System.err.println(e.getMessage());
				System.exit(1);
			}
		} else {
			RegistrationSettings store = context.getConfiguration().getRegistration();
			String name = store.getName();
			String key = store.getKey();
			// The stored name and key are checked only when both are non-empty; on failure the
			// error is reported and both are cleared.
			if (name != null && key != null && name.length() > 0 && key.length() > 0) {
				String error = IdleGuard.checkRegistration(name, key);
				if (error != null) {
					context.error(error);
					store.setName(null);
					store.setKey(null);
				}
			}
			onConfigured(context);

			// The notice shows whenever no acceptance is recorded; nothing in this method records
			// one.
			if (context.getConfiguration().getGeneralSettings().getEulaAcceptance() == null) {
				showEula();
			}

			if (!IdleGuard.isRegistered()) {
				showSharewarePrompt();
			} else {
				logRegistration();
			}

			context.start();
			applySettings(context);
			openFiles(context, files);
			onReady(context);
		}
	}

	/**
	 * Each file is opened on its own; an IOException is printed and the remaining files are still
	 * tried.
	 */
	public void openFiles(CharlesContext context, List<String> files) {
		for (String file : files) {
			try {
				context.getFileManager().openFile(new File(file));
			} catch (IOException e) {
				System.err.println(e);
			}
		}
	}

	protected void prepare() {

	}

	protected void onConfigured(CharlesContext context) {
	}

	public void applySettings(CharlesContext context) {
		GeneralSettings settings = context.getConfiguration().getGeneralSettings();

		// A null saved level leaves the logger's current level as it is; the listener added next
		// follows later changes.
		if (settings.getLoggingLevel() != null) {
			logger.setLevel(settings.getLoggingLevel());
		}
		settings.addPropertyChangeListener("loggingLevel", new LoggingLevelListener(this));
		if (settings.isThrottling() || throttling) {
			context.getProxyManager().setThrottlingEnabled(true);
		}

		if (settings.isCheckUpdates()) {
			boolean shouldCheck;
			// The cutoff is four days back: 1000*60*60*24*4 = 345,600,000 ms. A check runs if none
			// is recorded or the last one is older than this, so a check made three days ago is
			// skipped.
			Date checkBefore = new Date(System.currentTimeMillis() - (1000l /* ms */ * 60 /* s */ * 60 /* m */ * 24 /* h */ * 4 /* d */));
			if (settings.getLastCheckUpdates() == null) {
				shouldCheck = true;
			} else {
				if (settings.getLastCheckUpdates().before(checkBefore)) {
					shouldCheck = true;
				} else {
					shouldCheck = false;
				}
			}

			if (shouldCheck) {
				UpdateChecker.checkForUpdates(false);
				// The timestamp is stored right after the check call returns, whatever it found.
				settings.setLastCheckUpdates(new Date());
			}
		}
	}

	protected void onReady(CharlesContext context) {
	}

	protected void logRegistration() {
		log.info("Registered to: " + IdleGuard.getRegisteredName());
	}

	protected void showSharewarePrompt() {
		System.err.println("Charles is shareware. If you continue using Charles you must pay the shareware fee.");
		System.err.println("Charles will wait for 10 seconds before starting...");
		try {
			// Waits about ten seconds; an interrupt just ends the wait early.
			Thread.sleep(10123);
		} catch (InterruptedException e) {
			// continue
		}
	}

	protected void showEula() {
		System.err.println("Using Charles confirms your acceptance of the Charles End User License Agreement");
		System.err.println("https://www.vendor.example/eula");
	}

}
