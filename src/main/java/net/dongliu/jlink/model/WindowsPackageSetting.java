/*
 * Carries the Windows options for jpackage as eight mutable properties: five booleans that default
 * to false and three strings that default to null. Each field has a plain getter and setter, and
 * nothing here validates or links the values.
 */
package net.dongliu.jlink.model;

/**
 * Holds the nested "win" configuration. A field left null or false adds nothing to the jpackage
 * command.
 */
public class WindowsPackageSetting {
    /**
     * Primitive booleans cannot be null, so unset and explicitly false look the same to callers.
     */
    private boolean console;

    private boolean dirChooser;

    private boolean menu;

    /**
     * Stored independently of menu, and nothing here requires menu to be true when a group is set.
     */
    private String menuGroup;

    private boolean perUserInstall;

    private boolean shortcut;

    /**
     * Held as free text, and its UUID format is not checked here.
     */
    private String upgradeUuid;

    private String installDir;

    public boolean isConsole() {
        return console;
    }

    public void setConsole(boolean console) {
        this.console = console;
    }

    public boolean isDirChooser() {
        return dirChooser;
    }

    public void setDirChooser(boolean dirChooser) {
        this.dirChooser = dirChooser;
    }

    public boolean isMenu() {
        return menu;
    }

    public void setMenu(boolean menu) {
        this.menu = menu;
    }

    public String getMenuGroup() {
        return menuGroup;
    }

    public void setMenuGroup(String menuGroup) {
        this.menuGroup = menuGroup;
    }

    public boolean isPerUserInstall() {
        return perUserInstall;
    }

    public void setPerUserInstall(boolean perUserInstall) {
        this.perUserInstall = perUserInstall;
    }

    public boolean isShortcut() {
        return shortcut;
    }

    public void setShortcut(boolean shortcut) {
        this.shortcut = shortcut;
    }

    public String getUpgradeUuid() {
        return upgradeUuid;
    }

    public void setUpgradeUuid(String upgradeUuid) {
        this.upgradeUuid = upgradeUuid;
    }

    public String getInstallDir() {
        return installDir;
    }

    public void setInstallDir(String installDir) {
        this.installDir = installDir;
    }
}
