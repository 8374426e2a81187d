/*
 * Shows the shop for one player: the window is tinted with that player's castle colour, each buy
 * button is bound to a Castle.Buyable, and its label is filled in with a price. The constructor
 * wires every button and then calls refreshInfo, which updates the gold and income line and turns
 * buttons on or off through player.canBuy.
 */
package de.pelrozo.xcannon.gameandroid;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import de.pelrozo.xcannon.game.Castle;
import de.pelrozo.xcannon.player.Player;
import de.pelrozo.xcannonfree.R;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public final class BuyDialog extends Dialog {
    /**
     * Keyed by button view id, so the constructor and refreshInfo both walk the same buttons.
     */
    private HashMap<Integer, Castle.Buyable> buyables = new HashMap<Integer, Castle.Buyable>();
    Player player;

    public BuyDialog(Context context, Player player) {
        super(context);

        this.player = player;

        // Android requires this before setContentView, and findViewById only works after
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.buy_dialog);

        // Drops the alpha byte so new alphas can be ORed in; castle colour 0xff3366aa gives top
        // stops 0xcc3366aa and 0xaa3366aa, then translucent whites.
        int color = player.getCastleColor() & 0x00ffffff;
        int colors[] = {color | 0xcc000000, color | 0xaa000000, 0x77ffffff, 0x44ffffff, 0x66ffffff};
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        getWindow().setBackgroundDrawable(gradient);
        // The game behind the dialog stays undimmed.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        ((Button) findViewById(R.id.button_buy_done)).setOnClickListener(new DoneButtonListener(this));

        buyables.put(R.id.button_buy_ball, Castle.Buyable.Balls);
        buyables.put(R.id.button_buy_powder, Castle.Buyable.Powder);
        buyables.put(R.id.button_buy_flag, Castle.Buyable.Flag);
        buyables.put(R.id.button_buy_canon, Castle.Buyable.Cannon);
        buyables.put(R.id.button_buy_headframe, Castle.Buyable.Headframe);

        // These prices only feed the labels; whether a buy is allowed comes from player.canBuy.
        HashMap<Integer, Integer> prices = new HashMap<Integer, Integer>();
        prices.put(R.id.button_buy_ball, 50);
        prices.put(R.id.button_buy_powder, 65);
        prices.put(R.id.button_buy_flag, 100);
        prices.put(R.id.button_buy_canon, 300);
        prices.put(R.id.button_buy_headframe, 700);

        for (Integer resId : buyables.keySet()) {
            Castle.Buyable buyable = buyables.get(resId);
            Button button = (Button) findViewById(resId);
            // The layout text is used as a format pattern, so its placeholder receives the price,
            // e.g. 50 for balls.
            button.setText(String.format(button.getText().toString(), prices.get(resId)));
            button.setOnClickListener(new BuyClickListener(this, buyable));
        }
        // Run once here so the buttons open with the right enabled state.
        refreshInfo();
    }

    /**
     * Updates the gold and income line, and enables only the buttons whose item the player can
     * currently buy.
     */
    final void refreshInfo() {
        TextView infoText = (TextView) findViewById(R.id.buy_info_text);
        infoText.setText(String.format(getContext().getResources().getText(R.string.buy_info_text).toString(),
                player.getGold(), player.getIncome()));

        for (Integer resId : buyables.keySet()) {
            Castle.Buyable buyable = buyables.get(resId);
            Button button = (Button) findViewById(resId);
            button.setEnabled(player.canBuy(buyable));
        }
    }
}
