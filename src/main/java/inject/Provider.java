/*
 * Single-method source that yields an object on demand.
 */
package inject;

public interface Provider {
    Object get();
}
