/*
 * A value key for bound-service connections. Two keys are equal when both action and package
 * match, with nulls allowed, and hashCode agrees with that.
 */
package unnamed;

import java.util.Objects;

// Names a service to bind: its action and package.
public final class ConnectionKey {
    public final String action;
    public final String packageName;

    public ConnectionKey(String action, String packageName) {
        this.action = action;
        this.packageName = packageName;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ConnectionKey)) return false;
        ConnectionKey other = (ConnectionKey) obj;
        return Objects.equals(action, other.action) && Objects.equals(packageName, other.packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, packageName);
    }

    @Override
    public String toString() {
        // This text, such as "action in package", appears in the SERVICE_MISSING message.
        return action + " in " + packageName;
    }
}
