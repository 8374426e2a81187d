/*
 * Clears to pixel value 0 a shaft below a headframe, 32 by 40 units scaled into bitmap pixels. Two
 * LineWalkers trace the slanted sides in step, each widening outward by h/6 over a depth of 3h. At
 * scale 1 that is 6 pixels over 120.
 */
package de.pelrozo.xcannon.gameandroid;

import android.graphics.Bitmap;

import de.pelrozo.xcannon.game.Cannon2;
import de.pelrozo.xcannon.game.LineWalker;

public final class TerrainCarver {
	public static void carveShaft(Bitmap target, Cannon2 headframe, float scale) {

		int x0 = (int)(headframe.tileX * scale);
		int y0 = (int)(headframe.tileY * scale);
		int w = (int)(32 * scale);
		int h = (int)(40 * scale);
		
		LineWalker left = new LineWalker(x0,y0,x0 - h/6, y0 + h * 3);
		LineWalker right = new LineWalker(x0 + w, y0, x0 + w + h/6, y0 + h * 3);
		while (true) {
			int y = left.getY();
			int xL = left.getX();
			int xR = right.getX();
			// Ends at the first position outside the bitmap.
			if (y < 0 || xL < 0 || y >= target.getHeight() || xR >= target.getWidth()) return;
			for (int x=xL;x<=xR;x++) {
				target.setPixel(x, y, 0);
			}

			// Stops as soon as either side's walker is done.
			if (!left.step() || !right.step()) break;
		}																   																  
	}

}
