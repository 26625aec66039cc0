package net.dongliu.jlink;

import java.nio.file.Path;

/**
 * Adds a module descriptor, compiled from its source, to a non-modular jar. The result is written
 * as outputDirectory/&lt;file name of inputJar&gt;.
 */
public class AddModuleInfo {
    private final String moduleInfoSource;
    private final Path inputJar;
    private final Path outputDirectory;
    private final boolean overwriteExistingFiles;

    public AddModuleInfo(String moduleInfoSource, Path inputJar, Path outputDirectory,
                         boolean overwriteExistingFiles) {
        this.moduleInfoSource = moduleInfoSource;
        this.inputJar = inputJar;
        this.outputDirectory = outputDirectory;
        this.overwriteExistingFiles = overwriteExistingFiles;
    }

    public void run() {
        new org.moditect.commands.AddModuleInfo(moduleInfoSource, null, null, inputJar,
                outputDirectory, null, overwriteExistingFiles, null).run();
    }
}
