/*
 * Shows its layout for any spinner selection except the first item, and hides it for position 0 or
 * when nothing is selected.
 */
package com.ixvozo.wifiassist.dialogs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

final class SecondLayoutVisibilitySelectedListener implements AdapterView.OnItemSelectedListener {
    final LinearLayout layout;

    SecondLayoutVisibilitySelectedListener(LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Example: selecting position 1 makes the layout VISIBLE; going back to position 0 sets it
        // to GONE, so it takes no space.
        if (position == 0)
            layout.setVisibility(View.GONE);
        else
            layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        layout.setVisibility(View.GONE);
    }

}
