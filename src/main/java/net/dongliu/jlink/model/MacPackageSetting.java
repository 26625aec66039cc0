/*
 * Carries the macOS options for jpackage as seven mutable properties: six strings that default to
 * null and one boolean, sign, that defaults to false. Each field has a plain getter and setter,
 * and nothing here checks or combines the values.
 */
package net.dongliu.jlink.model;

/**
 * Holds the nested "mac" configuration. A field left null or false adds nothing to the jpackage
 * command.
 */
public class MacPackageSetting {
    private String packageIdentifier;

    private String packageName;

    private String packageSigningPrefix;

    /**
     * A primitive, so an unset sign reads as false rather than null, and callers cannot tell unset
     * from explicitly false.
     */
    private boolean sign;

    private String signingKeychain;

    private String signingKeyUserName;

    /**
     * Kept as a raw string, with no path resolution or existence check here.
     */
    private String installDir;

    public String getPackageIdentifier() {
        return packageIdentifier;
    }

    public void setPackageIdentifier(String packageIdentifier) {
        this.packageIdentifier = packageIdentifier;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageSigningPrefix() {
        return packageSigningPrefix;
    }

    public void setPackageSigningPrefix(String packageSigningPrefix) {
        this.packageSigningPrefix = packageSigningPrefix;
    }

    public boolean isSign() {
        return sign;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public String getSigningKeychain() {
        return signingKeychain;
    }

    public void setSigningKeychain(String signingKeychain) {
        this.signingKeychain = signingKeychain;
    }

    public String getSigningKeyUserName() {
        return signingKeyUserName;
    }

    public void setSigningKeyUserName(String signingKeyUserName) {
        this.signingKeyUserName = signingKeyUserName;
    }

    public String getInstallDir() {
        return installDir;
    }

    public void setInstallDir(String installDir) {
        this.installDir = installDir;
    }
}
