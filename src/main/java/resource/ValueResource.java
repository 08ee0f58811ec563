package resource;

import com.bumptech.glide.load.engine.Resource;

/**
 * A resource that holds the value it is given; there is nothing to recycle.
 */
public class ValueResource implements Resource {

    protected final Object value;

    public ValueResource(Object value) {
        this.value = value;
    }

    @Override
    public Object get() {
        return value;
    }

    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public void recycle() {
    }
}
