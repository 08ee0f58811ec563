package codec;

/**
 * Writes a load's decoded result to the cache; a load provider hands one on.
 */
public interface ResultEncoder {
}
