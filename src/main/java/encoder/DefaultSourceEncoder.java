package encoder;

import codec.SourceEncoder;

/**
 * The source encoder a load provider uses when the source needs no encoding of its own.
 */
public class DefaultSourceEncoder implements SourceEncoder {
}
