/*
 * Shows a prompt asking the user to +1 the app's store listing, with dismiss, cancel and image
 * controls, each handled by a listener given this activity. onResume binds the +1 button to the
 * store URL and sends its clicks back here. The click starts the intent the button supplies.
 * Whatever result comes back shows a thanks toast, and the shared handler finishes the activity
 * two seconds later.
 */
package com.ixvozo.wifiassist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.plus.PlusOneButton;

public class GPlusRequestActivity extends Activity implements PlusOneButton.OnPlusOneClickListener {

	ImageView gplusImage;
	ImageView dismissView;
	Button cancelButton;
	PlusOneButton plusOneButton;
	private static String playStoreUrl = "https://play.google.com/store/apps/details?id=com.ixvozo.wifiassist";
	/**
	 * Created along with the activity on the main thread, so the delayed finish runs on the UI
	 * thread.
	 */
	Handler handler = new Handler();
	Runnable finishRunnable = new GPlusFinishRunnable(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Toast.makeText(this, "Thank, you!", Toast.LENGTH_SHORT).show();
		// Runs for every request and result code, including a cancelled +1; the screen closes 2000
		// ms later, after the toast has appeared.
		handler.postDelayed(finishRunnable, 2000);
	}

	@Override
	public void onPlusOneClick(Intent intent) {
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gplus);

		plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

		dismissView = (ImageView) findViewById(R.id.dismiss);
		dismissView.setOnClickListener(new GPlusDismissClickListener(this));

		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new GPlusCancelClickListener(this));

		gplusImage = (ImageView) findViewById(R.id.gplus_image);
		gplusImage.setOnClickListener(new GPlusImageClickListener(this));

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Done on each resume rather than once in onCreate, so the button is rebound whenever the
		// activity returns to the foreground; request code 0 matches the one used in
		// onPlusOneClick.
		plusOneButton.initialize(playStoreUrl, 0);

		plusOneButton.setOnPlusOneClickListener(this);
	}
}
