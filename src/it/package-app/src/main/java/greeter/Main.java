/*
 * Prints the greeting system property followed by all arguments, separated by spaces.
 */
package greeter;

public class Main {
    public static void main(String[] args) {
        System.out.println(System.getProperty("greeting") + " " + String.join(" ", args));
    }
}
