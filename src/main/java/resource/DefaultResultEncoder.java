package resource;

import codec.ResultEncoder;

/**
 * The result encoder for results that need no encoding of their own. It holds no state, so one
 * shared instance serves every caller.
 */
public class DefaultResultEncoder implements ResultEncoder {

    private static final DefaultResultEncoder INSTANCE = new DefaultResultEncoder();

    public static DefaultResultEncoder get() {
        return INSTANCE;
    }
}
