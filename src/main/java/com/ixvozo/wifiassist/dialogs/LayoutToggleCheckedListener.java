/*
 * Ties a layout's visibility to a checkable button: checked shows the layout, unchecked sets it to
 * GONE so it takes no space.
 */
package com.ixvozo.wifiassist.dialogs;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

final class LayoutToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final LinearLayout layout;

    LayoutToggleCheckedListener(LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        if (checked) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }

    }

}
