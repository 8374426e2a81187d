/*
 * Level data extended with the sky-and-back colour bitmap, the full shadow bitmap and the renderer
 * that built them.
 */
package de.pelrozo.xcannon.gameandroid;

import android.graphics.Bitmap;

import de.pelrozo.xcannon.game.LevelData;

public final class RenderedLevel extends LevelData {
    Bitmap colorBitmap;
    Bitmap shadowBitmap;
    final CastleRenderer renderer;

    public RenderedLevel(CastleRenderer r) {
        super(r);
        this.renderer = r;
    }
}
