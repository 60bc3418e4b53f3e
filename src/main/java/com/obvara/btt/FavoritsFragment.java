/*
 * Shows the stored events whose date is still ahead in a list, with an ad banner above it.
 * onCreateView reads the saved events through Utils, keeps only those dated after today and saves
 * that shorter list back. It then feeds the list to an EventAdapter2, and a tap opens
 * DescripcioActivity with the chosen event. It also starts a background POST whose response sets
 * the bInscripcioActiva flag. The host must be a MainActivity, and the fragment must be created
 * through newInstance so that onAttach finds its section number.
 */
package com.obvara.btt;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class FavoritsFragment extends Fragment {

	
	/***********************************************
	 * The fragment argument representing the section number for a	fragment.	 * 
	 **********************************************/
	
	private static final String ARG_SECTION_NUMBER = "section_number";
	public static final String DATO_NOM = "nom";
	
	/***********************************************
	 * Elements i variables que pertanyen al disseny
	 **********************************************/	
	
	EventAdapter2 adapter=null;
	/**
	 * Endpoint polled by Consulta_inscripcio_activa with an empty POST body.
	 */
	private static final String ADREÇA_CONSULTA_INSCRIPCIO_ACTIVA="http://races.example/curses_populars/consulta_inscripcio_activa.php";
	/**
	 * The three flags below are written by the background task. bEnviantDades stays true from
	 * onPreExecute until onPostExecute.
	 */
	boolean bEnviantDades = false;
	boolean bErrorComuni = false;
	boolean bInscripcioActiva = false;
	ArrayList<Dades_Comunitat_App> Llistat_events;
	
	String result="";
	int nresult;
	int nposition=0;
	boolean bInici=false;
	
	Utils Utilitats=new Utils();
	ArrayList<Dades_App> HistorialList=new ArrayList<Dades_App>();
	Dades_App Dades=new Dades_App();
	
	View rootView;
	
	/***********************************************
	 * Returns a new instance of this fragment for the given section number.
	 **********************************************/	
	
	public static FavoritsFragment newInstance(int sectionNumber){
		FavoritsFragment fragment = new FavoritsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Constructor
	 */
	
	public FavoritsFragment() {
	}	
	
	@Override
	public void onStart() 
    {    	
    	super.onStart();
    }	
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_favorits, container, false);
		
		Log.d("onCreate","Crida la funció onCreate ...");
		super.onCreate(savedInstanceState);
		
		// Look up the AdView as a resource and load a request.
        AdView adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
        // Starts the request and returns at once, so the flags are not yet final while the list
        // below is built.
        Consulta_inscripcio_activa();
        
		ListView	lv=(ListView)rootView.findViewById(R.id.lstEvent);			// llig l'id de la LV
		
		Llistat_events=new ArrayList<Dades_Comunitat_App>();
		// Fills Llistat_events in place from the stored JSON.
		Utilitats.Llig_JSON(getActivity().getApplication(),Llistat_events);
		
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
  		// Calendar.MONTH counts from zero, so one is added to match the 1–12 months stored on
  		// events.
  		int mes = (calendar.get(Calendar.MONTH)+1);
  		int dia = calendar.get(Calendar.DAY_OF_MONTH);
		
		int year_event,mes_event,dia_event;
		int ncalculdia,ncalculdia_event;
		
		// Only events still to come are kept
		final ArrayList<Dades_Comunitat_App> LlistaFavorits=new ArrayList<Dades_Comunitat_App>();
		Log.d("onCreateView",""+Llistat_events.size());
		for(int x=0;x<Llistat_events.size();x++){
			// Each event keeps its date parts as strings, so a part that is not numeric throws
			// NumberFormatException here.
			year_event=Integer.valueOf(Llistat_events.get(x).Data[Dades_Comunitat_App.DATO_INT_ANY]);
			mes_event=Integer.valueOf(Llistat_events.get(x).Data[Dades_Comunitat_App.DATO_INT_MES]);
			dia_event=Integer.valueOf(Llistat_events.get(x).Data[Dades_Comunitat_App.DATO_INT_DIA]);

			Log.d("onCreateView",""+Llistat_events.get(x).Data[Dades_Comunitat_App.DATO_INT_DATA]);
			Log.d("onCreateView",Llistat_events.get(x).Data[Dades_Comunitat_App.DATO_INT_NOM]);
			
			// Maps a date to one comparable number: each month takes 31 slots and each year 12×31
			// = 372, so order follows year, then month, then day. In the same year, month 3 day 5
			// gives Y*372+98 and month 4 day 1 gives Y*372+125, so the second counts as later.
			ncalculdia=(year*372)+(mes*31)+dia;
			ncalculdia_event=(year_event*372)+(mes_event*31)+dia_event;
			
			// The comparison is strict, so an event dated today is dropped along with past ones.
			if (ncalculdia<ncalculdia_event) LlistaFavorits.add(Llistat_events.get(x));
		}
		
		// Overwrites the stored list with the filtered one, so past events are removed for good
		// and later reads start from this list.
		Utilitats.Guarda_JSON(getActivity().getApplication(),LlistaFavorits);
		
		adapter=new EventAdapter2(getActivity(), LlistaFavorits);
							
		lv.setAdapter(adapter);
		lv.setClickable(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int iPosition, long id) {
		         Intent i=new Intent(getActivity(),DescripcioActivity.class);
				 // The adapter and this listener share LlistaFavorits, so iPosition indexes the
				 // same items that are shown.
				 i.putExtra("EVENT",LlistaFavorits.get(iPosition)); 	 			 	
				 startActivityForResult(i, 0);
			}
		});
		
		return rootView;
		
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    	bInici=true;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
	}
    
    public void Consulta_inscripcio_activa(){
    	new AsyncTask<Void, Void, Void>() {
    		// Runs on the UI thread before the request and clears the results of any earlier call.
    		protected void onPreExecute(){
				bErrorComuni=false;
				bInscripcioActiva=false;
				bEnviantDades = true;
   		   }

		  protected Void doInBackground(Void... args0) {
   		
			String sAdress = ADREÇA_CONSULTA_INSCRIPCIO_ACTIVA;
			Log.d("Consulat_inscripcio_activa", "Adreça -->" + sAdress);
			
			InputStream is = null;
			
			try{
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(sAdress);
   				HttpResponse response = httpclient.execute(httppost);
   				HttpEntity entity = response.getEntity();
   				is = entity.getContent();
			} catch (Exception e) {
				Log.e("Consulat_inscripcio_activa", e.toString());
				bErrorComuni=true;
	   		    return null;
   		}

   		try {
   			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
				while ((line = reader.readLine()) != null){
					sb.append(line + "\n");
				}
				is.close();
				String result = sb.toString();
				
				// The check is loose: a "1" anywhere in the body, even inside longer text, marks
				// registration as active.
				if (result.indexOf("1")!=-1){
					bInscripcioActiva=true;
				}

   				Log.d("Consulat_inscripcio_activa",result+","+bInscripcioActiva);
   		} catch (Exception e) {
   			Log.e("Consulat_inscripcio_activa","Error converting result "+e.toString());
   			bErrorComuni=true;
   		}
   		return null;
		}
   
   	protected void onPostExecute(Void res) {
   		// Runs after both success and failure, so bEnviantDades only marks the request as
   		// finished, and bErrorComuni tells whether it failed.
   		bEnviantDades=false;
   	}
    }.execute();
  }
   
}
