/*
 * Shows a player's treasury in a dialog without a title. The window background is a top-to-bottom
 * gradient tinted with the player's castle colour, the heading names the player, and a grid lists
 * the snapshot's total value plus its income and cost lines. Everything is built once in the
 * constructor, and the done button's listener receives this dialog.
 */
package de.pelrozo.xcannon.gameandroid;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import de.pelrozo.xcannon.player.Player;
import de.pelrozo.xcannon.player.Snapshot;
import de.pelrozo.xcannonfree.R;

import java.util.ArrayList;

public final class TreasuryDialog extends Dialog {

	public TreasuryDialog(Context context, Player player) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.treasury_dialog);

		// apply dialog background gradient
		int baseColor = 0x00FFFFFF & player.getCastleColor();
        // The low 24 bits of the castle colour become the tint: 0x123456 gives stops 0xCC123456 and
        // 0xAA123456, followed by translucent whites.
        int color0 = 0xCC000000 | baseColor;
        int color1 = 0xAA000000 | baseColor;
        int color2 = 0x77FFFFFF;
        int color3 = 0x44FFFFFF;
        int color4 = 0x66FFFFFF;
        int[] grad = new int[] { color0, color1, color2,color3, color4};
        GradientDrawable back = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, grad);
        getWindow().setBackgroundDrawable(back);
		// Clearing FLAG_DIM_BEHIND keeps the screen behind the dialog at full brightness.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
		// set heading
        TextView heading = (TextView)findViewById(R.id.treasury_heading);
        String fmt = getContext().getResources().getText(R.string.treasury_heading).toString();
        // The heading resource is a format string that is filled with the player's name.
        heading.setText(String.format(fmt, player.getName()));
        
		// show stats
		GridView grid = (GridView) findViewById(R.id.treasury_grid);
        Snapshot snapshot = player.buildSnapshot();
		// Entries go in label/value order, all from one snapshot. The two empty strings after the
		// total value form a blank spacer pair before the income breakdown.
		ArrayList<String> vals = new ArrayList<String>();

		Resources resources = getContext().getResources();
        vals.add(resources.getText(R.string.treasury_value).toString());
        vals.add("" + snapshot.value);
        vals.add("");
        vals.add("");
        
        vals.add(resources.getText(R.string.treasury_tax_income).toString());
        // The signs are prepended as text: income lines show +, costs show -, and the net income
        // shows =.
        vals.add("+ " + snapshot.taxIncome);
        vals.add(resources.getText(R.string.treasury_headframe_income).toString());
        vals.add("+ " + snapshot.headframeIncome);
        vals.add(resources.getText(R.string.treasury_cannon_cost).toString());
        vals.add("- " + snapshot.cannonCost);
        vals.add(resources.getText(R.string.treasury_flag_cost).toString());
        vals.add("- " + snapshot.flagCost);
        vals.add(resources.getText(R.string.treasury_income).toString());
        vals.add("= " + snapshot.income);

		String[] nameArray = vals.toArray(new String[vals.size()]);
		grid.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.treasury_item, nameArray));

		// link buttons
		Button button = (Button) findViewById(R.id.button_buy_done);
		button.setOnClickListener(new DoneButtonListener(this));
	}

}
