/*
 * Three script phases, each pairing its scripts folder with a label used in log messages.
 */
package de.tordavia.atomicoffe.script;

public enum ScriptPhase {
    STARTUP("startup_scripts", "Startup"),
    SERVER("server_scripts", "Server"),
    CLIENT("client_scripts", "Client");

    /**
     * Resolved under the atomicoffe game folder to find this phase's scripts.
     */
    public final String directory;
    public final String displayName;

    ScriptPhase(String directory, String displayName) {
        this.directory = directory;
        this.displayName = displayName;
    }
}
