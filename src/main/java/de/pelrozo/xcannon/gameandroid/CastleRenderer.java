/*
 * Builds a level's graphics around the inherited level generation. buildLevel picks a pixel size
 * per tile from the screen width, creates shader paints from theme and castle drawables, and lets
 * the parent class produce the level data. It then draws front and back bitmaps for the terrain
 * and for each castle, roughens castle edges with a noise texture, and paints a randomly chosen
 * sky. The back layers are stacked onto the sky with a vertical flip. That result plus the front
 * layers forms the shadow bitmap, and both go into the returned RenderedLevel.
 */
package de.pelrozo.xcannon.gameandroid;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import de.pelrozo.xcannon.game.Castle;
import de.pelrozo.xcannon.game.LevelData;
import de.pelrozo.xcannon.game.LevelGenerator;
import de.pelrozo.xcannon.game.LevelLayout;
import de.pelrozo.xcannon.game.RandomUtil;
import de.pelrozo.xcannonfree.R;

import java.util.ArrayList;

/**
 * Turns generated level data into bitmaps. Drawing uses 8 units per tile, and the canvas scales
 * that to tileScale pixels per tile. buildLevel sets tileScale and creates the paints, so both
 * must exist before renderCastle or renderTerrain run.
 */
public final class CastleRenderer extends LevelGenerator {
    private final Resources resources;

    private Paint wallPaint;
    private Paint wallBackPaint;
    private Paint armoryPaint;
	private Paint bannerPaint;
	private Paint trimPaint;
    private Paint fillPaint;
    /**
     * Noise texture; its lowest colour byte sets how far roughenEdges looks for empty pixels
     * around each pixel.
     */
    private Bitmap noiseBitmap;
    private Paint backPaint;
    /**
     * Theme decoration that renderTerrain stamps along near-flat ground.
     */
    private Bitmap decalBitmap;
    private Paint outlinePaint;
    /**
     * Only buildLevel sets this, to 16, 8 or 4.
     */
    private int tileScale = 0;

    public CastleRenderer(Resources resources) {
        super();
        this.resources = resources;
    }

    /**
     * Draws one castle grid into a front and a back bitmap sized width by height tiles. Tile type
     * 1 goes on both layers, type 2 on the front only in even columns, and types 3 to 6 on the
     * back only; any other value leaves the tile empty. Afterwards edge tiles are eroded: the back
     * with reach tileScale, then the front with a third of that, masked by the eroded back.
     */
    private BitmapPair renderCastle(Castle castle) {
        int width = castle.getWidth();
        int height = castle.getHeight();

        Bitmap front = Bitmap.createBitmap(width*tileScale, height*tileScale, Bitmap.Config.ARGB_8888);
        Bitmap back = Bitmap.createBitmap(width*tileScale, height*tileScale, Bitmap.Config.ARGB_8888);
        Canvas frontCanvas = new Canvas(front);
        Canvas backCanvas = new Canvas(back);

        float scale = tileScale/8f;
        frontCanvas.scale(scale, scale);
        backCanvas.scale(scale, scale);

        // random lighting for the wall material
        int level = RandomUtil.randomInt(150, 255);
        int glow = RandomUtil.randomInt(0,40);
        // One lighting filter per castle multiplies each RGB channel by level/255 and adds glow,
        // so level 200 and glow 20 turn a channel of 100 into about 78 + 20 = 98. All four stone
        // paints share it, so the walls, banners and trim of one castle get the same tint.
        LightingColorFilter stoneFilter = new LightingColorFilter(Color.rgb(level,level,level), Color.rgb(glow,glow,glow));

        wallPaint.setColorFilter(stoneFilter);
        wallBackPaint.setColorFilter(stoneFilter);
        bannerPaint.setColorFilter(stoneFilter);
        trimPaint.setColorFilter(stoneFilter);

        // Armory tiles are multiplied by the castle colour and lifted by 0x33 per channel, so each
        // castle's armory shows its own colour.
        LightingColorFilter armoryFilter = new LightingColorFilter(castle.getColor(), 0xff333333);
        armoryPaint.setColorFilter(armoryFilter);

        // draw shapes
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                // draw tile shape
                int type = castle.getGrid()[y][x];
                switch (type) {
                case 1: {
                    // Tile (x, y) covers canvas units x*8 to x*8+8; at tileScale 16 the canvas
                    // scale of 2 turns tile (3, 1) into the pixel block 48..64 by 16..32.
                    int x0 = x * 8;
                    int y0 = y * 8;
                    int x1 = x0 + 8;
                    int y1 = y0 + 8;
                    frontCanvas.drawRect(x0, y1, x1, y0, wallPaint);
                    backCanvas.drawRect(x0, y1, x1, y0, wallBackPaint);
                    break;
                }

                // draw every second tile only
                case 2:
                	// Odd columns stay empty on the front layer, and nothing of this type is drawn
                	// on the back.
                	if (x%2==0) {
                        int x0 = x * 8;
                        int y0 = y * 8;
                        int x1 = x0 + 8;
                        int y1 = y0 + 8;
                        frontCanvas.drawRect(x0, y1, x1, y0, wallPaint);
                	}
                	break;
                	
                // draw overlay
                case 3:  {
                    int x0 = x * 8;
                    int y0 = y * 8;
                    int x1 = x0 + 8;
                    int y1 = y0 + 8;
                    backCanvas.drawRect(x0, y1, x1, y0, armoryPaint);
                    break;
                }
                case 4:
                case 5:  {
                    int x0 = x * 8;
                    int y0 = y * 8;
                    int x1 = x0 + 8;
                    int y1 = y0 + 8;
                    backCanvas.drawRect(x0, y1, x1, y0, bannerPaint);
                    break;
                }
                case 6:  {
                    int x0 = x * 8;
                    int y0 = y * 8;
                    int x1 = x0 + 8;
                    int y1 = y0 + 8;
                    backCanvas.drawRect(x0, y1, x1, y0, trimPaint);
                    break;
                }
                }
            }

        // roughen outline
        for (int y = 0; y < height; y++) {
            int[][] grid = castle.getGrid();
            for (int x = 0; x < width; x++) {
            	boolean drawBack = false;
            	// The top four rows are never eroded. Below them a tile is chosen if it is in the
            	// leftmost column, is a wall in the rightmost column, is type 2, or is an interior
            	// wall with an empty tile below, right or left. The bounds test keeps those
            	// neighbour reads inside the grid.
            	if (y>=4) {
                    if (x==0 || (x==width-1 && grid[y][x]==1))
                    	drawBack = true;
                    else if (grid[y][x]==2
                    		// check for neighbours
                    		|| (grid[y][x]==1 && y>0 && x>0 && y<height-1 && x<width-1 && (grid[y+1][x]==0 || grid[y][x+1]==0 || grid[y][x-1]==0)))
                    	drawBack = true;
            	}
            	if (drawBack) {
                    int r = tileScale;
                    // Block position and size are in pixels, so tile indices are multiplied by
                    // tileScale. The back goes first because it is the mask for the front call:
                    // front pixels are only eroded where the back is now empty or
                    // near-transparent.
                    roughenEdges(back, x*tileScale, y*tileScale, tileScale, r, null);
                    r = tileScale / 3;
                    roughenEdges(front, x*tileScale, y*tileScale, tileScale, r, back);
            	}
            }
        }

        BitmapPair out = new BitmapPair();
        out.front = front;
        out.back = back;
        return out;
    }

    /**
     * Draws the terrain profile, one canvas unit per height entry, into two layers. The front
     * layer gets a textured fill, shadows, decals and an outline; the back layer stops 8 units
     * lower. The bitmap height is (obstacle count + 8) tiles. Columns run from y 0 up to
     * heights[x], and buildLevel later flips them vertically.
     */
    private BitmapPair renderTerrain(int[] heights, LevelLayout layout) {
        int width = layout.getSize()*tileScale;
        int height = (layout.getObstacleCount()+8)*tileScale;

        Bitmap front = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap backBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas frontCanvas = new Canvas(front);

        // scale canvas
        float scale = tileScale/8f;
        frontCanvas.scale(scale, scale);

        // draw base tiles
        for (int x = 0; x < heights.length; x++)
            frontCanvas.drawRect(x, 0, x + 1, heights[x], fillPaint);

        // draw shadow on base tiles
        // shadow type 1, on-surface
        Paint shadow = new Paint();
        shadow.setStyle(Paint.Style.FILL);
        int color0 = Color.argb(0,0,0,0);
        int color1 = Color.argb(250,30,0,0);
        for (int x = 0; x < heights.length; x++) {
            // The mirrored gradient is transparent 5 units under the surface and darkens toward y
            // = 0. It would only reach full strength at -height, beyond the drawn range.
            shadow.setShader(new LinearGradient(x,heights[x]-5,x,0-height,color0,color1, Shader.TileMode.MIRROR));
            frontCanvas.drawRect(x, 0, x + 1, heights[x]-5, shadow);
        }

        // decal
        Paint decalPaint = new Paint();
        // Decal positions run from the end of the left castle's width to the start of the right
        // castle's. The step between tries is 4 plus a random amount, and a random check decides
        // whether each try draws.
        for (int x = layout.getCastleWidthAPixels(); x < heights.length-layout.getCastleWidthBPixels(); x+=RandomUtil.randomInt(0,4)+4) {

            if (RandomUtil.randomInt(0,2)==0) {
                // Decals only go where the height 4 units further on differs by less than 4:
                // heights 40 and 43 pass, 40 and 44 do not.
                if (Math.abs(heights[x]-heights[x+4])<4) {
                    // draw with random scale
                    frontCanvas.save();
                    float tx = x-decalBitmap.getWidth()/2;
                    float ty = heights[x];
                    // Scale maps the decal's pixel height to a nominal 112 and multiplies it by a
                    // random factor near 1, so height 56 with factor 1.0 gives 0.5. Scaling around
                    // (x, ty) keeps the anchor point on the surface.
                    float sy = decalBitmap.getHeight()/112f *(RandomUtil.randomInt(90,110)*0.01f);
                    frontCanvas.scale(sy,sy,x,ty);
                    frontCanvas.drawBitmap(decalBitmap, tx, ty, decalPaint);
                    frontCanvas.restore();
                }
            }
        }

        // shadow type 2: ground shadow
        Paint innerShadow = new Paint();
        innerShadow.setStyle(Paint.Style.FILL);
        int color2 = Color.argb(0,0,0,0);
        int color3 = Color.argb(175,0,0,0);
        for (int x = 0; x < heights.length; x++) {
            // Dark band from the surface (alpha 175) fading to transparent 8 units below it; CLAMP
            // keeps the ends from repeating.
            innerShadow.setShader(new LinearGradient(x,heights[x],x,heights[x]-8,color3,color2, Shader.TileMode.CLAMP));
            frontCanvas.drawRect(x, heights[x], x + 1, heights[x] - 8, innerShadow);
        }

        // draw outline
        for (int x = 0; x < heights.length-4-1; x+=4) {
            // The outline is drawn in 4-unit segments, and the loop stops 5 short of the end so
            // heights[x+4] stays in range. Steeper segments get thinner strokes: a rise of 0 gives
            // width 7, a rise of 8 gives 5, and 20 or more gives the minimum of 2.
            int d = Math.abs(heights[x]-heights[x+4]);
            int w = Math.max(2, 7-d/4);
            outlinePaint.setStrokeWidth(w);
            frontCanvas.drawLine(x, heights[x], x+4, heights[x+4], outlinePaint);
        }

        // draw back
        Canvas backCanvas = new Canvas(backBitmap);
        backCanvas.scale(scale,scale);
        // main shape
        for (int x = 0; x < heights.length; x++) {
            // The back layer ends one tile (8 units) below each front column, so the front layer
            // reaches one tile beyond it.
            backCanvas.drawRect(x, 0, x + 1, heights[x] - 8, backPaint);
        }

        BitmapPair out = new BitmapPair();
        out.front = front;
        out.back = backBitmap;
        return out;
    }

    /**
     * Erodes an r by r pixel block of b starting at (x0, y0). For each opaque, unmasked pixel, a
     * noise sample at a random offset sets a reach of 0..length. If any pixel within that reach
     * horizontally or vertically is transparent or off the bitmap, the pixel gets alpha 1. For
     * example, noise value 128 and length 16 give reach 8, so x-8..x+7 and y-8..y+7 are tested.
     */
    private void roughenEdges(Bitmap b, int x0, int y0, int r, int length, Bitmap mask) {
        int texWidth = noiseBitmap.getWidth();
        int texHeight = noiseBitmap.getHeight();

        int width = b.getWidth();
        int height = b.getHeight();

        // random texture offsets
        int ox = RandomUtil.randomInt(0,texWidth);
        int oy = RandomUtil.randomInt(0,texHeight);

        for (int y = y0; y<y0+r; y++)
            for (int x = x0; x<x0+r; x++) {
                if (b.getPixel(x, y) >>> 24 == 0) continue; // already empty
                // Mask pixels with alpha above 10 protect the pixel; a mask pixel that is empty or
                // eroded (alpha 1) lets it be eroded.
                if (mask!=null && (mask.getPixel(x, y) >>> 24)>10) continue; // in skipmask

                // Modulo wraps the offset coordinates, so sampling can start anywhere in the
                // texture.
                int texVal = noiseBitmap.getPixel((x+ox)%texWidth,(y+oy)%texHeight)&0xff;
                int effectiveLength = (texVal*length) / 255;
                // A zero sample gives no reach, so the pixel is kept.
                if (effectiveLength==0) continue;

                // dir 0 scans horizontally (dirX 1, dirY 0) and dir 1 vertically (dirX 0, dirY 1).
                for (int dir = 0; dir <= 1; dir++) {
                    int dirX = ((dir+1)%2);
                    int dirY = ((dir));
                    for (int i = -effectiveLength; i<effectiveLength; i++) {
                        int xx = x + dirX*i;
                        int yy = y + dirY*i;
                        boolean isOutside = (xx<0 || xx>=width || yy<0 || yy>=height);
                        if (isOutside || b.getPixel(xx,yy)>>>24==0) {
                            // Alpha is set to 1 rather than 0. Both emptiness tests look only for
                            // alpha 0, so a pixel eroded in this pass does not spread erosion to
                            // its neighbours. The mask test still counts it as carved, since 1 is
                            // not above 10. Pushing i and dir past their limits ends both loops at
                            // once.
                            b.setPixel(x, y, Color.argb(1, 0, 0, 0));
                            i = 99999999;
                            dir = 99999999;
                        }
                    }
                }
            }

    }

    @Override
    public LevelData generate(LevelLayout layout) {
        // Routes the parent's entry point through buildLevel, which calls super.generate, so this
        // does not recurse.
        return buildLevel(layout);
    }

    public RenderedLevel buildLevel(LevelLayout layout) {
        // determine zoom level
        int detail = layout.getScreenWidth()/layout.getSize();
        // detail is screen pixels per tile. A 1280 screen over 80 tiles gives 16 and tileScale 16;
        // 800 over 80 gives 10 and tileScale 8; 7 or less gives 4. Integer division drops
        // remainders.
        if (detail>14) tileScale = 16; else
        if (detail>7) tileScale = 8; else
            tileScale = 4;

        // get theme
        LevelTheme theme = new LevelTheme(layout.getLevelType());

        // scale bitmaps for zoom level
        float scale = 8f/tileScale;
        // 8/tileScale is 0.5, 1 or 2 for tileScale 16, 8 or 4. The extra factors bring all three
        // cases to 0.5, so every shader draws its texture at half size in canvas units.
        if (tileScale==8) scale *= 0.5f;
        if (tileScale==4) scale *= 0.25f;

        // get bitmaps
        Resources r = resources;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 1;

        Matrix m = new Matrix();
        m.setScale(scale,scale);

        // load terrain & theme bitmaps
        Bitmap surface = BitmapFactory.decodeResource(r, theme.surfaceRes, opt);
        Bitmap back = BitmapFactory.decodeResource(r, theme.backgroundRes, opt);
        Bitmap layer = BitmapFactory.decodeResource(r, theme.layerRes, opt);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        BitmapShader fillShader = new BitmapShader(surface, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        fillShader.setLocalMatrix(m);
        fillPaint.setShader(fillShader);

        backPaint = new Paint();
        backPaint.setStyle(Paint.Style.FILL);
        BitmapShader backShader = new BitmapShader(back, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        backShader.setLocalMatrix(m);
        backPaint.setShader(backShader);

        outlinePaint = new Paint();
        outlinePaint.setStrokeWidth(6);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStyle(Paint.Style.STROKE);
        BitmapShader outlineShader = new BitmapShader(layer, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        outlineShader.setLocalMatrix(m);
        outlinePaint.setShader(outlineShader);
        outlinePaint.setAntiAlias(true);

        decalBitmap = BitmapFactory.decodeResource(r,theme.decorRes, opt);

        noiseBitmap = BitmapFactory.decodeResource(r,R.drawable.noise, opt);

        // load castle theme bitmaps
        Bitmap wall1 = BitmapFactory.decodeResource(r,R.drawable.wall1, opt);
        Bitmap wall1bg = BitmapFactory.decodeResource(r,R.drawable.wall1bg, opt);
        Bitmap armoryBg = BitmapFactory.decodeResource(r,R.drawable.armorybg, opt);

        wallPaint = new Paint();
        wallPaint.setStyle(Paint.Style.FILL);
        BitmapShader wallShader = new BitmapShader(wall1, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        wallShader.setLocalMatrix(m);
        wallPaint.setShader(wallShader);

        wallBackPaint = new Paint();
        wallBackPaint.setStyle(Paint.Style.FILL);
        BitmapShader wallBackShader = new BitmapShader(wall1bg, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        wallBackShader.setLocalMatrix(m);
        wallBackPaint.setShader(wallBackShader);

        armoryPaint = new Paint();
        BitmapShader armoryShader = new BitmapShader(armoryBg, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        armoryShader.setLocalMatrix(m);
        armoryPaint.setShader(armoryShader);

        bannerPaint = new Paint();
        bannerPaint.setStyle(Paint.Style.FILL);
        BitmapShader bannerShader = new BitmapShader(armoryBg, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bannerShader.setLocalMatrix(m);
        bannerPaint.setShader(bannerShader);

        // Trim shares the banner paint object, so both draw the armory texture and take whatever
        // colour filter was set last.
        trimPaint = bannerPaint;

        // get level data
        LevelData data = super.generate(layout);

        // build bitmaps
        BitmapPair terrainBitmaps = renderTerrain(data.heights, layout);
        // The paints and tileScale are set above, and super.generate supplies the heights and both
        // castles, before these render calls.
        BitmapPair leftCastleBitmaps = renderCastle(data.leftCastle);
        BitmapPair rightCastleBitmaps = renderCastle(data.rightCastle);

        // build background
        int width = layout.getScreenWidth();
        int height = layout.getScreenHeight();

        // sky styles
        ArrayList<GradientStyle> skystyles = new ArrayList<GradientStyle>();
        // Four sky styles are built and one is picked at random. Its colour list becomes a
        // bottom-to-top gradient, and a radial glow is added on top if centerColor is not zero.
        GradientStyle step = new GradientStyle(this);
        step.colors = new int[] {0xFFA0ACB1, 0xFF9FC1D7, 0xFF5188C7, 0xFF2D5DA3, 0xFF1A3D78};
        step.centerX = 0.5f; step.centerY = 1.2f; step.radius = 0.6f; step.centerColor = 0xFFFFFFCF;
        skystyles.add(step);

        step = new GradientStyle(this);
        step.colors = new int[] {0xFFFFFEAA, 0xFFF4E48F, 0xFFD9A14B, 0xFFC7741D};
        step.centerX = 0.5f; step.centerY = 0.0f; step.radius = 0.5f; step.centerColor = 0x66FFFFFF;
        skystyles.add(step);

        step = new GradientStyle(this);
        step.colors = new int[] {0xFFFFCA9E, 0xFFFEE3DC, 0xFFB6D9FF, 0xFF7EBFFF, 0xFF65ABFF};
        step.centerX = 0.5f; step.centerY = 0.2f; step.radius = 0.3f; step.centerColor = 0xDDFFFFCF;
        skystyles.add(step);

        step = new GradientStyle(this);
        step.colors = new int[] {0xFF9CADBC, 0xFF71767A, 0xFF29292B };
        step.centerX = 0.5f; step.centerY = 0.2f; step.radius = 0.4f; step.centerColor = 0x44FFFFFF;
        skystyles.add(step);

        step = skystyles.get(RandomUtil.randomInt(0, skystyles.size()-1));

        Bitmap skyBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas skyCanvas = new Canvas(skyBitmap);
        Paint gradientPaint = new Paint();
        gradientPaint.setDither(true); gradientPaint.setAntiAlias(true); gradientPaint.setFilterBitmap(true);
        gradientPaint.setShader(new LinearGradient(0, height, 0, 0, step.colors, step.positions, Shader.TileMode.MIRROR));
        gradientPaint.setDither(true);
        skyCanvas.drawPaint(gradientPaint);

        if (step.centerColor!=0) {
            // The glow is centred at centerX of the width and at centerY of the height measured
            // from the bottom, with a radius that is a fraction of the width. It fades to the same
            // colour at alpha 0. At height 480, centerY 1.2 puts the centre at y = -96, above the
            // top edge.
            gradientPaint.setShader(new RadialGradient(step.centerX * width, height - step.centerY * height, step.radius * width, step.centerColor, step.centerColor&0x00ffffff, Shader.TileMode.CLAMP));
            skyCanvas.drawPaint(gradientPaint);

        }

        // carve headframes
        float hfscale = tileScale/8f;
        // Shafts are cut into the terrain back layer before it is composited; hfscale is the same
        // tiles-to-pixels factor used for the castle origins.
        TerrainCarver.carveShaft(terrainBitmaps.back, data.leftCastle.headframe, hfscale);
        TerrainCarver.carveShaft(terrainBitmaps.back, data.rightCastle.headframe, hfscale);

        int[] heights    = data.heights;
        Castle leftCastle = data.leftCastle;
        Castle rightCastle = data.rightCastle;

        // draw shadow bitmap
        Bitmap fragmentBitmap = skyBitmap;
        // fragmentBitmap is the sky bitmap itself, so the back layers are painted straight onto
        // the sky.
        width = fragmentBitmap.getWidth(); height = fragmentBitmap.getHeight();

        scale = (float) tileScale / 8f;
        // s fits the terrain bitmap to the screen width: a 1280-wide screen and a 640-wide terrain
        // bitmap give 2.
        float s = (float) fragmentBitmap.getWidth() / (float) terrainBitmaps.back.getWidth();

        Canvas fragmentCanvas = new Canvas(fragmentBitmap);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        // Scaling y by -s and translating by -height/s flips the layers: layer y lands at screen y
        // = height - s*y, so row 0 of each layer ends up at the bottom.
        fragmentCanvas.scale(s,-s);
        fragmentCanvas.translate(0, -height/s);
        // Castle origins are multiplied by tileScale/8 to place each castle in the terrain
        // bitmap's pixel space before s applies.
        float x = leftCastle.getOrigin().tileX* scale;
        float y = leftCastle.getOrigin().tileY * scale;
        fragmentCanvas.drawBitmap(leftCastleBitmaps.back, x, y, paint);

        x = rightCastle.getOrigin().tileX* scale;
        y = rightCastle.getOrigin().tileY * scale;
        fragmentCanvas.drawBitmap(rightCastleBitmaps.back, x, y, paint);

        fragmentCanvas.drawBitmap(terrainBitmaps.back, 0, 0, paint);

        Bitmap shadowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas shadowCanvas = new Canvas(shadowBitmap);
        Paint shadowPaint = new Paint();
        shadowPaint.setFilterBitmap(true);
        // The shadow bitmap starts as a copy of the sky with all back layers. It then gets the
        // castle and terrain front layers under the same flip.
        shadowCanvas.drawBitmap(fragmentBitmap, 0, 0, shadowPaint);

        shadowCanvas.scale(s,-s);
        shadowCanvas.translate(0, -height/s);
        float left = leftCastle.getOrigin().tileX* scale;
        float top = leftCastle.getOrigin().tileY * scale;
        shadowCanvas.drawBitmap(leftCastleBitmaps.front, left, top, shadowPaint);
        float right = rightCastle.getOrigin().tileX* scale;
        float ground = rightCastle.getOrigin().tileY * scale;
        shadowCanvas.drawBitmap(rightCastleBitmaps.front, right, ground, shadowPaint);
        shadowCanvas.drawBitmap(terrainBitmaps.front, 0, 0, shadowPaint);

        BitmapPair gfx = new BitmapPair();
        gfx.back = fragmentBitmap;
        gfx.front = shadowBitmap;

        RenderedLevel level = new RenderedLevel(this);
        level.heights = data.heights;
        level.terrain = data.terrain;
        level.leftCastle = data.leftCastle;
        level.rightCastle = data.rightCastle;
        level.leftMask = data.leftMask;
        level.rightMask = data.rightMask;
        // colorBitmap holds the sky plus the back layers; shadowBitmap also holds the front
        // layers.
        level.colorBitmap = gfx.back;
        level.shadowBitmap = gfx.front;
        // recycle intermediate back bitmaps
        terrainBitmaps.back.recycle();
        // Only the back layers are recycled: they are already drawn into fragmentBitmap, and the
        // returned level holds no reference to them.
        leftCastleBitmaps.back.recycle();
        rightCastleBitmaps.back.recycle();

        return level;
    }
}
