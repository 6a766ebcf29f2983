/*
 * Builds an animation set that scales a view vertically from zero to full height while fading it
 * in, or runs the reverse when it leaves. build must be called after construction to add the two
 * 400 ms children, and each further call adds another pair.
 */
package com.syvolia.wiget.anim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * Desc:Vertical scale combined with a fade, in or out
 * <p/>
 */

public class TransAlphaAnimation extends AnimationSet {

    public TransAlphaAnimation(boolean shareInterpolator) {
        super(shareInterpolator);
    }

    public TransAlphaAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void build(boolean isEnter){
        // Enter runs 0 to 1 and exit runs 1 to 0, so the same two values drive both the vertical
        // scale and the alpha.
        float alphaFrom = isEnter ? 0f : 1f;
        float alphaTo = 1 - alphaFrom;
        // Horizontal scale stays 1. The Y pivot at 0 relative to self is the top edge, so the view
        // grows downward from its top and shrinks back up to it.
        Animation scaleAnim = new ScaleAnimation(1f, 1f, alphaFrom, alphaTo,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
        Animation alphaAnim = new AlphaAnimation(alphaFrom, alphaTo);

        scaleAnim.setDuration(400);
        alphaAnim.setDuration(400);

        addAnimation(scaleAnim);
        addAnimation(alphaAnim);
    }

}
