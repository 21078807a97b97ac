/*
 * Handles the ssl store subcommands, which create or delete the certificate store held by the
 * context's SSL manager. execute looks only at the first argument to choose between help, create
 * and delete; create also reads the password argument. Both subcommands check the store's state
 * first, so creating an existing store or deleting a missing one is caught before the store is
 * touched. setContext must be called before execute for create or delete.
 */
package com.solsavo.command;

import com.solsavo.CharlesContext;
import com.solsavo.ssl.CertificateStore;
import com.solsavo.ssl.CertificateStoreException;

public final class SslStoreCommand implements Command {

    /**
     * args[0] is the subcommand; for create, args[1] is the store password.
     */
    private final String[] args;

    private CharlesContext context;

    /**
     * @param args The arguments for the command
     */
    public SslStoreCommand(final String[] args) {
        this.args = args;
    }

    @Override
    public boolean execute() {
        // With no subcommand, usage is printed to standard error and the command fails; explicit
        // help goes to standard output and succeeds.
        if (args.length == 0) {
            System.err.println("Usage: ssl store <command>");
            System.err.println();
            System.err.println("Commands: create, delete");
            System.err.println();
            System.err.println("Run `charles ssl store --help` for command-specific help, or `charles --help` for general help.");
            return false;
        }

        final String command = args[0];
        if ("-h".equals(command) || "--help".equals(command)) {
            System.out.println("Usage: ssl store <command>");
            System.out.println();
            System.out.println("Commands: create, delete");
            System.out.println();
            System.out.println("Create a certificate store");
            System.out.println(" create <password>");
            System.out.println();
            System.out.println("Delete the certificate store");
            System.out.println(" delete");
            return true;
        }

        if ("create".equals(command)) {
            return createStore();
        } else if ("delete".equals(command)) {
            final CertificateStore certificateStore = context.getSslManager().getCertificateStore();

            // Deleting a store that was never initialised is not an error, so both branches return
            // true.
            if (certificateStore.getState() == CertificateStore.CertificateStoreState.UNINITIALISED) {
                System.out.println("The certificate store does not exist");
            } else {
                certificateStore.reset();
                System.out.println("The certificate store has been deleted");
            }

            return true;
        } else {
            System.err.println("Unsupported command: " + command);
            return false;
        }
    }

    private boolean createStore() {
        // Only "create <password>" is accepted; extra arguments are rejected rather than ignored.
        if (args.length != 2) {
            System.err.println("usage: ssl store create <password>");
            return false;
        }

        final String password = args[1];

        CertificateStore certificateStore = context.getSslManager().getCertificateStore();
        // Any state other than UNINITIALISED counts as an existing store, which create will not
        // replace; delete must be run first.
        if (certificateStore.getState() != CertificateStore.CertificateStoreState.UNINITIALISED) {
            System.err.println("The certificate store already exists");
            return false;
        }

        try {
            // The password is passed as a char array, the type initialise takes.
            certificateStore.initialise(password.toCharArray());
            System.out.println("Created a certificate store");
            return true;
        } catch (CertificateStoreException e) {
            System.err.println(e.getMessage());
            return false;
        }
    }

    @Override
    public void setContext(final CharlesContext context) {
        this.context = context;
    }

}
