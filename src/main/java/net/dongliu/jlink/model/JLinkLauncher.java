package net.dongliu.jlink.model;

/**
 * Holds one nested "launcher" of the link goal, passed to jlink as
 * --launcher name=module[/mainClass].
 */
public class JLinkLauncher {
    private String name;

    private String module;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }
}
