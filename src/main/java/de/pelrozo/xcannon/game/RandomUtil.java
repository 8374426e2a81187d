/*
 * One static Random serves all callers; seedRandom logs the seed and reseeds it so later draws
 * repeat.
 */
package de.pelrozo.xcannon.game;

import android.util.Log;

import java.util.Random;

/**
 * Wrapper around some ease-of-use functions for RNG
 */
public abstract class RandomUtil {
    private static Random random;
    
    static {
    	random = new Random();
    }
    
    /**
     * Inclusive on both ends; max not above min yields min.
     */
    public static final int randomInt(int min, int max) {
    	if(max > min) {
    		int r = random.nextInt(max+1 - min);
    		return min + r;
    	}
    	return min;
    }
    
    public static final void seedRandom(long seed){
    	Log.d("xcannon", "seeding with " + seed);
    	random.setSeed(seed);
    }
}
