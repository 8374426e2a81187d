package de.pelrozo.xcannon.gameandroid;

import android.graphics.Canvas;
import android.graphics.RectF;

import de.pelrozo.xcannon.game.Point;

public final class Camera {
	private int viewWidth = 320;
	private int viewHeight = 200;
	
	private float offsetX = 0.0f;
	private float offsetY = 0.0f;
	private float scale = 1/8f;
	private float targetScale = 1/8f;
	
	private RectF bounds = null; 
	
	/**
	 * Starts again from targetScale each time, then raises the scale until the view fits inside
	 * the level. After that it shifts the offset so no edge of the view lies outside.
	 */
	private void clampView() {
		scale = targetScale;
		
		if (bounds == null) return;
		// Example: viewWidth 320 at scale 1/8 covers 2560 units. A 1000-wide level forces scale to
		// 0.32.
		if (viewWidth/scale > bounds.width()) scale = viewWidth / bounds.width();
		// bounds has top = level height and bottom = 0, so height() is negative.
		if (viewHeight/scale > -bounds.height()) scale = viewHeight / -bounds.height();
		
		RectF view = new RectF(offsetX - viewWidth/(2f * scale), offsetY - viewHeight/(2f * scale), offsetX + viewWidth/(2f * scale), offsetY + viewHeight/(2f * scale));
		if (view.left < bounds.left) offsetX = bounds.left + view.width()/2;
		else if (view.right > bounds.right) offsetX = bounds.right - view.width()/2;
		// view's top is its lower y and its bottom the higher one, the other way round from bounds.
		if (view.bottom > bounds.top) offsetY = bounds.top - view.height()/2;
		else if (view.top < bounds.bottom) offsetY = bounds.bottom + view.height()/2;
	}
	
	public Camera() {
	}
	
	public float getScale() { return scale; }
	
	public Point toWorld(Point p) {
		Point screen = new Point();
		screen.tileX = (int)(((p.tileX - viewWidth/2) / scale) + offsetX);
		// Screen y grows downward, so the y term is negated.
		screen.tileY = (int)((p.tileY - viewHeight/ 2) / -scale + offsetY); 
		return screen;
	}
	
	/**
	 * set the camera bounds, these are the bounds of the level being rendered
	 */
	public void setBounds(float width, float height) {
		bounds = new RectF(0, height, width, 0);
		clampView();
	}
	
	/**
	 * set the size of the viewport
	 * @param viewWidth the viewport width in pixels
	 * @param viewHeight the viewport height in pixels
	 */
	public void setViewSize(int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		clampView();
	}
	
	public void applyTo(Canvas canvas) {
		canvas.scale(scale, -scale);
		// Flips y so that world y = 0 lands on the bottom edge of the view.
		canvas.translate(0, -viewHeight / scale);
	}
	
	public void zoomOut() {
		targetScale = scale;
		// Any result is clamped to 1/1024 and then raised by clampView. This effectively zooms out
		// until the whole level fits.
		targetScale *= 0.005f;
		if (targetScale < 1/(float)(1 << 10)) targetScale = 1/(float)(1 << 10);
		clampView();
	}

	public void resetOffsetY() {
		// With bounds set, this far-negative offset clamps to the bottom edge of the level.
		offsetY = -50000;
		clampView();
	}
}
