/*
 * Feeds an Android list view with rows built from a list of Dades_Comunitat_App records. getView
 * inflates or reuses a row and fills it with the name, date, city and distance, an optional price
 * or discount label, and an image loaded through ImageLoader; in the counter modes it also shows a
 * number with an icon. Records whose source text is "11" get an offer layout instead. The adapter
 * keeps the caller's list rather than a copy, so getCount and getView see later changes to it, and
 * setTipus only affects rows drawn after the call.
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

public class EventAdapter2 extends BaseAdapter 
{
   /**
    * These constants name the setTipus modes 0, 1 and 2. getView tests nTipus against the literals
    * 0 and 1, so every other value is handled like AGRADA.
    */
   public static final int NORMAL = 0 ;
   public static final int VISTOS = 1 ;
   public static final int AGRADA = 2 ;
     private Activity activity;
    private ArrayList<Dades_Comunitat_App> data;
    private LayoutInflater inflater=null;
    private ImageLoader imageLoader; 
    private int nTipus = 0;
    private int nComunitat = -1;
    
    public EventAdapter2(Activity a, ArrayList<Dades_Comunitat_App> items) 
    {
        activity = a;
        data = items;
        // The inflater, and an ImageLoader built on the application context, are fetched once here
        // and shared by every row.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() 
    {
        return data.size();
    }
    
    public void setComunitat(int nComu)
    {
         nComunitat = nComu ;
    }
    public void setTipus(int nTip)
    {
         nTipus = nTip ;
    }
  
    /**
     * This returns the position itself, boxed, not the record stored at that position.
     */
    public Object getItem(int position) 
    {
        return position;
    }

    public long getItemId(int position) 
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;
        // A recycled row keeps whatever it showed before, and only the views written below are
        // refreshed.
        if(convertView == null)
            vi = inflater.inflate(R.layout.list_layout, null);
        
        
        TextView text = (TextView)vi.findViewById(R.id.text);
        TextView textdata = (TextView)vi.findViewById(R.id.textdata);
        TextView textCiutat = (TextView)vi.findViewById(R.id.txtAdapCiutat);
        ImageView image = (ImageView)vi.findViewById(R.id.image);
        TextView textDescompte = (TextView)vi.findViewById(R.id.txtDescompte);
        TextView textNum = (TextView)vi.findViewById(R.id.txtNum);
        RelativeLayout lyt = (RelativeLayout)vi.findViewById(R.id.lyt);

        lyt.setBackgroundResource(R.drawable.list_selector);
        textDescompte.setVisibility(View.VISIBLE);
        // A final price of "0" hides the label. Otherwise both prices are parsed after commas
        // become dots, and text that is still not a number throws NumberFormatException out of
        // getView. Example: PREU "25,50" and PREU_FINAL "20" give 5.50, printed to two decimals in
        // the default locale.
        if (data.get(position).Data[Dades_Comunitat_App.DATO_INT_PREU_FINAL].equals("0"))
        {
            textDescompte.setVisibility(View.INVISIBLE);
        }else
        {
            double preu = Double.parseDouble(data.get(position).Data[Dades_Comunitat_App.DATO_INT_PREU].replace(",", "."));
            double preu_final = Double.parseDouble(data.get(position).Data[Dades_Comunitat_App.DATO_INT_PREU_FINAL].replace(",", "."));
            double descompte = preu - preu_final;
            if (descompte > 0)
            {
                textDescompte.setText(activity.getString(R.string.txtDescomptes)+" -" + String.format("%.2f", descompte) + " €");
            }else
            {
                // A difference of zero or less shows txtPreuOriginal followed by the raw
                // final-price text.
                textDescompte.setText(activity.getString(R.string.txtPreuOriginal)+" "+data.get(position).Data[Dades_Comunitat_App.DATO_INT_PREU_FINAL]+"€");
            }
        }
        // In the offer branch, textNum and the arrow icon are cleared; the other branch leaves
        // them untouched when nTipus is 0.
        if (data.get(position).Data[Dades_Comunitat_App.DATO_INT_FONT].equals("11"))
        { // oferta: percentatge a DATA i preu a MES
            text.setText(data.get(position).Data[Dades_Comunitat_App.DATO_INT_NOM]);
            textdata.setText("-" + data.get(position).Data[Dades_Comunitat_App.DATO_INT_DATA]+"%");
            textCiutat.setText  (data.get(position).Data[Dades_Comunitat_App.DATO_INT_MES]+"€");
            imageLoader.DisplayImage(data.get(position).Data[Dades_Comunitat_App.DATO_INT_SRC], image);
            textNum.setText("");
            ((ImageView)vi.findViewById(R.id.imgfletxa)).setImageDrawable(null);
        } else
        {
            text.setText(data.get(position).Data[Dades_Comunitat_App.DATO_INT_NOM]);
            textdata.setText(data.get(position).Data[Dades_Comunitat_App.DATO_INT_DATA]);

            if (!data.get(position).Data[Dades_Comunitat_App.DATO_INT_NOM_MODALITAT0].equals("0"))
            {
                text.setText(data.get(position).Data[Dades_Comunitat_App.DATO_INT_NOM] + "," + data.get(position).Data[Dades_Comunitat_App.DATO_INT_NOM_MODALITAT0]);
            }  
            // Mode 1 shows link slot 9 with the system view icon, and any other non-zero mode
            // shows link slot 8 with heart_on.
            if (nTipus != 0)
            {
                if (nTipus == 1) // vistos
                {
                    textNum.setText(data.get(position).Data[Dades_Comunitat_App.DATO_INT_HREF_INSCRIPCIO9]);
                    ImageView img = (ImageView)vi.findViewById(R.id.imgfletxa);
                    img.setImageResource(android.R.drawable.ic_menu_view);
                }else
                {
                    textNum.setText(data.get(position).Data[Dades_Comunitat_App.DATO_INT_HREF_INSCRIPCIO8]);
                    ImageView img = (ImageView)vi.findViewById(R.id.imgfletxa);
                    img.setImageResource(R.drawable.heart_on);
                }
            }        
            imageLoader.DisplayImage(data.get(position).Data[Dades_Comunitat_App.DATO_INT_SRC], image);
            textCiutat.setText(data.get(position).Data[Dades_Comunitat_App.DATO_INT_CIUTAT] );

           // The distance is appended in parentheses, with newlines removed, unless it is "0" or
           // the text "null". Example: CIUTAT "Vic" and DISTANCIA "12 km\n" give "Vic (12 km)".
           if (!data.get(position).Data[Dades_Comunitat_App.DATO_INT_DISTANCIA].equals("0") && !data.get(position).Data[Dades_Comunitat_App.DATO_INT_DISTANCIA].equals("null"))
           {
                    textCiutat.setText(data.get(position).Data[Dades_Comunitat_App.DATO_INT_CIUTAT] +" (" + data.get(position).Data[Dades_Comunitat_App.DATO_INT_DISTANCIA].replace("\n", "") +")");
           }
            
            
           // This drops an empty "()" that is left when the distance held only newlines, so "Vic
           // ()" becomes "Vic " and keeps its trailing space.
           textCiutat.setText(textCiutat.getText().toString().replace("()", ""));
           // A source text that is not a whole number throws NumberFormatException here. Only code
           // 1 replaces the date, with dia/mes/any joined by slashes; every other code keeps the
           // DATO_INT_DATA text.
           int nFont =Integer.valueOf(data.get(position).Data[Dades_Comunitat_App.DATO_INT_FONT]);
           switch(nFont) // la data es mostra segons la font de l'esdeveniment
           {
            case Dades_Comunitat_App.DATO_INT_MYCHIP:
                      Log.d ("getView", data.get(position).Data[Dades_Comunitat_App.DATO_INT_INDEX_INSCRIPCIO]);
                    textdata.setText(data.get(position).Data[Dades_Comunitat_App.DATO_INT_DIA]+"/"+ data.get(position).Data[Dades_Comunitat_App.DATO_INT_MES]+"/"    +data.get(position).Data[Dades_Comunitat_App.DATO_INT_ANY]);

                               break ;
           }
        }
        
        
   
        return vi;
    }
    
       
}
