/*
 * Runs the main screen: a navigation drawer whose choices swap content fragments inside
 * R.id.container, or launch other activities for offers, the map, terms and event details. The
 * integer nEstat records which screen is showing, so onNavigationDrawerItemSelected can first hide
 * that fragment and then add or show the chosen one. onCreate reads an event passed in by a
 * notification, starts the Servei service and sets up the IabHelper billing helper, which
 * onDestroy disposes. onMapReady loads saved settings and the event list, places one tagged marker
 * per located event, and wires the info windows to open DescripcioActivity.
 */
package com.obvara.btt;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvara.btt.util.IabHelper;
import com.obvara.btt.util.IabResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, OnMapReadyCallback {
    // Literals - Estats
    /** Estat: Vista de cursa */
    public static final int ESTAT_EVENT = 0;
    /** Estat: Llistat resultats */
    public static final int ESTAT_CERCA = 1;
    /** Estat: Mantenir dades usuari */
    public static final int ESTAT_DADES = 2;
    /** Estat: Mostra dades mapa */
    public static final int ESTAT_MAPA = 3;
    /** Estat: Mostra favorits que l'usuari tingui */
    public static final int ESTAT_FAVORITS = 4;
    /** Estat: Mostra ofertes */
    public static final int ESTAT_OFERTES = 5;
    /** Estat: Mostra alta cursa */
    public static final int ESTAT_ALTA_EVENT = 6;
    /** Estat: Mostra Apps */
    public static final int ESTAT_APPS = 7;
    /** Estat: Mostra l'event de la notificació */
    public static final int ESTAT_NOTIFICACIO = 8;
    /** Estat: Mostra vistos */
    public static final int ESTAT_VISTOS = 9;
    /**
     * Screen state for the likes list, which drawer position 2 shows with LikeFragment.
     */
    public static final int ESTAT_LIKES = 10;
    public static final String ADREÇA_APP = "https://play.google.com/store/apps/details?id=com.obvara.esportius&hl=es";

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar}.
     */
    private CharSequence mTitle;
    ///** Nºestat de la pantalla activa */
    int nEstat = -1;
    ///** Control del fragment d'apps */
    AppsFragment aFragment;
    ///** Control del fragment de dades del usuari */
    private DadesPersonalsFragment dFragment;
    ///** Control del fragment de resultats de la cerca */
    private ResultatsFragment rFragment;
    ///** Control del fragment de les dades del mapa */
    private MapFragment mMapFragment;
    ///** Control del fragment de favorits */
    private FavoritsFragment fFragment;
    ///** Fragment d'alta d'un nou event */
    NouEventFragment nFragment;
    ///** Control de dades del mapa */
    private GoogleMap mMap;
    ///** Objecte de les dades de la cursa per carregar al boto notificar */
    Dades_Comunitat_App NotificaEvent;
    ///** Objecte amb la llista d'events de fora del programa */
    ArrayList<Dades_Comunitat_App> Llistat_events;
    ///** Fragment que mostra l'event */
    CursesFragment cFragment;
    ///** Fragment que mostra els vistos */
    VistosFragment vFragment;
    ///** Fragment que mostra els LIKES */
    LikeFragment lFragment;
    /** Llistat amb les imatges de la galeria */
    ArrayList<ImageView> ImageArray = new ArrayList<ImageView>();
    /** Gestor de la compra*/
    IabHelper mHelper;
    /** Mapa de Google*/
    GoogleMap map;


    /**
     * Notification extras are read before the drawer is set up, so nEstat already holds
     * ESTAT_NOTIFICACIO before any drawer selection is handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        NotificationManager nm;

        nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // A launch with no extras makes getExtras() return null, so the containsKey call throws
        // and the catch only logs it; nEstat then stays at -1.
        try{
            if(getIntent().getExtras().containsKey("notificationID")){
                NotificaEvent=(Dades_Comunitat_App) getIntent().getExtras().getSerializable("Event");
                // Deferred action: the next onNavigationDrawerItemSelected call opens
                // DescripcioActivity for NotificaEvent as it leaves this state.
                nEstat = ESTAT_NOTIFICACIO;
                Log.d("notificationID", "" + getIntent().getExtras().getInt("notificationID") + nEstat );

                // Removes the notification that launched the activity, using the same ID it was
                // posted with.
                nm.cancel(getIntent().getExtras().getInt("notificationID"));
            }
        }catch(Exception e) {
            Log.d("notificationID", "Error" );
        }

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        //Start servei alarma
        Intent serviceIntent = new Intent(MainActivity.this,Servei.class);
        // Runs on every creation of the activity; repeated startService calls reach the running
        // service instead of creating a second instance.
        startService(serviceIntent);

        String base64EncodedPublicKey= "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Kept in mHelper so onDestroy can dispose it and the events fragment can share the same
        // helper.
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Setup finishes asynchronously; a failure is only logged, and the activity carries on
        // without billing.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener(){
            @Override
            public void onIabSetupFinished(IabResult result){
                if (!result.isSuccess()) {
                    Log.d("mHelper startSetup", "Problem setting up In-app Billing: " + result);
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // dispose can throw while an asynchronous billing operation is still running; the trace is
        // printed and the reference is cleared anyway.
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // True means the menu built here should be displayed; while the drawer is open the
        // superclass decides instead.
        boolean b;

        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();

            b=true;
        }
        else {
            b = super.onCreateOptionsMenu(menu);
        }
        return b;
    }

    @Override
    public void onMapReady(GoogleMap gmap) {

        // Stored in a field so the listeners set up below and later calls work on the same map
        // instance.
        map = gmap;

        Utils Utilitats = new Utils();
        ArrayList<Dades_App> HistorialList = new ArrayList<Dades_App>();
        int nposition;

        // The first entry of dades_App.xml holds the community index, which decides which event
        // list Llig_JSON loads.
        int nresult = Utilitats.cargarDadesApp(this,"dades_App.xml",HistorialList);
        if (nresult ==  R.string.ResultOk) {
            nposition = Integer.parseInt(HistorialList.get(0).Data[Dades_App.DATO_INT_COMUNITAT]);

            // Modal dialog that cannot be cancelled, shown while the events are read; both the
            // success and failure branches below dismiss it.
            final ProgressDialog pd = ProgressDialog.show(this, "Procesando", "Consultando datos ...", true, false);

            // Replaced on every map-ready call, so the list matches the markers added in this
            // pass.
            Llistat_events = new ArrayList<Dades_Comunitat_App>();

            double dlat, dlong;
            double dlatmig = 0, dlongmig = 0;
            int nmarcadors = 0;

            // Llig_JSON fills Llistat_events; any result other than ResultOk dismisses the dialog
            // and shows an error toast.
            if (Utilitats.Llig_JSON(this.getApplication(), nposition, Llistat_events) == R.string.ResultOk) {

                for (int i = 0; i < Llistat_events.size(); i++) {
                    // Events whose latitude or longitude is the text "0" or "null" are skipped, so
                    // they get no marker and do not pull the average toward the origin.
                    if (!Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LATITUD].equals("0") && !Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LONGITUD].equals("0") && !Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LATITUD].equals("null") && !Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LONGITUD].equals("null")) {
                        dlat = Double.parseDouble(Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LATITUD]);
                        dlong = Double.parseDouble(Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_LONGITUD]);

                        Log.d("onMapReady", Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_SRC]);

                        final Marker mEvent = map.addMarker(new MarkerOptions()
                                        .position(new LatLng(dlat, dlong))
                                        .title(Llistat_events.get(i).Data[Dades_Comunitat_App.DATO_INT_DATA])
                        );
                        // The event object travels on the marker tag; the info window adapter and
                        // the info-window click listener both read it back from there.
                        mEvent.setTag(Llistat_events.get(i));
                        // Running sums for the camera centre: markers at (41.0, 2.0) and (42.0,
                        // 1.0) give sums 83.0 and 3.0, which are averaged below to (41.5, 1.5).
                        dlatmig += dlat;
                        dlongmig += dlong;
                        nmarcadors++;
                    }

                }
                // Guards the division; with no located events the centre stays at (0, 0).
                if (nmarcadors > 0) {
                    dlatmig /= nmarcadors;
                    dlongmig /= nmarcadors;
                }

                // Tapping an open info window opens the details of the event tagged on that
                // marker.
                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // event click here
                        Dades_Comunitat_App dEvent;
                        dEvent = (Dades_Comunitat_App) marker.getTag();

                        Intent i = null;
                        // Data[22] is a type code. Every type opens DescripcioActivity.
                        switch (Integer.parseInt(dEvent.Data[Dades_Comunitat_App.DATO_INT_FONT])) {
                            default:
                            case Dades_Comunitat_App.DATO_INT_MYCHIP:
                            case Dades_Comunitat_App.DATO_INT_INFORUNNING:
                            case Dades_Comunitat_App.DATO_INT_ROCKTHESPORT:
                            case Dades_Comunitat_App.DATO_INT_CARR_POPU:
                            case Dades_Comunitat_App.DATO_INT_DEPORTICKET:
                                i = new Intent(MainActivity.this, DescripcioActivity.class);
                                break;
                        }

                        // DescripcioActivity receives the event under the key "EVENT".
                        i.putExtra("EVENT", dEvent);

                        startActivityForResult(i, 0);
                    }
                });

                // Supplies custom contents (name, date and poster thumbnail) inside the default
                // info window frame.
                map.setInfoWindowAdapter(new CustomWindowAdapter(getLayoutInflater(),getApplicationContext()));
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker mark) {
                        // The info window is drawn once as a static image, so it is shown again
                        // 200 ms later to pick up a thumbnail Picasso finished loading in the
                        // meantime.
                        mark.showInfoWindow();

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mark.showInfoWindow();
                            }
                        }, 200);

                        // Returning true consumes the click, so the map skips its default
                        // behaviour of moving the camera and opening the window itself.
                        return true;
                    }
                });

                // Centres on the averaged marker position at zoom level 8.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(dlatmig, dlongmig), 8));

                pd.dismiss();

            } else {
                pd.dismiss();
                Toast.makeText(this, "Error mostrando los datos", Toast.LENGTH_LONG).show();
            }
        } else {
            // Reached when dades_App.xml cannot be read; no progress dialog has been shown yet, so
            // there is none to dismiss.
            Toast.makeText(this, "Error mostrando los datos", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Settings reuses the drawer routine with position 8, which shows
            // DadesPersonalsFragment; the options menu is then rebuilt.
            onNavigationDrawerItemSelected(8);
            supportInvalidateOptionsMenu();
            return true;
        }
        if (id == R.id.action_apps) {
            // Position 9 shows AppsFragment through the same hide-then-show routine.
            onNavigationDrawerItemSelected(9);
            return true;
        }
        if (id == R.id.action_compartir) {
            btnCompartir();
            return true;
        }
        if (id == R.id.action_termes) {
            // Terms open in their own activity and nEstat is left unchanged.
            startActivity(new Intent(this, TeminosActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends a store link as plain text with ACTION_SEND, so any app that accepts text/plain shares
     * can receive it.
     */
    public void btnCompartir() {

        String sEnllaç;

        sEnllaç = "https://play.google.com/store/apps/details?id=com.obvara.running&hl=es";

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, sEnllaç);
        sendIntent.setType("text/plain");

        startActivity(sendIntent);
    }

    /**
     * Maps a 1-based section number to the drawer title; numbers outside 1 to 7 leave mTitle
     * unchanged. Number 1 gives the same title as drawer position 0, in line with the position + 1
     * handed to newInstance.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle = getString(R.string.mnu_events);
                break;
            case 2:
                mTitle = getString(R.string.mnu_vistos);
                break;
            case 3:
                mTitle = getString(R.string.mnu_estimats);
                break;
            case 4:
                mTitle = getString(R.string.mnu_favorits);
                break;
            case 5:
                mTitle = getString(R.string.mnu_nou_event);
                break;
            case 6:
                mTitle = getString(R.string.mnu_configuracio);
                break;
            case 7:
                mTitle = getString(R.string.mnu_mapa);
                break;
        }
    }

    /**
     * Called while the menu is built with the drawer closed, so the title set by the last drawer
     * selection shows once the drawer shuts.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);

        Log.d("restoreActionBar", "" + mTitle);

        actionBar.setTitle(mTitle);

    }

    /**
     * Works in two passes: the first hides the screen recorded in nEstat (or, for a notification,
     * opens its event), and the second adds or shows the fragment for position and records the new
     * state. Every fragment except favourites is created once and then toggled with hide and show,
     * so it keeps its state. While nEstat is -1 the first pass matches nothing.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments

        Log.d("onNavigationDrawerItemSelected", nEstat + "-" + position);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Each state here must name the fragment the second switch paired it with: ESTAT_CERCA
        // goes with dFragment (position 8) and ESTAT_DADES with rFragment (position 5).
        switch (nEstat) {
            case ESTAT_EVENT:
                fragmentManager.beginTransaction().hide(cFragment).commit();
                break;
            case ESTAT_CERCA:
                fragmentManager.beginTransaction().hide(dFragment).commit();
                break;
            case ESTAT_DADES:
                fragmentManager.beginTransaction().hide(rFragment).commit();
                break;
            case ESTAT_FAVORITS:
                fragmentManager.beginTransaction().hide(fFragment).commit();
                break;
            case ESTAT_ALTA_EVENT:
                fragmentManager.beginTransaction().hide(nFragment).commit();
                break;
            case ESTAT_APPS:
                fragmentManager.beginTransaction().hide(aFragment).commit();
                break;
            // The notification state has no fragment to hide; the event it carried is opened
            // instead, and the chosen screen is then shown as usual.
            case ESTAT_NOTIFICACIO:
                Intent i = new Intent(MainActivity.this,DescripcioActivity.class);
                i.putExtra("EVENT",NotificaEvent);
                startActivityForResult(i, 0);
                break;
            case ESTAT_VISTOS:
                fragmentManager.beginTransaction().hide(vFragment).commit();
                break;
            case ESTAT_LIKES:
                fragmentManager.beginTransaction().hide(lFragment).commit();
                break;
        }

        switch (position) {
            case 0:
                mTitle = getString(R.string.mnu_events);
                if (cFragment == null){
                    // Created on the first selection only; later selections just show it again.
                    // Here position + 1 is 1.
                    cFragment = CursesFragment.newInstance(position + 1);
                    // Gives the events fragment the billing helper created in onCreate.
                    cFragment.mHelper=mHelper;
                    fragmentManager.beginTransaction()
                            .add(R.id.container, cFragment).commit();
                }
                else {
                    Log.d("onNavigationDrawe","SHOW");
                    fragmentManager.beginTransaction().show(cFragment).commit();
                }
                nEstat = ESTAT_EVENT;
                break;
            case 1:
                mTitle = getString(R.string.mnu_vistos);
                if (vFragment == null){
                    vFragment = VistosFragment.newInstance(position + 1);
                    fragmentManager.beginTransaction()
                            .add(R.id.container, vFragment).commit();
                }
                else {
                    Log.d("onNavigationDrawe","SHOW");
                    fragmentManager.beginTransaction().show(vFragment).commit();
                }
                nEstat = ESTAT_VISTOS;
                break;
            case 2:
                mTitle = getString(R.string.mnu_estimats);
                if (lFragment == null){
                    lFragment = LikeFragment.newInstance(position + 1);
                    fragmentManager.beginTransaction()
                            .add(R.id.container, lFragment).commit();
                }
                else {
                    Log.d("onNavigationDrawe","SHOW");
                    fragmentManager.beginTransaction().show(lFragment).commit();
                }
                nEstat = ESTAT_LIKES;
                break;
            case 3:
                // A new FavoritsFragment replaces the previous one on every selection, so the
                // favourites are read again.
                if (fFragment != null)
                    fragmentManager.beginTransaction().remove(fFragment).commit();
                fFragment = FavoritsFragment.newInstance(position + 1);
                fragmentManager.beginTransaction()
                        .add(R.id.container, fFragment).commit();
                nEstat=ESTAT_FAVORITS;
                break;
            case 4:
                // Unlike positions 0 to 2, positions 4, 5, 8 and 9 leave mTitle as it was.
                if (nFragment == null){
                    nFragment = NouEventFragment.newInstance(position + 1);
                    fragmentManager.beginTransaction()
                            .add(R.id.container, nFragment).commit();
                }
                else {
                    Log.d("onNavigationDrawe","SHOW");
                    fragmentManager.beginTransaction().show(nFragment).commit();
                }
                nEstat = ESTAT_ALTA_EVENT;
                break;
            case 5:
                if (rFragment == null){
                    rFragment = ResultatsFragment.newInstance(position + 1);
                    fragmentManager.beginTransaction()
                            .add(R.id.container, rFragment).commit();
                }
                else {
                    Log.d("onNavigationDrawe","SHOW");
                    fragmentManager.beginTransaction().show(rFragment).commit();
                }
                nEstat = ESTAT_DADES;
                break;
            case 6:
                // Offers here and the map at position 7 open separate activities instead of
                // fragments.
                Intent myIntent = new Intent(this, OfertesActivity.class);
                this.startActivity(myIntent);

                nEstat = ESTAT_OFERTES;
                // The state is left as ESTAT_EVENT once the activity has started, so the next
                // selection treats the events fragment as the visible screen.
                nEstat = ESTAT_EVENT;
                break;
            case 7:
                Intent MIntent = new Intent(MainActivity.this,MapActivity.class);
                this.startActivity(MIntent);

                nEstat = ESTAT_MAPA;
                nEstat = ESTAT_EVENT;
                break;
            // Positions 8 and 9 come from the action bar menu, not the drawer.
            case 8:
                if (dFragment == null){
                    // Uses the fixed argument 6 rather than position + 1.
                    dFragment = DadesPersonalsFragment.newInstance(6);
                    fragmentManager.beginTransaction()
                            .add(R.id.container, dFragment).commit();
                }
                else {
                    fragmentManager.beginTransaction().show(dFragment).commit();
                }
                nEstat = ESTAT_CERCA;
                break;
            case 9:
                if (aFragment == null){
                    aFragment = AppsFragment.newInstance(position + 1);
                    fragmentManager.beginTransaction()
                            .add(R.id.container, aFragment).commit();
                }
                else {
                    fragmentManager.beginTransaction().show(aFragment).commit();
                }
                nEstat = ESTAT_APPS;
                break;

        }

    }

    /**
     * Passes straight through to the superclass; the notification path and the info-window path
     * both call it with request code 0.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /** Adaptador de la finestra d'informació dels marcadors */
    class CustomWindowAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * Overwritten on each getInfoContents call with the event of the marker being drawn.
         */
        Dades_Comunitat_App dEvent;
        LayoutInflater mInflater;
        Context contexto;

        public CustomWindowAdapter(LayoutInflater i,Context context){
            mInflater = i;
            contexto = context;
        }

        // This defines the contents within the info window based on the marker
        @Override
        public View getInfoContents(Marker marker) {
            // Getting view from the layout file windowlayout
            View v = mInflater.inflate(R.layout.windowlayout, null);

            // The tag set in onMapReady; each marker placed there carries its Dades_Comunitat_App.
            dEvent = (Dades_Comunitat_App) marker.getTag();

            TextView txtEvent = (TextView) v.findViewById(R.id.TxtEvent);
            TextView txtData = (TextView) v.findViewById(R.id.TxtData);
            Log.d("onMapReady", dEvent.Data[Dades_Comunitat_App.DATO_INT_AUX]);
            // Returning a null view makes the map fall back to its default contents.
            if (dEvent == null) {
                // No event attached to the marker
                v = null;
            } else { // Get the Event's title and set it to the TextView of the window. And then the Data
                txtEvent.setText(dEvent.Data[Dades_Comunitat_App.DATO_INT_NOM]);
                txtData.setText(dEvent.Data[Dades_Comunitat_App.DATO_INT_DATA]);

                //get the ImageView
                ImageView ivThumbnail = (ImageView) v.findViewById(R.id.ImgCartell);

                //get the link image path
                String urlImage = dEvent.Data[Dades_Comunitat_App.DATO_INT_SRC];
                // Picasso loads asynchronously and scales the image to 250 by 250 pixels; the
                // delayed second showInfoWindow in onMapReady redraws the window once the image
                // arrives.
                Log.d("getInfoContents", urlImage);
                //set the Thumbnail image
                Picasso.with(contexto)
                        .load(Uri.parse(urlImage))
                        .resize(250, 250)
                        .into(ivThumbnail);
            }


            return v;
        }

        // This method is used to override the default implementation by returning
        // the custom view. Here we just return null, which means we want to use
        // the default window frame provided by the API and then call getInfoContents
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

    }



}
