/*
 * Shows upcoming events together with a view count fetched from a web service. onCreateView reads
 * stored event lists for positions 0 to 19 through Utils into Llistat_events, keeps those dated
 * after today in LlistaFavorits, shows a blocking progress dialog and starts Consulta_vistos. Its
 * background task posts to the endpoint and parses name and count pairs into Llistat_vistos. Then,
 * on the main thread, the counts are matched to upcoming events by name, and the matches fill
 * LlistaVistos, which backs the list and is what a tapped row passes to DescripcioFragment. Every
 * list is a field shared by these steps, so onCreateView must create them before the query runs.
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

public class VistosFragment extends Fragment {

    ListView lv;
    private ProgressDialog pd = null;
    EventAdapter2 adapter = null;
    boolean bEnviantDades = false;
    boolean bErrorComuni = false;
    boolean bInscripcioActiva = false;
    /**
     * Despite its name, this holds the events dated after today, which are the pool matched
     * against the server counts.
     */
    ArrayList<Dades_Comunitat_App> LlistaFavorits;
    /**
     * Used as a scratch list while stored events are read, then emptied and refilled in
     * onPostExecute with the events that got a count; the adapter and the click handler both index
     * it.
     */
    ArrayList<Dades_Comunitat_App> LlistaVistos;

    /**
     * Every event read from storage, before the date filter.
     */
    ArrayList<Dades_Comunitat_App> Llistat_events;
    /**
     * Name and count pairs parsed from the server reply, in reply order.
     */
    ArrayList<Vist> Llistat_vistos;


    String result = "";

    int nresult;
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Endpoint queried with an empty POST body; the reply is expected to be a JSON array.
     */
    private static final String ADREÇA_CONSULTA_VISTOS = "http://events-app.example/curses_populars/consulta_vistos.php";


    // Nom de les dades del event
    public final static String DATO_NOM = "nom";


    View rootView;

    int nposition = 0;
    boolean bInici = false;
    Utils Utilitats = new Utils();


    ArrayList<Dades_App> HistorialList = new ArrayList<Dades_App>();
    Dades_App Dades = new Dades_App();


    /**
     * onAttach reads back the section number stored here, so the fragment should be created
     * through this method.
     */
    public static VistosFragment newInstance(int sectionNumber) {
        VistosFragment fragment = new VistosFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_favorits, container, false);
        Log.d("onCreate","Crida la funció onCreate ...");


        super.onCreate(savedInstanceState);



        AdView adView =  (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        lv = (ListView) rootView.findViewById(R.id.lstEvent);
        Llistat_events = new ArrayList<Dades_Comunitat_App>();
        Llistat_vistos = new ArrayList<Vist>();
        LlistaFavorits = new ArrayList<Dades_Comunitat_App>();
        LlistaVistos = new ArrayList<Dades_Comunitat_App>();

        lv.setClickable (true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                      public void onItemClick(AdapterView<?> arg0, View arg1,
                                                              int iPosition, long arg3) {

                                          Bundle args = new Bundle();

                                          // iPosition indexes LlistaVistos, the same list the
                                          // adapter was built from, so the tapped row and the
                                          // event passed on match.
                                          if (LlistaVistos.size() > 0) {
                                              args.putSerializable("EVENT", LlistaVistos.get(iPosition));
                                          } else
                                              args.putSerializable("EVENT", LlistaVistos.get(iPosition));

                                          DescripcioFragment cFragment = DescripcioFragment.newInstance(1);
                                          cFragment.setArguments(args);
                                          // Charges the fragment using the FragmentManager
                                          FragmentManager fragmentManager = getFragmentManager();
                                          // The detail fragment is added over this one and pushed
                                          // on the back stack, so Back removes it and returns to
                                          // this list.
                                          fragmentManager.beginTransaction().addToBackStack(null).add(R.id.container, cFragment).commit();
                                      }
                                  }
        );





        // Each position is read on its own. Whatever the call leaves in LlistaVistos is appended
        // to Llistat_events and then cleared, and an exception for one position is ignored so the
        // remaining positions are still read.
        for (nposition = 0; nposition < 20; nposition++) {
            try {
                Utilitats.Llig_JSON(getActivity().getApplication(), nposition, LlistaVistos);

                if (LlistaVistos.size() >0)
                    Llistat_events.addAll(LlistaVistos);

                LlistaVistos.clear();

            } catch (Exception e) {

            }
        }
        // An exception can skip the clear inside the loop, so the list is emptied here to keep it
        // for the matches added after the query.
        LlistaVistos.clear();
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added to compare with the stored month.
        int mes = calendar.get(Calendar.MONTH) + 1;
        int dia = calendar.get(Calendar.DAY_OF_MONTH);

        Log.d("onCreateView", "" + Llistat_events.size());
        for (int x = 0; x < Llistat_events.size(); x++) {

            // Year, month and day are stored as strings and must parse as decimal integers.
            int year_event = Integer.valueOf(Llistat_events.get(x).Data[Dades_Comunitat_App.DATO_INT_ANY]);
            int mes_event = Integer.valueOf(Llistat_events.get(x).Data[Dades_Comunitat_App.DATO_INT_MES]);
            int dia_event = Integer.valueOf(Llistat_events.get(x).Data[Dades_Comunitat_App.DATO_INT_DIA]);

            Log.d("onCreateView", "" + Llistat_events.get(x).Data[Dades_Comunitat_App.DATO_INT_DATA]);
            Log.d("onCreateView", Llistat_events.get(x).Data[Dades_Comunitat_App.DATO_INT_NOM]);

            // Day number so that later dates always give larger values
            int ncalculdia = (year * 372) + (mes * 31) + dia;
            int ncalculdia_event = (year_event * 372) + (mes_event * 31) + dia_event;

            // Only strictly later dates pass, so an event dated today is dropped. Example: today
            // 2024-03-05 gives 752928 + 93 + 5 = 753026; an event on 2024-03-06 gives 753027 and
            // is kept, while one on 2024-02-28 gives 753018 and is not.
            if (ncalculdia < ncalculdia_event) {
                LlistaFavorits.add(Llistat_events.get(x));
            }

        }
        // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
        pd = new ProgressDialog(getActivity(), R.style.TransparentProgressDialog);
        pd.setCancelable(false);
        pd.show();
        Consulta_vistos();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        bInici = true;
    }


    @Override
    public void onAttach(Activity activity) {
        // The host must be MainActivity and the arguments must come from newInstance; otherwise
        // the cast or the getInt lookup fails.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));


    }



    /**
     * doInBackground only fills Llistat_vistos, and onPostExecute touches the views. AsyncTask
     * runs the second after the first finishes, so the list is complete before it is read.
     */
    public void Consulta_vistos() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // The flags are reset for each query. bEnviantDades stays true until
                // onPostExecute, and bErrorComuni records a failed connection or read.
                bErrorComuni = false;
                bInscripcioActiva = false;
                bEnviantDades = true;
            }

            @Override
            protected Void doInBackground(Void... params) {

                String sAdress = ADREÇA_CONSULTA_VISTOS;
                Log.d("Consulta_vistos", "Adreça -->" + sAdress);

                InputStream is = null;
                // http post

                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(sAdress);
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                } catch (Exception e) {
                    Log.e("Consulta_vistos", e.toString());
                    bErrorComuni = true;
                    // On failure the task returns early, but onPostExecute still runs, finds
                    // Llistat_vistos empty and shows an empty list.
                    return null;
                }
                String result;
                //convert response to string
                try {
                    // The body is read as UTF-8 line by line, and each line is rejoined with a
                    // newline, so the whole reply ends up in one string.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    is.close();

                    result = sb.toString();
                    Log.d("Consulta_vistos", result + "," + bInscripcioActiva);

                } catch (Exception e) {
                    Log.e("Consulta_vistos", "Error converting result " + e.toString());
                    bErrorComuni = true;
                    return null;
                }
                //parse json data
                try {
                    Log.d("Consulta_vistos", result);
                    JSONArray jArray = new JSONArray(result);
                    Log.e("Consulta_vistos", "" + jArray.length());

                    // Each element needs a nom and a visites value, and visites is read as a
                    // string and converted to int. A JSONException stops the loop, and the entries
                    // added before it are kept.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        Vist nou_event = new Vist();
                        nou_event.sNom = json_data.getString(DATO_NOM);
                        nou_event.nNumero = Integer.valueOf(json_data.getString("visites"));
                        Llistat_vistos.add(nou_event);

                    }
                } catch (JSONException e) {
                    Log.e("Consulta_vistos", "Error parsing data " + e.toString());
                }
                return null;

            }

            //Quan retorna la informació actualitza la llista de vistos
            @Override
            protected void onPostExecute(Void res) {
                // If the fragment was detached in the meantime, getActivity() and the views can no
                // longer be used, so nothing is bound.
                if (!isAdded())
                    return;
                // Each server entry is compared with every upcoming event by exact name. A match
                // gets the count written as text into its DATO_INT_HREF_INSCRIPCIO9 slot and is
                // appended, so an event named in several entries appears once per entry. Example:
                // entries A=12 and C=3 against upcoming A and B give a list holding only A, with
                // slot "12".
                for (int x = 0; x < Llistat_vistos.size(); x++ ){
                    for (int y = 0;  y < LlistaFavorits.size(); y++) {
                        if (LlistaFavorits.get(y).Data[Dades_Comunitat_App.DATO_INT_NOM].equals(Llistat_vistos.get(x).sNom) ) {

                            Log.e("Consulta_vistos",LlistaFavorits.get(y).Data[Dades_Comunitat_App.DATO_INT_NOM] + "," + Llistat_vistos.get(x).sNom );
                            LlistaFavorits.get(y).Data[Dades_Comunitat_App.DATO_INT_HREF_INSCRIPCIO9] = "" + Llistat_vistos.get(x).nNumero;
                            LlistaVistos.add(LlistaFavorits.get(y));
                        }
                    }
                }

                adapter = new EventAdapter2(getActivity(), LlistaVistos);
                adapter.setTipus(1);
                lv.setAdapter(adapter);
                bEnviantDades = false;
                // This is the only place that closes the dialog shown in onCreateView.
                pd.dismiss();
            }

        }.execute();
    }


}
