package codec;

/**
 * Writes a load's source data to the cache; a load provider hands one on.
 */
public interface SourceEncoder {
}
