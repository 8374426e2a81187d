package de.pelrozo.xcannon.gameandroid;

/**
 * One sky look: a linear gradient of colours, bottom to top, and a radial glow at a centre given
 * in fractions of the sky size. A centerColor of 0 draws no glow.
 */
final class GradientStyle {
    final CastleRenderer renderer;

    int[] colors;
    /**
     * Left null, so LinearGradient spaces the colours evenly.
     */
    float[] positions = null;
    float centerX, centerY, radius;
    int centerColor;

    GradientStyle(CastleRenderer renderer) {
        this.renderer = renderer;
    }
}
