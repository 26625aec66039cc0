package net.dongliu.jlink.model;

import java.io.File;

/**
 * Holds one nested "launcher" of the package goal, passed to jpackage as --add-launcher name=file.
 */
public class JPackageLauncher {
    private String name;

    private File file;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
