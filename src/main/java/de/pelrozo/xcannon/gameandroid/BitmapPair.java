package de.pelrozo.xcannon.gameandroid;

import android.graphics.Bitmap;

/**
 * A front and a back bitmap drawn for the same area.
 */
final class BitmapPair {
    Bitmap front;
    Bitmap back;
}
