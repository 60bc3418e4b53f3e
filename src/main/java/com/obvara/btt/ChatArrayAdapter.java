/*
 * Renders ChatMessage items, held in ArrayAdapter's own list, one row each, using the layout id
 * given to the constructor.
 */
package com.obvara.btt;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Mostra cada ChatMessage com una bombolla: els rebuts a l'esquerra i els enviats a la dreta.
 */
public class ChatArrayAdapter extends ArrayAdapter<ChatMessage> {

	/**
	 * Layout resource inflated for each row; the constructor also hands it to ArrayAdapter.
	 */
	private int nLayout;

	public ChatArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		nLayout = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = LayoutInflater.from(getContext()).inflate(nLayout, parent, false);

		ChatMessage missatge = getItem(position);
		LinearLayout contenidor = (LinearLayout) vi.findViewById(R.id.singleMessageContainer);
		TextView text = (TextView) vi.findViewById(R.id.singleMessage);
		text.setText(missatge.message);
		// The left flag picks both the bubble colour and the side: true gives bombolla_esquerra
		// with left gravity, false gives bombolla_dreta with right gravity; both are set on every
		// call so a recycled row loses its old side.
		text.setBackgroundResource(missatge.left ? R.color.bombolla_esquerra : R.color.bombolla_dreta);
		contenidor.setGravity(missatge.left ? Gravity.LEFT : Gravity.RIGHT);
		return vi;
	}
}
