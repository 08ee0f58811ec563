/*
 * Glide resource wrapping a non-null drawable. Subclasses supply the rest of the resource
 * contract, while get hands each caller its own new drawable.
 */
package drawable.wrap;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;

public abstract class DrawableResource implements Resource {
    protected final Drawable drawable;

    public DrawableResource(Drawable drawable) {
        if (drawable == null) {
            throw new NullPointerException("Drawable must not be null!");
        } else {
            this.drawable = drawable;
        }
    }

    // returns a new drawable built from the wrapped drawable's constant state
    @Override
    public final Drawable get() {
        return this.drawable.getConstantState().newDrawable();
    }
}
