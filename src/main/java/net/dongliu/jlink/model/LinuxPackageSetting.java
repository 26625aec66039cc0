/*
 * Carries the values of the linux configuration element. JPackageMojo reads it only on non-mac
 * unix builds, turning each non-null string into its matching jpackage option and a true shortcut
 * into a bare flag.
 */
package net.dongliu.jlink.model;

/**
 * Every string defaults to null and shortcut to false, which means no option is emitted for any of
 * them unless set.
 */
public class LinuxPackageSetting {
    private String packageName;

    private String debMaintainer;

    private String menuGroup;

    /**
     * Passed to jpackage as one string after --linux-package-deps, without splitting or joining
     * here.
     */
    private String packageDeps;

    private String rpmLicenseType;

    private String appRelease;

    private String appCategory;

    private boolean shortcut;

    /**
     * Emitted as the generic --install-dir option, shared with the mac and Windows settings.
     */
    private String installDir;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDebMaintainer() {
        return debMaintainer;
    }

    public void setDebMaintainer(String debMaintainer) {
        this.debMaintainer = debMaintainer;
    }

    public String getMenuGroup() {
        return menuGroup;
    }

    public void setMenuGroup(String menuGroup) {
        this.menuGroup = menuGroup;
    }

    public String getPackageDeps() {
        return packageDeps;
    }

    public void setPackageDeps(String packageDeps) {
        this.packageDeps = packageDeps;
    }

    public String getRpmLicenseType() {
        return rpmLicenseType;
    }

    public void setRpmLicenseType(String rpmLicenseType) {
        this.rpmLicenseType = rpmLicenseType;
    }

    public String getAppRelease() {
        return appRelease;
    }

    public void setAppRelease(String appRelease) {
        this.appRelease = appRelease;
    }

    public String getAppCategory() {
        return appCategory;
    }

    public void setAppCategory(String appCategory) {
        this.appCategory = appCategory;
    }

    public boolean isShortcut() {
        return shortcut;
    }

    public void setShortcut(boolean shortcut) {
        this.shortcut = shortcut;
    }

    public String getInstallDir() {
        return installDir;
    }

    public void setInstallDir(String installDir) {
        this.installDir = installDir;
    }
}
