package net.dongliu.commons.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the maker's commons library: a small replacement with only the members this plugin
 * calls.
 */
public class Inputs {
    /**
     * Copies all of the input to the output, leaving both open.
     */
    public static long transferTo(InputStream input, OutputStream output) throws IOException {
        return input.transferTo(output);
    }
}
