package de.pelrozo.xcannon.player;

import java.util.Timer;

/**
 * Runs a remote player's replay task on the test thread instead of on its Timer: the Timer is
 * cancelled and the task ticks until it stops itself (its shot fired or its turn ended).
 */
public final class RemoteTicks {
    public static void run(RemotePlayer p) {
        RemotePlayerTimerTask task = p.timerTask;
        Timer timer = p.timer;
        if (timer != null)
            timer.cancel();
        for (int i = 0; i < 500 && p.timer != null; i++)
            task.run();
    }
}
