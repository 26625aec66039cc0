/*
 * Parses a -n/--name option with Commons CLI, then prints a greeting built from that name.
 */
package app;

import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;

public class Main {
    public static void main(String[] args) throws Exception {
        var options = new Options().addOption("n", "name", true, "who to greet");
        var line = new DefaultParser().parse(options, args);
        // An unset greeting property or a missing option prints as the text null.
        System.out.println(System.getProperty("greeting") + ", " + line.getOptionValue("n"));
    }
}
