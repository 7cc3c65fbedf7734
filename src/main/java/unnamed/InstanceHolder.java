package unnamed;

/**
 * Holder read by BookReader.leaveReader when the reader was entered from state 35.
 */
final class InstanceHolder {
    static InstanceHolder instance;
}
