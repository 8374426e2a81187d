/*
 * Simulates a cannon shot in fixed-point longs multiplied by scale. The constructor splits launch
 * power into components via an integer cosine table; step advances one fixed time slice, applies
 * gravity and wind, and keeps the prior position so closestApproachSq and getBounds can cover the
 * segment just travelled.
 */
package de.pelrozo.xcannon.game;

public final class Projectile {
	private long posX, posY, velX, velY, prevPosX, prevPosY;
	/**
	 * velocityFactor reads scale once at class initialization, so changing scale later leaves
	 * velocityFactor at 700.
	 */
	public static int scale = 1000;
	
	public boolean landed = false;
	public int stepCount = 0;
	public int updateCount = 0;
	
	private final Bounds boundsBuffer = new Bounds(0, 0, 0, 0);
	private final LineWalker walker = new LineWalker(0, 0, 0, 0);
	
	public static final int velocityFactor = (scale * 700) / 1000;
	
	/** Cosine of the angle in degrees, scaled by 10000 */
	private static int cosineScaled(int angle) {
		// Entry 90 is never set and stays 0; angles outside 0 to 90 throw
		// ArrayIndexOutOfBoundsException.
		int v[] = new int[90 + 1];
		v[0] = 10000;
		v[1] = 9998;
		v[2] = 9993;
		v[3] = 9986;
		v[4] = 9975;
		v[5] = 9961;
		v[6] = 9945;
		v[7] = 9925;
		v[8] = 9902;
		v[9] = 9876;
		v[10] = 9848;
		v[11] = 9816;
		v[12] = 9781;
		v[13] = 9743;
		v[14] = 9702;
		v[15] = 9659;
		v[16] = 9612;
		v[17] = 9563;
		v[18] = 9510;
		v[19] = 9455;
		v[20] = 9396;
		v[21] = 9335;
		v[22] = 9271;
		v[23] = 9205;
		v[24] = 9135;
		v[25] = 9063;
		v[26] = 8987;
		v[27] = 8910;
		v[28] = 8829;
		v[29] = 8746;
		v[30] = 8660;
		v[31] = 8571;
		v[32] = 8480;
		v[33] = 8386;
		v[34] = 8290;
		v[35] = 8191;
		v[36] = 8090;
		v[37] = 7986;
		v[38] = 7880;
		v[39] = 7771;
		v[40] = 7660;
		v[41] = 7547;
		v[42] = 7431;
		v[43] = 7313;
		v[44] = 7193;
		v[45] = 7071;
		v[46] = 6946;
		v[47] = 6819;
		v[48] = 6691;
		v[49] = 6560;
		v[50] = 6427;
		v[51] = 6293;
		v[52] = 6156;
		v[53] = 6018;
		v[54] = 5877;
		v[55] = 5735;
		v[56] = 5591;
		v[57] = 5446;
		v[58] = 5299;
		v[59] = 5150;
		v[60] = 5000;
		v[61] = 4848;
		v[62] = 4694;
		v[63] = 4539;
		v[64] = 4383;
		v[65] = 4226;
		v[66] = 4067;
		v[67] = 3907;
		v[68] = 3746;
		v[69] = 3583;
		v[70] = 3420;
		v[71] = 3255;
		v[72] = 3090;
		v[73] = 2923;
		v[74] = 2756;
		v[75] = 2588;
		v[76] = 2419;
		v[77] = 2249;
		v[78] = 2079;
		v[79] = 1908;
		v[80] = 1736;
		v[81] = 1564;
		v[82] = 1391;
		v[83] = 1218;
		v[84] = 1045;
		v[85] = 871;
		v[86] = 697;
		v[87] = 523;
		v[88] = 348;
		v[89] = 174;
		return v[angle];
	}
	
	public Projectile(Point position, int angle, int power, boolean reverse) {
		// Power 10 gives v0 7000; at angle 60, velX = 7000*5000/1000 = 35000 and velY =
		// 7000*8660/1000 = 60620, the sine read as cosine of 90 minus angle.
		int v0 = power * velocityFactor;
		
		prevPosX = posX = position.tileX * scale;
		prevPosY = posY = position.tileY * scale;
		velX = (v0 * cosineScaled(angle)) / scale;
		velY = (v0 * cosineScaled(90 - angle)) / scale;
		if(reverse) velX = -velX;
	}
	
	/** Number of steps the projectile is cut up in for collision detection */
	public static final int getSubsteps() { return 6; }
	
	public final int getX() { return (int) (posX / scale); }
	public final int getY() { return (int) (posY / scale); }
	public final float getPreciseX() { return ((float)posX / scale); }
	public final float getPreciseY() { return ((float)posY / scale); }
	
	public final int getPrevX() { return (int) (prevPosX / scale); }
	public final int getPrevY() { return (int) (prevPosY / scale); }
	public final float getPrecisePrevX() { return ((float)prevPosX / scale); }
	public final float getPrecisePrevY() { return ((float)prevPosY / scale); }
	
	public final float getVelocityX() {return (float)velX/scale;}
	public final float getVelocityY() {return (float)velY/scale;}
	
	public final float getSpeed() {
		float sx = getVelocityX();
		float sy = getVelocityY();
		return (float) Math.sqrt(sx*sx + sy*sy);
	}
	
	/** Integer square root of the squared velocity, rounded, in unscaled units */
	public final int getSpeedInt() {
		long x = velX * velX;
		long y = velY * velY;
		long v = x + y;
		
	    // Digit-by-digit square root: one shrinks by fours until not above v, then each pass
	    // settles one result bit, leaving the remainder in v.
	    long res = 0;
	    long one = 1152921504606846976L;
	                                                 
	    while (one > v) one /= 4;
	    while (one != 0) {
	      if (v >= res + one) {
	        v = v - (res + one);
	        res = res +  2 * one;
	      }
	      res /= 2;
	      one /= 4;
	    }
	                 
	    // Rounds the scaled root up when the remainder exceeds res; dividing by scale afterwards
	    // truncates.
	    if (v > res) res++;
	    return (int) res/scale;                         
	}
	
	public final void setPosition(Point p) {
		// prevPos is untouched, so getPrev* keep the old spot until the next step.
		posX = p.tileX * scale;
		posY = p.tileY * scale;
	}
	
	public final void scaleVelocity(int percent) {
		velX = (velX * percent)/100;
		velY = (velY * percent)/100;
	}
	
	/** returns true if the speed is below the given value */
	public final boolean isSlowerThan(int speed) {
		// Squares compared in scaled longs, no root; speed 5 gives 25000000.
		return velX*velX + velY*velY < ((long) speed * speed) * scale*scale;
	}

	/**
	 * One fixed slice per call: position moves by 34/1000 of velocity, so velX 35000 adds 1190;
	 * gravity then takes 13600 from velY and wind adds wind*34 to velX.
	 */
	@SuppressWarnings("unused")
	public final void step(int elapsedMS, int wind) {
		prevPosX = posX;
		prevPosY = posY;
		
		posX += (velX * 34)/(1000);
		posY += (velY * 34)/(1000);
		velY -= (scale*(136 * 100))/(1000);
		velX += (wind*(34*scale))/(1000);
		updateCount++;
		stepCount++;
	}
	
	/**
	 * Walks from the current toward the previous position, stopping once the squared distance to
	 * (tx, ty) stops shrinking; both exits return the smallest value seen.
	 */
	public final int closestApproachSq(int tx, int ty) {
		walker.reset(getX(),  getY(), getPrevX(), getPrevY());
		
		int min = Integer.MAX_VALUE;
		int current;

		do {
			int x = walker.getX();
			int y = walker.getY();
			
			int dx = x - tx;
			int dy = y - ty;
			
			current = dx*dx + dy*dy;
			
			if(current >= min) {
				current = min;
				break;
			}
			else {
				min = current;
			}
		} while(walker.step());

		return current;
	}
	
	public final Bounds getBounds() {
		final int PAD = 6;
		int currentX = getX();
		int currentY = getY();
		int prevX = getPrevX();
		int prevY = getPrevY();
		
		// Top takes the larger Y and bottom the smaller, each padded by 6; the shared boundsBuffer
		// is overwritten by the next call.
		boundsBuffer.top = Math.max(currentY, prevY) + PAD;
		boundsBuffer.left = Math.min(currentX, prevX) - PAD;
		boundsBuffer.right = Math.max(currentX, prevX) + PAD;
		boundsBuffer.bottom = Math.min(currentY, prevY) - PAD;
		
		return boundsBuffer;
	}
}
