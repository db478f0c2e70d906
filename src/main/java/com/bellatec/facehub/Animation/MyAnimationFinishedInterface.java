/*
 * No-op callback class whose myAnimationEnds method does nothing when called.
 */
package com.bellatec.facehub.Animation;

import android.view.animation.Animation;

public class MyAnimationFinishedInterface {
    public void myAnimationEnds(Animation animation){

    }
}
