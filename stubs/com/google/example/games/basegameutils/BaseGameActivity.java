package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games sign-in base activity: it starts signed out, and a sign-in succeeds
 * at once for the helper's local player.
 */
public abstract class BaseGameActivity extends Activity {
	protected GameHelper gameHelper = new GameHelper(this);

	public GameHelper d() {
		return gameHelper;
	}

	public GameHelper getGameHelper() {
		return gameHelper;
	}

	public GoogleApiClient getApiClient() {
		return gameHelper.client;
	}

	public boolean isSignedIn() {
		return gameHelper.signedIn;
	}

	public void beginUserSignIn() {
		gameHelper.signedIn = true;
		onSignInSucceeded();
	}

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();
}
