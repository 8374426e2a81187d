package de.pelrozo.xcannon;

/**
 * What to do once a sign-in started by the user has succeeded.
 */
public enum SignInAction {
	None,
	CreateOnlineGame,
	ViewOnlineGames,
	ViewLeaderboard,
}
