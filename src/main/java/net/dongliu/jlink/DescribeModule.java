package net.dongliu.jlink;

import java.nio.file.Path;

import net.dongliu.jlink.util.ModuleInfo;
import net.dongliu.jlink.util.ProcessUtils;

/**
 * Reads the module descriptor of a modular jar (jar --describe-module) or of a jmod (jmod
 * describe).
 */
public class DescribeModule {
    private final Path jarTool;
    private final Path jmodTool;
    private final Path artifact;

    public DescribeModule(Path jarTool, Path jmodTool, Path artifact) {
        this.jarTool = jarTool;
        this.jmodTool = jmodTool;
        this.artifact = artifact;
    }

    /**
     * @return the module's name and main class, or null for a jar without a module descriptor
     */
    public ModuleInfo describe() {
        var isJmod = artifact.getFileName().toString().endsWith(".jmod");
        var result = isJmod
                ? ProcessUtils.execute(jmodTool.toString(), "describe", artifact.toString())
                : ProcessUtils.execute(jarTool.toString(), "--describe-module", "--file",
                        artifact.toString());
        if (result.exitCode() != 0) {
            var message = result.stderr().isEmpty() ? result.stdout() : result.stderr();
            throw new RuntimeException("describe module " + artifact + " failed: " + message);
        }
        var lines = result.stdout().strip().split("\\R");
        // a jar without module-info is described as a derived automatic module
        if (lines[0].startsWith("No module descriptor found")) {
            return null;
        }
        // the first line is "name[@version] [location]"
        var name = lines[0].split("[@\\s]")[0];
        String mainClass = null;
        for (var line : lines) {
            if (line.startsWith("main-class ")) {
                mainClass = line.substring("main-class ".length()).strip();
            }
        }
        return new ModuleInfo(name, mainClass);
    }
}
