package net.dongliu.commons;

/**
 * Stand-in for the maker's commons library: a small replacement with only the members this plugin
 * calls. Joins elements with a delimiter, each element wrapped in a prefix and a suffix.
 */
public class Joiner {
    private final String prefix;
    private final String suffix;
    private final String delimiter;

    private Joiner(String prefix, String suffix, String delimiter) {
        this.prefix = prefix;
        this.suffix = suffix;
        this.delimiter = delimiter;
    }

    public static Joiner of(String delimiter) {
        return new Joiner("", "", delimiter);
    }

    public static Joiner of(String prefix, String suffix, String delimiter) {
        return new Joiner(prefix, suffix, delimiter);
    }

    public String join(Iterable<?> elements) {
        var sb = new StringBuilder();
        for (var element : elements) {
            if (sb.length() > 0) {
                sb.append(delimiter);
            }
            sb.append(prefix).append(element).append(suffix);
        }
        return sb.toString();
    }
}
