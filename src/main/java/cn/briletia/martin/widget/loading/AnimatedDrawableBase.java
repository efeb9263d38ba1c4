package cn.briletia.martin.widget.loading;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Base class for drawables that animate themselves.
 */
public abstract class AnimatedDrawableBase extends Drawable implements Animatable {
}
