/*
 * Unchecked exception that keeps the clashing dimension ID and puts it in the message as
 * "Dimension already exists: <id>"; the second constructor also keeps a cause.
 */
package net.allalia.api;

public class DimensionAlreadyExistsException extends RuntimeException {

    private final String dimensionId;

    public DimensionAlreadyExistsException(String dimensionId) {
        super("Dimension already exists: " + dimensionId);
        this.dimensionId = dimensionId;
    }

    public DimensionAlreadyExistsException(String dimensionId, Throwable cause) {
        super("Dimension already exists: " + dimensionId, cause);
        this.dimensionId = dimensionId;
    }

    public String getDimensionId() {
        return dimensionId;
    }
}
