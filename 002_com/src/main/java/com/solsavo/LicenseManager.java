package com.solsavo;

/**
 * The licence check that the start-up, the registration window and the trial notices call.
 * <p>
 * No key scheme ships with the program, so no name and key pair is accepted: validate refuses
 * every pair, and the program runs unregistered, with the EULA notice, the shareware wait and the
 * 30-minute trial exit that the start-up schedules.
 */
public final class LicenseManager {

    private LicenseManager() {
    }

    /**
     * Checks a registration name and licence key.
     *
     * @return null when the pair is accepted, else the message to show; every pair is refused
     */
    public static String validate(String name, String key) {
        try {
            check(name, key);
            return null;
        } catch (LicenseException e) {
            return e.getMessage();
        }
    }

    private static void check(String name, String key) throws LicenseException {
        if (name == null || name.trim().isEmpty() || key == null || key.trim().isEmpty()) {
            throw new LicenseException("Please enter both the registered name and the license key.");
        }
        throw new LicenseException("The license key is not valid for the registered name \"" + name.trim() + "\".");
    }

    /**
     * Whether a licence was accepted in this run. Since validate accepts none, this stays false.
     */
    public static boolean isRegistered() {
        return false;
    }

    /**
     * Whether the trial limits are lifted; the same as {@link #isRegistered()}.
     */
    public static boolean isLicensed() {
        return isRegistered();
    }

    /**
     * The name the licence is registered to, or null while unregistered.
     */
    public static String getRegisteredTo() {
        return null;
    }
}
