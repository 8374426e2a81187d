package de.pelrozo.xcannon.gameandroid;

import android.view.View;

import de.pelrozo.xcannon.game.Castle.Buyable;

/**
 * Buys one item for the dialog's player and refreshes the dialog.
 */
final class BuyClickListener implements View.OnClickListener {

	final BuyDialog dialog;
	private final Buyable buyable;

	BuyClickListener(final BuyDialog dialog, final Buyable buyable) {
		this.dialog = dialog;
		this.buyable = buyable;
	}

	@Override
	public final void onClick(View v) {
		dialog.player.buy(buyable);
		dialog.refreshInfo();
	}
}
