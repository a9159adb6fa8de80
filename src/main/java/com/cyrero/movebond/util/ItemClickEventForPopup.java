/*
 * Item click listener with an empty handler, so clicked items trigger nothing.
 */
package com.cyrero.movebond.util;

import android.view.View;
import android.widget.AdapterView;

public class ItemClickEventForPopup implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
