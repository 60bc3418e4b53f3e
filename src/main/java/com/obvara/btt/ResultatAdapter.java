/*
 * Adapts a list of Busqueda results for a ListView, one adapter_resultat row per item filled
 * straight from the result's string fields.
 */
package com.obvara.btt;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Una fila per resultat: nom, data, cursa, distància i enllaç (guardat a sTemps).
 */
public class ResultatAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<Busqueda> data;
	private LayoutInflater inflater = null;

	public ResultatAdapter(Activity a, ArrayList<Busqueda> items) {
		activity = a;
		data = items;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the Busqueda; results are read from the list by position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when given and inflates adapter_resultat otherwise; all five texts are
	 * set on each call, so a recycled row keeps nothing from its previous result.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.adapter_resultat, null);

		Busqueda resultat = data.get(position);
		((TextView) vi.findViewById(R.id.txtNomResultat)).setText(resultat.sNom);
		((TextView) vi.findViewById(R.id.txtDataResultat)).setText(resultat.sData);
		((TextView) vi.findViewById(R.id.txtCursaResultat)).setText(resultat.sCursa);
		((TextView) vi.findViewById(R.id.txtDistanciaResultat)).setText(resultat.sDistancia);
		((TextView) vi.findViewById(R.id.txtEnllac)).setText(resultat.sTemps);
		return vi;
	}
}
