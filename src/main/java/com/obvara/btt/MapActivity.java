/*
 * Shows running events of one region as markers on a Google map, with a spinner that narrows them
 * to a span of days from today. onMapReady reads the saved region number and loads that region's
 * events through Utils. It may then add server events through Recupera_events_server and
 * decodifica_events, blocking until the shared flag bEnviantDades clears, before it places markers
 * and centres the camera. The spinner handler later redraws markers from the same Llistat_events
 * list and centre point. Each marker carries its event as a tag, which CustomWindowAdapter renders
 * in the info window and which a window click passes to DescripcioActivity.
 */
package com.obvara.btt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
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

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * The region number is appended to this base to form the request address in
     * Recupera_events_server.
     */
    public static final String ADREÇA_BASE_DADES = "http://races.example/curses_populars/recupera_event.php?comunitat=";
    GoogleMap map;
    /**
     * Events of the current region. Utils.Llig_JSON fills this list on the main thread, and
     * decodifica_events extends it on the background thread while onMapReady waits. Both marker
     * loops then read it.
     */
    ArrayList<Dades_Comunitat_App> Llistat_events;
    int nPosicio = 0;
    /**
     * Region number taken from the first saved Dades_App entry. It is used both in the server
     * address and to keep only matching events in decodifica_events.
     */
    int nposition = 0;
    /**
     * Camera centre, set in onMapReady from the events' coordinates and reused by every spinner
     * redraw.
     */
    double dlatmig = 0,dlongmig=0;
    /**
     * True while the server fetch runs. onMapReady spins on it while doInBackground clears it
     * from its own thread, hence volatile; every exit path of doInBackground must clear it.
     */
    volatile boolean bEnviantDades = false;
    /**
     * Set true when the fetch starts and set false only after decodifica_events returns without
     * error, so it stays true after any failed step.
     */
    boolean bErrorComuni = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
         // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        Spinner spnTemps = (Spinner) findViewById(R.id.spnTemps);

        // Spinner entries come from the interval array. Positions 0 to 4 map to the margins below,
        // and any other position keeps the default margin of 8.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.interval, R.layout.spinner_mapa);
        adapter.setDropDownViewResource(R.layout.spinner_sexe);
        spnTemps.setAdapter(adapter);
        // This handler uses map and Llistat_events, so it does nothing until onMapReady has set both.
        spnTemps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                int nMarge = 8;

                if (map == null || Llistat_events == null) return;
                nPosicio = position;
                // Removes all existing markers, so each selection rebuilds the marker set from
                // scratch.
                map.clear();
                // Margins are day counts added to today's approximate day number. Position 0
                // ignores them and shows every event that has coordinates.
                switch (position){
                    case 0:{
                        nMarge = 0;
                        break;
                    }
                    case 1:{
                        nMarge = 8;
                        break;
                    }
                    case 2:{
                        nMarge = 16;
                        break;
                    }
                    case 3:{
                        nMarge = 31;
                        break;
                    }
                    case 4:{
                        nMarge = 46;
                        break;
                    }
                }
                boolean bActualiza;
                if (position == 0){
                    for (int i = 0; i < Llistat_events.size(); i++) {
                        Log.d("onMapReady",Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LATITUD]+","+Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_SRC]);
                           // Coordinates stored as the text "0" or "null" mean the event has no
                           // location and gets no marker. A value that still fails to parse is
                           // skipped by the empty catch.
                           if (!Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LATITUD].equals("0") && !Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LONGITUD].equals("0") &&
                            !Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LATITUD].equals("null") && !Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LONGITUD].equals("null")) {
                            try {

                                double dlat = Double.parseDouble(Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LATITUD]);
                                double dlong = Double.parseDouble(Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LONGITUD]);
                                Marker mEvent = map.addMarker(new MarkerOptions().position(new LatLng(dlat, dlong)).title(Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_DATA]));
                                mEvent.setTag(Llistat_events.get(i));

                            } catch (Exception e) {
                            }
                        }
                    }
                }else {
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int mes = calendar.get(Calendar.MONTH);
                    int dia = calendar.get(Calendar.DAY_OF_MONTH);
                    // Approximate day count since 2000, using 365-day years and 30-day months.
                    // Calendar.MONTH is zero-based, so no 1 is subtracted here.
                    int dia_absolut_actual = (year - 2000) * 365 + mes * 30 + dia;
                    for (int i = 0; i < Llistat_events.size(); i++) {
                        if (!Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LATITUD].equals("0") && !Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LONGITUD].equals("0") &&
                                !Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LATITUD].equals("null") && !Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LONGITUD].equals("null")){
                            int mes_event = Integer.valueOf(Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_MES]);
                            int dia_event = Integer.valueOf((Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_DIA]));
                            // Event months are stored one-based, hence mes_event - 1, which puts
                            // both counts on the same scale. Example: an event whose count is 10
                            // above today's is drawn for position 2 (margin 16) but not for
                            // position 1 (margin 8).
                            int dia_absolut_event = (Integer.valueOf((Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_ANY])) - 2000) * 365 + (mes_event - 1) * 30 + dia_event;
                            bActualiza = false;
                            Log.d("onItemSelected", "Comença comprova_dates_events..." + dia_absolut_event + "," + dia_absolut_actual);
                            // Events before today also pass this test. The strict less-than leaves
                            // out an event whose count equals today's count plus the margin.
                            if (dia_absolut_event < (dia_absolut_actual + nMarge)) {
                                bActualiza = true;
                            }
                            if (bActualiza) {
                                double dlat = Double.parseDouble(Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LATITUD]);
                                double dlong = Double.parseDouble(Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LONGITUD]);

                                Log.d("onItemSelected", "Comença comprova_dates_events..." + Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_DATA]);
                                Marker mEvent = map.addMarker(new MarkerOptions().position(new LatLng(dlat, dlong)).title(Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_DATA]));
                                mEvent.setTag(Llistat_events.get(i));
                            }
                        }
                    }
                }

                // The listeners and the adapter are registered again on every selection, replacing
                // the ones set in onMapReady.
                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // The tag is the Dades_Comunitat_App attached when the marker was added.
                        Dades_Comunitat_App dEvent = (Dades_Comunitat_App) marker.getTag();

                        Intent i = new Intent(MapActivity.this, DescripcioActivity.class);
                        i.putExtra("EVENT",dEvent);
                        startActivityForResult(i, 0);
                    }
                });
                map.setInfoWindowAdapter(new CustomWindowAdapter(getLayoutInflater(),getApplicationContext()));

                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker mark) {
                        // Shows the window now and once more after 200 ms, which makes the map ask
                        // CustomWindowAdapter for its contents again.
                        mark.showInfoWindow();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                mark.showInfoWindow();
                            }
                        }, 200);
                        // Returning true consumes the click, so the map skips its default handling
                        // of moving the camera to the marker.
                        return true;
                    }
                });

                // Zooms to level 8 around the centre chosen in onMapReady.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(dlatmig,dlongmig), 8));

            }
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        Utils Utilitats = new Utils();
        // Historial dels events d'un host
        ArrayList<Dades_App> HistorialList = new ArrayList<>();
        // Reads the saved app settings. Only the region field of the first entry is used.
        int nresult = Utilitats.cargarDadesApp(this, "dades_App.xml", HistorialList);
        if (nresult == R.string.ResultOk) {
            // An empty settings list makes get(0) throw, and a non-numeric region makes parseInt
            // throw.
            nposition = Integer.parseInt(HistorialList.get(0).Data[Dades_App.DATO_INT_COMUNITAT]);
            // Indeterminate, non-cancelable dialog, dismissed in both branches of the Llig_JSON
            // check.
            ProgressDialog pd = ProgressDialog.show(this, "Procesando", "Consultando datos ...", true, false);
            // Llistat d'events de la comunitat
            Llistat_events = new  ArrayList<Dades_Comunitat_App>();
            if (Utilitats.Llig_JSON(getApplication(),nposition,Llistat_events) == R.string.ResultOk){
                int nindex;
                bEnviantDades = true;
                // Server events are fetched only when the datPais resource is "espana"; otherwise
                // only the locally loaded events are shown.
                if (getString(R.string.datPais).equals("espana"))
                {
                    Recupera_events_server();
                    // Busy-waits on the main thread until doInBackground clears the flag.
                    // onPostExecute is posted to this same thread and cannot run while it spins,
                    // so only the assignments inside doInBackground end the loop. Map setup, the
                    // dialog and user input all wait meanwhile.
                    while (bEnviantDades) {

                    }
                }

                double dlat;
                double dlong;
                // dtotal is never changed, so the test below holds for every located event and the
                // centre ends at the last event that parses. With no such event, the centre stays
                // at 0,0.
                double dtotal = 0;
                for (int i = 0; i < Llistat_events.size(); i++){
                        if(!Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LATITUD].equals("0") && !Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LONGITUD].equals("0") && !Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LATITUD].equals("null") && !Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LONGITUD].equals("null")){
                            try{
                                nindex = i;
                                dlat = Double.parseDouble(Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LATITUD]);
                                dlong = Double.parseDouble(Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LONGITUD]);
                                if (dtotal == 0){
                                    dlatmig = dlat;
                                    dlongmig = dlong;
                                }
                                Log.d("onMapReady",Llistat_events.get(nindex).Data[Dades_Comunitat_App.DATO_INT_SRC]);
                                Marker mEvent = map.addMarker(new MarkerOptions().position(new LatLng(dlat, dlong)).title(Llistat_events.get(nindex).Data[Dades_Comunitat_App.DATO_INT_DATA]));
                                mEvent.setTag(Llistat_events.get(nindex));
                            }
                            catch(Exception e)
                            {
                            }
                        }
                }
                // Same listener, adapter and click setup as in the spinner handler, so markers
                // behave alike before and after a spinner change.
                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        Dades_Comunitat_App dEvent = (Dades_Comunitat_App) marker.getTag();

                        Intent i = new Intent(MapActivity.this, DescripcioActivity.class);
                        i.putExtra("EVENT",dEvent);
                        startActivityForResult(i, 0);
                    }
                });
                map.setInfoWindowAdapter(new CustomWindowAdapter(getLayoutInflater(),getApplicationContext()));

                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker mark) {
                        mark.showInfoWindow();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                mark.showInfoWindow();
                            }
                        }, 200);
                        return true;
                    }
                });
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(dlatmig,dlongmig), 8));

                pd.dismiss();
            }
            else {
                pd.dismiss();
                Toast.makeText(this, "Error mostrando los datos",Toast.LENGTH_LONG).show();
            }
        }
        else{
            // When the settings can't be loaded, Llistat_events stays null, so the spinner handler
            // keeps returning early.
            Toast.makeText(this, "Error mostrando los datos",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Starts an AsyncTask that POSTs to the base address plus nposition, reads the reply as UTF-8
     * text and hands it to decodifica_events, which appends to Llistat_events. Each exit path of
     * doInBackground clears bEnviantDades so that onMapReady's wait can end.
     */
    private void Recupera_events_server (){
        AsyncTask<Void, Void,Void> patata;
        patata = new AsyncTask<Void, Void,Void>() {
            @Override
            protected void onPreExecute() {
                bEnviantDades = true;
                // The fetch is treated as failed until the parse completes.
                bErrorComuni = true;
            }

            @Override
            protected Void doInBackground(Void... params) {
                InputStream is = null;
                // The region number is sent as a query value in the address; the POST carries no
                // body.
                String sAdress = ADREÇA_BASE_DADES + String.valueOf(nposition);
                Log.e("Recupera_events_server","Adreça -->"+sAdress);
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(sAdress);
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
                } catch (Exception e) {
                    // A failure to connect or to get the body stops the task here with the list
                    // unchanged.
                    Log.e("Recupera_events_server1", e.toString());
                    bEnviantDades = false;
                    return null;
                }
                //convert response to string
                String result = "";

                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // Line breaks are rewritten as \n, which does not affect JSON parsing.
                        sb.append(line + "\n");
                    }
                    is.close();

                    result = sb.toString();
                    int nindex;
                    // Any occurrence of "[]" in the reply, even inside a field, is taken as no
                    // events and ends the fetch without parsing.
                    nindex = result.indexOf("[]");
                    if (nindex != -1){
                        bEnviantDades = false;
                        Log.e("Recupera_events_server2", result);
                        return null;
                    }
                } catch (Exception e) {
                    Log.e("Recupera_events_server", "Error converting result " + e.toString());
                    bEnviantDades = false;
                    return null;
                } finally {
                    // Closes the stream again on every path; any exception from this second close
                    // is ignored.
                    try { is.close(); } catch (Exception e) { }
                }

                // parse json data
                try {
                    // Runs on the background thread and appends to the list that onMapReady is
                    // waiting to read. A JSON or runtime error, including a malformed date, leaves
                    // in the list any events already added for earlier array items.
                    decodifica_events(result, nposition, Llistat_events);
                } catch (JSONException | RuntimeException e) {
                    Log.e("Recupera_events_server", "Error parsing data " + e.toString());
                    bEnviantDades = false;
                    return null;
                }
                bErrorComuni = false;
                bEnviantDades = false;
                return null;
            }
            protected void onPostExecute(Void res) {
                bEnviantDades = false;
            }
        };
        patata.execute(new Void[0]);
    }
    /**
     * Adds to Llistat_events the events of region nposition in the server's reply that are dated
     * today or later.
     */
    static void decodifica_events(String result, int nposition, ArrayList<Dades_Comunitat_App> Llistat_events) throws JSONException {
        Log.d("Recupera_events_server",result);

        JSONObject json_data;
        // The whole reply must be one JSON array of objects; otherwise a JSONException ends the
        // call.
        JSONArray jArray = new JSONArray(result);
        Log.e("Recupera_events_server",""+jArray.length());
        Dades_Comunitat_App nou_event;
        for (int i = 0; i < jArray.length(); i++) {
            json_data = jArray.getJSONObject(i);
            Log.e("Recupera_events_server",jArray.getJSONObject(i).toString());
            // Every item needs a numeric "comunitat". Items of other regions are read only this
            // far.
            int nComunitat = Integer.parseInt(json_data.getString("comunitat"));
            // Si estic en la comunitat marcada mostro el event
            if (nposition == nComunitat){
                nou_event = new Dades_Comunitat_App();

                // Site web
                nou_event.Data[Dades_Comunitat_App.DATO_INT_HREF] = json_data.getString("web");
                nou_event.Data[Dades_Comunitat_App.DATO_INT_SRC] = json_data.getString("webURLimatge");
                // Nom del event
                nou_event.Data[Dades_Comunitat_App.DATO_INT_NOM] = URLDecoder.decode(json_data.getString("nom"));
                // Hora de celebració
                nou_event.Data[Dades_Comunitat_App.DATO_INT_HORA] = json_data.getString("hora");
                // Població
                nou_event.Data[Dades_Comunitat_App.DATO_INT_CIUTAT] = URLDecoder.decode(json_data.getString("ciutat"));


                nou_event.Data[Dades_Comunitat_App.DATO_INT_COMUNITAT] = json_data.getString("comunitat");

                // Distancia
                nou_event.Data[Dades_Comunitat_App.DATO_INT_DISTANCIA]= URLDecoder.decode(json_data.getString("distancia"));
                // Desnivell
                nou_event.Data[Dades_Comunitat_App.DATO_INT_DESNIVELL]= json_data.getString("desnivell");
                //  ACTIU
                nou_event.Data[Dades_Comunitat_App.DATO_INT_ACTIU]= json_data.getString("Actiu");
                // Data
                nou_event.Data[Dades_Comunitat_App.DATO_INT_DATA] = json_data.getString("data");
                // Double quotes are removed from the date text before it is split below.
                nou_event.Data[Dades_Comunitat_App.DATO_INT_DATA] = nou_event.Data[Dades_Comunitat_App.DATO_INT_DATA].replace("\"","");
                // Organitzador
                nou_event.Data[Dades_Comunitat_App.DATO_INT_ORGANITZACIO]= json_data.getString("organitzador");
                // Preu de la inscripció
                nou_event.Data[Dades_Comunitat_App.DATO_INT_PREU] = json_data.getString("preu");
                // Web on ens informen de la realització del event
                nou_event.Data[Dades_Comunitat_App.DATO_INT_WEB] = json_data.getString("web");
                // telefon de contacte
                nou_event.Data[Dades_Comunitat_App.DATO_INT_CONTACTE]  = json_data.getString("contacte");
                // observacions
                nou_event.Data[Dades_Comunitat_App.DATO_INT_OBSERVACIO] = json_data.getString("Observa");
                // inscripció
                nou_event.Data[Dades_Comunitat_App.DATO_INT_INSCRIPCIO_ACTIVA] = json_data.getString("inscripcio");
                // adreça a informació d'inscripció
                nou_event.Data[Dades_Comunitat_App.DATO_INT_HREF_INSCRIPCIO0] = json_data.getString("href_inscripcio");
                // preu final
                nou_event.Data[Dades_Comunitat_App.DATO_INT_PREU_FINAL] = json_data.getString("preu_final");
                // gestió
                nou_event.Data[Dades_Comunitat_App.DATO_INT_GESTIO] = json_data.getString("gestio");
                // Latitud
                nou_event.Data[Dades_Comunitat_App.DATO_INT_LATITUD] = json_data.getString("latitud");
                // Longitud
                nou_event.Data[Dades_Comunitat_App.DATO_INT_LONGITUD] = json_data.getString("longitud");
                // Adreça de la  web per recuperar el llistat d'assistents a l'event
                nou_event.Data[Dades_Comunitat_App.DATO_INT_HREF_LLISTAT_INSCRITS] = json_data.getString("href_llistat_inscrits");

                Log.d("Recupera_events_server",json_data.getString("gestio"));
                String Data = nou_event.Data[Dades_Comunitat_App.DATO_INT_DATA];
                // The date is split at slashes: text before the first slash is the day, text
                // between the first and second is the month, and the rest is the year. A date with
                // fewer than two slashes makes indexOf return -1 and substring throw.
                nou_event.Data[Dades_Comunitat_App.DATO_INT_DIA] = Data.substring(0, Data.indexOf("/"));
                Data = Data.substring(Data.indexOf("/") + 1, Data.length());
                nou_event.Data[Dades_Comunitat_App.DATO_INT_MES] =Data.substring(0,Data.indexOf("/"));
                Data = Data.substring(Data.indexOf("/") + 1, Data.length());
                nou_event.Data[Dades_Comunitat_App.DATO_INT_ANY] =Data;
                Log.d("Recupera_events_server",nou_event.Data[Dades_Comunitat_App.DATO_INT_DIA] + "," + nou_event.Data[Dades_Comunitat_App.DATO_INT_MES] + "," + nou_event.Data[Dades_Comunitat_App.DATO_INT_ANY]);
                // origen
                nou_event.Data[Dades_Comunitat_App.DATO_INT_FONT] = json_data.getString("font");
                // modalitat
                nou_event.Data[Dades_Comunitat_App.DATO_INT_NOM_MODALITAT0] = json_data.getString("modalitat");
                // external
                nou_event.Data[Dades_Comunitat_App.DATO_INT_INDEX_INSCRIPCIO] = "1";
                // id
                nou_event.Data[Dades_Comunitat_App.DATO_INT_INDEX] = json_data.getString("id");
                Calendar c = Calendar.getInstance();

                int dia =  c.get(c.DAY_OF_MONTH);
                // Calendar.MONTH is zero-based, so 1 is added to compare it with the stored month.
                int mes =  c.get(c.MONTH)+1;
                int any =  c.get(c.YEAR);
                Log.d("Recupera_events_server",dia+","+mes+","+any);
                // Filtre a partir del dia d'avui
                if (Integer.parseInt(nou_event.Data[Dades_Comunitat_App.DATO_INT_ANY]) > any) {
                    Llistat_events.add(nou_event);
                    Log.d("Recupera_events_server",nou_event.Data[Dades_Comunitat_App.DATO_INT_NOM]);
                }
                else{
                    if (Integer.parseInt(nou_event.Data[Dades_Comunitat_App.DATO_INT_ANY]) == any){
                        if (Integer.parseInt(nou_event.Data[Dades_Comunitat_App.DATO_INT_MES]) > mes){
                            Llistat_events.add(nou_event);
                        }
                        else{
                            if (Integer.parseInt(nou_event.Data[Dades_Comunitat_App.DATO_INT_MES]) == mes){
                                if (Integer.parseInt(nou_event.Data[Dades_Comunitat_App.DATO_INT_DIA]) > dia){
                                    Llistat_events.add(nou_event);
                                }else
                                {
                                    if (Integer.parseInt(nou_event.Data[Dades_Comunitat_App.DATO_INT_DIA]) == dia){
                                        Llistat_events.add(nou_event);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Builds the info window body from the event tagged on a marker: its name, its date and a
     * poster image loaded by Picasso.
     */
    class CustomWindowAdapter implements GoogleMap.InfoWindowAdapter{

        LayoutInflater mInflater;
        Context contexto;
        Dades_Comunitat_App dEvent;

        public CustomWindowAdapter(LayoutInflater inflater,Context context){
            mInflater=inflater;
            contexto=context;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null lets the map draw its default frame around the view from
            // getInfoContents.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {

            View v = mInflater.inflate(R.layout.windowlayout, null);

            // The tag is the event set when the marker was added. It is stored in the field
            // dEvent, which is overwritten on each call.
            dEvent = (Dades_Comunitat_App) marker.getTag();
            TextView txtEvent = (TextView) v.findViewById(R.id.TxtEvent);
            TextView txtData = (TextView) v.findViewById(R.id.TxtData);
            Log.d("onMapReady",dEvent.Data[Dades_Comunitat_App.DATO_INT_AUX]);
            if (dEvent == null){
                return (null);
            }
            txtEvent.setText(dEvent.Data[Dades_Comunitat_App.DATO_INT_NOM]);
            txtData.setText(dEvent.Data[Dades_Comunitat_App.DATO_INT_DATA]);
            ImageView ivThumbnail = (ImageView) v.findViewById(R.id.ImgCartell);
            String urlImage = dEvent.Data[Dades_Comunitat_App.DATO_INT_SRC];
            Log.d("getInfoContents",urlImage);
            // Loads the image at the event's SRC address asynchronously, scaled to 250 by 250
            // pixels.
            Picasso.with(contexto).load(Uri.parse(urlImage)).resize(250,250).into(ivThumbnail);

            return v;
        }
    }
}
