/*
 * Keeps the version, vendor and platform wanted of the target jdk as three mutable strings, each
 * with a plain getter and setter, and renders all three in toString.
 */
package net.dongliu.jlink.model;

/**
 * Toolchain requirements of the target jdk. A field left null is not a requirement.
 */
public class JdkSetting {
    private String version;

    private String vendor;

    private String platform;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        // Null fields print as the word null, e.g. JdkSetting{version=17, vendor=null,
        // platform=null}.
        return "JdkSetting{version=" + version + ", vendor=" + vendor + ", platform=" + platform
                + "}";
    }
}
