/*
 * Renders one frame of the game onto a SurfaceView from a TerrainRenderer's state. The constructor
 * decodes each bitmap once and indexes single sprites and animation strips by particle type;
 * drawGame then locks the surface, draws the terrain bitmap, applies the camera, and paints
 * castles, particles, the flying projectile, the trajectory line and, when active, the aim
 * overlay. Most world objects are scaled to fixed widths (8 units for balls, powder, gold and
 * particles, 24 for cannons and the king), whatever the bitmap's resolution. Once a canvas is
 * locked it is always unlocked and posted in a finally block.
 */
package de.pelrozo.xcannon.gameandroid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import de.pelrozo.xcannon.game.Ball;
import de.pelrozo.xcannon.game.Castle;
import de.pelrozo.xcannon.game.Cannon;
import de.pelrozo.xcannon.game.PointCopy;
import de.pelrozo.xcannon.game.Particle;
import de.pelrozo.xcannon.game.Point;
import de.pelrozo.xcannon.game.Projectile;
import de.pelrozo.xcannon.game.ScoredPoint;
import de.pelrozo.xcannon.game.SpriteEffect;
import de.pelrozo.xcannonfree.R;

import java.util.ArrayList;

public class GameView extends SurfaceView {

	private static final boolean showFps = false;
	/**
	 * Rolling window of the last five frame rates for the FPS counter.
	 */
	private float[] frameRates = new float[5];
	private long lastFrameTime = 0;

	private Camera camera = new Camera();
	private AimOverlay aimOverlay = null;

	// Bitmaps
	private Bitmap cannonBitmap = null;
	private Bitmap baseBitmap = null;
	private Bitmap ballBitmap = null;
	private Bitmap kingBitmap = null;
	private Bitmap powderBitmap = null;
	private Bitmap goldBitmap = null;
	/**
	 * Wind flags indexed by the absolute wind divided by 20, from calm to strongest.
	 */
	private Bitmap[] flagBitmaps = new Bitmap[6];
	/**
	 * Keyed by particle type: plain particles look up spriteBitmaps, SpriteEffects look up
	 * animationFrames and then index by frame.
	 */
	private SparseArray<Bitmap> spriteBitmaps = new SparseArray<Bitmap>();
	/**
	 * Frame lists cut by loadFrames from horizontal strips.
	 */
	private SparseArray<ArrayList<Bitmap>> animationFrames = new SparseArray<ArrayList<Bitmap>>();

	// Paints
	private Paint backgroundPaint = new Paint();
	private Paint spritePaint = new Paint();
	private Paint effectPaint = new Paint();
	private Paint flagPaint = new Paint();
	/**
	 * One multiply filter per team, created on the first frame that draws that team and reused for
	 * the life of the view.
	 */
	private ColorFilter[] teamFilters = new ColorFilter[2];
	/**
	 * Faint copies of the ball drawn as the projectile's motion trail.
	 */
	private Paint ballCopyPaint = new Paint();
	private Paint shadowPaint = new Paint();
	private Paint trailPaint = new Paint();

	public ArrayList<Point> points = null;
	private ArrayList<Point> trajectory = null;
	private Matrix matrix = new Matrix();

	@SuppressWarnings("deprecation")
	public GameView(Context context, AttributeSet attrs) {
		
		super(context, attrs);

		Resources resources = context.getResources();
		
		backgroundPaint.setFilterBitmap(false);
		spritePaint.setFilterBitmap(true);
		flagPaint.setAntiAlias(true);
		flagPaint.setFilterBitmap(true);
		flagPaint.setStyle(Paint.Style.FILL);
		// Opaque colour for the flag pole; the same paint also draws the flag bitmap with a team
		// filter.
		flagPaint.setColor(0xFF645A41);
		effectPaint.setFilterBitmap(false);
		ballCopyPaint.setFilterBitmap(false);
		ballCopyPaint.setAlpha(50);
		trailPaint.setColor(0x66FFFFFF);
		trailPaint.setStyle(Paint.Style.STROKE);
		trailPaint.setAntiAlias(true);

		// Default bitmaps
		cannonBitmap = BitmapFactory.decodeResource(resources, R.drawable.cannon_small);
		baseBitmap = BitmapFactory.decodeResource(resources, R.drawable.base_small);
		ballBitmap = BitmapFactory.decodeResource(resources, R.drawable.ball);
		kingBitmap = BitmapFactory.decodeResource(resources, R.drawable.king0);
		powderBitmap = BitmapFactory.decodeResource(resources, R.drawable.powder0);
		goldBitmap = BitmapFactory.decodeResource(resources, R.drawable.gold);
		flagBitmaps[0] = BitmapFactory.decodeResource(resources, R.drawable.flag0);
		flagBitmaps[1] = BitmapFactory.decodeResource(resources, R.drawable.flag20);
		flagBitmaps[2] = BitmapFactory.decodeResource(resources, R.drawable.flag40);
		flagBitmaps[3] = BitmapFactory.decodeResource(resources, R.drawable.flag60);
		flagBitmaps[4] = BitmapFactory.decodeResource(resources, R.drawable.flag80);
		flagBitmaps[5] = BitmapFactory.decodeResource(resources, R.drawable.flag100);

		// Sprites
		loadSprite(1, R.drawable.sprite1, resources);
		loadSprite(2, R.drawable.smoke1, resources);
		loadSprite(30, R.drawable.smoke2, resources);
		loadSprite(5, R.drawable.headframe_wheel, resources);
		loadSprite(20, R.drawable.cobble, resources);

		// Animated sprites
		loadFrames(3, R.drawable.explosion1, resources, -1);
		loadFrames(4, R.drawable.headframe, resources, 11);
		loadFrames(7, R.drawable.kingfinal, resources, -1);
		loadFrames(24, R.drawable.mf, resources, 10);
	}

	// Methods for loading sprites
	private void loadSprite(int key, int resourceId, Resources resources) {
		// Keys are particle types; a plain particle whose type was never registered here makes
		// drawGame fail.
		spriteBitmaps.put(
				key,
				BitmapFactory.decodeResource(resources, resourceId));
	}

	/**
	 * Cuts a horizontal strip into equal-width frames; e.g. a 440 px strip with 11 frames gives 40
	 * px frames, while numberOfFrames -1 on a 32 px high, 256 px wide strip gives 8 square frames.
	 * The loop condition keeps only whole frames, dropping a narrower leftover column.
	 */
	private void loadFrames(int key, int resourceId, Resources resources,
			int numberOfFrames) {
		
		Bitmap strip = BitmapFactory.decodeResource(resources, resourceId);
		int height = strip.getHeight();
		int width = strip.getWidth();
		int frameWidth = (numberOfFrames > 0) ? (width / numberOfFrames)
				: height;
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (int x = 0; x <= width - frameWidth; x += frameWidth) {
			bitmaps.add(Bitmap.createBitmap(strip, x, 0, frameWidth, height));
		}
		animationFrames.put(key, bitmaps);
	}

	// Get the camera for this view
	public final Camera getCamera() {
		return camera;
	}

	public final void setAimOverlay(AimOverlay aimOverlay) {
		this.aimOverlay = aimOverlay;
	}

	// Draw the view on the next frame.
	public final void drawGame(TerrainRenderer renderer) {

		Canvas canvas = null;
		SurfaceHolder holder = getHolder();

		try {

			// lockCanvas returns null when the surface isn't available; the early return still
			// passes through finally, which then skips unlocking.
			canvas = holder.lockCanvas(null);
			if (canvas == null) {
				return;
			}

			int width = getWidth();
			int height = getHeight();

			// Draw terrain
			if (renderer.getTargetBitmap() != null) {
				// Draw the background terrain texture
				canvas.drawBitmap(renderer.getTargetBitmap(), 0, 0, backgroundPaint);
			}

			// Transform my point coordinates to canvas coordinates
			final int terrainLength = renderer.getHeights().length;
			// The terrain bitmap above was drawn before camera.applyTo; everything after uses the
			// camera's transform, which is recomputed from terrain size and view size on every
			// frame.
			camera.setBounds(
					terrainLength,
					terrainLength * 10);
			camera.setViewSize(width, height);
			camera.zoomOut();
			camera.resetOffsetY();
			camera.applyTo(canvas);

			// Draw castles
			for (int teamIndex = 0; teamIndex < 2; teamIndex++) {

				Castle castle = renderer.getCastle(teamIndex);
				
				// Draw team flag
				int wind = renderer.getWind();
				// The flag bitmap is anchored at an offset of (4, 12) from the flag point.
				float flagStartX = castle.flag.tileX;
				float flagStartY = castle.flag.tileY;
				float flagX = flagStartX + 4;
				float flagY = flagStartY + 12;
				
				// The filter multiplies each colour channel by the castle colour and adds nothing.
				if (teamFilters[teamIndex] == null) {
					
					teamFilters[teamIndex] = new LightingColorFilter(castle
							.getColor(), 0);
				}
				
				// flagPaint is shared by the pole and the flag, which sets a team filter, so the
				// pole colour must be reset on every team pass.
				flagPaint.setColorFilter(null);
				// The pole reaches 48 units from the flag point, or 14.4 when the flag is lowered.
				canvas.drawRect(flagX - 1,
						flagStartY + (castle.flag.lowered ? 14.400001f : 48), flagX + 2,
						flagStartY, flagPaint); // Flag pole

				if (renderer.getActiveCastle() == castle && !castle.flag.lowered) {
					
					// Example: wind -45 gives index 2 (flag40), drawn mirrored; with six bitmaps
					// the absolute wind must stay below 120.
					int flagNumber = Math.abs(wind) / 20;
					Bitmap currentFlag = flagBitmaps[flagNumber];
					int flagWidth = 36;
					// Scales the flag bitmap to 36 units wide.
					float flagScale = flagWidth / (float)currentFlag.getWidth();
					float flagMirror = (wind < 0) ? -1.0f : 1.0f;
					flagPaint.setColorFilter(teamFilters[teamIndex]);
					canvas.save();

					// The calm flag is shifted left by half its drawn width.
					if (currentFlag == flagBitmaps[0]) {
						
						canvas.translate(-currentFlag.getWidth() / 2.0f * flagScale, 0);
					}
					// Scaling about the flag anchor keeps it fixed while the flag's size and
					// direction change.
					canvas.scale(flagMirror * flagScale, flagScale,
							flagX, flagY);
					canvas.drawBitmap(currentFlag, flagX, flagY, flagPaint);
					canvas.restore();
				}

				// Draw cannons
				for (Cannon cannon : castle.getCannons()) {

					// Get cannon coordinates
					Point cannonPosition = cannon.getTip();
					float mirror = castle.isMirrored() ? -1.0f : 1.0f;
					float cannonLength = 24;

					// Cannon barrel, skipped once fired
					if (!cannon.isFired()) {

						// Matrix order: pivot the bitmap at (height, height/2), rotate by the
						// cannon angle (negated for a mirrored castle), move to the tip, then
						// scale to 24 units about the tip; mirrored castles get a negative scale
						// on both axes.
						int barrelHeight = cannonBitmap.getHeight();
						float cannonScale = cannonLength
								/ cannonBitmap.getWidth();
						matrix.setTranslate(-barrelHeight / 1.0f, -barrelHeight / 2.0f);
						matrix.postRotate(cannon.getAngle() * mirror);
						matrix.postTranslate(cannonPosition.tileX, cannonPosition.tileY);
						matrix.postScale(mirror * cannonScale, cannonScale * mirror,
								cannonPosition.tileX, cannonPosition.tileY);
						canvas.drawBitmap(cannonBitmap, matrix, spritePaint);
					}

					// Draw cannons base
					float baseHeight = baseBitmap.getHeight();
					// The base is centred on the tip at (height/2, height/2) of the bitmap and
					// flipped only horizontally for a mirrored castle.
					float baseScale = cannonLength / baseBitmap.getWidth();
					matrix.setTranslate(-baseHeight / 2.0f, -baseHeight / 2.0f);
					matrix.postTranslate(cannonPosition.tileX, cannonPosition.tileY);
					matrix.postScale(mirror * baseScale, baseScale, cannonPosition.tileX, cannonPosition.tileY);
					canvas.drawBitmap(baseBitmap, matrix, spritePaint);
				}

				// Draw powder
				float powderScale = 8.0f / powderBitmap.getWidth();
				// Scaling the canvas and dividing each position by the same factor draws an 8-unit
				// bitmap with its top-left corner at the world point; e.g. a 32 px bitmap gives
				// 0.25, so x 100 becomes 400 in scaled space, which lands back at 100.
				canvas.save();
				canvas.scale(powderScale, powderScale);

				for (ScoredPoint sp : castle.getSoldiers()) {
					canvas.drawBitmap(powderBitmap, sp.tileX / powderScale, sp.tileY
							/ powderScale, spritePaint);
				}

				canvas.restore();

				// Draw balls
				float ballScale = 8.0f / ballBitmap.getWidth();
				canvas.save();
				canvas.scale(ballScale, ballScale);

				for (Ball b : castle.getBalls()) {
					canvas.drawBitmap(ballBitmap, b.tileX / ballScale,
							b.tileY / ballScale, spritePaint);
				}

				canvas.restore();

				// Draw gold
				float goldScale = 8.0f / goldBitmap.getWidth();
				canvas.save();
				canvas.scale(goldScale, goldScale);

				for (PointCopy coin : castle.getCoins()) {
					canvas.drawBitmap(goldBitmap, coin.tileX / goldScale, coin.tileY
							/ goldScale, spritePaint);
				}

				canvas.restore();

				if (!castle.king.isMarked()) {

					canvas.save();

					// Scaling about the king's position keeps the bitmap's top-left corner there
					// while it shrinks to 24 units wide.
					float kingX = castle.king.tileX, kingY = castle.king.tileY, kingScale = 24.0f
							/ kingBitmap.getWidth();
					canvas.scale(kingScale, kingScale, kingX, kingY);
					canvas.drawBitmap(kingBitmap, kingX, kingY, spritePaint);
					canvas.restore();
				}
			}

			for (Particle particle : renderer.getParticles()) {
				
				Bitmap bitmap;
				if (particle instanceof SpriteEffect) {
					SpriteEffect spriteEffect = (SpriteEffect) particle;
					// The type must be a loadFrames key and frame must be within its list;
					// otherwise this throws.
					bitmap = animationFrames.get(spriteEffect.type).get(spriteEffect.frame);
				} else {
					bitmap = spriteBitmaps.get(particle.type);
				}

				float bitmapHeight = bitmap.getHeight();
				float bitmapWidth = bitmap.getWidth();
				float size = 8;
				float scale = size / bitmapWidth;
				
				// Alpha and filtering come from each particle, so effectPaint is set again on
				// every iteration.
				effectPaint.setAlpha(particle.alpha);
				effectPaint.setFilterBitmap(particle.filterBitmap);
				Matrix matrix = this.matrix;
				// Each particle is centred on its position, sized to 8 units times particle.scale,
				// flipped vertically by the negative y scale, then rotated and moved into place.
				matrix.setTranslate(-bitmapWidth * 0.5f, -bitmapHeight * 0.5f);
				matrix.postScale(particle.scale * scale, -particle.scale * scale);
				
				if (particle.rotation != 0) {
					matrix.postRotate(particle.rotation);
				}
				
				matrix.postTranslate(particle.posX, particle.posY);
				canvas.drawBitmap(bitmap, matrix, effectPaint);
			}

			// Draw projectile with its trail
			Projectile projectile = renderer.getProjectile();
			// Five faint copies run from the previous position to the current one at fractions 0,
			// 0.25, 0.5, 0.75 and 1; because the canvas is scaled about the current position, the
			// last copy is centred on it and earlier ones are pulled toward it by the scale
			// factor.
			if (projectile != null) {

				canvas.save();

				float ballScale = 8.0f / ballBitmap.getWidth();
				float projectileX = projectile.getPreciseX();
				float projectileY = projectile.getPreciseY();
				float prevX = projectile.getPrevX();
				float prevY = projectile.getPrevY();
				canvas.scale(ballScale, ballScale, projectileX, projectileY);

				// Draw projectile trail
				int positionOffset = ballBitmap.getWidth() / 2;
				float dx = projectileX - prevX;
				float dy = projectileY - prevY;
				
				for (int n = 0; n < 5; n++) {
					float fraction = n / 4.0f;
					canvas.drawBitmap(ballBitmap, (fraction * dx) + prevX - positionOffset,
							(fraction * dy) + prevY - positionOffset, ballCopyPaint);
				}

				canvas.restore();
			}

			// Draw trajectory
			if (trajectory != null) {
				if (trajectory.size() > 0) {

					// Lines
					trailPaint.setStrokeWidth(8.0f);
					// A single polyline through the trajectory points, 8 units wide, in
					// semi-transparent white.
					int count = trajectory.size();
					Path trail = new Path();
					Point startPoint = trajectory.get(0);
					trail.moveTo(startPoint.tileX, startPoint.tileY);
					for (int n = 1; n < count; n++) {
						Point currentPoint = trajectory.get(n);
						trail.lineTo(currentPoint.tileX, currentPoint.tileY);
					}
					canvas.drawPath(trail, trailPaint);
				}
			}

			// Draw aiming overlay
			if (aimOverlay != null) {
				// Drawn last among world objects, so it sits above them and uses the camera
				// transform already on the canvas.
				if (aimOverlay.isActive()) {
					
					aimOverlay.draw(canvas);
				}
			}

			// Draw FPS counter when enabled
			if (showFps) {
				
				// Identity matrix puts the counter in view pixels; each frame shifts the
				// five-entry window left, appends the new rate and shows their mean.
				canvas.setMatrix(null);
				Paint paint = new Paint();
				paint.setColor(Color.YELLOW);
				long milliseconds = System.currentTimeMillis();
				long frameTime = milliseconds - lastFrameTime;
				lastFrameTime = milliseconds;
				float frameRate = Math.round(1000.0f / frameTime);
				for (int index = 0; index < (frameRates.length - 1); index++) {
					
					frameRates[index] = frameRates[index + 1];
				}
				frameRates[frameRates.length - 1] = frameRate;
				float sum = 0;
				for (int index = 0; index < frameRates.length; index++) {
					
					sum += frameRates[index];
				}
				canvas.drawText(Float.toString(sum / frameRates.length), 5, 15,
						paint);
			}
		} finally {
			
			if (canvas != null) {
				
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Keeps a reference to the list, read on every later drawGame; null or an empty list draws no
	 * trajectory.
	 */
	public final void setTrajectory(ArrayList<Point> lines) {
		
		trajectory = lines;
	}
}
