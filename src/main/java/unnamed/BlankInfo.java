/*
 * An Entity subclass that adds no fields of its own.
 */
package unnamed;

public final class BlankInfo extends Entity {
}
