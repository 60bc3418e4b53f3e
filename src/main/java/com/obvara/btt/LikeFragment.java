/*
 * Shows a list of upcoming events with their like counts from a server. onCreateView reads up to
 * 20 local JSON positions into Llistat_events and copies events dated after today into
 * LlistaFavorits. It then shows a progress dialog and starts Consulta_vistos, which fetches name
 * and count pairs in the background into Llistat_vistos. Back on the UI thread it matches those
 * names against LlistaFavorits, stores each count in the event's data, and fills the list view.
 * LlistaFavorits must be complete before the task starts, because onPostExecute reads it.
 */
package com.obvara.btt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeFragment extends Fragment {

	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Endpoint queried by Consulta_vistos with an empty POST; its response body must be a JSON
	 * array of objects with "nom" and "agrada" keys.
	 */
	private static final String ADREÇA_CONSULTA_VISTOS = "http://events-server.example/curses_populars/consulta_likes.php";
	
	ListView lv;
	EventAdapter2 adapter=null;
	int nresult;
	View rootView;
	public static final String DATO_NOM="nom";
	boolean bEnviantDades=false;
	boolean bErrorComuni=false;
	boolean bInscripcioActiva=false;
	String result = "";
	int nposition=0;
	boolean bInici=false;
	Utils Utilitats=new Utils();
	ArrayList<Dades_Comunitat_App> LlistaFavorits;
	ArrayList<Dades_Comunitat_App> LlistaVistos;
	ArrayList<Dades_App> HistorialList=new ArrayList<Dades_App>();
	Dades_App Dades = new Dades_App();
	ArrayList<Dades_Comunitat_App> Llistat_events;
	ArrayList<Vist> Llistat_vistos;
	
	/**
	 * Puts the section number in the arguments, which onAttach reads, so the fragment must be
	 * built here rather than through the bare constructor.
	 */
	public static LikeFragment newInstance(int sectionNumber) {
		LikeFragment fragment = new LikeFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
	// Progress Dialog
	private ProgressDialog pd = null;
	@Override
	public void onStart() {
		super.onStart();
	}
	public LikeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_favorits, container, false);
		Log.d("onCreate", "Crida la funció onCreate ...");
		
		super.onCreate(savedInstanceState);
		AdView adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
		
		lv=(ListView)rootView.findViewById(R.id.lstEvent);
		Llistat_events=new ArrayList<Dades_Comunitat_App>();
		Llistat_vistos=new ArrayList<Vist>();
		LlistaFavorits=new ArrayList<Dades_Comunitat_App>();	
		LlistaVistos=new ArrayList<Dades_Comunitat_App>();
		lv.setClickable(true);
		// A row's position indexes LlistaVistos, the same list that onPostExecute hands to the
		// adapter, so rows and list entries stay aligned.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int iPosition, long arg3) {
						Bundle args = new Bundle();
				if (LlistaVistos.size()>0) {args.putSerializable("EVENT",LlistaVistos.get(iPosition));}
				else {args.putSerializable("EVENT",LlistaVistos.get(iPosition));}
				DescripcioFragment cFragment=DescripcioFragment.newInstance(1);	
				cFragment.setArguments(args);
				FragmentManager fragmentManager = getFragmentManager();									
				fragmentManager.beginTransaction().addToBackStack(null).add(R.id.container, cFragment).commit();
			}
		});
		
		nposition=0;
		// LLEGIR FITXERO JSON
		while (nposition<20){
			try {
				Utilitats.Llig_JSON (getActivity().getApplication(),nposition,LlistaVistos);
				if (LlistaVistos.size()>0){Llistat_events.addAll(LlistaVistos);}
				LlistaVistos.clear();
			} catch (Exception e) {}
			nposition++;
		}
		// LlistaVistos is emptied again so that it only ever receives the matched events in
		// onPostExecute.
		LlistaVistos.clear();
		
		// Carreguem els events 
		
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, so 1 is added to match the 1-based month stored with the
		// events.
		int mes = calendar.get(Calendar.MONTH) + 1;
		int dia = calendar.get(Calendar.DAY_OF_MONTH);
		
		
		Log.d("onCreateView",Llistat_events.size()+"");
		for (int x=0;x<Llistat_events.size();x++){
			int year_event=Integer.valueOf(Llistat_events.get(x).Data[Dades_Comunitat_App.DATO_INT_ANY]);
			int mes_event=Integer.valueOf(Llistat_events.get(x).Data[Dades_Comunitat_App.DATO_INT_MES]);
			int dia_event=Integer.valueOf(Llistat_events.get(x).Data[Dades_Comunitat_App.DATO_INT_DIA]);
			Log.d("onCreateView",Llistat_events.get(x).Data[Dades_Comunitat_App.DATO_INT_DATA]+"");
			Log.d("onCreateView",Llistat_events.get(x).Data[Dades_Comunitat_App.DATO_INT_NOM]);
			// data en format aaaammdd per poder comparar-la
			int ncalculdia=year*10000+mes*100+dia;
			int ncalculdia_event=year_event*10000+mes_event*100+dia_event;
			if (ncalculdia<ncalculdia_event){LlistaFavorits.add(Llistat_events.get(x));}
		}
		
		// progres dialog
		pd = new ProgressDialog(getActivity(),R.style.TransparentProgressDialog);
		pd.setCancelable(false);		
		pd.show();
		Consulta_vistos();
		return rootView;
	}
	
	public void onResume() {
		super.onResume();
		bInici=true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(
				getArguments().getInt(ARG_SECTION_NUMBER));
	}
	
	public void Consulta_vistos(){
		new AsyncTask<Void, Void, Void>(){
			// Runs on the UI thread before the fetch. It resets the error and inscription flags
			// and marks a transfer as in progress.
			protected void onPreExecute(){
				bErrorComuni=false;
				bInscripcioActiva=false;
				bEnviantDades=true;
			}
			@Override
			protected Void doInBackground(Void... params) {
				String sAdress = ADREÇA_CONSULTA_VISTOS;
				Log.d("Consulta_vistos","Adreça -->" + sAdress);
				InputStream is = null;				
				try{
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(sAdress);
					HttpResponse response = httpclient.execute(httppost);
				    HttpEntity entity = response.getEntity();
				    is = entity.getContent();
				}catch(Exception e){
				    	Log.e("Consulta_vistos", e.toString());
				    	bErrorComuni=true;
				    	return null;
				}
				String result;
				//convert response to string
				try{
					BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
				    StringBuilder sb = new StringBuilder();
				    String line = null;
				    while ((line = reader.readLine()) != null) {
				                // Lines are joined with "\n" in a buffer of 8 characters, so the
				                // whole body arrives in result before parsing.
				                sb.append(line + "\n");
				    }
				    is.close();
				    result=sb.toString();
				    Log.d("Consulta_vistos",result + "," + bInscripcioActiva);
				}catch(Exception e){
				      Log.e("Consulta_vistos", "Error converting result "+e.toString());
				      bErrorComuni=true;
				      return null;
				}
				try{
				        Log.d("Consulta_vistos",result);
				        JSONArray jArray = new JSONArray(result);
				        Log.e("Consulta_vistos", "" + jArray.length());
				      
				        for(int i=0;i<jArray.length();i++){
				                JSONObject json_data = jArray.getJSONObject(i);
				                Vist nou_event=new Vist();
				                nou_event.sNom=json_data.getString("nom");
				                // "agrada" is read as a string and converted to an int, so a
				                // non-numeric value throws NumberFormatException, which the
				                // JSONException handler does not catch.
				                nou_event.nNumero=Integer.valueOf(json_data.getString("agrada")); 
				                Llistat_vistos.add(nou_event);
				        }
				        
				}catch(JSONException e){
				        Log.e("Consulta_vistos", "Error parsing data "+e.toString());
				}
				return null;
			}
			protected void onPostExecute(Void res){
				// If the fragment is no longer attached, the list is not built.
				if (!isAdded())
					return;
				// Each server entry is compared with each upcoming event by name. An event
				// matching two entries is added twice, and its count becomes the value from the
				// later entry.
				for (int x=0;x<Llistat_vistos.size();x++){
					for (int y=0;y<LlistaFavorits.size();y++){
						if (LlistaFavorits.get(y).Data[Dades_Comunitat_App.DATO_INT_NOM].equals(Llistat_vistos.get(x).sNom)){
							Log.e("Consulta_vistos",LlistaFavorits.get(y).Data[Dades_Comunitat_App.DATO_INT_NOM]+","+Llistat_vistos.get(x).sNom);
			                // The like count is written as text into the DATO_INT_HREF_INSCRIPCIO8
			                // slot of the event's data, where the adapter in mode 2 can read it.
			                LlistaFavorits.get(y).Data[Dades_Comunitat_App.DATO_INT_HREF_INSCRIPCIO8]=""+Llistat_vistos.get(x).nNumero;
			                LlistaVistos.add(LlistaFavorits.get(y));
						}
					}
				}
				adapter = new EventAdapter2(getActivity(),LlistaVistos);
				adapter.setTipus(2);
				lv.setAdapter(adapter);						
				pd.dismiss();
				bEnviantDades=false;
			}			
		}.execute();
	}
}
