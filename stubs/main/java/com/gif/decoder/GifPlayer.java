/*
 * Stand-in for the com.gif.decoder library, which no registry serves (see README):
 * only the two calls that DeviceScanActivity makes on its player. Nothing in the app
 * creates one.
 */
package com.gif.decoder;

public interface GifPlayer {
    void pause();

    void release();
}
