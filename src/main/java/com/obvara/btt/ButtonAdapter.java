/*
 * Turns a list of Boto entries into rows of the list_info layout, choosing each row's text, icon
 * and extra line from the entry's nTipo. getView reuses a recycled row when given one, resets the
 * shared views to a default state, then lets one switch case override them; DATO_INT_NONE and
 * DATO_INT_ASSISTIRE have no case and keep only those defaults. getItem and getItemId both return
 * the position rather than the Boto.
 */
package com.obvara.btt;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ButtonAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Boto> data;
    private ImageLoader imageLoader; 
    private LayoutInflater inflater=null;
    private int nComunitat = -1;
    
    public ButtonAdapter(Activity a, ArrayList<Boto> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return data.size();
    }
    
    public void setComunitat(int comunitat){
    	nComunitat = comunitat;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_info, null);

        TextView text=(TextView)vi.findViewById(R.id.text);;
		TextView textdata=(TextView)vi.findViewById(R.id.textdata);;
		TextView textCiutat=(TextView)vi.findViewById(R.id.txtAdapCiutat);;
	    ImageView image=(ImageView)vi.findViewById(R.id.image);;
	    ImageView imageF=(ImageView)vi.findViewById(R.id.imgFletxa);;
	    
	    // These resets are needed because a recycled row may carry visibilities from a different
	    // button type; each case below makes visible only what it uses.
	    textdata.setVisibility(View.INVISIBLE);
	    textCiutat.setVisibility(View.INVISIBLE);
	    imageF.setVisibility(View.VISIBLE);
	    // Resource 0 removes the background of the row view.
	    vi.setBackgroundResource(0);
	    
	    Log.d("getView", "..."+data.get(position).nTipo);
	    
	    // recuperem el drawble que toca
	    int nFont = Integer.valueOf(data.get(position).nTipo);
	    switch (nFont){
	    case Boto.DATO_INT_INFO:
	    	text.setText(data.get(position).sNom);
	    	textdata.setText(data.get(position).sData);            
	    	textCiutat.setText(data.get(position).sCiutat);
	    	image.setImageResource(android.R.drawable.ic_dialog_info);
		    textdata.setVisibility(View.VISIBLE);
		    textCiutat.setVisibility(View.VISIBLE);
		    imageF.setVisibility(View.INVISIBLE);
	    	break;
	    case Boto.DATO_INT_COMPARTIR:
	    	text.setText(activity.getResources().getString(R.string.btnCompartir));	    
	    	image.setImageResource(android.R.drawable.ic_menu_share);
	    	break;    
	    case Boto.DATO_INT_INSCRIPCIO:
	    	// A registered entry shows a highlighted background and no price line; otherwise the
	    	// price line appears only when sPreu is not the string "0".
	    	if (data.get(position).bInscrit == true){
		    	text.setText(activity.getResources().getString(R.string.txtInscrit));	  
		    	RelativeLayout lyt = (RelativeLayout)vi.findViewById(R.id.RltInfo);
		    	lyt.setBackgroundResource(R.drawable.gradient_bg_hover);
	    	}else{
	    		text.setText(activity.getResources().getString(R.string.txtInscripcio));	 
	    		// For this type sPreu must be non-null, and when it is not "0" both prices must
	    		// parse as numbers once commas become dots.
	    		if (data.get(position).sPreu.equals("0")==false){
		    		// Commas are replaced with dots before parsing; for example sPreu "20,00" and
		    		// sPreuOferta "15,50" give 4.5, formatted with two decimals in the default
		    		// locale, such as " -4.50 €" after the txtDescomptes text.
		    		double preu = Double.parseDouble(data.get(position).sPreu.replace(",", "."));
		    		double preu_final = Double.parseDouble(data.get(position).sPreuOferta.replace(",", "."));
		    		double descompte = preu-preu_final;
		    		if (descompte>0){
		    			textCiutat.setText(activity.getString(R.string.txtDescomptes)+" -"+String.format("%.2f", descompte)+" €"); 	   
		    		}else {
		    			// A zero or negative difference shows sPreuOferta as given, with no
		    			// parsing or rounding.
		    			textCiutat.setText(activity.getString(R.string.txtPreuOriginal) + data.get(position).sPreuOferta + "€");
		    		}
		    		
		    	    textCiutat.setVisibility(View.VISIBLE);
	    		}	    		
	    	}
	    	
	    	image.setImageResource(android.R.drawable.ic_menu_edit);
	    	break;    		   
	    case Boto.DATO_INT_MISSATGES:
	    	// For messages, sCiutat is appended to the label text instead of being shown on the
	    	// city line.
	    	text.setText(activity.getResources().getString(R.string.btnComentaris) +data.get(position).sCiutat);	    
	    	image.setImageResource(android.R.drawable.ic_menu_send);
	    	break;    		    	
	    case Boto.DATO_INT_WEB:
	    	text.setText(activity.getResources().getString(R.string.txtWeb));    	
	    	image.setImageResource(android.R.drawable.ic_menu_search);
	    	break;    
	    case Boto.DATO_INT_GRS:
	    	text.setText(activity.getResources().getString(R.string.btnMapa));	  
	    	image.setImageResource(android.R.drawable.ic_menu_directions);
	    	break;    		    	
	    	// DATO_INT_FAVORITS ha de col·locar la icona
	    case Boto.DATO_INT_FAVORITS:
	    	
	    	ImageView imgEstrella=(ImageView)vi.findViewById(R.id.image);;
		    // The flag string is kept as the image view's tag; "1" selects the filled star and any
		    // other value the grey one.
		    imgEstrella.setTag(data.get(position).sCiutat);
		    Log.d("getView", "dsds..."+data.get(position).sCiutat);
		    
	    	if (data.get(position).sCiutat.equals("1"))
	    		imgEstrella.setImageDrawable(activity.getResources().getDrawable(R.drawable.estrella));   
	    	else 
	    		imgEstrella.setImageDrawable(activity.getResources().getDrawable(R.drawable.estrella_gris));	    	      

	    	text.setText(activity.getResources().getString(R.string.btnFavorits));   
	    	break; 	    
	    case Boto.DATO_INT_LLISTAT_INSCRITS:
	    	text.setText(activity.getResources().getString(R.string.btnLlistatInscrits));	    
	    	image.setImageResource(android.R.drawable.ic_menu_send);
	    	break;    	
	    }
	
        return vi;
    }
}
