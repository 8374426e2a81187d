/*
 * Picks the four drawable resources (background, surface, layer, decor) that make up one level
 * type's look. All four final fields are set in every branch.
 */
package de.pelrozo.xcannon.gameandroid;

import de.pelrozo.xcannon.game.GameInfo;
import de.pelrozo.xcannonfree.R;

public final class LevelTheme {
    public final int backgroundRes;
    public final int surfaceRes;
    public final int layerRes;
    public final int decorRes;

    /**
     * Any LevelType not listed, including those added later, falls to the default look. A null
     * type throws NullPointerException at the switch.
     */
    public LevelTheme(GameInfo.LevelType type) {
        switch (type) {
        case SandDesert:
            backgroundRes = R.drawable.dirt2bg;
            surfaceRes = R.drawable.dirt2;
            layerRes = R.drawable.sandlayer;
            decorRes = R.drawable.voidd;
            break;
        case RockyDesert:
            backgroundRes = R.drawable.dirt3bg;
            surfaceRes = R.drawable.dirt3;
            layerRes = R.drawable.gravel2;
            decorRes = R.drawable.tree2;
            break;
        case RockyMountains:
            backgroundRes = R.drawable.stone1bg;
            surfaceRes = R.drawable.stone1;
            layerRes = R.drawable.gravel1;
            decorRes = R.drawable.voidd;
            break;
        default:
            backgroundRes = R.drawable.dirt1bg;
            surfaceRes = R.drawable.dirt1;
            layerRes = R.drawable.gras1;
            decorRes = R.drawable.tree1;
        }
    }
}
