/*
 * Unchecked exception carrying the limit value, also shown in the message as
 * max_simultaneous=<limit>.
 */
package net.allalia.api;

public class DimensionLimitReachedException extends RuntimeException {

    private final int limit;

    public DimensionLimitReachedException(int limit) {
        super("Dimension limit reached: max_simultaneous=" + limit);
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
}
