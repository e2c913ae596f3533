/*
 * An LruCache from any key to a Drawable; its protected constructor limits creation to this
 * package and subclasses.
 */
package app.ipc;

import android.graphics.drawable.Drawable;

public final class DrawableLoader extends androidx.collection.LruCache<Object, Drawable> {

    protected DrawableLoader() {
        super(0);
    }
}
