/*
 * Stages of the update flow; UpdateButtonClickListener reads the current one to pick each button's
 * action.
 */
package unnamed;

public enum UpdateState {
    AVAILABLE,
    DOWNLOADING,
    READY,
    NEEDS_INSTALL_PERMISSION,
    FAILED
}
