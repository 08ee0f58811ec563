package provider;

import codec.Decoder;
import codec.ResultEncoder;
import codec.SourceEncoder;

/**
 * The decoders and encoders that load one kind of source.
 */
public interface LoadProvider {
    SourceEncoder getSourceEncoder();

    ResultEncoder getResultEncoder();

    Decoder getSourceDecoder();

    Decoder getFileDecoder();
}
