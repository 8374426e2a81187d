package de.pelrozo.xcannon.menu;

import android.view.View;

/**
 * Button listener of the campaign dialog button.
 */
final class CampaignClickListener implements View.OnClickListener {
	final MainMenuDialog dialog;
	
	CampaignClickListener(MainMenuDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.setupCampaign();
	}

}
