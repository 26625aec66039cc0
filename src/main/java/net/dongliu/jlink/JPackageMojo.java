/*
 * Builds a native application package during the Maven package phase by running the JDK jpackage
 * tool as an external process. execute first accepts only jar packaging, then, when no main module
 * is configured, reads module name and main class from the built artifact and stores them in the
 * module field. runJPackage then reads that field and the other parameters to assemble the
 * jpackage argument list. It appends the mac, linux or win settings only on the matching operating
 * system, and fails the build when jpackage exits with a non-zero code. getTools locates jar, jmod
 * and jpackage in the selected JDK toolchain, or otherwise in the JDK running Maven.
 */
package net.dongliu.jlink;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.dongliu.commons.Joiner;
import net.dongliu.commons.collection.Collections2;
import net.dongliu.jlink.model.JPackageLauncher;
import net.dongliu.jlink.model.LinuxPackageSetting;
import net.dongliu.jlink.model.MacPackageSetting;
import net.dongliu.jlink.model.WindowsPackageSetting;
import net.dongliu.jlink.util.ModuleInfo;
import net.dongliu.jlink.util.ProcessResult;
import net.dongliu.jlink.util.ProcessUtils;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.apache.maven.toolchain.Toolchain;
import org.apache.maven.toolchain.ToolchainManager;
import org.codehaus.plexus.util.Os;

/**
 * Runtime and compile dependencies are resolved before the goal runs, and the goal binds to the
 * package phase unless a pom assigns another phase.
 */
@Mojo(name = "package", defaultPhase = LifecyclePhase.PACKAGE,
        requiresDependencyResolution = ResolutionScope.COMPILE_PLUS_RUNTIME)
public class JPackageMojo extends AbstractMojo {
    @Parameter(defaultValue = "${project}", readonly = true)
    private MavenProject project;

    /**
     * With finalName myapp and packaging jar this defaults to target/myapp.jar, the file whose
     * module descriptor execute reads when no module is configured.
     */
    @Parameter(defaultValue = "${project.build.directory}/${project.build.finalName}.${project.packaging}")
    private File projectArtifact;

    @Parameter
    private List<String> jvmOptions;

    @Component
    private ToolchainManager toolchainManager;

    @Parameter(defaultValue = "${session}", readonly = true)
    private MavenSession mavenSession;


    /**
     * application name
     */
    @Parameter(defaultValue = "${project.name}")
    private String name;

    /**
     * type of the package
     */
    @Parameter(required = true)
    private String type;

    /**
     * application version
     */
    @Parameter(defaultValue = "${project.version}")
    private String appVersion;

    /**
     * package description
     */
    @Parameter(defaultValue = "${project.description}")
    private String description;
    /**
     * copyright info
     */
    @Parameter
    private String copyright;

    /**
     * Passed through unchanged as --license-file, and only when set.
     */
    @Parameter
    private String licenseFile;

    /**
     * location of output
     */
    @Parameter(defaultValue = "${project.build.directory}")
    private String destination;

    /**
     * vendor of the package
     */
    @Parameter(defaultValue = "${project.groupId}")
    private String vendor;

    /**
     * enable verbose output
     */
    @Parameter
    private boolean verbose;

    /**
     * bind services
     */
    @Parameter
    private boolean bindServices;

    /**
     * add other module to image
     */
    @Parameter
    private List<String> addModules;

    /**
     * --module-path
     */
    @Parameter
    private List<String> modulePaths;

    /**
     * --runtime-image
     */
    @Parameter
    private String runtimeImage;

    /**
     * --icon
     */
    @Parameter
    private String icon;

    /**
     * --resource-dir
     */
    @Parameter
    private String resourceDir;

    /**
     * --add-launcher
     */
    @Parameter
    private List<JPackageLauncher> launchers;

    /**
     * --file-associations
     */
    @Parameter
    private List<File> fileAssociations;

    /**
     * --arguments
     */
    @Parameter
    private List<String> arguments;

    /**
     * --java-options
     */
    @Parameter
    private List<String> javaOptions;

    /**
     * main module in --module
     */
    @Parameter
    private String module;

    /**
     * settings for platform(mac/linux/win)
     */
    @Parameter(name = "mac")
    private MacPackageSetting macPackageSetting;

    /**
     * Read only when the build runs on Linux or another non-mac unix; otherwise ignored.
     */
    @Parameter(name = "linux")
    private LinuxPackageSetting linuxPackageSetting;

    /**
     * Read only when the build runs on Windows.
     */
    @Parameter(name = "win")
    private WindowsPackageSetting windowsPackageSetting;

    /**
     * These setters take the values of the configuration elements named mac, linux and win, which
     * differ from the field names.
     */
    public void setMac(MacPackageSetting macPackageSetting) {
        this.macPackageSetting = macPackageSetting;
    }

    public void setLinux(LinuxPackageSetting linuxPackageSetting) {
        this.linuxPackageSetting = linuxPackageSetting;
    }

    public void setWin(WindowsPackageSetting windowsPackageSetting) {
        this.windowsPackageSetting = windowsPackageSetting;
    }

    /**
     * Order matters here: module must be resolved before runJPackage, which adds it as the
     * --module value unconditionally.
     */
    @Override
    public void execute() throws MojoExecutionException {
        String packaging = project.getModel().getPackaging();
        // Any packaging other than jar, compared without case, logs an error and returns, so no
        // package is built and the build itself does not fail.
        if (!packaging.equalsIgnoreCase("jar")) {
            getLog().error("require packaging type to be jar or jmod, '" + packaging + " not supported'");
            return;
        }
        // DescribeModule gets the paths of the jar and jmod tools from the same JDK that will run
        // jpackage, plus the artifact to inspect.
        DescribeModule describeModule = new DescribeModule(getTools("jar"),
                getTools("jmod"), projectArtifact.toPath());
        // Inference happens only when module is not configured, and it needs both a descriptor and
        // a main class. For example, module com.example.app with main class com.example.app.Main
        // yields "com.example.app/com.example.app.Main". A descriptor without a main class leaves
        // module null.
        if (module == null) {
            ModuleInfo projectModuleInfo = describeModule.describe();
            if (projectModuleInfo != null && projectModuleInfo.mainClass() != null) {
                module = projectModuleInfo.name() + "/" + projectModuleInfo.mainClass();
                getLog().info("using main module: " + module);
            }
        }
        // Reached when neither configuration nor the artifact supplied a main module.
        if (module == null) {
            throw new RuntimeException("main module required");
        }

        getLog().info("creating jpackage image at " + destination + File.separator + name);
        runJPackage();
    }

    /**
     * A jdk toolchain from the build context wins, and a tool it cannot find is an error. Without
     * a toolchain the path is built from java.home, for example /opt/jdk plus jpackage giving
     * /opt/jdk/bin/jpackage, or jpackage.exe on Windows. That fallback path is not checked for
     * existence, and the toolchain is looked up again on every call.
     */
    private Path getTools(String toolName) {
        Toolchain toolchain = toolchainManager.getToolchainFromBuildContext("jdk", mavenSession);
        Path toolPath;
        if (toolchain != null) {
            String toolPathStr = toolchain.findTool(toolName);
            if (toolPathStr == null) {
                throw new RuntimeException("tools not found in tool chain: " + toolchain);
            }
            toolPath = Paths.get(toolPathStr);
        } else {
            String javaHome = System.getProperty("java.home");
            if (Os.isFamily(Os.FAMILY_WINDOWS)) {
                toolName = toolName + ".exe";
            }
            toolPath = Paths.get(javaHome, "bin", toolName);
        }
        return toolPath;
    }

    /**
     * The first list element is the executable and every later element is passed to it as one
     * separate argument. Option and value are always added as adjacent elements, so a value
     * containing spaces needs no quoting.
     */
    private void runJPackage() throws AssertionError, MojoExecutionException {
        List<String> command = new ArrayList<>();
        command.add(getTools("jpackage").toString());
        command.add("--name");
        command.add(name);
        command.add("--type");
        command.add(type);
        command.add("--app-version");
        command.add(appVersion);
        command.add("--dest");
        command.add(destination);
        command.add("--vendor");
        command.add(vendor);

        if (description != null) {
            command.add("--description");
            command.add(description);
        }

        if (copyright != null) {
            command.add("--copyright");
            command.add(copyright);
        }
        if (licenseFile != null) {
            command.add("--license-file");
            command.add(licenseFile);
        }

        if (icon != null) {
            command.add("--icon");
            command.add(icon);
        }

        // With no resourceDir configured, a per-OS default under src/main/deploy is used only if
        // that directory exists. On mac, macOS is tried before osx; Linux and other unix use
        // linux; Windows uses windows. The result is written back into the field, so it persists
        // on this mojo instance.
        if (resourceDir == null) {
            Path defaultResourceDir;
            if (Os.isFamily("mac")) {
                defaultResourceDir = project.getBasedir().toPath().resolve("src/main/deploy/macOS");
                if (!Files.exists(defaultResourceDir)) {
                    defaultResourceDir = project.getBasedir().toPath().resolve("src/main/deploy/osx");
                }
            } else if (Os.isFamily("unix")) {
                defaultResourceDir = project.getBasedir().toPath().resolve("src/main/deploy/linux");
            } else if (Os.isFamily("windows")) {
                defaultResourceDir = project.getBasedir().toPath().resolve("src/main/deploy/windows");
            } else {
                defaultResourceDir = null;
            }
            if (defaultResourceDir != null && Files.exists(defaultResourceDir)) {
                resourceDir = defaultResourceDir.toString();
            }
        }
        if (resourceDir != null) {
            getLog().info("using resource dir: " + resourceDir);
            command.add("--resource-dir");
            command.add(resourceDir);
        }

        if (verbose) {
            command.add("--verbose");
        }

        command.add("--module");
        command.add(module);
        if (bindServices) {
            command.add("--bind-services");
        }
        // Joined into a single value, for example java.sql and java.desktop become
        // "java.sql,java.desktop".
        if (addModules != null && !addModules.isEmpty()) {
            command.add("--add-modules");
            command.add(String.join(",", addModules));
        }
        if (modulePaths != null && !modulePaths.isEmpty()) {
            command.add("--module-path");
            // All paths go in one argument, joined with the platform's path separator.
            command.add(String.join(File.pathSeparator, modulePaths));
        }

        if (runtimeImage != null) {
            command.add("--runtime-image");
            command.add(runtimeImage);
        }

        // Each entry gets its own flag, so arguments a and b become --arguments a --arguments b
        // rather than one joined value; java options and file associations below follow the same
        // pattern.
        if (arguments != null && !arguments.isEmpty()) {
            for (String argument : arguments) {
                command.add("--arguments");
                command.add(argument);
            }
        }

        if (javaOptions != null && !javaOptions.isEmpty()) {
            for (String javaOption : javaOptions) {
                command.add("--java-options");
                command.add(javaOption);
            }
        }

        if (fileAssociations != null && !fileAssociations.isEmpty()) {
            for (File fileAssociation : fileAssociations) {
                command.add("--file-associations");
                command.add(fileAssociation.toString());
            }
        }

        // Each launcher becomes name=file, for example cli and cli.properties give
        // "cli=cli.properties".
        if (launchers != null && !launchers.isEmpty()) {
            for (JPackageLauncher launcher : launchers) {
                command.add("--add-launcher");
                command.add(String.format("%s=%s", launcher.getName(), launcher.getFile()));
            }
        }

        // At most one platform block applies per OS, and each is skipped when its settings element
        // is absent.
        if (Os.isFamily("mac") && macPackageSetting != null) {
            addMacParameters(command);
        }

        // On macOS "unix" also matches, so mac is excluded here.
        if (Os.isFamily("unix") && !Os.isFamily("mac") && linuxPackageSetting != null) {
            addLinuxParameters(command);
        }

        if (Os.isFamily("windows") && windowsPackageSetting != null) {
            addWindowsParameters(command);
        }

        // The space-joined string is only for the log. The process receives the list elements as
        // separate arguments.
        getLog().info("run jpackage: " + Joiner.of(" ").join(command));
        ProcessResult result = ProcessUtils.execute(Collections2.toArray(command, String[]::new));
        // A non-zero exit fails the build. stderr is preferred and stdout is shown only when
        // stderr is empty.
        if (result.exitCode() != 0) {
            String message = result.stderr().isEmpty() ? result.stdout() : result.stderr();
            throw new MojoExecutionException("jpackage error: " + message);
        }
    }

    /**
     * Boolean settings add a bare flag only when true. String settings add a flag and value only
     * when non-null. --install-dir carries the same name on every platform.
     */
    private void addWindowsParameters(List<String> command) {
        if (windowsPackageSetting.isConsole()) {
            command.add("--win-console");
        }
        if (windowsPackageSetting.isDirChooser()) {
            command.add("--win-dir-chooser");
        }
        if (windowsPackageSetting.isMenu()) {
            command.add("--win-menu");
        }
        if (windowsPackageSetting.getMenuGroup() != null) {
            command.add("--win-menu-group");
            command.add(windowsPackageSetting.getMenuGroup());
        }
        if (windowsPackageSetting.isPerUserInstall()) {
            command.add("--win-per-user-install");
        }
        if (windowsPackageSetting.isShortcut()) {
            command.add("--win-shortcut");
        }
        if (windowsPackageSetting.getUpgradeUuid() != null) {
            command.add("--win-upgrade-uuid");
            command.add(windowsPackageSetting.getUpgradeUuid());
        }
        if (windowsPackageSetting.getInstallDir() != null) {
            command.add("--install-dir");
            command.add(windowsPackageSetting.getInstallDir());
        }
    }

    /**
     * Each non-null string becomes a --linux-* option with its value, and shortcut adds a bare
     * flag when true. Order follows the setting fields, not any jpackage requirement.
     */
    private void addLinuxParameters(List<String> command) {
        if (linuxPackageSetting.getPackageName() != null) {
            command.add("--linux-package-name");
            command.add(linuxPackageSetting.getPackageName());
        }
        if (linuxPackageSetting.getDebMaintainer() != null) {
            command.add("--linux-deb-maintainer");
            command.add(linuxPackageSetting.getDebMaintainer());
        }
        if (linuxPackageSetting.getMenuGroup() != null) {
            command.add("--linux-menu-group");
            command.add(linuxPackageSetting.getMenuGroup());
        }
        if (linuxPackageSetting.getPackageDeps() != null) {
            command.add("--linux-package-deps");
            command.add(linuxPackageSetting.getPackageDeps());
        }
        if (linuxPackageSetting.getRpmLicenseType() != null) {
            command.add("--linux-rpm-license-type");
            command.add(linuxPackageSetting.getRpmLicenseType());
        }
        if (linuxPackageSetting.getAppRelease() != null) {
            command.add("--linux-app-release");
            command.add(linuxPackageSetting.getAppRelease());
        }
        if (linuxPackageSetting.getAppCategory() != null) {
            command.add("--linux-app-category");
            command.add(linuxPackageSetting.getAppCategory());
        }
        if (linuxPackageSetting.isShortcut()) {
            command.add("--linux-shortcut");
        }
        if (linuxPackageSetting.getInstallDir() != null) {
            command.add("--install-dir");
            command.add(linuxPackageSetting.getInstallDir());
        }
    }

    /**
     * Signing options are passed independently: --mac-sign is a bare flag, and the keychain, key
     * user name and signing prefix are each added only when set.
     */
    private void addMacParameters(List<String> command) {
        if (macPackageSetting.getPackageIdentifier() != null) {
            command.add("--mac-package-identifier");
            command.add(macPackageSetting.getPackageIdentifier());
        }
        if (macPackageSetting.getPackageName() != null) {
            command.add("--mac-package-name");
            command.add(macPackageSetting.getPackageName());
        }
        if (macPackageSetting.getPackageSigningPrefix() != null) {
            command.add("--mac-package-signing-prefix");
            command.add(macPackageSetting.getPackageSigningPrefix());
        }
        if (macPackageSetting.isSign()) {
            command.add("--mac-sign");
        }
        if (macPackageSetting.getSigningKeychain() != null) {
            command.add("--mac-signing-keychain");
            command.add(macPackageSetting.getSigningKeychain());
        }
        if (macPackageSetting.getSigningKeyUserName() != null) {
            command.add("--mac-signing-key-user-name");
            command.add(macPackageSetting.getSigningKeyUserName());
        }
        if (macPackageSetting.getInstallDir() != null) {
            command.add("--install-dir");
            command.add(macPackageSetting.getInstallDir());
        }
    }
}
