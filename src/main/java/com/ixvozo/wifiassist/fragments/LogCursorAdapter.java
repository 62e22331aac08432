package com.ixvozo.wifiassist.fragments;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvozo.wifiassist.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Binds log rows. Columns are read by position (1, 3, 4, 5, 6), so the query's column order must
 * stay fixed.
 */
class LogCursorAdapter extends android.support.v4.widget.CursorAdapter {
	final LogListFragment fragment;
public LogCursorAdapter(LogListFragment fragment,Context context, Cursor c, int flags) {
    super(context, c, flags);
    this.fragment = fragment;
}

// The newView method is used to inflate a new view and return it,
// you don't bind any data to the view at this point.
@Override
public View newView(Context context, Cursor cursor, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context
    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    return inflater.inflate(R.layout.row_log, parent, false);
}

// The bindView method is used to bind all data to a given view
// such as setting the text on a TextView.
@Override
public void bindView(View v, Context context, Cursor cursor) {
    // Find fields to populate in inflated template
	 TextView upperLine = (TextView) v.findViewById(R.id.upper_line);
	 TextView lowerLine = (TextView) v.findViewById(R.id.lower_line);
	 TextView datePart = (TextView) v.findViewById(R.id.datelabel);
	 TextView timePart = (TextView) v.findViewById(R.id.timelabel);
    // Extract properties from cursor
	 String body = cursor.getString(4);
	 int messageType = cursor.getInt(5);
	 // Column 6 is read as milliseconds since the epoch. Date and time go to separate labels.
	 final Date msDate = new Date(cursor.getLong(6));
	 
	 SimpleDateFormat sdf = new SimpleDateFormat(
				"dd MMMM yyyy");
		SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
		String datePartString = sdf.format(msDate);
		String timePartString = stf.format(msDate);
		sdf.setTimeZone(TimeZone.getDefault());
		stf.setTimeZone(TimeZone.getDefault());
		datePart.setText(datePartString);
		timePart.setText(timePartString);;

	 // Types 1 and 2 show the body under a fixed heading. Type 3 shows column 3 upper-cased with
	 // column 1. Any other type shows only the body.
	 switch(messageType) {
	 case 1:
		 upperLine.setText("WiFi switched On");
		 // Visibility is set on every bind because a recycled row may still have the lower line
		 // hidden by the default branch.
		 lowerLine.setVisibility(View.VISIBLE);
		 lowerLine.setText(body);
		 break;
	 case 2:
		 upperLine.setText("WiFi switched Off");
		 lowerLine.setVisibility(View.VISIBLE);
		 lowerLine.setText(body);
		 break;
	 case 3:
		 upperLine.setText("Registered new Cell ID");
		 lowerLine.setVisibility(View.VISIBLE);
		 lowerLine.setText(String.format("%s for %s", cursor.getString(3).toUpperCase(), cursor.getString(1)));
		 break;
		 default:
			 upperLine.setText(body); 
			 lowerLine.setVisibility(View.GONE);
	 }
    
   
}}
