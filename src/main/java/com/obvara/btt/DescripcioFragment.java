/*
 * Shows the detail screen for one race event record, received as the DATO_EVENT argument, and
 * fills in more of that record in the background. onCreateView wires the buttons, map, image and
 * comment box, then picks one Recupera_* fetch from the record's font field. Each fetch runs in an
 * AsyncTask that stores the response, writes parsed fields into j.Data and sets nEstat when it
 * ends. The MyCount timer polls nEstat, bEnviantDades and bErrorComuni every second and moves a
 * chain from buttons to comments to visit counters. onCreateView must run first, because it
 * assigns j, counter and the views.
 */
package com.obvara.btt;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DescripcioFragment extends Fragment  {

    /**
     * Base address that onInscripcio, btnCompartir, Recupera_events_carrpopu and
     * decodifica_carrpopu all complete the same way: the event href, then "&fr_id_comunidad=",
     * then the number returned by procesa_comunitat().
     */
    public final static String ADREÇA_CARRPOPU = "http://carreraspopulares.com/calendario_carreras/WR_KK01_menu_right.asp?fr_cl_edicion=";
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Server endpoints for comments, visits, attendance and likes. Each one ends in "nom=" and is
     * completed by appending the URL-encoded event name from j.Data[DATO_INT_NOM]. The
     * comment-insert address also gets &comentari= and &data= parameters.
     */
    private static final String ADREÇA_RECUPERA_COMENTARIS = "http://server.example/curses_populars/recupera_comentaris.php?nom=";
    private static final String ADREÇA_RECUPERA_VISITES = "http://server.example/curses_populars/recupera_visites.php?nom=";
    private static final String ADREÇA_INSEREIX_ASSISTIRE = "http://server.example/curses_populars/insereix_assistire.php?nom=";
    private static final String ADREÇA_INSEREIX_AGRADA = "http://server.example/curses_populars/insereix_agrada.php?nom=";
    private static final String ADREÇA_INSERTA_COMENTARIS = "http://server.example/curses_populars/inserta_comentari_event.php?nom=";

    private static final String ADREÇA_RUNEDIA = "http://server.example/curses_populars/info_event_runedia.php?href=";
    /**
     * Geocoding address prefix. BtnMapa appends the transliterated city string from sLocation to
     * it and opens the result in a viewer.
     */
    public  static final String ADREÇA_GEOCODE = "http://server.example/geocoding.php?address=";
    /**
     * Steps of the state machine held in nEstat and run by MyCount.onTick. A background task sets
     * one of these in onPostExecute. The next tick, when no request is in flight, handles it and
     * normally resets nEstat to ESTAT_NONE.
     */
    public static final int ESTAT_NONE = 0;
    public static final int ESTAT_BOTONS = 1;
    public static final int ESTAT_MISSATGES = 2;
    public static final int ESTAT_VISITES = 3;
    public static final int ESTAT_ASSISTIRE = 4;
    public static final int ESTAT_AGRADA= 5;
    /**
     * Prefixes that BtnWeb chooses by the record's font value. Each is followed by the event href,
     * which for some fonts is first trimmed of a fixed leading path.
     */
    public static final String MOSTRA_WEB_CARR_POPU = "http://server.example/curses_populars/mostra_cursa_carr_popu.php?event=";
    public static final String MOSTRA_WEB_ROCKTHESPORT= "http://server.example/curses_populars/mostra_cursa_rockthesport.php?event=";
    public static final String MOSTRA_WEB_MYCHIP= "http://server.example/curses_populars/mostra_cursa_mychip.php?event=";
    public static final String MOSTRA_WEB_DEPORTICKET= "http://server.example/curses_populars/mostra_cursa_deporticket.php?event=";
    public static final String MOSTRA_WEB_RUNEDIA= "http://server.example/curses_populars/mostra_cursa_runedia.php?event=";
    /**
     * Extra keys. DATO_EVENT carries the record both as this fragment's argument and as an extra
     * to ChatBubbleActivity and PaymentDetailsActivity. DATO_COMENTARIS carries the loaded comment
     * list.
     */
    public static final String DATO_EVENT = "EVENT";
    public static final String DATO_COMENTARIS = "COMENTARIS";

    TextView TxtInscripcio;
    TextView TxtPoblacio;
    TextView TxtTitol;
    View rootView;
    /**
     * 120000 ms. isBetterLocation uses it to tell whether a new fix is significantly newer or
     * older than the current best one.
     */
    private final static int TWO_MINUTES = 1000 * 60 * 2;
    LocationManager milocManager;
    LocationListener milocListener;
    Location currentBestLocation;
    /**
     * Seeded in onCreateView and overwritten by decodifica_carrpopu when the page has a phone
     * block.
     */
    String sTel = "";
    /**
     * Transliterated city text. BtnMapa and BtnNavigator build it, and MiLocationListener uses it
     * as the route destination when the stored latitude is "0".
     */
    String sLocation = "";
    String sServicios = "";
    String sValoracio = "0";
    String sComent = "";
    String sWeb = "";
    String sDistancia = "";
    String sDescripcio = "";
    String sDataText = "";
    String sEixida = "";
    String sModalitat = "";
    String sHrefInscrip = "";
    String sWebEvent = "";
    /**
     * bEnviantDades is true while a request runs, and onTick does nothing during that time.
     * bErrorComuni is set true in every onPreExecute and cleared only on full success. If it is
     * still true when ESTAT_BOTONS is handled, the timer shows an error toast.
     */
    boolean bEnviantDades = false;
    boolean bErrorComuni = false;
    /**
     * Set on the first attendance tap, so insereix_assistire is posted at most once per fragment
     * instance.
     */
    boolean bAssistire = false;
    /**
     * Raw response body passed from Recupera_events_* to the matching decodifica_* method. It is
     * written on the background thread before the decoder reads it.
     */
    String result = "";
    Utils Utilitats = new Utils();
    /**
     * Loaded from dades_App.xml in onCreateView. The community field of the first entry becomes
     * nposition.
     */
    ArrayList<Dades_App> HistorialList = new ArrayList<Dades_App>();
    ArrayList<Boto> Llista_botons = new ArrayList<Boto>();
    Dades_App Dades = new Dades_App();
    /**
     * Index fed to procesa_comunitat. It stays 0 when the app data fails to load.
     */
    int nposition = 0;
    int nresult;
    GoogleMap map;
    private ProgressDialog pd = null;
    /**
     * consulta_comentaris clears and refills Llistat_comentaris. consulta_visites appends to
     * Llistat_visites, and onTick reads only element 0 of it.
     */
    ArrayList<Comentari> Llistat_comentaris = new ArrayList<Comentari>();
    ArrayList<Visites> Llistat_visites = new ArrayList<Visites>();
    private ChatArrayAdapter chatArrayAdapter;
    private ListView listView;
    private EditText chatText;
    private Button buttonSend;
    ListView lstButton;
    private FABToolbarLayout morph;
    String sComentari = "";
    String sNom = "";
    String sData = "";
    double lat_real,lon_real;
    int nEstat;
    /**
     * The record being shown, read from the DATO_EVENT argument. Its Data array is indexed by
     * Dades_Comunitat_App constants, and the decoders and handlers write back into it as well as
     * read from it.
     */
    Dades_Comunitat_App j;
    /**
     * Polling timer created in onCreateView. onStop, onPause and onInscripcio cancel it; onStart
     * and onActivityResult start it again.
     */
    MyCount counter;
    MapView mapView;

    /**
     * setHasOptionsMenu is set here and again in onCreate, so onCreateOptionsMenu is called for
     * this fragment.
     */
    public DescripcioFragment() {
        // Required empty public constructor
        setHasOptionsMenu(true);
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static DescripcioFragment newInstance(int sectionNumber) {
        // Puts only the section number under ARG_SECTION_NUMBER. onCreateView reads the record
        // from DATO_EVENT in the same arguments bundle.
        DescripcioFragment fragment = new DescripcioFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cancelling stops the poll ticks while the fragment is not visible, so no UI work runs on
     * hidden views. onStart restarts the timer.
     */
    @Override
    public void onStop(){
        super.onStop();
        counter.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        counter.cancel();
    }

    /**
     * Unregisters the navigation listener if BtnNavigator left one registered, so location updates
     * stop reaching a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (milocManager != null && milocListener != null) milocManager.removeUpdates(milocListener);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_descripcio, container, false);
        Log.d("onCreate", "Crida la funció onCreate ...");
        super.onCreate(savedInstanceState);
        // The ad banner loads a default request. The ad does not depend on the event.
        AdView adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        TxtTitol=(TextView) rootView.findViewById(R.id.txtTitol);
        TxtPoblacio=(TextView) rootView.findViewById(R.id.txtPoblacio);

        sTel = "600000000";
        // cargarDadesApp reports success by returning the R.string.ResultOk id. Only then is the
        // first entry's community string parsed as an int into nposition. A non-numeric value
        // throws NumberFormatException here.
        nresult = Utilitats.cargarDadesApp(getContext(), "dades_App.xml", HistorialList);
        if (nresult == R.string.ResultOk) {
            nposition = Integer.parseInt(HistorialList.get(0).Data[Dades_App.DATO_INT_COMUNITAT]);
        }
        Log.d("onItemSelected", ","+ HistorialList.size());
        // Keeps HistorialList from being empty by adding the default Dades object when nothing was
        // loaded.
        if (HistorialList.size()==0) {
            HistorialList.add(Dades);
        }
        // Every click handler and background task below dereferences j, so this arguments bundle
        // must hold a DATO_EVENT record.
        Bundle b = getArguments();
        if (b!=null) {

            j = (Dades_Comunitat_App) b.getSerializable(DATO_EVENT);

            TxtTitol.setText(j.Data[Dades_Comunitat_App.DATO_INT_NOM]);
            // Removes newlines so a multi-line city value shows on one line in the subtitle.
            TxtPoblacio.setText(j.Data[Dades_Comunitat_App.DATO_INT_CIUTAT].replace("\n", ""));

        }


        ImageButton img=(ImageButton) rootView.findViewById(R.id.imgurlweb);
        img.setImageResource(android.R.drawable.ic_menu_view);
        LinearLayout lweb = (LinearLayout) rootView.findViewById(R.id.lytweb);
        lweb.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("BtnWeb", "Holaweb-->" + j.Data[Dades_Comunitat_App.DATO_INT_FONT]);
                BtnWeb();
            }
        });
        ImageButton lyAssistire=(ImageButton) rootView.findViewById(R.id.imgassistire);
        lyAssistire.setImageResource(android.R.drawable.ic_menu_myplaces);
        LinearLayout lAssistire = (LinearLayout) rootView.findViewById(R.id.lytassistire);
        lAssistire.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap posts attendance. Later taps are ignored until a new fragment
                // is created.
                if (!bAssistire) {
                    bAssistire=true;
                    insereix_assistire();
                }
            }
        });
        ImageButton ImgInscripcio =(ImageButton) rootView.findViewById(R.id.imginscripcio);
        ImgInscripcio.setImageResource(android.R.drawable.ic_menu_edit);
        ImgInscripcio.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInscripcio();
            }
        });


        ImageButton imaggps=(ImageButton) rootView.findViewById(R.id.imggps);
        imaggps.setImageResource(android.R.drawable.ic_menu_directions);
        LinearLayout lgps = (LinearLayout) rootView.findViewById(R.id.lytgps);
        lgps.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation needs both location permissions. Otherwise it asks for them with
                // request code 111, and onRequestPermissionsResult matches that code to call
                // BtnNavigator after a grant.
                if ((ContextCompat.checkSelfPermission(getContext().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getContext().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED)) {
                    //do stuff. user has permission
                    BtnNavigator();
                } else {
                    //show dialog
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 111);
                }
            }
        });

        ImageButton imgcompartir=(ImageButton) rootView.findViewById(R.id.imgCompartir);
        imgcompartir.setImageResource(android.R.drawable.ic_menu_share);
        imgcompartir.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnCompartir();
            }
        });

        ImageButton imgmail=(ImageButton) rootView.findViewById(R.id.imgmail);
        imgmail.setImageResource(android.R.drawable.sym_action_email);
        LinearLayout lmail = (LinearLayout) rootView.findViewById(R.id.lytmail);
        lmail.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value without "@" is replaced by a fixed fallback address, and the replacement
                // is written back into j, so later taps reuse it.
                if(!j.Data[Dades_Comunitat_App.DATO_INT_CORREU].contains("@")) j.Data[Dades_Comunitat_App.DATO_INT_CORREU]="contact@mail.example";
                // setData after setType clears the type, so the mailto URI alone selects the mail
                // app. When no activity can handle it, startActivity throws, and the catch shows
                // InfoNoDisponible.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/plain");
                intent.setData(Uri.parse("mailto:" + j.Data[Dades_Comunitat_App.DATO_INT_CORREU]));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                }
                catch(Exception e1)
                {
                    Toast t= Toast.makeText(getContext(), getString(R.string.InfoNoDisponible),Toast.LENGTH_LONG);
                    t.show();
                }
            }
        });
        LikeButton likeButton = (LikeButton) rootView.findViewById(R.id.star_button);
        // Liking posts insereix_agrada, which leads to the ESTAT_AGRADA tick that shows the stored
        // count plus one. Unliking does nothing, so no decrement is sent.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
               insereix_agrada();
            }

            @Override
            public void unLiked(LikeButton likeButton) {

            }
        });

        ImageView image = (ImageView) rootView.findViewById(R.id.imgIcon);
        ImageLoader imageLoader = new ImageLoader(getContext().getApplicationContext());
        // Shows the record's SRC image now. For the carrpopu font, the ESTAT_BOTONS tick loads it
        // again after decodifica_carrpopu may have replaced SRC.
        imageLoader.DisplayImage(j.Data[Dades_Comunitat_App.DATO_INT_SRC], image);


        final MapView mapView = (MapView) rootView.findViewById(R.id.mapView);
        // MapView must get the lifecycle onCreate call before getMapAsync. The savedInstanceState
        // bundle is passed through for its saved state.
        mapView.onCreate(savedInstanceState);
        // Gets to GoogleMap from the MapView and does initialization stuff
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().setMapToolbarEnabled(true);
            // Updates the location and zoom of the MapView
            double dlat = Double.parseDouble(j.Data[Dades_Comunitat_App.DATO_INT_LATITUD]);
            double dlong = Double.parseDouble(j.Data[Dades_Comunitat_App.DATO_INT_LONGITUD]);
            LatLng coordinates = new LatLng(dlat, dlong);
            googleMap.addMarker(new MarkerOptions().position(coordinates).title(j.Data[Dades_Comunitat_App.DATO_INT_NOM]));
            // Zoom level 15 centres the camera tightly on the marker placed at the event
            // coordinates.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 15));
            mapView.onResume();
            }
        });

        listView = (ListView) rootView.findViewById(R.id.lstComentaris);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // A tap on any row, whatever the position, opens ChatBubbleActivity with the full loaded
        // comment list and the record.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getContext(), ChatBubbleActivity.class);
                i.putExtra(DATO_COMENTARIS, Llistat_comentaris);
                i.putExtra(DATO_EVENT, j);
                startActivity(i);
            }
        });

        chatText = (EditText) rootView.findViewById(R.id.chatText);
        chatText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of ENTER sends, so each press posts once rather than on both
                // down and up. Returning sendChatMessage's true consumes the key, so no newline is
                // inserted.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    return sendChatMessage();
                }
                return false;
            }
        });

        buttonSend = (Button) rootView.findViewById(R.id.buttonSend);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sendChatMessage();
            }
        });

        chatArrayAdapter = new ChatArrayAdapter(getContext(), R.layout.activity_chat_singlemessage);
        // scroll the ListView to the last added element
        chatArrayAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                listView.setSelection(chatArrayAdapter.getCount() - 1);
            }
        });
        listView.setAdapter(chatArrayAdapter);
        // 50,000,000 ms with a 1,000 ms interval gives one onTick per second for about 13.9 hours,
        // which in practice means polling for as long as the screen is open.
        counter = new MyCount(50000000, 1000, this);
        counter.start();

            // The progress dialog stays up until onTick dismisses it in ESTAT_NONE or
            // ESTAT_MISSATGES.
            pd = new ProgressDialog(getContext(),R.style.TransparentProgressDialog);
            pd.show();


        // Fonts that scrape a page leave nEstat at ESTAT_NONE until their onPostExecute sets
        // ESTAT_BOTONS. Fonts with no fetch set ESTAT_BOTONS at once, so the first tick loads
        // comments. A font value matching no case leaves ESTAT_NONE, so ticks only dismiss the
        // dialog.
        nEstat =ESTAT_NONE;
        switch(Integer.parseInt(j.Data[Dades_Comunitat_App.DATO_INT_FONT])) {
            case Dades_Comunitat_App.DATO_INT_MYCHIP:
                Recupera_events_mychip();
                break;
            case Dades_Comunitat_App.DATO_INT_SERVER:
                nEstat =ESTAT_BOTONS;
                break;
            case Dades_Comunitat_App.DATO_INT_RUNEDIA:
                TextView txtDistancia = (TextView) rootView.findViewById(R.id.txtInfo);
                txtDistancia.setText(txtDistancia.getText() + "\n" + j.Data[Dades_Comunitat_App.DATO_INT_DISTANCIA]);
                // execute() runs onPreExecute synchronously, so bEnviantDades is already true when
                // ESTAT_BOTONS is set on the next line. The timer therefore waits for the fetch to
                // finish before acting on it.
                Recupera_event_runedia();
                nEstat = ESTAT_BOTONS;
                break;
            case Dades_Comunitat_App.DATO_INT_INFORUNNING:
                Recupera_events_inforunning();
                break;
            case Dades_Comunitat_App.DATO_INT_ROCKTHESPORT:
                Recupera_events_rockthesport();
                break;
            case Dades_Comunitat_App.DATO_INT_CARR_POPU:
                Recupera_events_carrpopu();
                break;
            case Dades_Comunitat_App.DATO_INT_DEPORTICKET:
                Recupera_events_deporticket();
                break;
            case Dades_Comunitat_App.DATO_INT_OFERTA:
                nEstat =ESTAT_BOTONS;
                break;
            case Dades_Comunitat_App.DATO_INT_SERVER_MYCHIP:
            case Dades_Comunitat_App.DATO_INT_SERVER_CARR_POPU:
                nEstat =ESTAT_BOTONS;
                break;
        }

        return rootView;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by other fragments before inflating R.menu.main, so the menu is not
        // duplicated.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 111: { // Cuando se completa la concesion de permisos
                // Only the first result is checked, which is ACCESS_FINE_LOCATION in the order
                // requested. When permission is denied, nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // SI SE HAN GARANTIZADO LOS PERMISOS se lanza el intent.
                    BtnNavigator();
                }
                return;
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        if (counter!=null)  counter.start();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onInscripcio uses for PaymentDetailsActivity. RESULT_OK marks
        // the record as registered with "1" and sets ESTAT_BOTONS, so the next tick reloads
        // comments and counters.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Llista_botons.clear();
                j.Data[Dades_Comunitat_App.DATO_INT_INSCRIT] = "1";
                nEstat = ESTAT_BOTONS;
            }
        }
        // Restarts the polling that onInscripcio cancelled before leaving, whatever the request
        // code or result was.
        counter.start();
    }

    /**
     * Opens either the event's external sign-up page or, for font strings "12" and "13", the
     * in-app registration flow. Which one depends on whether the record is already marked
     * registered and whether its final price is "0".
     */
    public void onInscripcio() {
        nEstat =ESTAT_NONE;
        if (!j.Data[Dades_Comunitat_App.DATO_INT_FONT].equals("12") && !j.Data[Dades_Comunitat_App.DATO_INT_FONT].equals("13")) {
            // For font "5", the first registration href is used instead of the general event href.
            if (j.Data[Dades_Comunitat_App.DATO_INT_FONT].equals("5")) {
                sWeb = j.Data[Dades_Comunitat_App.DATO_INT_HREF_INSCRIPCIO0];
            }
            else
                sWeb = j.Data[Dades_Comunitat_App.DATO_INT_HREF];

            if (!sWeb.isEmpty() && !sWeb.equals("http://")) {
                if (!sWeb.contains("http://"))
                    sWeb = "http://" + sWeb;

                // The datPais resource value picks a path rewrite: for the listed countries,
                // "carrera" in the URL becomes another path segment before the page opens.
                if (getString(R.string.datPais).equals("belgica") || getString(R.string.datPais).equals("france"))
                    sWeb = sWeb.replace("carrera", "fr/course");
                else if (getString(R.string.datPais).equals("france"))
                    sWeb = sWeb.replace("carrera", "en/race");
                Log.d("BtnWeb", sWeb);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sWeb)));
                // Cancelled because the browser takes over. onStart restarts the timer on return.
                counter.cancel();
            } else {
                Toast t = Toast.makeText(getContext(), getString(R.string.InfoNoDisponible),Toast.LENGTH_LONG);
                t.show();
            }
        } else {
            if (!j.Data[Dades_Comunitat_App.DATO_INT_INSCRIT].equals("1")) {
                // A final price of "0" means no payment step, so the sign-up URL for the font
                // opens directly. Any other price goes to PaymentDetailsActivity with request code
                // 1, whose result onActivityResult handles.
                if (j.Data[Dades_Comunitat_App.DATO_INT_PREU_FINAL].equals("0")) {
                    switch (Integer.valueOf(j.Data[Dades_Comunitat_App.DATO_INT_FONT])) {
                        case Dades_Comunitat_App.DATO_INT_SERVER_MYCHIP:
                            sWeb = j.Data[Dades_Comunitat_App.DATO_INT_HREF];
                            break;
                        case Dades_Comunitat_App.DATO_INT_SERVER_CARR_POPU: // Carreras Populares
                            // Uses the same address form as Recupera_events_carrpopu: href plus
                            // the procesa_comunitat() number.
                            sWeb = ADREÇA_CARRPOPU + j.Data[Dades_Comunitat_App.DATO_INT_HREF] + "&fr_id_comunidad=" + procesa_comunitat();

                            break;

                    }

                    Log.d("BtnWeb", sWeb);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sWeb)));
                }
                else{

                    Intent i = new Intent(getContext(), PaymentDetailsActivity.class);
                    i.putExtra(DATO_EVENT, j);
                    startActivityForResult(i, 1);
                }
            } else {

                // Already registered, so the listing-of-registrants href opens instead. Font "13"
                // overrides it with a fixed verification page.
                sWeb = j.Data[Dades_Comunitat_App.DATO_INT_HREF_LLISTAT_INSCRITS];
                if (j.Data[Dades_Comunitat_App.DATO_INT_FONT].equals("13")) {
                    sWeb = "https://www.carreraspopulares.com/ticketrun/V11TR-verificar_inscripcion_in.asp";
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sWeb)));
            }
            counter.cancel();
        }
    }
    /**
     * Builds the viewing URL from a font-specific prefix and the href. A font not handled in the
     * switch keeps sWeb's earlier value, which starts empty and so leads to the InfoNoDisponible
     * toast.
     */
    public void BtnWeb() {
        Log.d("BtnWeb","Holaweb-->"+j.Data[Dades_Comunitat_App.DATO_INT_HREF]);
        int nFont = Integer.valueOf(j.Data[Dades_Comunitat_App.DATO_INT_FONT]);
        switch (nFont) {
            case Dades_Comunitat_App.DATO_INT_MYCHIP://mychip
            case Dades_Comunitat_App.DATO_INT_SERVER_MYCHIP:
                sWeb=MOSTRA_WEB_MYCHIP + j.Data[Dades_Comunitat_App.DATO_INT_HREF];
                break;
                case Dades_Comunitat_App.DATO_INT_RUNEDIA://Runedia
                sWeb=MOSTRA_WEB_RUNEDIA + j.Data[Dades_Comunitat_App.DATO_INT_HREF];
                // When the combined address lacks this fixed substring, the record's first
                // registration href, as filled by Recupera_event_runedia, is opened instead.
                if (!sWeb.contains("mundodeportivo"))
                   sWeb=j.Data[Dades_Comunitat_App.DATO_INT_HREF_INSCRIPCIO0];
                break;
            case Dades_Comunitat_App.DATO_INT_ROCKTHESPORT: // ROck the sport
                // The href is trimmed of its fixed event path, so only the event slug is appended
                // to the prefix. An href without that path is appended whole.
                sWeb=MOSTRA_WEB_ROCKTHESPORT + (j.Data[Dades_Comunitat_App.DATO_INT_HREF].replace("https://www.rockthesport.com/evento/",""));
                break;
            case Dades_Comunitat_App.DATO_INT_CARR_POPU://Carr  Populares
            case Dades_Comunitat_App.DATO_INT_SERVER_CARR_POPU:
                sWeb=MOSTRA_WEB_CARR_POPU + j.Data[Dades_Comunitat_App.DATO_INT_HREF];
                break;
            case Dades_Comunitat_App.DATO_INT_DEPORTICKET://Deporticket
                sWeb=MOSTRA_WEB_DEPORTICKET + (j.Data[Dades_Comunitat_App.DATO_INT_HREF].replace("dpk-detalle-evento/evento/",""));
                break;
        }
        Log.e("BtnWeb", sWeb);
        // Same emptiness check and country rewrite as onInscripcio, applied to the viewing URL.
        if (!sWeb.isEmpty() && !sWeb.equals("http://")) {
            if (getString(R.string.datPais).equals("belgica") || getString(R.string.datPais).equals("france"))
                sWeb=sWeb.replace("carrera", "fr/course");
            else if (getString(R.string.datPais).equals("france"))
                sWeb=sWeb.replace("carrera", "en/race");
            Log.d("BtnWeb", sWeb);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sWeb)));
        }
        else {
            Toast t= Toast.makeText(getContext(), getString(R.string.InfoNoDisponible),Toast.LENGTH_LONG);
            t.show();
        }
    }

    /**
     * Shares plain text made of the event link, the InfoApp string and a store link through
     * ACTION_SEND. Most fonts share the raw href; two fonts build a full address first.
     */
    public void btnCompartir(){
        String sEnllaç ="";
        int nFont = Integer.valueOf(j.Data[Dades_Comunitat_App.DATO_INT_FONT]);
        switch (nFont) {
            case Dades_Comunitat_App.DATO_INT_CARR_POPU://Carr  Populares
                sWeb=ADREÇA_CARRPOPU + j.Data[Dades_Comunitat_App.DATO_INT_HREF] +
                        "&fr_id_comunidad=" + procesa_comunitat();
                break;
            case Dades_Comunitat_App.DATO_INT_DEPORTICKET://Deporticket
                sWeb="http://www.deporticket.com/" + j.Data[Dades_Comunitat_App.DATO_INT_HREF];
                break;
            default:
                sWeb=j.Data[Dades_Comunitat_App.DATO_INT_HREF];
                break;
        }
        sEnllaç=sWeb;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,sEnllaç + "\n" +
                getString(R.string.InfoApp) +
                "\nhttps://play.google.com/store/apps/details?id=com.obvara.esportius&hl=es");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }
    public void Recupera_events_mychip(){
        // Fetches the event page with a GET on the raw href. The variable named httppost holds an
        // HttpGet. Any failure returns early with bErrorComuni still true, so the ESTAT_BOTONS
        // tick shows the error toast instead of using decoded fields.
        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                bEnviantDades = true;
                bErrorComuni = true;
            }
            @Override
            protected Void doInBackground(Void... params) {
                Log.d("Recupera_events_mychip","Comença la funció ..." + j.Data[Dades_Comunitat_App.DATO_INT_HREF]);
                InputStream is;
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpGet httppost = new HttpGet(j.Data[Dades_Comunitat_App.DATO_INT_HREF]);
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                } catch (Exception e) {
                    Log.e("doInBackground", e.toString());
                    return null;
                }
                Log.d("Recupera_events_mychip","convert response to string ...");
                try
                {
                    // Reads the body as UTF-8 line by line with an 8-character buffer. Each line
                    // gets "\n" appended, so the stored text ends with a newline.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line + "\n");
                    }
                    is.close();
                    result = sb.toString();
                } catch(Exception e) {
                    Log.e("Recupera_events_mychip", "Error converting result " + e.toString());
                    return null;
                }
                // The decoder writes into j.Data from this background thread. onTick reads those
                // fields only after onPostExecute clears bEnviantDades.
                decodifica_mychip();
                bErrorComuni = false;
                return null;
            }

            // Runs on the main thread whether the fetch succeeded or not. ESTAT_BOTONS is always
            // set, and bErrorComuni tells the tick which case happened.
            protected void onPostExecute(Void res) {
                nEstat = ESTAT_BOTONS;
                bEnviantDades =false;
            }
        }.execute();
    }
    /**
     * Walks the page with a moving cursor: each step keeps the text after a marker's first
     * character, then a field is cut up to the next "<". A missing marker gives indexOf -1, so +1
     * keeps the whole string and the walk goes on from the current spot. Worked example:
     * "Organiza: <li>Club A</li>" becomes "li>Club A</li>" after the "<li>" step, then "Club
     * A</li>" after ">", and ORGANITZACIO becomes "Club A".
     */
    public boolean decodifica_mychip(){
        String resultat=result;
        Log.d("decodifica_mychip","Comença ...");
        try {
            resultat=resultat.substring(resultat.indexOf("Organiza")+1);
            resultat=resultat.substring(resultat.indexOf("<li>")+1);
            resultat=resultat.substring(resultat.indexOf(">")+1);
            j.Data[Dades_Comunitat_App.DATO_INT_ORGANITZACIO]=resultat.substring(0,resultat.indexOf("<"));
            j.Data[Dades_Comunitat_App.DATO_INT_ORGANITZACIO]=Decode_Html(j.Data[Dades_Comunitat_App.DATO_INT_ORGANITZACIO]);

            // Skips the header cell, then the first following cell gives HORA and the next cell
            // gives DISTANCIA, read in that order.
            resultat=resultat.substring(resultat.indexOf("<th>Hora</th>")+1);
            resultat=resultat.substring(resultat.indexOf("<td>")+1);
            resultat=resultat.substring(resultat.indexOf(">")+1);
            j.Data[Dades_Comunitat_App.DATO_INT_HORA]=resultat.substring(0,resultat.indexOf("<"));

            resultat=resultat.substring(resultat.indexOf("<td>")+1);
            resultat=resultat.substring(resultat.indexOf(">")+1);
            j.Data[Dades_Comunitat_App.DATO_INT_DISTANCIA]=resultat.substring(0,resultat.indexOf("<"));
            // The observations block is taken only when its heading exists. It runs from the first
            // "<div class" after the details marker up to the related-info row.
            if (resultat.indexOf("Informaciones adicionales")!=-1) {
                resultat=resultat.substring(resultat.indexOf("row event-entry-custom-details")+1);
                resultat=resultat.substring(resultat.indexOf("<div class"));
                j.Data[Dades_Comunitat_App.DATO_INT_OBSERVACIO]=resultat.substring(0,resultat.indexOf(" <div class=\"row myc-event-related-info\">"));
            }
        }catch(Exception e1){
            Log.e("decodifica_mychip", "Error converting result " + e1.toString());
        }
        // The contact mail and phone fields are set to fixed values after parsing, even when
        // parsing failed.
        j.Data[Dades_Comunitat_App.DATO_INT_CORREU] = "inscripciones@mychip.es";
        j.Data[Dades_Comunitat_App.DATO_INT_CONTACTE] = "960969084";
        return true;
    }


    private void Recupera_event_runedia(){
        // Posts to the server's info lookup with the raw href appended and reads a JSON array. An
        // empty array "[]" anywhere in the body aborts early with bErrorComuni still true.
        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                bEnviantDades = true;
                bErrorComuni = true;
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                String sAdress="http://server.example/curses_populars/info_event_runedia.php?href=";
                sAdress+=j.Data[Dades_Comunitat_App.DATO_INT_HREF];
                Log.d("Recupera_event_runedia", "Adreça -->"+sAdress);
                InputStream is;
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(sAdress);
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                } catch (Exception e) {
                    Log.e("Recupera_event_runedia", e.toString());
                    return null;
                }
                String result;
                try
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line  + "\n");
                    }
                    is.close();
                    result = sb.toString();
                    if (result.indexOf("[]")!=-1) {
                        Log.e("Recupera_event_runedia", result);
                        return null;
                    }

                } catch(Exception e) {
                    Log.e("Recupera_event_runedia", "Error converting result " + e.toString());
                    return null;
                }
                try {
                    Log.d("Recupera_event_runedia", result);
                    JSONArray jArray = new JSONArray(result);
                    Log.e("Recupera_events_server", ""+jArray.length());
                    // Each element overwrites the same fields, so with several elements the last
                    // one wins. An empty registration href falls back to the event href, and
                    // OBSERVACIO joins description and comments with a blank line.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        Log.d("Recupera_event_runedia",jArray.getJSONObject(i).toString());
                        j.Data[Dades_Comunitat_App.DATO_INT_HREF_INSCRIPCIO0] = json_data.getString("href_inscripcio");
                        if (j.Data[Dades_Comunitat_App.DATO_INT_HREF_INSCRIPCIO0].isEmpty()) {
                            j.Data[Dades_Comunitat_App.DATO_INT_HREF_INSCRIPCIO0] = json_data.getString("href");
                        }
                        j.Data[Dades_Comunitat_App.DATO_INT_HREF] = json_data.getString("href");
                        j.Data[Dades_Comunitat_App.DATO_INT_OBSERVACIO] = json_data.getString("descripcio") + "\n\n" + json_data.getString("comentaris");
                    }

                } catch(JSONException e1){
                    Log.e("Recupera_event_runedia", "Error parsing data " + e1.toString());
                    return null;
                }
                bErrorComuni=false;
                return null;
            }

            // Always moves to ESTAT_BOTONS. The tick appends OBSERVACIO, with newlines removed, to
            // the txtInfo text for this font.
            protected void onPostExecute(Void result) {
                bEnviantDades =false;
               nEstat =ESTAT_BOTONS;
            }
        }.execute();
    }


    /**
     * Replaces only the listed named accented-letter entities and the numeric apostrophe entity.
     * Any other entity, such as &amp;, stays in the text. Each replace works on the result of the
     * one before, and all occurrences are replaced.
     */
    private String Decode_Html(String text) {
        String sNOHTML;
        sNOHTML = text.replace("&Ccedil;", "Ç");
        sNOHTML = sNOHTML.replace("&ccedil;", "ç");
        sNOHTML = sNOHTML.replace("&Aacute;", "Á");
        sNOHTML = sNOHTML.replace("&Acirc;", "Â");
        sNOHTML = sNOHTML.replace("&Atilde;", "Ã");
        sNOHTML = sNOHTML.replace("&Eacute;", "É");
        sNOHTML = sNOHTML.replace("&Ecirc;", "Ê");
        sNOHTML = sNOHTML.replace("&egrave;", "è");
        sNOHTML = sNOHTML.replace("&Egrave;", "È");
        sNOHTML = sNOHTML.replace("&Iacute;", "Í");
        sNOHTML = sNOHTML.replace("&Ocirc;", "Ô");
        sNOHTML = sNOHTML.replace("&Otilde;", "Õ");
        sNOHTML = sNOHTML.replace("&Oacute;", "Ó");
        sNOHTML = sNOHTML.replace("&Uacute;", "Ú");
        sNOHTML = sNOHTML.replace("&aacute;", "á");
        sNOHTML = sNOHTML.replace("&agrave;", "à");
        sNOHTML = sNOHTML.replace("&Agrave;", "À");
        sNOHTML = sNOHTML.replace("&acirc;", "â");
        sNOHTML = sNOHTML.replace("&atilde;", "ã");
        sNOHTML = sNOHTML.replace("&eacute;", "é");
        sNOHTML = sNOHTML.replace("&ecirc;", "ê");
        sNOHTML = sNOHTML.replace("&iacute;", "í");
        sNOHTML = sNOHTML.replace("&ocirc;", "ô");
        sNOHTML = sNOHTML.replace("&otilde;", "õ");
        sNOHTML = sNOHTML.replace("&oacute;", "ó");
        sNOHTML = sNOHTML.replace("&ograve;", "ò");
        sNOHTML = sNOHTML.replace("&Ograve;", "Ò");
        sNOHTML = sNOHTML.replace("&uacute;", "ú");
        sNOHTML = sNOHTML.replace("&#039;","'");
        return sNOHTML;
    }

    public void Recupera_events_deporticket(){
        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                bEnviantDades = true;
                bErrorComuni = true;
            }
            @Override
            protected Void doInBackground(Void... params) {
                // Backslashes are removed from the href and the cleaned value is written back into
                // j, so BtnWeb and btnCompartir later use the cleaned href too.
                j.Data[Dades_Comunitat_App.DATO_INT_HREF]=j.Data[Dades_Comunitat_App.DATO_INT_HREF].replace("\\","");
                Log.d("Recupera_events_deporticket","Comença la funció ...http://www.deporticket.com/" + j.Data[Dades_Comunitat_App.DATO_INT_HREF]);
                InputStream is;
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    // The request is a POST to the site root followed by the cleaned href.
                    HttpPost httppost = new HttpPost("http://www.deporticket.com/" + j.Data[Dades_Comunitat_App.DATO_INT_HREF]);
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                } catch (Exception e) {
                    Log.e("Recupera_events_deporticket", e.toString());
                    return null;
                }
                Log.d("Recupera_events_deporticket","convert response to string ...");
                try
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line + "\n");
                    }
                    is.close();
                    result = sb.toString();
                    Log.d("Recupera_events_deporticket", result);
                } catch(Exception e) {
                    Log.e("Recupera_events_deporticket", "Error converting result " + e.toString());
                    return null;
                }
                decodifica_deporticket();
                bErrorComuni = false;
                return null;
            }
            protected void onPostExecute(Void result) {
                nEstat = ESTAT_BOTONS;
                bEnviantDades =false;
            }
        }.execute();
    }
    /**
     * Cuts each field ending one character before the next "<", which drops one trailing
     * character. For example, "Club A <" gives "Club A". If "<" is the first character, the end
     * index is -1 and the exception is swallowed without logging.
     */
    public boolean decodifica_deporticket(){
        String resultat=result;
        Log.d("decodifica_deporticket", "Comença ...");

        try {
            resultat = resultat.substring(resultat.indexOf("ctl00_cphMainContent_ctl00_lblDOrganiza") + 1);
            resultat = resultat.substring(resultat.indexOf(">") + 1);
            j.Data[Dades_Comunitat_App.DATO_INT_ORGANITZACIO] = resultat.substring(0, resultat.indexOf("<") - 1);
            // The info block is read only when its div is present. Otherwise OBSERVACIO keeps its
            // previous value.
            if (resultat.indexOf("<div class=\"info\">") != -1) {
                resultat = resultat.substring(resultat.indexOf("<div class=\"info\">") + 1);
                resultat = resultat.substring(resultat.indexOf(">") + 1);
                j.Data[Dades_Comunitat_App.DATO_INT_OBSERVACIO] = resultat.substring(0, resultat.indexOf("<") - 1);
            }
        }catch(Exception e1){
        }
        return true;
    }

    public void Recupera_events_inforunning(){
        // Same fetch pattern as the other scrapers: POST to the raw href, then read UTF-8 into
        // result, then decodifica_inforunning, and clear bErrorComuni only on success.
        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                bEnviantDades = true;
                bErrorComuni = true;
            }
            @Override
            protected Void doInBackground(Void... params) {
                Log.d("Recupera_events_inforunning","Comença la funció ..." + j.Data[Dades_Comunitat_App.DATO_INT_HREF]);
                InputStream is;
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(j.Data[Dades_Comunitat_App.DATO_INT_HREF]);
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                } catch (Exception e) {
                    Log.e("Recupera_events_inforunning", e.toString());
                    return null;
                }
                Log.d("Recupera_events_inforunning","convert response to string ...");
                try
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line + "\n");
                    }
                    is.close();
                    result = sb.toString();
                    Log.d("Recupera_events_inforunning", result);
                } catch(Exception e) {
                    Log.e("Recupera_events_inforunning", "Error converting result " + e.toString());
                    return null;
                }
                decodifica_inforunning();
                bErrorComuni = false;
                return null;
            }
            protected void onPostExecute(Void result) {
                nEstat = ESTAT_BOTONS;
                bEnviantDades =false;
            }
        }.execute();
    }
    /**
     * Skips past the second "when" after the details marker, then takes the text after the next
     * ";" as HORA, trimmed. The description runs from the first div after "Descripción" to one
     * character before the venue comment, and then has its script blocks removed.
     */
    public boolean decodifica_inforunning(){
        String resultat=result;
        Log.d("decodifica_inforunning", "Comença ...");
        try {
            resultat = resultat.substring(resultat.indexOf("Details EVENT") + 1);
            resultat = resultat.substring(resultat.indexOf("when") + 1);
            resultat = resultat.substring(resultat.indexOf("when") + 1);
            resultat = resultat.substring(resultat.indexOf(";") + 1);
            j.Data[Dades_Comunitat_App.DATO_INT_HORA] = resultat.substring(0, resultat.indexOf("<"));
            j.Data[Dades_Comunitat_App.DATO_INT_HORA]=j.Data[Dades_Comunitat_App.DATO_INT_HORA].trim();
            resultat = resultat.substring(resultat.indexOf("END of event summary section") + 1);
            // +2 skips two characters of the heading, not one, before searching for the following
            // "<div".
            resultat = resultat.substring(resultat.indexOf("Descripción") + 2);
            resultat = resultat.substring(resultat.indexOf("<div") + 1);
            resultat = resultat.substring(resultat.indexOf(">") + 1);
            j.Data[Dades_Comunitat_App.DATO_INT_OBSERVACIO] = resultat.substring(0, resultat.indexOf("<!--  \tVenue  -->") - 1);
            // OBSERVACIO already holds the uncleaned text before this call. If borrar_script
            // throws, the catch logs it and that uncleaned text remains.
            j.Data[Dades_Comunitat_App.DATO_INT_OBSERVACIO] = borrar_script(j.Data[Dades_Comunitat_App.DATO_INT_OBSERVACIO]);
        }catch(Exception e1){
            Log.e("decodifica_inforunning", "Error converting result " + e1.toString());
        }
        return true;
    }
    /**
     * Deletes each "<script" block through the end of its "</script>" (9 characters) by replacing
     * every copy of that exact text with "". Example: "a<script>x</script>b" becomes "ab". If a
     * "<script" has no closing tag, the end index becomes 8, the substring call throws, and the
     * exception goes to the caller.
     */
    private String borrar_script(String g) {
        String sBuscar="";
        while (g.indexOf("<script")!=-1){
            sBuscar=g.substring(g.indexOf("<script"),g.indexOf("</script>")+9);
            g=g.replace(sBuscar,"");
        }
        return g;
    }

    public void Recupera_events_rockthesport(){
        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                bEnviantDades = true;
                bErrorComuni = true;
            }
            @Override
            protected Void doInBackground(Void... params) {
                Log.d("Recupera_events_rockthesport","Comença la funció ..." + j.Data[Dades_Comunitat_App.DATO_INT_HREF]);
                InputStream is;
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(j.Data[Dades_Comunitat_App.DATO_INT_HREF]);
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                } catch (Exception e) {
                    Log.e("Recupera_events_rockthesport", e.toString());
                    return null;
                }
                Log.d("Recupera_events_rockthesport","convert response to string ...");
                try
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line + "\n");
                    }
                    is.close();
                    result = sb.toString();
                    Log.d("Recupera_events_rockthesport", result);
                } catch(Exception e) {
                    Log.e("Recupera_events_rockthesport", "Error converting result " + e.toString());
                    return null;
                }
                decodifica_rockthesport();
                bErrorComuni = false;
                return null;
            }
            protected void onPostExecute(Void result) {
                nEstat = ESTAT_BOTONS;
                bEnviantDades =false;
            }
        }.execute();
    }
    /**
     * Takes HORA from three characters past the space after "a las". Place, registration dates,
     * poster URL, HTML info and contact fields are each read only when their marker is found after
     * the cursor. Contact, phone and web values are appended with += onto what the record already
     * holds.
     */
    public boolean decodifica_rockthesport(){
        String resultat=result;
        Log.d("decodifica_rockthesport","Comença ...");
        try {
            resultat = resultat.substring(resultat.indexOf("cphCuerpo_lblInfoDatosBasicos") + 1);
            resultat = resultat.substring(resultat.indexOf("a las") + 1);
            resultat = resultat.substring(resultat.indexOf(" ") + 1);

            // Starting at index 3 drops the first three characters before the next "<". If "<"
            // sits earlier than index 3, the substring throws and the catch ends the decode.
            j.Data[Dades_Comunitat_App.DATO_INT_HORA] = resultat.substring(3, resultat.indexOf("<"));
            j.Data[Dades_Comunitat_App.DATO_INT_HORA] = j.Data[Dades_Comunitat_App.DATO_INT_HORA].trim();

            if (resultat.indexOf("Lugar:") != -1) {
                resultat = resultat.substring(resultat.indexOf("cphCuerpo_lblLugar") + 1);
                resultat = resultat.substring(resultat.indexOf(">") + 1);
                j.Data[Dades_Comunitat_App.DATO_INT_CIUTAT] = resultat.substring(0, resultat.indexOf("<"));
            }
            if (resultat.indexOf("Fechas de inscripci") != -1) {
                resultat = resultat.substring(resultat.indexOf("Fechas de inscripci"));
                j.Data[Dades_Comunitat_App.DATO_INT_OBSERVACIO] = resultat.substring(0, resultat.indexOf("<") - 1);

                resultat = resultat.substring(resultat.indexOf("lblFechaInscripcion") + 1);
                resultat = resultat.substring(resultat.indexOf(">") + 1);
                j.Data[Dades_Comunitat_App.DATO_INT_OBSERVACIO] = j.Data[Dades_Comunitat_App.DATO_INT_OBSERVACIO] + "\n" + resultat.substring(0, resultat.indexOf("<"));
            }
            // The poster URL runs from the first "https:" after the panel marker up to the next
            // double quote, and replaces SRC.
            if(resultat.indexOf("cphCuerpo_pnlCartelEvento")!=-1) {
                resultat = resultat.substring(resultat.indexOf("cphCuerpo_pnlCartelEvento") + 1);
                resultat = resultat.substring(resultat.indexOf("https:"));
                j.Data[Dades_Comunitat_App.DATO_INT_SRC] = resultat.substring(0, resultat.indexOf("\""));
                Log.d("decodifica_rockthesport2", "SRC" + j.Data[Dades_Comunitat_App.DATO_INT_SRC]);
            }
            if(resultat.indexOf("cphCuerpo_pnlHTML")!=-1) {
                resultat = resultat.substring(resultat.indexOf("cphCuerpo_pnlHTML"));
                resultat = resultat.substring(resultat.indexOf("<font"));
                String sInfo = resultat.substring(0, resultat.indexOf("</font></b></div><div>"));
                // Html.fromHtml turns the info fragment into plain text. This overwrites the
                // registration-date text set above, and when the panel is absent OBSERVACIO is set
                // to "".
                j.Data[Dades_Comunitat_App.DATO_INT_OBSERVACIO] = Html.fromHtml(sInfo).toString();
            }
            else j.Data[Dades_Comunitat_App.DATO_INT_OBSERVACIO]="";

            if (resultat.indexOf("Información de contacto") != -1) {
                resultat = resultat.substring(resultat.indexOf("cphCuerpo_lblNombreContacto") + 1);
                resultat = resultat.substring(resultat.indexOf(">") + 1);
                // A "<" at index 0 or missing makes the check fail, so an empty contact cell
                // leaves the field as it was.
                if(resultat.indexOf("<")>0) {
                    j.Data[Dades_Comunitat_App.DATO_INT_ORGANITZACIO] = resultat.substring(0, resultat.indexOf("<") - 1);
                }
                resultat = resultat.substring(resultat.indexOf("cphCuerpo_lblTelefonoContacto") + 1);
                resultat = resultat.substring(resultat.indexOf(">") + 1);
                if(resultat.indexOf("<")>0) {
                    j.Data[Dades_Comunitat_App.DATO_INT_CONTACTE] += resultat.substring(0, resultat.indexOf("<") - 1);
                }
                resultat = resultat.substring(resultat.indexOf("cphCuerpo_hlnkWebContacto") + 1);
                resultat = resultat.substring(resultat.indexOf(">") + 1);
                if(resultat.indexOf("<")>0) {
                    j.Data[Dades_Comunitat_App.DATO_INT_WEB] += resultat.substring(0, resultat.indexOf("<") - 1);
                }
            }
        }catch(Exception e1){
            Log.e("decodifica_rockthesport", "Error converting result " + e1.toString());
        }
        return true;
    }
    /**
     * Loads the event's comments from the server as a JSON array of objects with "comentari" and
     * "data". The list is cleared first. On any failure the list may be empty or partly filled,
     * and ESTAT_MISSATGES is still set, so the tick shows whatever was loaded.
     */
    public void consulta_comentaris(){
        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                bEnviantDades = true;
                bErrorComuni = true;
                Llistat_comentaris.clear();
            }
            @Override
            protected Void doInBackground(Void... params) {
                String TAG ="consulta_comentaris";
                // The one-argument URLEncoder.encode uses the platform default charset. Spaces
                // become "+".
                String sAdreça = ADREÇA_RECUPERA_COMENTARIS + URLEncoder.encode(j.Data[Dades_Comunitat_App.DATO_INT_NOM]);
                Log.d(TAG,"Comença la funció ..." + sAdreça );
                InputStream is;
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(sAdreça);
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    return null;
                }
                Log.d(TAG,"convert response to string ...");
                try
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuffer buffer = new StringBuffer();
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) break;
                        buffer.append(line + "\n");
                    }
                    // An empty body returns with bErrorComuni still true. ESTAT_MISSATGES does not
                    // check that flag, so an empty chat is shown.
                    if (buffer.length() == 0) {
                        return null;
                    }
                    is.close();
                    String result = buffer.toString();
                    Log.d(TAG, result);

                    // The server signals an error by including "MAL" in the body, so any response
                    // containing that text is treated as a failure before JSON parsing.
                    if (result.contains("MAL")) {
                        return null;
                    }
                    JSONArray jArray = new JSONArray(result);
                    Log.d(TAG,""+jArray.length());
                    // Extract data from json and store into ArrayList as class objects
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        Log.d(TAG,jArray.getJSONObject(i).toString());
                        Comentari Coment = new Comentari();
                        Coment.sComentari = json_data.getString("comentari");
                        Coment.sData = json_data.getString("data");
                        Llistat_comentaris.add(Coment);
                    }
                    bErrorComuni = false;
                    // bEnviantDades is cleared here on the background thread, before onPostExecute
                    // sets nEstat. A tick in between still sees ESTAT_BOTONS already reset to
                    // ESTAT_NONE and only dismisses the dialog.
                    bEnviantDades = false;
                    return null;

                } catch(Exception e) {
                    Log.e(TAG, "Error converting result " + e.toString());
                    return null;
                } finally {
                    // Closes the stream again whatever path returned, and ignores errors from
                    // closing twice.
                    try { is.close(); } catch (Exception e) { }
                }
            }

            protected void onPostExecute(Void res) {
                bEnviantDades = false;
                nEstat = ESTAT_MISSATGES;
            }
        }.execute();
    }
    public void consulta_visites(){
        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                bEnviantDades = true;
                bErrorComuni = true;
            }
            @Override
            protected Void doInBackground(Void... params) {
                String TAG ="consulta_visites";
                // Apostrophes are removed from the name and the result is written back into j, so
                // the title field and every later request use the stripped name.
                j.Data[Dades_Comunitat_App.DATO_INT_NOM] = j.Data[Dades_Comunitat_App.DATO_INT_NOM].replace("'","");
                String sAdreça = ADREÇA_RECUPERA_VISITES + URLEncoder.encode(j.Data[Dades_Comunitat_App.DATO_INT_NOM]);
                Log.d(TAG,"Comença la funció ..." + sAdreça );
                InputStream is;
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(sAdreça);
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    return null;
                }
                Log.d(TAG,"convert response to string ...");
                try
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuffer buffer = new StringBuffer();
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) break;
                        buffer.append(line + "\n");
                    }
                    if (buffer.length() == 0) {
                        return null;
                    }
                    is.close();
                    String result = buffer.toString();
                    Log.d(TAG, result);
                    if (result.contains("MAL")) {
                        return null;
                    }
                    JSONArray jArray = new JSONArray(result);
                    Log.d(TAG,""+jArray.length());
                    // Extract data from json and store into ArrayList as class objects
                    if (jArray.length() == 0) {
                        Visites visites = new Visites();
                        visites.sVisites = "1";
                        visites.sAssistire = "0";
                        visites.sAgrada = "0";
                        Llistat_visites.add(visites);
                    }
                    else
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        Log.d(TAG,jArray.getJSONObject(i).toString());
                        Visites visites = new Visites();
                        visites.sVisites = json_data.getString("visites");
                        visites.sAssistire = json_data.getString("assistire");
                        visites.sAgrada = json_data.getString("agrada");
                        Llistat_visites.add(visites);
                    }
                    bErrorComuni = false;
                    bEnviantDades = false;
                    return null;

                } catch(Exception e) {
                    Log.e(TAG, "Error converting result " + e.toString());
                    return null;
                }
            }

            // ESTAT_VISITES is set even after a failure. The tick updates the counters only when
            // Llistat_visites holds at least one entry.
            protected void onPostExecute(Void res) {
                bEnviantDades = false;
                nEstat = ESTAT_VISITES;
            }
        }.execute();
    }
    /**
     * Posts one attendance for the event name. The response is only logged. ESTAT_ASSISTIRE
     * follows whatever the outcome, and the tick then shows the stored attendance count plus one.
     */
    public void insereix_assistire(){
        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                bEnviantDades = true;
                bErrorComuni = true;
            }
            @Override
            protected Void doInBackground(Void... params) {
                String TAG ="insereix_assistire";
                String sAdreça = ADREÇA_INSEREIX_ASSISTIRE + URLEncoder.encode(j.Data[Dades_Comunitat_App.DATO_INT_NOM]);
                Log.d(TAG,"Comença la funció ..." + sAdreça );
                InputStream is;
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(sAdreça);
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    return null;
                }
                Log.d(TAG,"convert response to string ...");
                try
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line + "\n");
                    }
                    if (buffer.length() == 0) {
                        return null;
                    }
                    is.close();
                    String result = buffer.toString();
                    Log.d(TAG, result);
                    bErrorComuni = false;
                    bEnviantDades = false;
                    return null;

                } catch(Exception e) {
                    Log.e(TAG, "Error converting result " + e.toString());
                    return null;
                }
            }

            protected void onPostExecute(Void res) {
                bEnviantDades = false;
                nEstat = ESTAT_ASSISTIRE;
            }
        }.execute();
    }

    /**
     * Posts one like for the event name, with the same read-and-log handling as
     * insereix_assistire. ESTAT_AGRADA follows whatever the outcome, and the tick shows the stored
     * like count plus one.
     */
    public void insereix_agrada() {
        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                bEnviantDades = true;
                bErrorComuni = true;
            }

            @Override
            protected Void doInBackground(Void... params) {
                String TAG = "insereix_assistire";
                String sAdreça = ADREÇA_INSEREIX_AGRADA + URLEncoder.encode(j.Data[Dades_Comunitat_App.DATO_INT_NOM]);
                Log.d(TAG, "Comença la funció ..." + sAdreça);
                InputStream is;
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(sAdreça);
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    return null;
                }
                Log.d(TAG, "convert response to string ...");
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line + "\n");
                    }
                    if (buffer.length() == 0) {
                        return null;
                    }
                    is.close();
                    String result = buffer.toString();
                    Log.d(TAG, result);
                    bErrorComuni = false;
                    bEnviantDades = false;
                    return null;

                } catch (Exception e) {
                    Log.e(TAG, "Error converting result " + e.toString());
                    return null;
                }
            }

            protected void onPostExecute(Void res) {
                bEnviantDades = false;
                nEstat = ESTAT_AGRADA;
            }
        }.execute();
    }

    public void Recupera_events_carrpopu(){
        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                bEnviantDades = true;
                bErrorComuni = true;
            }
            @Override
            protected Void doInBackground(Void... params) {
                // The page address is rebuilt from href and procesa_comunitat(), so nposition from
                // the loaded app data takes part in the request.
                String sHref=ADREÇA_CARRPOPU+j.Data[Dades_Comunitat_App.DATO_INT_HREF]+"&fr_id_comunidad="+procesa_comunitat();
                Log.d("Recupera_events_carrpopu","Comença la funció ..." + sHref);
                InputStream is;
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(sHref);
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                } catch (Exception e) {
                    Log.e("Recupera_events_carrpopu", e.toString());
                    return null;
                }
                Log.d("Recupera_events_carrpopu","convert response to string ...");
                try
                {
                    // This source is read as ISO-8859-1, not UTF-8, so accented characters in the
                    // page decode correctly.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line + "\n");
                    }
                    is.close();
                    result = sb.toString();
                } catch(Exception e) {
                    Log.e("Recupera_events_carrpopu", "Error converting result " + e.toString());
                    return null;
                }
                decodifica_carrpopu();
                bErrorComuni = false;
                return null;
            }

            protected void onPostExecute(Void result) {
                nEstat = ESTAT_BOTONS;
                bEnviantDades =false;
            }
        }.execute();
    }
    /**
     * Scrapes image, date text, time, organiser, start place, distance, phones, sign-up link, mode
     * and service icons in page order. Each optional block moves the cursor forward only when its
     * marker is found. Any exception is swallowed, keeping the fields written so far.
     */
    public boolean decodifica_carrpopu(){
        String resultat=result;
        Log.d("decodifica_carrpopu","Comença ...");
        try {
            resultat = resultat.substring(resultat.indexOf("<img width=") + 1);
            resultat = resultat.substring(resultat.indexOf("http:"));
            j.Data[Dades_Comunitat_App.DATO_INT_SRC] = resultat.substring(0, resultat.indexOf("alt=") - 2);
            Log.d("decodifica_carrpopu", j.Data[Dades_Comunitat_App.DATO_INT_SRC]);

            resultat = resultat.substring(resultat.indexOf("Fecha") + 1);
            resultat = resultat.substring(resultat.indexOf(">") + 1);
            sDataText=resultat.substring(0, resultat.indexOf("<") - 1);
            sDataText=sDataText.trim();
            Log.d("decodifica_carrpopu", sDataText);
            // Either time phrase is cut one character before the next "<", and the fixed prefix is
            // then dropped. "a las" is 5 characters and "a partir de las" is 15. Example: "a las
            // 10:00 <" gives "a las 10:00", then " 10:00", then "10:00" after trim.
            if (resultat.indexOf("a las") != -1) {
                resultat = resultat.substring(resultat.indexOf("a las"));
                j.Data[Dades_Comunitat_App.DATO_INT_HORA] = resultat.substring(0, resultat.indexOf("<") - 1);
                j.Data[Dades_Comunitat_App.DATO_INT_HORA] = j.Data[Dades_Comunitat_App.DATO_INT_HORA].substring(5);
                j.Data[Dades_Comunitat_App.DATO_INT_HORA] = j.Data[Dades_Comunitat_App.DATO_INT_HORA].trim();
            }
            else if (resultat.indexOf("a partir de las") != -1) {
                resultat = resultat.substring(resultat.indexOf("a partir de las"));
                j.Data[Dades_Comunitat_App.DATO_INT_HORA] = resultat.substring(0, resultat.indexOf("<") - 1);
                j.Data[Dades_Comunitat_App.DATO_INT_HORA] = j.Data[Dades_Comunitat_App.DATO_INT_HORA].substring(15);
                j.Data[Dades_Comunitat_App.DATO_INT_HORA] = j.Data[Dades_Comunitat_App.DATO_INT_HORA].trim();
            }
            Log.d("decodifica_carrpopu", j.Data[Dades_Comunitat_App.DATO_INT_HORA]);
            if (resultat.indexOf("Organiza") != -1) {
                resultat = resultat.substring(resultat.indexOf("Organiza") + 1);
                resultat = resultat.substring(resultat.indexOf(">") + 1);
                j.Data[Dades_Comunitat_App.DATO_INT_ORGANITZACIO] = resultat.substring(0, resultat.indexOf("<") - 1);
                Log.d("decodifica_carrpopu", j.Data[Dades_Comunitat_App.DATO_INT_ORGANITZACIO]);
            }
            if (resultat.indexOf("Lugar de salid") != -1) {
                resultat = resultat.substring(resultat.indexOf("Lugar de salid") + 1);
                resultat = resultat.substring(resultat.indexOf(">") + 1);
                sEixida = resultat.substring(0, resultat.indexOf("<") - 1);
                Log.d("decodifica_carrpopu", sEixida);
            }
            if (resultat.indexOf("Distancia")!=-1) {
                resultat = resultat.substring(resultat.indexOf("Distancia") + 1);
                resultat = resultat.substring(resultat.indexOf(">") + 1);
                j.Data[Dades_Comunitat_App.DATO_INT_DISTANCIA] = resultat.substring(0, resultat.indexOf("<") - 1);
                Log.d("decodifica_carrpopu", j.Data[Dades_Comunitat_App.DATO_INT_DISTANCIA]);
            }
            if (resultat.indexOf("Teléfonos")!=-1) {
                resultat = resultat.substring(resultat.indexOf("Teléfonos") + 1);
                resultat = resultat.substring(resultat.indexOf(">") + 1);
                sTel = resultat.substring(0, resultat.indexOf("<") - 1);
            }

            if (resultat.indexOf("Inscripción online") != -1) {
                resultat = resultat.substring(resultat.indexOf("href") + 1);
                resultat = resultat.substring(resultat.indexOf("http"));
                // The sign-up link runs from the first "http" after the next "href" to one
                // character before the closing ">". It is stored in the AUX field, which onTick
                // logs.
                j.Data[Dades_Comunitat_App.DATO_INT_AUX] = resultat.substring(0, resultat.indexOf(">") - 1);
                Log.d("decodifica_carrpopu", j.Data[Dades_Comunitat_App.DATO_INT_AUX]);
            }
            if (resultat.indexOf("Modalidad") != -1) {
                resultat = resultat.substring(resultat.indexOf("Modalidad") + 1);
                resultat = resultat.substring(resultat.indexOf(">") + 1);
                sModalitat = resultat.substring(0, resultat.indexOf("<") - 1);
            }
            resultat = resultat.substring(resultat.indexOf("href") + 1);
            resultat = resultat.substring(resultat.indexOf("/"));
            // sWeb is set here only when parsing reaches this point. BtnWeb still builds its own
            // address for this font.
            sWeb = ADREÇA_CARRPOPU + j.Data[Dades_Comunitat_App.DATO_INT_HREF] +
                    "&fr_id_comunidad=" + procesa_comunitat();
            if (resultat.indexOf("feature-icon_box")!=-1) {
                Log.d("decodifica_carrpopu", resultat.substring(0,30));
                sServicios="";
                // Each service icon adds its alt text to sServicios, one per line, cut two
                // characters before "title". Each pass starts from past the matched "alt=", so the
                // next search finds the following icon and the loop ends when none remain.
                while (resultat.indexOf("featured-icon_extended")!=-1){
                    resultat = resultat.substring(resultat.indexOf("featured-icon_extended"));
                    resultat = resultat.substring(resultat.indexOf("alt="));
                    resultat = resultat.substring(resultat.indexOf("=") + 2);
                    sServicios+=resultat.substring(0, resultat.indexOf("title") - 2) + "\n";
                    Log.d("decodifica_carrpopu", "Servicios: " + sServicios);
                }
            }
        }catch(Exception e1){
        }
        return true;
    }


    /**
     * Adds the typed text to the chat at once as a local message, clears the box and then posts
     * it. Calendar months are zero-based, hence the +1, and the day/month/year string has no zero
     * padding. The comment block grows by 200 pixels per send. Empty text is sent as well.
     */
    private boolean sendChatMessage() {
        chatArrayAdapter.add(new ChatMessage(false, chatText.getText().toString()));
        sComentari=chatText.getText().toString();
        chatText.setText("");
        Calendar c = Calendar.getInstance();
        int mes = c.get(Calendar.MONTH)+1;
        int dia = c.get(Calendar.DAY_OF_MONTH);
        int any = c.get(Calendar.YEAR);
        sData = dia + "/" + mes + "/" + any;
        sNom=j.Data[Dades_Comunitat_App.DATO_INT_NOM];
        final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.lytmissatges);
        final int height = layout.getHeight()+200;
        LinearLayout.LayoutParams parms;
        parms = new LinearLayout.LayoutParams(layout.getWidth(), height);
        layout.setLayoutParams(parms);
        inserta_comentari();
        return true;
    }
    public void inserta_comentari() {
        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                bEnviantDades = true;
                bErrorComuni = true;
            }
            @Override
            protected Void doInBackground(Void... params) {
                InputStream is;
                try {
                    // Only the comment text is encoded as UTF-8. The name uses the default-charset
                    // encoder, and the date is appended as is, with its "/" separators.
                    String sAdreça = ADREÇA_INSERTA_COMENTARIS + URLEncoder.encode(sNom) +
                            "&comentari=" + URLEncoder.encode(sComentari, "UTF-8") + "&data=" + sData;
                    Log.d("inserta_comentari", "Comença la funció ..." + sAdreça);

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(sAdreça);
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                } catch (Exception e) {
                    Log.e("inserta_comentari", e.toString());
                    return null;
                }
                Log.d("inserta_comentari","convert response to string ...");
                try
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuffer buffer = new StringBuffer();
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) break;
                        buffer.append(line + "\n");
                    }
                    if (buffer.length() == 0) {
                        return null;
                    }
                    is.close();
                    String result = buffer.toString();
                    Log.d("inserta_comentari", result);

                    if (result.contains("MAL")) {
                        return null;
                    }
                    // A successful insert does not change nEstat, so the list is not reloaded from
                    // the server. The locally added bubble stands in for the comment.
                    bErrorComuni = false;
                    return null;

                } catch(Exception e) {
                    Log.e("Recupera_events_mychip", "Error converting result " + e.toString());
                    return null;
                }
            }

            protected void onPostExecute(Void res) {
                bEnviantDades = false;
            }
        }.execute();
    }

    /**
     * Main-thread poller that runs the state machine. Each tick, unless a request is in flight,
     * handles the current nEstat once and usually resets it to ESTAT_NONE. The step that handles
     * ESTAT_BOTONS starts consulta_comentaris, and the one that handles ESTAT_MISSATGES starts
     * consulta_visites. The fragment field is the outer instance passed in by onCreateView.
     */
    class MyCount extends CountDownTimer {
        DescripcioFragment fragment;
        public MyCount(long millisInFuture, long countDownInterval, DescripcioFragment fragment) {
            super(millisInFuture, countDownInterval);
            this.fragment = fragment;
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (!bEnviantDades) {
                Log.d("onTick", "" + nEstat);
                switch (nEstat) {
                    case ESTAT_NONE:
                        if (pd!=null) {
                            pd.dismiss();
                        }
                        break;
                    case ESTAT_BOTONS:
                        nEstat = ESTAT_NONE;
                        // An error from the source fetch shows a toast and stops the chain here,
                        // so comments and counters are not loaded.
                        if (bErrorComuni) {
                            Toast.makeText(getContext(), "Error de comunicación", Toast.LENGTH_LONG).show();
                            bErrorComuni=false;
                            break;
                        } else {
                            // Shows data that only the background fetch could provide. It appends
                            // observations for the runedia font and reloads the image for the
                            // carrpopu font, since decodifica_carrpopu may have set a new SRC.
                            switch(Integer.valueOf(j.Data[Dades_Comunitat_App.DATO_INT_FONT])){
                                case Dades_Comunitat_App.DATO_INT_RUNEDIA://Runedia
                                    TextView txtInfo = (TextView) rootView.findViewById(R.id.txtInfo);
                                    txtInfo.setText(txtInfo.getText() + "\n" + j.Data[Dades_Comunitat_App.DATO_INT_OBSERVACIO].replace("\n",""));
                                    break;
                                case Dades_Comunitat_App.DATO_INT_CARR_POPU://Carr  Populares
                                    ImageView image = (ImageView) fragment.rootView.findViewById(R.id.imgIcon);
                                    ImageLoader imageLoader = new ImageLoader(getContext());
                                    imageLoader.DisplayImage(j.Data[Dades_Comunitat_App.DATO_INT_SRC], image);
                                    break;
                            }
                            Log.d("onTick","mmm---" + j.Data[Dades_Comunitat_App.DATO_INT_FONT].equals("9") + "," + j.Data[Dades_Comunitat_App.DATO_INT_AUX]);

                        }
                        consulta_comentaris();
                        break;
                    case ESTAT_MISSATGES:
                        nEstat = ESTAT_NONE;
                        pd.dismiss();
                        // The adapter is rebuilt from the server list, which replaces any locally
                        // sent bubbles. Each row is the date and the text on separate lines.
                        chatArrayAdapter.clear();
                        int v=0;
                        for(v=0;v<Llistat_comentaris.size();v++) {
                            Log.d("ESTAT_MISSATGES",Llistat_comentaris.get(v).sData+"\n"+Llistat_comentaris.get(v).sComentari);
                            chatArrayAdapter.add(new ChatMessage(true, Llistat_comentaris.get(v).sData+"\n"+Llistat_comentaris.get(v).sComentari));
                        }
                        final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.lytmissatges);
                        // The block height is 200 pixels per comment plus 100. For example, 3
                        // comments give 700 pixels, and none gives 100.
                        final int height = v*200+100;
                        LinearLayout.LayoutParams parms;
                        parms = new LinearLayout.LayoutParams(layout.getWidth(), height);
                        layout.setLayoutParams(parms);
                        nEstat = ESTAT_NONE;
                        consulta_visites();

                        break;
                    case ESTAT_VISITES:
                        nEstat = ESTAT_NONE;
                        if (Llistat_visites.size() > 0) {
                            TextView txtVisites = (TextView) fragment.rootView.findViewById(R.id.txtVisi);
                            TextView txtAssistire = (TextView) fragment.rootView.findViewById(R.id.txtAss);
                            txtVisites.setText(Llistat_visites.get(0).sVisites);
                            txtAssistire.setText(Llistat_visites.get(0).sAssistire);
                            txtAssistire.setText(txtAssistire.getText().toString().replace("\n","").replace("\r",""));
                            TextView txtAgradai = (TextView) fragment.rootView.findViewById(R.id.txtLike);
                            txtAgradai.setText(Llistat_visites.get(0).sAgrada);
                        }

                        break;
                    case ESTAT_ASSISTIRE:
                        nEstat = ESTAT_NONE;
                        if (Llistat_visites.size() > 0) {
                            TextView txtAssistirei = (TextView) fragment.rootView.findViewById(R.id.txtAss);
                            // The displayed count is the stored one, trimmed of whitespace, plus
                            // one. For example, "4\n" shows 5. The server count is not read again.
                            txtAssistirei.setText((Integer.valueOf(Llistat_visites.get(0).sAssistire.trim())+1)+"");
                            txtAssistirei.setText(txtAssistirei.getText().toString().replace("\n",""));
                        }
                        break;
                    case ESTAT_AGRADA:
                        nEstat = ESTAT_NONE;
                        if (Llistat_visites.size() > 0) {
                            TextView txtAgrada = (TextView) fragment.rootView.findViewById(R.id.txtLike);
                            // Like ESTAT_ASSISTIRE but without trimming, so a like count with
                            // surrounding whitespace makes Integer.valueOf throw.
                            txtAgrada.setText((Integer.valueOf(Llistat_visites.get(0).sAgrada)+1)+"");
                        }
                        break;
                }
            }
        }
    }

    /**
     * Receives updates from both GPS and network providers. It acts on the first fix that
     * isBetterLocation accepts, which is the very first one since currentBestLocation starts null.
     */
    public class MiLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location loc) {
            if (loc != null) {
                if (isBetterLocation(loc, currentBestLocation) ) {
                    currentBestLocation = loc;

                    lat_real = loc.getLatitude();
                    lon_real = loc.getLongitude();

                    // A latitude of "0" means the record has no coordinates, so the route goes to
                    // the transliterated city text in sLocation instead.
                    if (!j.Data[Dades_Comunitat_App.DATO_INT_LATITUD].equals("0")) {

                        Intent navigation = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr=" + lat_real + "," + lon_real + "&daddr="
                                        + j.Data[Dades_Comunitat_App.DATO_INT_LATITUD] + "," + j.Data[Dades_Comunitat_App.DATO_INT_LONGITUD]));
                        startActivity(navigation);
                    } else {
                        Intent navigation = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr=" + lat_real + "," + lon_real + "&daddr="
                                        + sLocation));
                        startActivity(navigation);

                    }
                    // Removing the listener after one launch stops both providers at once, so
                    // later fixes do not open navigation again.
                    if (milocManager != null && milocListener != null) {

                        milocManager.removeUpdates(milocListener);
                        milocManager = null;
                        milocListener = null;
                    }

                }
            }

        }

        @Override
        public void onProviderDisabled(String provider) {
            Toast.makeText(getContext(), "Gps Desactivado", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProviderEnabled(String provider) {
            Toast.makeText(getContext(), "Gps Activo", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Makes the city text fit a URL by replacing the listed accented letters with plain ones,
     * spaces with "+", hyphens with commas, and removing the two fixed parenthesised tags.
     * Example: "Sant Joan-Alacant" becomes "Sant+Joan,Alacant". It then opens the geocoding
     * address with that text. Any exception is only logged.
     */
    public void BtnMapa(View Botton){
        try {
            Log.d("BtnMapa", "sLat: " + j.Data[Dades_Comunitat_App.DATO_INT_LATITUD]);
                sLocation =  j.Data[Dades_Comunitat_App.DATO_INT_CIUTAT];
                Log.d("BtnMapa", ADREÇA_GEOCODE+sLocation);
                sLocation=sLocation.replace("ó","o");
                sLocation=sLocation.replace("á","a");
                sLocation=sLocation.replace("é","e");
                sLocation=sLocation.replace("í","i");
                sLocation=sLocation.replace("ú","u");
                sLocation=sLocation.replace("ò","o");
                sLocation=sLocation.replace("à","a");
                sLocation=sLocation.replace("è","e");
                sLocation=sLocation.replace("ì","i");
                sLocation=sLocation.replace("ù","u");
                sLocation=sLocation.replace("Ó","O");
                sLocation=sLocation.replace("Á","A");
                sLocation=sLocation.replace("É","E");
                sLocation=sLocation.replace("Í","I");
                sLocation=sLocation.replace("Ú","U");
                sLocation=sLocation.replace("Ò","O");
                sLocation=sLocation.replace("À","A");
                sLocation=sLocation.replace("È","E");
                sLocation=sLocation.replace("Ì","I");
                sLocation=sLocation.replace("Ù","U");
                sLocation=sLocation.replace("ï","i");
                sLocation=sLocation.replace("ü","u");
                sLocation=sLocation.replace("ç","c");
                sLocation=sLocation.replace("Ç","C");
                sLocation=sLocation.replace("ñ","n");
                sLocation=sLocation.replace("Ñ","n");
                sLocation=sLocation.replace(" ","+");
                sLocation=sLocation.replace("(BCN)","");
                sLocation=sLocation.replace("(LL)","");
                sLocation=sLocation.replace("-",",");

                String sAdress = ADREÇA_GEOCODE+sLocation;

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sAdress)));
            Log.d("BtnNavigator", ADREÇA_GEOCODE + sLocation);

        }catch(Exception e1){
            Log.e("decodifica_avaibooksports", "Error "+ e1.toString());
        }
    }

    private void BtnNavigator(){
        try {
            // Removes a listener from an earlier tap first, so repeated taps do not stack
            // listeners on the manager.
            if (milocManager != null && milocListener != null) milocManager.removeUpdates(milocListener);
            Log.d("BtnNavigator", "sLat: " + j.Data[Dades_Comunitat_App.DATO_INT_LATITUD]);
            if (!j.Data[Dades_Comunitat_App.DATO_INT_LATITUD].equals("0")) {
                milocManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                milocListener = new MiLocationListener();
                // A minimum time and distance of 0 asks for every fix from both providers.
                // Whichever arrives first and is accepted starts navigation.
                milocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, milocListener);
                milocManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, milocListener);
            } else {
                // No coordinates, so sLocation is prepared the same way as in BtnMapa to serve as
                // the route destination before listening for the user's own position.
                sLocation =  j.Data[Dades_Comunitat_App.DATO_INT_CIUTAT];
                Log.d("BtnNavigator", ADREÇA_GEOCODE + sLocation);
                sLocation = sLocation.replace("ó", "o");
                sLocation = sLocation.replace("á", "a");
                sLocation = sLocation.replace("é", "e");
                sLocation = sLocation.replace("í", "i");
                sLocation = sLocation.replace("ú", "u");
                sLocation = sLocation.replace("ò", "o");
                sLocation = sLocation.replace("à", "a");
                sLocation = sLocation.replace("è", "e");
                sLocation = sLocation.replace("ì", "i");
                sLocation = sLocation.replace("ù", "u");
                sLocation = sLocation.replace("Ó", "O");
                sLocation = sLocation.replace("Á", "A");
                sLocation = sLocation.replace("É", "E");
                sLocation = sLocation.replace("Í", "I");
                sLocation = sLocation.replace("Ú", "U");
                sLocation = sLocation.replace("Ò", "O");
                sLocation = sLocation.replace("À", "A");
                sLocation = sLocation.replace("È", "E");
                sLocation = sLocation.replace("Ì", "I");
                sLocation = sLocation.replace("Ù", "U");
                sLocation = sLocation.replace("ï", "i");
                sLocation = sLocation.replace("ü", "u");
                sLocation = sLocation.replace("ç", "c");
                sLocation = sLocation.replace("Ç", "C");
                sLocation = sLocation.replace("ñ", "n");
                sLocation = sLocation.replace("Ñ", "n");
                sLocation = sLocation.replace(" ", "+");
                sLocation = sLocation.replace("(BCN)", "");
                sLocation = sLocation.replace("(LL)", "");
                sLocation = sLocation.replace("-", ",");
                milocManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                milocListener = new MiLocationListener();
                milocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, milocListener);
                milocManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, milocListener);
            }
        } catch (Exception e1) {
            Log.e("decodifica_avaibooksports", "Error "+ e1.toString());
        }
    }

    /**
     * Accepts a fix that is over two minutes newer, rejects one over two minutes older, and
     * otherwise compares accuracy. For example, a fix 3 minutes newer wins, and one 30 seconds
     * newer with accuracy 20 m against 50 m wins as more accurate.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean isBetter;
        if (currentBestLocation == null) {
            // A new location is always better than no location
            isBetter = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location, use the new location
            // because the user has likely moved
            if (isSignificantlyNewer) {
                isBetter = true;
                // If the new location is more than two minutes older, it must be worse
            } else if (isSignificantlyOlder) {
                isBetter = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    isBetter = true;
                } else if (isNewer && !isLessAccurate) {
                    isBetter = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    isBetter = true;
                } else {
                    isBetter = false;
                }
            }
        }
        return isBetter;
    }
    /**
     * Two null providers count as the same. Otherwise String.equals is used, which returns false
     * when provider2 alone is null.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Maps nposition through a fixed table to the community number sent with the carrpopu
     * addresses. For example, 0 gives 1, 7 gives 6 and 12 gives 15. Any position outside 0 to 18
     * gives 0.
     */
    private int procesa_comunitat() {
        int nComunitat=0;
        switch(nposition) {
            case 0:
            case 1:
            case 2:
                nComunitat = nposition + 1;
                break;
            case 3:
                nComunitat = 13;
                break;
            case 4:
                nComunitat = 14;
                break;
            case 5:
                nComunitat = 4;
                break;
            case 6:
            case 7:
                nComunitat = nposition-1;
                break;
            case 8:
                nComunitat = 7;
                break;
            case 9:
                nComunitat = 10;
                break;
            case 10:
                nComunitat = 11;
                break;
            case 11:
                nComunitat = 12;
                break;
            case 12:
                nComunitat = 15;
                break;
            case 13:
                nComunitat = 9;
                break;
            case 14:
                nComunitat = 17;
                break;
            case 15:
                nComunitat = 12;
                break;
            case 16:
                nComunitat = 19;
                break;
            case 17:
                nComunitat = 8;
                break;
            case 18:
                nComunitat = 16;
                break;

        }
        return nComunitat;
    }
}
