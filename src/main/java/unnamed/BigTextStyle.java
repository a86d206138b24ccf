/*
 * Holds the long text that NotificationBuilder shows in expanded form.
 */
package unnamed;

public final class BigTextStyle {
    public CharSequence mBigText;
}
