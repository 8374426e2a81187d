package de.pelrozo.xcannon.gameandroid;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import de.pelrozo.xcannon.game.Battle;
import de.pelrozo.xcannon.game.BattleListener;
import de.pelrozo.xcannon.game.Cannon2;
import de.pelrozo.xcannon.game.LevelLayout;
import de.pelrozo.xcannon.game.LineWalker;
import de.pelrozo.xcannon.Settings;

/**
 * A Battle whose terrain is drawn into bitmaps. Hits and shafts copy pixels from the colour bitmap
 * onto the shadow bitmap.
 */
public final class TerrainRenderer extends Battle {
	private GameView gameView;
	
	private Bitmap sourceBitmap = null;
	private Bitmap targetBitmap = null;
	
	public Bitmap getTargetBitmap() { return targetBitmap; }
	public Bitmap getSourceBitmap() { return sourceBitmap; }

	private Paint paint = null;
	private Canvas canvas = null;
	private boolean paintReady = false;
	
	private float getScaleFactor() {
		// Bitmap pixels per terrain unit. For example, a 1024-pixel bitmap over 512 terrain units
		// gives 2.
		return (float) sourceBitmap.getWidth() / terrain.getWidth();
	}
	
	public TerrainRenderer(LevelLayout layout, GameView gameView, int turnLength, BattleListener listener) {
		super(turnLength, listener);
		this.gameView = gameView;
		
		Resources r = gameView.getResources();
		Settings settings = new Settings(gameView.getContext());
		
		RenderedLevel level = null;

		// Levels are rebuilt until both castles have width 3 or more, at least one cannon, and
		// positive funds. There is no retry limit.
		while (true) {
			level = new CastleRenderer(r).buildLevel(layout);
			
			// retry until both castles meet the minimum sizes
			if (level.leftCastle.getWidth() < 3 || level.rightCastle.getWidth() < 3) continue;
			if (level.leftCastle.getCannons().size() <= 0 || level.rightCastle.getCannons().size() <= 0) continue;
			if (level.leftCastle.getFunds() <= 0 || level.rightCastle.getFunds() <= 0) continue;
			
			break;
		}
		
		sourceBitmap = level.colorBitmap;
		targetBitmap = level.shadowBitmap;

		heights = level.heights;
		terrain = level.terrain;
		castles[0] = level.leftCastle;
		castles[1] = level.rightCastle;
		castleMasks[0] = level.leftMask;
		castleMasks[1] = level.rightMask;
		
		// A null context is passed when sound is disabled, so no sounds are loaded.
		effects = new SoundPlayer(this.particles, settings.isSoundEnabled() ? gameView.getContext() : null);
		paint = new Paint();
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		// The shader samples sourceBitmap, so strokes drawn onto targetBitmap reveal the colour
		// image at the same pixels. It repeats horizontally and mirrors vertically.
		paint.setShader(new BitmapShader(sourceBitmap, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR));

		// Canvas requires targetBitmap to be mutable.
		canvas = new Canvas(targetBitmap);
	}
	
	@Override public void redraw() {
		// GameThread calls this every frame.
		gameView.drawGame(this);
	}
	
	
	// draws the projectile's path into the target bitmap, textured with the terrain of the sourceBitmap
	@Override protected boolean resolveImpact() {
		boolean hit = super.resolveImpact();
		if (hit) {
			float scale = getScaleFactor();
			if (!paintReady) {
				// Set on the first hit only, as 12 terrain units in bitmap pixels.
				paint.setStrokeWidth(12 * scale);
				paintReady = true;
			}
			float x0 = projectile.getPreciseX() * scale;
			float y0 = projectile.getPreciseY() * scale;
			float x1 = projectile.getPrecisePrevX() * scale;
			float y1 = projectile.getPrecisePrevY() * scale;
			
			// Terrain y grows upward while bitmap rows grow downward.
			y0 = getSourceBitmap().getHeight() - y0;
			y1 = getSourceBitmap().getHeight() - y1;
			
			canvas.drawLine(x0, y0, x1, y1, paint);
			
			canvas.drawLine(x1 - 1 * scale, y1, x1 + 1 * scale, y1, paint);
		}
		return hit;
	}
	
	// we override this function to make the digged shafts use the original looks...
	@Override public void digShafts() {
		for (int i=0;i<2;i++) {
			Cannon2 headframe = getCastle(i).headframe;
			// Only a headframe that is ready and has no sprite gets a shaft.
			if (!headframe.isReady()) continue;
			if (headframe.hasSprite()) continue;
			
			// prepare bitmaps for source (bg image) and target (shadow image):
			Bitmap target = targetBitmap;
			Bitmap source = sourceBitmap;
			float scale = getScaleFactor();
			
			// calculate shaft position and size in bitmap pixels:
			int x0 = (int)(headframe.tileX * scale);
			int y0 = (int)(headframe.tileY * scale);
			// The shaft is 32 by 40 units. Its walls lean out by h/6 and run 3h long. At scale 2:
			// w = 64, h = 80, so the walls run 240 rows and spread 13 px each side.
			int w = (int)(32 * scale);
			int h = (int)(40 * scale);
			
			LineWalker left = new LineWalker(x0,y0,x0 - h/6, y0 + h * 3);
			LineWalker right = new LineWalker(x0 + w, y0, x0 + w + h/6, y0 + h * 3);
			while (true) {
				int y = left.getY();
				int xL = left.getX();
				int xR = right.getX();
				// Stops as soon as either wall leaves the bitmap.
				if (y < 0 || xL < 0 || y >= target.getHeight() || xR >= target.getWidth())
					break;
				
				for (int x=xL;x<=xR;x++) {
					target.setPixel(x, target.getHeight() - y, source.getPixel(x, target.getHeight() - y));
				}

				// Ends when either walker reaches its end point.
				if (!left.step() || !right.step()) break;
			}																   																  
		}
		// Pixels are copied before the base class digs the shaft.
		super.digShafts();
	}

}
