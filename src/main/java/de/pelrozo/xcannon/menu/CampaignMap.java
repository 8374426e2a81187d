package de.pelrozo.xcannon.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.pelrozo.xcannon.game.Point;
import de.pelrozo.xcannonfree.R;

import java.util.ArrayList;

/**
 * This class represents an image view of the campaign map.
 */
public class CampaignMap extends ImageView {

	/**
	 * List of level points. Level points are detected from the original image by finding the marked pixels in magenta: FFFF00FF.
	 */
	private ArrayList<Point> points = new ArrayList<Point>();
	
	private Bitmap mapBitmap = null;
	
	public CampaignMap(Context context) {
		super(context);
	}
	
	public CampaignMap(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * find nearest level point from click coordinates on image view
	 * @param ax mouse click x on screen
	 * @param ay mouse click y on screen
	 * @return level number
	 */
	public final int findNearestPoint(float ax, float ay) {
		double dx = (double) ax / getWidth() * mapBitmap.getWidth();
		double dy = (double) ay / getHeight() * mapBitmap.getHeight();
		Point ref = new Point((int)dx, (int)dy);
		
		float nearest = Float.MAX_VALUE;
		int index = 0;
		
		for (int i = 0; i < points.size(); i++) {
			float d = points.get(i).distanceSquared(ref);
			if (d < nearest) {
				nearest = d;
				index = i;
			}
		}
		
		return index;
	}
	
	/**
	 * Load campaign map image and add level flags for each point
	 * @param currentLevel current campaign level
	 */
	public final void loadMap(int currentLevel) {
		
		final Bitmap bitmap    = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.campaign);
		final Bitmap blueFlag  = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.blueflag);
		final Bitmap redFlag   = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.redflag);
		final Bitmap redArrow  = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.redarrow);
		
		final int mw = bitmap.getWidth();
		final int mh = bitmap.getHeight();
		mapBitmap = Bitmap.createBitmap(mw, mh, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(mapBitmap);
		final Paint  paint  = new Paint();
		canvas.drawBitmap(bitmap, 0, 0, paint);

		int index = 0;
		
		for (int x = 0; x < mw; x++)
			l: for (int y = 0; y < mh; y++) {
				
				if (bitmap.getPixel(x, y) == 0xFFFF00FF) {
					
					final Bitmap flag = index < currentLevel ? blueFlag : redFlag;
					canvas.drawBitmap(flag, x, y - flag.getHeight(), paint);
				
					points.add(new Point(x, y));
					
					if (index == currentLevel) {
						canvas.drawBitmap(redArrow, x - redArrow.getWidth() / 2 + 2, y - flag.getHeight() - redArrow.getHeight(), paint);
					}
					
					index++;
					break l;
				}
			}
		
		setImageBitmap(mapBitmap);
	}
}
