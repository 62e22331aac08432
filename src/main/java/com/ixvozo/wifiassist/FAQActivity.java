/*
 * Shows the FAQ screen: reads the faq.json asset as UTF-8 text, renders it as HTML in one
 * TextView, and makes the action bar's title, home and up controls all go back. Creating it also
 * starts the ActivityEventLogger service.
 */
package com.ixvozo.wifiassist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvozo.toolkit.ActivityEventLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FAQActivity extends android.support.v4.app.FragmentActivity implements View.OnClickListener{

	TextView contentView;
	
	private void setupActionBar() {
        TextView title = (TextView) findViewById(R.id.action_bar_label);
        title.setText(getString(R.string.faq_main_title));

        final ImageView homeIcon = (ImageView) findViewById(R.id.home);
        homeIcon.setVisibility(View.GONE);
        // The home icon is hidden but keeps the listener, so showing it later makes it go back
        // too.
        homeIcon.setOnClickListener(this);

        ImageButton up = (ImageButton) findViewById(R.id.up);
        up.setOnClickListener(this);
        title.setOnClickListener(this);
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_activity);
        startService(new Intent(this, ActivityEventLogger.class));
        contentView = (TextView)findViewById(R.id.content); 
        StringBuilder jsonText = new StringBuilder();
        try
        {
        	InputStream faq = getAssets().open("faq.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(faq,"UTF-8"));
        	String line;
        	// readLine strips line breaks and the lines are joined with no separator, so text
        	// split across lines runs together.
        	while ((line = br.readLine()) != null) {
        	    jsonText.append(line);
        	}
        	br.close();
        	contentView.setText(Html.fromHtml(jsonText.toString()));
        }catch (IOException e) {
   		 e.printStackTrace();
        }
        setupActionBar();
    }

	@Override
	public void onClick(View v) {
		onBackPressed();
	}
}
