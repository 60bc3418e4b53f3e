/*
 * Feeds a list of App records to a ListView, one row per position, filled from the record's Data
 * strings by index constant; the icon is handed to a per-adapter ImageLoader that fetches it in
 * the background.
 */
package com.obvara.btt;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Una fila per App: icona, nom, descripció, baixades i puntuació.
 */
public class AppsAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<App> data;
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader;

	public AppsAdapter(Activity a, ArrayList<App> items) {
		activity = a;
		data = items;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// ImageLoader only uses the context to find the app's cache directory.
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when the list passes one and inflates adapter_apps otherwise; every field
	 * is set on each call, so a recycled row keeps nothing from its previous App. The rating
	 * string goes through Float.valueOf, which throws NumberFormatException for a non-numeric
	 * value.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.adapter_apps, null);

		App app = data.get(position);
		((TextView) vi.findViewById(R.id.txtNomApp)).setText(app.Data[App.DATO_INT_NOM]);
		((TextView) vi.findViewById(R.id.txtDescripcioApp)).setText(app.Data[App.DATO_INT_DESCRIPCIO]);
		((TextView) vi.findViewById(R.id.txtBaixades)).setText(app.Data[App.DATO_INT_BAIXADES]);
		((RatingBar) vi.findViewById(R.id.rtbPuntuacio)).setRating(Float.valueOf(app.Data[App.DATO_INT_PUNTUACIO]));
		imageLoader.DisplayImage(app.Data[App.DATO_INT_IMG], (ImageView) vi.findViewById(R.id.imgApp));
		return vi;
	}
}
