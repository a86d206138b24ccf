package unnamed;

public final class SystemProps {
    // The system property as a long within [min, max], or the default when it is unset.
    public static long getLong(String name, long defaultValue, long min, long max) {
        String value = System.getProperty(name);
        // An unset property returns the default unchecked, even if it lies outside [min, max].
        if (value == null) return defaultValue;
        long parsed;
        try {
            // "-5" parses to -5; " 5" or "5L" is not a number and throws.
            parsed = Long.parseLong(value);
        } catch (NumberFormatException error) {
            throw new IllegalStateException("System property '" + name + "' is not a number: '" + value + "'");
        }
        // Both bounds are inclusive, so min and max themselves pass.
        if (parsed < min || parsed > max) {
            throw new IllegalStateException("System property '" + name + "' should be in " + min + ".." + max
                + ", but is " + parsed);
        }
        return parsed;
    }
}
