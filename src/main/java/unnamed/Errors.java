/*
 * Always throws NullPointerException with the given message and never returns normally.
 */
package unnamed;

public final class Errors {
    public static void reportNull(String message) {
        throw new NullPointerException(message);
    }
}
