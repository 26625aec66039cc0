package net.dongliu.commons;

/**
 * Stand-in for the maker's commons library: a small replacement with only the members this plugin
 * calls.
 */
public class Strings {
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isNullOrEmpty(str);
    }
}
