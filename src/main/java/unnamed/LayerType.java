/*
 * Lists seven layer kinds, including NULL and UNKNOWN, as enum constants.
 */
package unnamed;

public enum LayerType {
    PRE_COMP,
    SOLID,
    IMAGE,
    NULL,
    SHAPE,
    TEXT,
    UNKNOWN
}
