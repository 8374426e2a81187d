/*
 * Draws an aiming widget around the current player's cannon and turns touches on it into power,
 * angle and fire commands. setTarget supplies the player and a scale, and a non-null player is
 * what makes isActive true; reset clears it again. draw and getTouchOffset use inverse transforms
 * built from the same scale and screen density, so the hit tests in onPress, onDrag and onRelease
 * work in the same units the widget is drawn in. onPress picks a mode code, onDrag applies the
 * drag modes, and onRelease stops step timers or fires, then returns mode to -1.
 */
package de.pelrozo.xcannon.gameandroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.util.DisplayMetrics;
import android.widget.Toast;

import de.pelrozo.xcannon.game.Point;
import de.pelrozo.xcannon.player.Player;
import de.pelrozo.xcannonfree.R;

import java.util.Timer;

public final class AimOverlay {

	/**
	 * Repeats a step while a step button is held; created in onPress and cancelled in onRelease or
	 * reset.
	 */
	Timer timer = null;
	Player player = null;

	private final Context context;
	private Paint dashPaint;
	private Paint outlinePaint;
	private Paint textPaint;
	private Paint arcPaint;
	private Paint glowPaint;
	private Paint edgePaint;
	private Paint outlineCopyPaint;
	private Paint dotPaint;
	private Paint activeDotPaint;
	/**
	 * Zoom factor from setTarget; a larger value makes the widget smaller on screen, since draw
	 * divides by it.
	 */
	private float scale = 1.0f;
	private DisplayMetrics metrics;

	/**
	 * Current touch mode: -1 idle, 11 power drag, 22 angle drag, 33 and 44 angle step up and down,
	 * 55 and 66 power step up and down, 77 fire button held.
	 */
	private int mode = -1;
	/**
	 * Gap between the touched angle and the cannon angle when an angle drag starts, so dragging
	 * keeps the grab point instead of snapping the cursor to the finger.
	 */
	private float angleOffset = 0;

	public AimOverlay(Context context, DisplayMetrics metrics) {
		
		this.context = context;
		this.metrics = metrics;
		dashPaint = new Paint();
		dashPaint.setColor(Color.WHITE);
		dashPaint.setAlpha(200);
		dashPaint.setStrokeWidth(1);
		dashPaint.setStyle(Style.STROKE);
		dashPaint.setPathEffect(new DashPathEffect(new float[] { 8, 3 }, 0));
		dashPaint.setAntiAlias(true);

		outlinePaint = new Paint();
		outlinePaint.setColor(Color.BLACK);
		outlinePaint.setStyle(Style.STROKE);
		outlinePaint.setAntiAlias(true);
		outlinePaint.setAlpha(150);
		outlinePaint.setStrokeWidth(0.5f);

		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setStyle(Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setAlpha(180);
		textPaint.setTextSize(10);
		textPaint.setLinearText(true);

		arcPaint = new Paint();
		arcPaint.setColor(Color.RED);
		arcPaint.setStyle(Style.FILL);
		arcPaint.setAlpha(128);
		// Gradient centred at (75, 0), inside the power ring's band, so the filled power arc
		// shades from yellow to red.
		arcPaint.setShader(new RadialGradient(75, 0, 100, Color.YELLOW,
				Color.RED, TileMode.CLAMP));

		glowPaint = new Paint();
		glowPaint.setStyle(Style.FILL);
		glowPaint.setAlpha(150);
		glowPaint.setShader(new RadialGradient(0, 0, 800, Color.WHITE,
				Color.BLACK, TileMode.CLAMP));

		edgePaint = new Paint();
		edgePaint.setColor(Color.BLACK);
		edgePaint.setStyle(Style.STROKE);
		edgePaint.setAntiAlias(true);
		edgePaint.setAlpha(150);
		edgePaint.setStrokeWidth(0.5f);
		edgePaint.setStrokeJoin(Paint.Join.ROUND);
		edgePaint.setStrokeCap(Paint.Cap.ROUND);
		edgePaint.setPathEffect(new CornerPathEffect(0.1f));

		outlineCopyPaint = new Paint(outlinePaint);

		dotPaint = new Paint();
		dotPaint.setColor(Color.RED);
		dotPaint.setStyle(Style.FILL);
		dotPaint.setAlpha(100);
		dotPaint.setShader(new RadialGradient(5, 5, 20, Color.YELLOW,
				Color.RED, TileMode.CLAMP));

		activeDotPaint = new Paint();
		activeDotPaint.setColor(Color.RED);
		activeDotPaint.setStyle(Style.FILL);
		activeDotPaint.setAlpha(220);
		activeDotPaint.setShader(new RadialGradient(5, 5, 20, Color.YELLOW,
				Color.RED, TileMode.CLAMP));
	}

	/**
	 * Gets X-Y coordinates of the touch relative to the cannon.
	 */
	private PointF getTouchOffset(Point touch) {
	
		Point cannonPosition = player.getCannonPosition();
		float cannonX = cannonPosition.tileX;
		float cannonY = cannonPosition.tileY;
		float touchX = touch.tileX;
		float touchY = touch.tileY;
		float offsetX = touchX - cannonX;
		float offsetY = touchY - cannonY;
		// Inverse of the canvas scale in draw; e.g. with xdpi 320 and scale 1, draw enlarges by
		// 3.6, so a touch 36 view units from the cannon becomes 10 overlay units. Callers must
		// have checked isActive, as player is dereferenced above.
		float scale = this.scale / 180.0f / (metrics.xdpi / 160.0f) * 100.0f;
		offsetX *= scale;
		offsetY *= scale;
		
		if (player.isMirrored()) {
			
			// Un-mirrors the mirrored player so offsets always use the unmirrored overlay layout.
			offsetX = -offsetX;
		}
		
		return new PointF(offsetX, offsetY);
	}

	/**
	 * Detaching the player hides the widget and makes every touch handler ignore events.
	 */
	public final void reset() {
	
		player = null;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public final void draw(Canvas canvas) {
		
		if (player != null) {
			
			// Paired with the restore at the end, which undoes the translate and scale for later
			// drawing.
			canvas.save();
			// Transform the canvas
			Point cannonPosition = player.getCannonPosition();
			canvas.translate(cannonPosition.tileX, cannonPosition.tileY);
			// Overlay units to view scale; the negative x factor for a mirrored player flips the
			// whole widget horizontally.
			float scale = 180.0f / this.scale * (metrics.xdpi / 160.0f);
			scale /= 100.0f;
			canvas.scale(scale * (player.isMirrored() ? -1.0f : 1.0f),
					scale);
			// The local scale is reused to hold the cannon angle in radians, used only for the
			// dashed aim line.
			scale = (float) Math.toRadians(player.getAngle());
			float outerRadius = 100;
			float innerRadius = 45;
			float cursorWidth = 30;
			float cursorGap = 14;
			float angleCursorWidth = 18;

			// Draw circles
			RectF outerCircle = new RectF(-outerRadius, -outerRadius,
					outerRadius, outerRadius);
			// innerCircle (radius 86) and angleCircle (114) bound the angle cursor band;
			// ringCircle (45) and ringCircle2 (75) bound the power ring, close to the bands
			// onPress hit-tests.
			RectF innerCircle = new RectF(-outerRadius + cursorGap, -outerRadius
					+ cursorGap, outerRadius - cursorGap, outerRadius
					- cursorGap);
			RectF angleCircle = new RectF(-outerRadius - cursorGap, -outerRadius
					- cursorGap, outerRadius + cursorGap, outerRadius
					+ cursorGap);
			RectF ringCircle = new RectF(-innerRadius, -innerRadius,
					innerRadius, innerRadius);
			RectF ringCircle2 = new RectF(-innerRadius - cursorWidth, -innerRadius
					- cursorWidth, innerRadius + cursorWidth, innerRadius
					+ cursorWidth);
			canvas.drawArc(outerCircle, 0, 90, true, outlinePaint);
			// Angle lines
			float angleLineLength = 150;
			canvas.drawLine(0, 0, angleLineLength * (float) Math.cos(scale),
					angleLineLength * (float) Math.sin(scale), dashPaint);
			// Power maps linearly onto the quarter ring: power 50 fills 45 degrees, power 100 the
			// full 90.
			float ringAngle = (90.0f * player.getPower()) / 100;
			Path power = new Path();
			power.addArc(ringCircle, 0, ringAngle);
			// arcTo runs back along the outer radius, so the two arcs enclose a filled band
			// segment.
			power.arcTo(ringCircle2, ringAngle, -ringAngle);
			canvas.drawPath(power, arcPaint);
			Paint paint = outlinePaint;
			Path ring = new Path();
			ring.addArc(ringCircle, 0, 90);
			ring.arcTo(ringCircle2, 90, -90);
			ring.close();
			canvas.drawPath(ring, paint);

			// Draw power cursor
			float rectThickness = 15;
			// Half-disc caps at the two ends of the power ring, on the y axis and x axis, are the
			// areas onPress treats as power step buttons.
			RectF rect = new RectF();
			rect.left = -rectThickness;
			rect.right = rectThickness;
			rect.top = innerRadius;
			rect.bottom = innerRadius + cursorWidth;
			canvas.drawArc(rect, -90, -180, true, glowPaint);
			canvas.drawArc(rect, -90, -180, true, edgePaint);
			rect.left = innerRadius;
			rect.right = innerRadius + cursorWidth;
			rect.top = -rectThickness;
			rect.bottom = rectThickness;
			canvas.drawArc(rect, 0, -180, true, glowPaint);
			canvas.drawArc(rect, 0, -180, true, edgePaint);

			// Clip rect.
			canvas.save();
			// Keeps the angle cursor and its label inside the quadrant where x and y are both
			// non-negative.
			canvas.clipRect(0, 0, 200, 200);

			// Draw angle cursor
			int angle = player.getAngle();
			Path angleCursor = new Path();
			// An 18 degree band centred on the current angle, the same plus or minus 9 degree
			// window onPress uses to start an angle drag.
			angleCursor.addArc(innerCircle, angle - 9, angleCursorWidth);
			angleCursor.arcTo(angleCircle, angle + 9, -angleCursorWidth);
			angleCursor.close();
			canvas.drawPath(angleCursor, glowPaint);
			canvas.drawPath(angleCursor, edgePaint);
			
			Path cursorPath = new Path();
			// Only the inner arc serves as the baseline for the angle label.
			cursorPath.addArc(innerCircle, angle - 9, angleCursorWidth);
			cursorPath.close();

			if (!player.isMirrored()) {
				
				// Reflects about the line at the current angle, so the label's orientation differs
				// from the mirrored overlay.
				canvas.rotate(angle);
				canvas.scale(1.0f, -1.0f);
				canvas.rotate(-angle);
			}
			canvas.drawTextOnPath(Integer.toString(angle) + "\u00b0", cursorPath,
					6.5f, -10, textPaint);
			// Drops the clip and the label reflection before drawing the angle band's end caps at
			// 90 and 0 degrees, which onPress treats as angle step buttons.
			canvas.restore();

			// Draw angle cursor end caps
			rect.left = -cursorGap;
			rect.right = cursorGap;
			rect.top = innerCircle.bottom;
			rect.bottom = angleCircle.bottom;
			canvas.drawArc(rect, -90, -180, true, glowPaint);
			canvas.drawArc(rect, -90, -180, true, edgePaint);
			rect.left = innerCircle.bottom;
			rect.right = angleCircle.bottom;
			rect.top = -cursorGap;
			rect.bottom = cursorGap;
			canvas.drawArc(rect, 0, -180, true, glowPaint);
			canvas.drawArc(rect, 0, -180, true, edgePaint);

			// Draw center
			canvas.drawCircle(0, 0, 20, (77 == mode) ? activeDotPaint : dotPaint);
			canvas.drawCircle(0, 0, 20, outlineCopyPaint);
			canvas.restore();
		}
	}

	/**
	 * Sets the player whose cannon this overlay controls.
	 */
	public final void setTarget(Player player, float scale) {
		
		this.player = player;
		this.scale = scale;
	}

	/**
	 * Handles touch down events.
	 */
	public final boolean onPress(Point touch) {
		
		// Stays false only when the overlay is inactive or the touch lies outside its bounds; the
		// distance bands tested below are disjoint, so at most one of them sets mode.
		boolean result = false;

		if (isActive()) {

			result = true; // By default, the overlay consumes all events.
			mode = -1;

			final PointF offset = getTouchOffset(touch);
			final float distance = offset.length();

			// Check if this event is outside the bounds of the aim overlay.
			// If so, allow the touch event to pass through.
			if (distance > 140 || offset.x < -40 || offset.y < -40) {
				
				// Example: offset (-50, 10) fails the x test and returns here with mode left at
				// -1, so the touch passes through.
				return false;
			}

			if (distance >= 45 && distance <= 75) {
				
				// Power ring: step buttons at either end, otherwise dragging
				if (offset.y <= 0) {
					
					// offset.y <= 0 is the 0 degree end of the ring and offset.x <= 0 the 90
					// degree end; the press steps once at once, and the timer task starts after
					// 350 ms and repeats every 150 ms.
					mode = 66;
					player.setPower(player.getPower() - 2);
					timer = new Timer();
					timer.schedule(new PowerAdjustTask(this, -1), 350,
							150);
				} else if (offset.x <= 0) {
					
					mode = 55;
					player.setPower(player.getPower() + 2);
					timer = new Timer();
					timer.schedule(new PowerAdjustTask(this, 1), 350,
							150);
				} else {
					
					// Continuous adjustment mode
					mode = 11;
				}
			}

			// atan2 gives -180 to 180 degrees, compared below with the cannon angle and the ring
			// ends.
			final float angle = (float) Math.toDegrees(Math.atan2(offset.y,
					offset.x));
			final int currentAngle = player.getAngle();
			
			if (distance >= 86 && distance <= 128) {
				
				// Continuous adjustment mode
				if (angle >= currentAngle - 9 && angle <= currentAngle + 9) {
					
					mode = 22;
					// Example: touching at 47 degrees with the cannon at 45 stores 2, so onDrag
					// then sets the angle to the touched angle minus 2.
					angleOffset = angle - currentAngle;
				}
				// Step buttons at either end of the angle ring
				else if (angle >= 90) {
					
					mode = 33;
					player.setAngle(player.getAngle() + 1);
					timer = new Timer();
					timer.schedule(new AngleAdjustTask(this, 1), 350,
							150);
				} else if (angle <= 0) {
					
					mode = 44;
					player.setAngle(player.getAngle() - 1);
					timer = new Timer();
					timer.schedule(new AngleAdjustTask(this, -1),
							350, 150);
				}
			}

			// Check for firing
			if (distance <= 20) {
				
				mode = 77;
			}
		}
		
		return result;
	}

	/**
	 * Handles touch drag events.
	 */
	public final void onDrag(Point touch) {
	
		if (isActive()) {
			
			// Check if this is moving the center part.
			PointF offset = getTouchOffset(touch);
			float distance = offset.length();

			// Touches within 20 units of the centre are ignored, where a small move swings atan2
			// wildly; modes other than 11 and 22 do nothing here.
			if (distance < 20) {
				
				return;
			} else {
				
				final float angle = (float) Math.toDegrees(Math.atan2(
						offset.y, offset.x));

				switch (mode) {

				case 11:
					// Same mapping as the drawn ring: 45 degrees gives power 50, 90 gives 100;
					// limiting the range is left to setPower.
					int power = Math.round(angle * 100.0f / 90);
					player.setPower(power);
					break;

				case 22:
					// The cast truncates toward zero after removing angleOffset.
					player.setAngle((int) (angle - angleOffset));
					break;
				}
			}
		}
	}

	public final boolean isActive() {	
		return player != null;
	}

	/**
	 * Handles touch up events.
	 */
	public final void onRelease(Point touch) {
		
		// Mode 11 applies the release position once more, step modes stop their timer, and mode 77
		// fires only if the finger is still within 20 units of the centre.
		if (isActive()) {
			
			float distance = getTouchOffset(touch).length();
			
			switch (mode) {
			
			// Drag modes
			case 11:
				// Apply the final power position

				onDrag(touch);
				break;

			case 22:
				break;

			// Keep-on-clicking modes
			case 33:
			case 44:
			case 55:
			case 66:
				timer.cancel();
				timer = null;
				break;

			case 77:
				if (distance <= 20) {
					
					// Balls are checked before range, and a toast names the first check that
					// fails; a successful fire calls reset, hiding the overlay until setTarget is
					// called again.
					if (player.hasBalls()) {
						
						if (player.canFireWithinRange()) {
							
							if (player.fire()) {
								
								reset();
							}
						} else {
							
							Toast.makeText(context, R.string.not_enough_powder,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						
						Toast.makeText(context, R.string.not_enough_balls,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}

			// Cleared after every active release, so the next frame draws the normal centre dot.
			mode = -1;
		}
	}
}
