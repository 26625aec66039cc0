/*
 * Prints the fixed word plain to standard output, then exits.
 */
package plain;

public class Main {
    public static void main(String[] args) {
        System.out.println("plain");
    }
}
