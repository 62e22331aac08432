// Stand-in for Play services' +1 button: once initialized with a page URL, a click hands the +1
// intent (a view of that page) to the listener, or starts it for the request code itself.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;

public class PlusOneButton extends Button {
	private String url;
	private int requestCode;
	private OnPlusOneClickListener listener;

	public interface OnPlusOneClickListener {
		void onPlusOneClick(Intent intent);
	}

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getText().length() == 0)
			setText("+1");
		setEnabled(false);
	}

	public void initialize(String url, int requestCode) {
		this.url = url;
		this.requestCode = requestCode;
		setEnabled(true);
	}

	public void setOnPlusOneClickListener(OnPlusOneClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		if (url != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if (listener != null)
				listener.onPlusOneClick(intent);
			else
				((Activity) getContext()).startActivityForResult(intent, requestCode);
		}
		return super.performClick();
	}
}
