package inject;

// double-checked locking guarantees that a provider is only ever invoked once, even when
// several threads request the value concurrently - the second check happens inside the
// synchronized block so that a thread waiting on the lock can still see the result left
// by whichever thread won the race to initialize it
public class DoubleCheck implements Provider {
    /**
     * Private sentinel, so no value a provider returns, null included, can be mistaken for "not
     * yet set".
     */
    private static final Object UNINITIALIZED = new Object();

    private volatile Provider provider;
    private volatile Object value = UNINITIALIZED;

    private DoubleCheck(Provider provider) {
        this.provider = provider;
    }

    public static Provider wrap(Provider delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("delegate cannot be null");
        } else {
            // An already wrapped provider is returned as is, avoiding a second layer of locking.
            return delegate instanceof DoubleCheck ? delegate : new DoubleCheck(delegate);
        }
    }

    /**
     * Passes newInstance through unless a different value was already stored.
     */
    public static Object assertSame(Object currentInstance, Object newInstance) {
        if (currentInstance != UNINITIALIZED && currentInstance != newInstance) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentInstance + " & " + newInstance + ". This is likely due to a circular dependency.");
        } else {
            return newInstance;
        }
    }

    @Override
    public Object get() {
        // The volatile field is read once into a local, so the fast path costs a single read.
        Object result = this.value;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = this.value;
                if (result == UNINITIALIZED) {
                    result = this.provider.get();
                    // provider.get() may call back into this method on the same thread, since the
                    // lock is reentrant. this.value is read again so a value stored during that
                    // call must match.
                    this.value = assertSame(this.value, result);
                    // the provider is no longer needed once the value has been produced, so
                    // drop the reference to let the provider itself be garbage collected
                    this.provider = null;
                }
            }
        }

        return result;
    }
}
