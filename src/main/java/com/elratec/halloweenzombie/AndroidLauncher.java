/*
 * Android activity that starts the libGDX ZombieGame with an AndroidPlatformServices bound to
 * itself, and receives the results of the sign-in screens. A result code of 10001 on request code
 * 3654 or 1234 makes it sign the Games account out. Any other result goes to the superclass first.
 * For request code 9001, the code SignInTask launches with, a failed sign-in shows a dialog with
 * the status message.
 */
package com.elratec.halloweenzombie;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class AndroidLauncher extends AndroidApplication {
	/**
	 * These request codes mirror signInRequestCodeOne, signInRequestCodeTwo and signInRequestCode
	 * in AndroidPlatformServices, so changing one side only makes results miss their branch.
	 */
	private int gamesSignInCode=3654;
	private int legacySignInCode=1234;
	private int signInRequestCode=9001;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// Passing this activity lets the services post tasks to its UI thread and launch intents
		// from it.
		initialize(new ZombieGame(new AndroidPlatformServices(this)), config);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		//Si devuelve 10001 para alguno de los dos códigos de petición de juegos
		//provoca un signout de la cuenta de juegos de Google Play
		if((resultCode==10001 
				&& requestCode==gamesSignInCode)
				||(resultCode==10001 
				&& requestCode==legacySignInCode)){
			// Uses the same DEFAULT_GAMES_SIGN_IN options as SignInTask so that client's account
			// is the one signed out, and SignOutListener ignores the outcome.
			GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
					GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
			signInClient.signOut().addOnCompleteListener(this, new SignOutListener(this));

		}
		else {
			super.onActivityResult(requestCode, resultCode, intent);

			if (requestCode == signInRequestCode) {
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);

				if (result.isSuccess()) {
					result.getSignInAccount();
				} else {
					String message = result.getStatus().getStatusMessage();
					// A null or empty status message falls back to the signinfailed string, so the
					// dialog is never blank.
					if (message == null || message.isEmpty()) {
						message = getString(R.string.signinfailed);
						}
					new AlertDialog.Builder(this).setMessage(message)
							.setNeutralButton(android.R.string.ok, null).show();
					}
				}
			}
		}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	}
