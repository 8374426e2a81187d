/*
 * Runs a Battle's update and then redraw in a loop, pacing frames to at least 34 ms apart, about
 * 29 per second. startThread starts the loop paused, so frames only run once setGame has been
 * given a battle and unpause is called. The flags are volatile because other threads change them.
 * stopThread clears running and joins until the loop exits.
 */
package de.pelrozo.xcannon.gameandroid;

import android.util.Log;

import de.pelrozo.xcannon.game.Battle;

public final class GameThread extends Thread {
    private volatile boolean running = false;
    private volatile boolean paused = false;
    
    private long lastFrameTime = 0;
    
    private Battle game = null;

    /**
     * Start the thread in paused state.
     */
    public void startThread() {
        running = true;
        paused = true;
        super.start();
    }

    public void setGame(Battle game) {
        this.game = game;
    }
    
    /**
     * Stop the thread and wait for it to end.
     */
    public void stopThread() {
        running = false;
        boolean retry = true;
        while (retry) {
            try {
                Log.i("xcannon", "joining game thread");
                // If join is interrupted, it retries after a 100 ms sleep until the thread has
                // ended.
                join();
                retry = false;
            } catch (InterruptedException e) {
                Log.i("xcannon", "the sim thread wasnt stopped");
                e.printStackTrace();
            }
            if (retry)
                try {
                    Log.i("xcannon", "sleep 100");
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
        }
    }

    public void pause() {
        paused = true;
    }

    public void unpause() {
        paused = false;
    }

    /**
     * Main loop. Will drive the simulation and rendering steps.
     */
    @Override 
    public void run() {
        // running is checked once per pass, so a stop takes effect after the current frame or a
        // 200 ms idle sleep.
        while (running) {
            if (paused || game == null) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            this.game.update();
            // Rechecked so a stop requested during update skips the draw.
            if (running) {
            	this.game.redraw();
            }
            
            // wait until at least 34 ms have passed since the last frame
            long currentTime = System.currentTimeMillis();
            // lastFrameTime starts at 0, so the first frame never waits. If update and redraw take
            // 20 ms, this waits about 14 ms more.
            while (currentTime - lastFrameTime < 34) {
            	try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
            	currentTime = System.currentTimeMillis();
            }
            lastFrameTime = currentTime;
        }
    }
}
