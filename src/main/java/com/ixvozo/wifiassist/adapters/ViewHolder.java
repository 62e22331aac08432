/*
 * Caches a network row's four views in its tag so getView avoids repeated findViewById calls.
 */
package com.ixvozo.wifiassist.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    public TextView ssidText;
    public TextView propertyText;
    public ImageView wifiTypeIcon;
    public ImageView locationIcon;
}
