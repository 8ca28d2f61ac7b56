package unnamed;

/** Listens to a locator. */
public interface LocatorListener {
}
