/*
 * An exception that carries a BindResult and uses that result's message.
 */
package unnamed;

public final class BindIntentException extends Exception {
    public final BindResult result;

    public BindIntentException(BindResult result) {
        super(result.message);
        this.result = result;
    }
}
