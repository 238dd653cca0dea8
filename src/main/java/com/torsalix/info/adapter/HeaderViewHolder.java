/*
 * Holds the single title TextView for a header row.
 */
package com.torsalix.info.adapter;

import android.widget.TextView;

class HeaderViewHolder {
    TextView titleView;
}
