/*
 * Builds a custom Java runtime image with jlink as a Maven goal, and can then pack the image into
 * a zip or tgz archive. execute checks the project packaging and works out the module path:
 * configured entries first, then the target JDK's jmods directory, then the modules directory.
 * copyModules then fills that directory with compile and runtime dependencies, which are copied as
 * they are or patched through AddModuleInfo, plus the project artifact. The project's own module
 * name is added to addModules, and runJlink builds and runs the command line. Tools come from
 * getTools, but the jmods come from getJlinkTargetJdkPath, so the two can belong to different
 * JDKs.
 */
package net.dongliu.jlink;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.dongliu.commons.Joiner;
import net.dongliu.commons.Strings;
import net.dongliu.commons.collection.Collections2;
import net.dongliu.commons.io.Inputs;
import net.dongliu.jlink.model.JLinkLauncher;
import net.dongliu.jlink.model.JdkSetting;
import net.dongliu.jlink.util.ProcessUtils;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.apache.maven.toolchain.ToolchainManager;
import org.codehaus.plexus.util.Os;

/**
 * Runs in the package phase by default and resolves compile and runtime dependencies, so
 * project.getArtifacts() in copyModules contains the jars it copies.
 */
@Mojo(name = "link", defaultPhase = LifecyclePhase.PACKAGE, requiresDependencyResolution = ResolutionScope.COMPILE_PLUS_RUNTIME)
public class JLinkMojo extends AbstractMojo {
    /**
     * The project currently being build.
     */
    @Parameter(defaultValue = "${project}", readonly = true)
    private MavenProject project;

    /**
     * The path to the final JAR or JMOD that will be generated
     */
    @Parameter(defaultValue = "${project.build.directory}/${project.build.finalName}.${project.packaging}")
    private File projectArtifact;


    /**
     * The path to modules directory.
     */
    @Parameter(property = "modulesDirectory", defaultValue = "${project.build.directory}/modules")
    private File modulesDirectory;

    /**
     * Options to pass to the JVM at execution time.
     */
    @Parameter
    private List<String> options;

    /**
     * Exclude resources
     */
    @Parameter
    private List<String> excludeResources;

    /**
     * Exclude  files
     */
    @Parameter
    private List<String> excludeFiles;

    /**
     * Exclude jmod section
     */
    @Parameter
    private List<String> excludeJmodSections;

    /**
     * Toolchain manager to get jdk tools.
     */
    @Component
    private ToolchainManager toolchainManager;

    /**
     * Current maven session to get toolchain context
     */
    @Parameter(defaultValue = "${session}", readonly = true)
    private MavenSession mavenSession;


    /**
     * <p>
     * Toolchain requirements used to select the target jdk whose jmods directory is linked.
     * </p>
     * <p>
     * Allowed configuration parameters are "version", "vendor" and "platform".
     * If no tool chain or more than one tool chain matches, a MojoExecutionException is thrown.
     * </p>
     */
    @Parameter
    private JdkSetting targetJdk;

    /**
     * The path to the target jdk home; its jmods directory is used. Sample: /usr/java/jdk-15
     */
    @Parameter
    private String targetJdkPath;


    /**
     * Extra module path entries, each turned into a Path with Paths.get and placed before the
     * jmods and modules directories, which are appended only if not already listed.
     */
    @Parameter
    private List<String> modulePaths;

    /**
     * Directory passed to --output, and also the base name for any archive: with target/app the
     * zip becomes target/app.zip beside the image.
     */
    @Parameter(defaultValue = "${project.build.directory}/${project.build.finalName}")
    private File output;

    /**
     * Joined with commas into --add-modules; execute replaces null with a new list, appends the
     * project module name and fails if the list is still empty.
     */
    @Parameter
    private List<String> addModules;

    @Parameter
    private boolean bindServices;

    /**
     * Each launcher becomes "--launcher name=module"; a null or empty name or module throws a
     * RuntimeException before jlink runs.
     */
    @Parameter
    private List<JLinkLauncher> launchers;


    /**
     * 0, the int default, leaves --compress out; any other value is passed as its decimal text, so
     * 2 gives "--compress 2".
     */
    @Parameter
    private int compress;

    /**
     * This and the following boolean flags each add their jlink switch only when true;
     * stripNativeCommand maps to --strip-native-commands.
     */
    @Parameter
    private boolean stripDebug;

    @Parameter
    private boolean stripJavaDebugAttributes;

    @Parameter
    private boolean stripNativeCommand;

    @Parameter
    private boolean ignoreSigningInformation;

    /**
     * Joined with commas into one --include-locales= argument; null or empty leaves the option
     * out.
     */
    @Parameter
    private List<String> includeLocales;

    /**
     * Passed as --vendor-version= only when non-null and non-empty.
     */
    @Parameter
    private String vendorVersion;

    /**
     * Value passed to the jlink --generate-jli-classes option
     */
    @Parameter
    private String generateJliClasses;

    /**
     * When true, adds --no-header-files; noManPages below works the same way with --no-man-pages.
     */
    @Parameter
    private boolean noHeaderFiles;

    @Parameter
    private boolean noManPages;

    // archive type of the output image: zip or tgz.
    @Parameter
    private String packaging;

    /**
     * Steps run in order: check the packaging, build the module path, copy modules, find the
     * project module name, then run jlink; modules must be copied before jlink reads the modules
     * directory.
     */
    @Override
    public void execute() throws MojoExecutionException {
        // check project
        var packaging = this.project.getModel().getPackaging();
        // The local packaging holds the Maven packaging, not the archive-type field of the same
        // name; any value other than jar, jmod included, logs an error and returns without failing
        // the build.
        if (!packaging.equalsIgnoreCase("jar")) {
            getLog().error("require packaging type to be jar or jmod, '" + packaging + " not supported'");
            return;
        }

        // Resolved from the target JDK, which can differ from the JDK whose jlink binary getTools
        // returns.
        var jmodsPath = getJlinkTargetJdkPath().resolve("jmods");
        List<Path> finalModulePaths = new ArrayList<>();
        if (modulePaths != null) {
            for (var modulePath : modulePaths) {
                finalModulePaths.add(Paths.get(modulePath));
            }
        }
        // contains compares Path objects, so a configured entry equal to the jmods path stops it
        // being listed twice.
        if (!finalModulePaths.contains(jmodsPath)) {
            finalModulePaths.add(jmodsPath);
        }
        if (!finalModulePaths.contains(this.modulesDirectory.toPath())) {
            finalModulePaths.add(this.modulesDirectory.toPath());
        }

        // Fills modulesDirectory, which is on the module path built above.
        copyModules();

        // add project module name to add modules
        var describeModule = new DescribeModule(getTools("jar"), getTools("jmod"),
                projectArtifact.toPath());
        var projectModuleInfo = describeModule.describe();
        // Replacing null here lets the project module name be appended below.
        if (addModules == null) {
            addModules = new ArrayList<>();
        }
        // When describe returns null, no name is added, and the configured addModules must then
        // supply every root module.
        if (projectModuleInfo != null) {
            var name = projectModuleInfo.name();
            // Skips the name if it was already configured, so --add-modules does not list it
            // twice.
            if (!addModules.contains(name)) {
                getLog().info("add project module: " + name);
                addModules.add(name);
            }
        }

        // For example, no configured modules and a null module description end the goal here,
        // before jlink is run.
        if (addModules.isEmpty()) {
            throw new MojoExecutionException("add-modules empty");
        }

        runJlink(finalModulePaths);
    }

    /**
     * A jdk toolchain in the build context takes precedence, and a missing tool there throws a
     * RuntimeException; otherwise the tool is taken from bin of the JVM running Maven, with ".exe"
     * added on Windows (jlink becomes jlink.exe). The returned path is not checked for existence.
     */
    private Path getTools(String toolName) {
        var toolchain =
                toolchainManager.getToolchainFromBuildContext("jdk", mavenSession);
        Path toolPath;
        if (toolchain != null) {
            var toolPathStr = toolchain.findTool(toolName);
            if (toolPathStr == null) {
                throw new RuntimeException("tools not found in tool chain: " + toolchain);
            }
            toolPath = Paths.get(toolPathStr);
        } else {
            var javaHome = System.getProperty("java.home");
            if (Os.isFamily(Os.FAMILY_WINDOWS)) {
                toolName = toolName + ".exe";
            }
            toolPath = Paths.get(javaHome, "bin", toolName);
        }
        return toolPath;
    }

    /**
     * Precedence: an explicit targetJdkPath, then a toolchain matching targetJdk, then the
     * java.home of the running JVM.
     */
    private Path getJlinkTargetJdkPath() throws MojoExecutionException {
        if (targetJdkPath != null) {
            return Paths.get(targetJdkPath);
        }

        if (targetJdk != null) {
            var toolChains = this.toolchainManager.getToolchains(this.mavenSession,
                    "jdk", getToolChainRequirements(targetJdk));
            // Exactly one matching toolchain is required; zero or several matches both fail the
            // goal.
            if (toolChains.isEmpty()) {
                throw new MojoExecutionException("Found no tool chain of type 'jdk' and matching requirements '" +
                        targetJdk + "'");
            }
            if (toolChains.size() > 1) {
                throw new MojoExecutionException("Found more than one tool chain of type 'jdk' and matching " +
                        "requirements '" + targetJdk + "'");
            }
            var toolchain = toolChains.get(0);
            // the jdk home is the parent of the bin directory holding javac
            var javac = toolchain.findTool("javac");
            if (javac == null) {
                javac = toolchain.findTool("javac.exe");
            }
            if (javac == null) {
                throw new MojoExecutionException("Couldn't locate toolchain directory");
            }
            // Goes up two levels from javac: /usr/java/jdk-15/bin/javac gives /usr/java/jdk-15.
            return new File(javac).toPath().getParent().getParent();
        }

        return Paths.get(System.getProperty("java.home"));
    }

    /**
     * Only non-null settings become requirements; a JdkSetting with all three null produces an
     * empty map.
     */
    private Map<String, String> getToolChainRequirements(JdkSetting baseJdk) {
        var requirements = new HashMap<String, String>();
        if (baseJdk.getVendor() != null) {
            requirements.put("vendor", baseJdk.getVendor());
        }
        if (baseJdk.getPlatform() != null) {
            requirements.put("platform", baseJdk.getPlatform());
        }
        if (baseJdk.getVersion() != null) {
            requirements.put("version", baseJdk.getVersion());
        }
        return requirements;
    }

    /**
     * Output goes to modulesDirectory, which is created first if missing. Each compile or runtime
     * dependency is either copied as is or, when a hand-written module-info.java exists for it,
     * rewritten through AddModuleInfo; the project artifact is copied last. IO failures are thrown
     * as UncheckedIOException, not MojoExecutionException.
     */
    private void copyModules() {
        var outputPath = modulesDirectory.toPath();
        createDirectories();

        // copy modules
        var dependencies = this.project.getArtifacts();

        var modulesBasePath = this.project.getBasedir().toPath().resolve("src/main/modules");

        for (var artifact : dependencies) {
            var scope = artifact.getScope();
            // Any other scope, such as test or provided, is skipped even if Maven resolved it.
            if (!(scope.equals("compile") || scope.equals("runtime"))) {
                continue;
            }
            var groupId = artifact.getGroupId();
            var artifactId = artifact.getArtifactId();
            var inputFile = artifact.getFile().toPath();
            // The descriptor is looked up at
            // <basedir>/src/main/modules/<groupId>/<artifactId>/module-info.java.
            var moduleInfoPath = modulesBasePath.resolve(groupId)
                    .resolve(artifactId).resolve("module-info.java");
            if (!Files.exists(moduleInfoPath)) {
                getLog().debug("copy module " + artifact.getArtifactId());
                // The copy keeps the source file name and replaces an existing file, so two
                // artifacts with the same file name leave only the last one copied.
                var outputJar = this.modulesDirectory.toPath().resolve(inputFile.getFileName());
                try {
                    Files.copy(inputFile, outputJar, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    throw new UncheckedIOException("Couldn't copy JAR file", e);
                }
            } else {
                getLog().info("add module info to artifact: " + artifact.getArtifactId());
                String moduleInfoSource;
                try {
                    // The descriptor source is read as UTF-8 and passed as a string to
                    // AddModuleInfo along with the original jar and the output directory.
                    moduleInfoSource = new String(Files.readAllBytes(moduleInfoPath), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                var addModuleInfo = new AddModuleInfo(moduleInfoSource, inputFile, outputPath, true);
                addModuleInfo.run();
            }
        }

        // copy project file
        var projectJarPath = this.projectArtifact.toPath();
        // The project jar is put beside its dependencies so jlink can resolve the project module
        // from the modules directory.
        var outputJar = this.modulesDirectory.toPath()
                .resolve(projectJarPath.getFileName());
        try {
            Files.copy(projectJarPath, outputJar, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException("Couldn't copy JAR file", e);
        }
    }

    /**
     * Builds the jlink argument list from the configured fields, runs it, fails on a non-zero exit
     * code, and then archives the output directory if an archive type is set.
     */
    private void runJlink(List<Path> modulePaths) throws AssertionError, MojoExecutionException {
        // run jlink
        var jlinkPath = getTools("jlink");
        List<String> command = new ArrayList<>();
        command.add(jlinkPath.toString());
        command.add("--add-modules");
        command.add(String.join(",", this.addModules));

        if (bindServices) {
            command.add("--bind-services");
        }

        command.add("--module-path");
        // Entries are joined with the platform separator, ":" on Unix and ";" on Windows, in the
        // order execute built them.
        command.add(modulePaths.stream()
                .map(Path::toString).collect(Collectors.joining(File.pathSeparator)));

        command.add("--output");
        command.add(output.toString());

        if (launchers != null && !launchers.isEmpty()) {
            for (var launcher : launchers) {
                if (Strings.isNullOrEmpty(launcher.getName())) {
                    throw new RuntimeException("launcher name not set");
                }
                if (Strings.isNullOrEmpty(launcher.getModule())) {
                    throw new RuntimeException("launcher module not set for " + launcher.getName());
                }
                command.add("--launcher");
                command.add(launcher.getName() + "=" + launcher.getModule());
            }
        }
        if (options != null && !options.isEmpty()) {
            command.add("--add-options");
            // All JVM options go into a single --add-options argument, joined by the Joiner
            // configured with quote marks and a space.
            command.add(Joiner.of("\"", "\"", " ").join(options));
        }
        if (compress != 0) {
            command.add("--compress");
            command.add(String.valueOf(compress));
        }
        if (this.stripDebug) {
            command.add("--strip-debug");
        }
        if (this.stripJavaDebugAttributes) {
            command.add("--strip-java-debug-attributes");
        }

        if (this.stripNativeCommand) {
            command.add("--strip-native-commands");
        }
        if (this.ignoreSigningInformation) {
            command.add("--ignore-signing-information");
        }
        if (excludeResources != null && !excludeResources.isEmpty()) {
            // Entries are joined with commas into one argument: ["a", "b"] gives
            // --exclude-resources=a,b.
            command.add("--exclude-resources=" + String.join(",", excludeResources));
        }
        if (excludeFiles != null && !excludeFiles.isEmpty()) {
            command.add("--exclude-files=" + String.join(",", excludeFiles));
        }

        if (excludeJmodSections != null && !excludeJmodSections.isEmpty()) {
            // Unlike the comma-joined lists, each excluded section becomes a separate
            // --exclude-jmod-section argument.
            for (var excludeJmodSection : excludeJmodSections) {
                command.add("--exclude-jmod-section=" + excludeJmodSection);
            }
        }
        if (includeLocales != null && !includeLocales.isEmpty()) {
            command.add("--include-locales=" + String.join(",", includeLocales));
        }
        if (vendorVersion != null && !vendorVersion.isEmpty()) {
            command.add("--vendor-version=" + vendorVersion);
        }
        if (generateJliClasses != null && !generateJliClasses.isEmpty()) {
            command.add("--generate-jli-classes=" + generateJliClasses);
        }
        if (this.noHeaderFiles) {
            command.add("--no-header-files");
        }
        if (this.noManPages) {
            command.add("--no-man-pages");
        }

        getLog().info("run jlink: " + Joiner.of(" ").join(command));
        // The command goes to ProcessUtils as a String array; the result provides the exit code,
        // stdout and stderr.
        var result = ProcessUtils.execute(Collections2.toArray(command, String[]::new));
        if (result.exitCode() != 0) {
            String message;
            // The error message uses stderr, or stdout when stderr is empty.
            if (result.stderr().isEmpty()) {
                message = result.stdout();
            } else {
                message = result.stderr();
            }
            throw new MojoExecutionException("jlink error: " + message);
        }
        var outPath = output.toPath();
        // Archiving runs only when packaging is non-empty, and after jlink has already written the
        // image; an unknown value throws, but the image stays on disk.
        if (Strings.isNotEmpty(packaging)) {
            if ("zip".equals(packaging)) {
                var path = Paths.get(outPath + ".zip");
                try (OutputStream fos = Files.newOutputStream(path);
                     OutputStream bos = new BufferedOutputStream(fos);
                     ZipOutputStream zos = new ZipOutputStream(bos);
                     Stream<Path> files = Files.walk(outPath)) {
                    // Only regular files are added, so directories appear only through the file
                    // paths, and empty directories are not stored.
                    files.filter(file -> Files.isRegularFile(file))
                            .forEach(fp -> {
                                // Zip entry names always use '/', so bin\java.exe on Windows is
                                // stored as bin/java.exe.
                                String pathInZip = outPath.relativize(fp).toString().replace(File.separatorChar, '/');
                                var currentFile = fp.toFile();
                                ZipEntry zipEntry = new ZipEntry(pathInZip);
                                zipEntry.setSize(currentFile.length());
                                try {
                                    zos.putNextEntry(zipEntry);
                                    try (InputStream fin = Files.newInputStream(fp)) {
                                        Inputs.transferTo(fin, zos);
                                    }
                                    zos.closeEntry();
                                } catch (IOException e) {
                                    // forEach cannot throw checked exceptions, so an IO failure
                                    // while writing an entry is wrapped in a RuntimeException that
                                    // ends the stream.
                                    throw new RuntimeException(e);
                                }
                            });
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            } else if ("tgz".equals(packaging)) {
                var path = Paths.get(outPath + ".tgz");
                try (OutputStream fos = Files.newOutputStream(path);
                     OutputStream bos = new BufferedOutputStream(fos);
                     OutputStream gos = new GzipCompressorOutputStream(bos);
                     TarArchiveOutputStream tos = new TarArchiveOutputStream(gos);
                     Stream<Path> files = Files.walk(outPath)) {
                    // POSIX big-number mode stores sizes too large for the classic tar header, and
                    // GNU long-file mode stores names longer than 100 characters.
                    tos.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
                    tos.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
                    files.filter(file -> Files.isRegularFile(file))
                            .forEach(fp -> {
                                String pathInTgz = outPath.relativize(fp).toString();
                                var currentFile = fp.toFile();
                                TarArchiveEntry tarEntry = new TarArchiveEntry(currentFile, pathInTgz);
                                // The size must be set before putArchiveEntry, because the tar
                                // header is written first and the copied bytes have to match it.
                                tarEntry.setSize(currentFile.length());
                                // the entry is made with mode 0644: keep launchers executable
                                if (currentFile.canExecute()) {
                                    // 0755 is rwxr-xr-x.
                                    tarEntry.setMode(0755);
                                }
                                try {
                                    tos.putArchiveEntry(tarEntry);
                                    try (InputStream fin = Files.newInputStream(fp)) {
                                        Inputs.transferTo(fin, tos);
                                    }
                                    tos.closeArchiveEntry();
                                } catch (IOException e) {
                                    throw new RuntimeException(e);
                                }
                            });
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            } else {
                // Only "zip" and "tgz" are accepted, and the match is case-sensitive.
                throw new MojoExecutionException("unsupported compress type:" + packaging);
            }
        }
    }

    /**
     * mkdirs also creates missing parent directories; its return value is ignored, so a failure
     * shows up later as a copy error.
     */
    private void createDirectories() {
        if (!modulesDirectory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            modulesDirectory.mkdirs();
        }
    }
}
