package net.dongliu.jlink.util;

/**
 * A module's name (without version) and its main class, null when the module has none.
 */
public record ModuleInfo(String name, String mainClass) {
}
