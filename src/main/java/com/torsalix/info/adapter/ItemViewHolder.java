/*
 * Holds the single content TextView for an item row.
 */
package com.torsalix.info.adapter;

import android.widget.TextView;

class ItemViewHolder {
    TextView contentText;
}
