package net.dongliu.jlink.util;

/**
 * The exit code and the whole stdout and stderr text of a finished process.
 */
public record ProcessResult(int exitCode, String stdout, String stderr) {
}
