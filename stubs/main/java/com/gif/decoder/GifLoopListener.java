/*
 * Stand-in for the com.gif.decoder library, which no registry serves (see README):
 * what a GifAnimationDrawable tells its listener about its loops.
 */
package com.gif.decoder;

public interface GifLoopListener {
    /** Loop loopNumber (from 1) has played to its last frame. */
    void onLoopPlayed(int loopNumber);

    /** The last of the loops asked for has played; the animation has stopped. */
    void onLoopsFinished(int loopNumber);
}
