package de.pelrozo.xcannon.gameandroid;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import de.pelrozo.xcannon.game.EffectFactory;
import de.pelrozo.xcannon.game.Particle;
import de.pelrozo.xcannonfree.R;

import java.util.List;

/**
 * Loads the game's sounds into a SoundPool and plays them by the Sound enum ordinal.
 */
public final class SoundPlayer extends EffectFactory {
    private final Context context;
    private SoundPool soundPool;
    private SparseIntArray soundIds = new SparseIntArray();

    /**
     * Construct the sound machine and load the sounds.
     * 
     * @param particles
     *            the particle list handed to the effect factory
     * @param context
     *            the context to load sounds with, may be null, then no sounds are loaded
     */
    public SoundPlayer(List<Particle> particles, Context context) {
        super(particles);
        this.context = context;
        // With a null context no pool is created and no sound is loaded.
        if (this.context != null) {
            // At most 8 streams play at once. Sounds use the music stream.
            soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
            loadSound(EffectFactory.Sound.s1.ordinal(), R.raw.s1);
            loadSound(EffectFactory.Sound.s2.ordinal(), R.raw.s2);
            loadSound(EffectFactory.Sound.s3.ordinal(), R.raw.s3);
            loadSound(EffectFactory.Sound.zisch.ordinal(), R.raw.zisch);
            loadSound(EffectFactory.Sound.knig.ordinal(), R.raw.knig);
            loadSound(EffectFactory.Sound.splatter.ordinal(), R.raw.splatter);

            loadSound(EffectFactory.Sound.ball.ordinal(), R.raw.ball);
            loadSound(EffectFactory.Sound.gold.ordinal(), R.raw.gold);
            loadSound(EffectFactory.Sound.expl.ordinal(), R.raw.expl);
            loadSound(EffectFactory.Sound.impact.ordinal(), R.raw.impact);
            loadSound(EffectFactory.Sound.stoneimpact.ordinal(), R.raw.stoneimpact);
            loadSound(EffectFactory.Sound.cobble.ordinal(), R.raw.cobble);

            loadSound(EffectFactory.Sound.changeangle.ordinal(), R.raw.kette);
            loadSound(EffectFactory.Sound.changepowder.ordinal(), R.raw.pulver);
            loadSound(EffectFactory.Sound.flag.ordinal(), R.raw.flag);
            loadSound(EffectFactory.Sound.buy.ordinal(), R.raw.buy);
            loadSound(EffectFactory.Sound.headframe.ordinal(), R.raw.headframe);
        }
    }

    /**
     * Load a sound and map it to a sound ID.
     * 
     * @param sound
     *            the sound ID
     * @param res
     *            the resource ID
     */
    private void loadSound(int sound, int res) {
        // SoundPool loading is asynchronous. The id is returned at once, but playing it before
        // loading finishes can stay silent.
        int id = soundPool.load(context, res, 1);
        // The key is the enum ordinal that onSound later receives.
        soundIds.append(sound, id);
    }

    @Override
    public void onSound(int sound, float volume) {
        // Volumes at or above 1.0 are capped to 0.95. Lower values pass unchanged.
        if (volume >= 1.0f)
            volume = 0.95f;
        // An ordinal that was never registered yields 0, which SoundPool does not recognise as a
        // loaded sound.
        int id = soundIds.get(sound);
        // Plays at priority 1, with no loop, at normal rate; without a pool (sound off) nothing.
        if (soundPool != null)
            soundPool.play(id, volume, volume, 1, 0, 1.0f);
    }
}
