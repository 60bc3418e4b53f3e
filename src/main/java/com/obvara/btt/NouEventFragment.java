/*
 * Submits a new race event to a remote server from a form screen. The floating button runs
 * BtnAltaEvent, which checks the fields, copies them into string fields, shows a progress dialog
 * and starts Alta_event's background POST. Alta_event reports only through the shared flags
 * bEnviantDades and bAltaOk, with no callback. A MyCount timer, started right after the upload,
 * polls those flags every second and shows the outcome once sending has stopped. nEstat tells the
 * timer whether an outcome is still waiting to be shown.
 */
package com.obvara.btt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;


public class NouEventFragment extends Fragment {

    /**
     * Key under which newInstance stores the section number and onAttach reads it back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    View rootView;

    private static final int FILE_SELECT_CODE = 0;
    /**
     * Form values copied from the views by BtnAltaEvent and read by the background task;
     * sDesnivell and sWebImatge are never set from the views here, so they are sent as empty
     * strings.
     */
    String sLat;
    String sLong;
    String sLugar;
    String sData;
    String sHora;
    String sDistancia;
    String sPreu;
    String sObserva = "";
    String sNomEvent;
    String sEmail;
    String sContacte;
    String sCiutat;
    String sOrganitzacio;
    String sLocation;
    String sDesnivell = "";
    String sComunitat;
    String sWeb;
    String shref;
    String sWebImatge = "";

    EditText TxtNomEvent;
    EditText TxtPoblacio;
    EditText TxtDistancia;
    EditText TxtData;
    EditText TxtEmail;
    EditText TxtWeb;

    Spinner spnComunitats;

    /**
     * States read by MyCount.onTick: ESTAT_ALTA means a submission outcome is waiting to be shown,
     * ESTAT_NONE means nothing is pending.
     */
    public static final int ESTAT_NONE = 0;
    public static final int ESTAT_ALTA = 1;

    public static final String ADREÇA_ALTA = "http://races.example/curses_populars/alta_event.php";

    int nEstat;
    MyCount counter;

    /**
     * Shown by BtnAltaEvent and dismissed both in onPostExecute and in onTick, so it may receive
     * more than one dismiss call.
     */
    private ProgressDialog pd = null;
    Utils Utilitats = new Utils();

    ArrayList<Dades_Comunitat_App> HistorialList = new ArrayList<Dades_Comunitat_App>();
    Dades_Comunitat_App Dades = new Dades_Comunitat_App();
    ComunitatsAdapter Cadapter = null;
    /**
     * bEnviantDades is true from onPreExecute until onPostExecute, and onTick does nothing while
     * it is set; bAltaOk becomes true only after a response is read without error and without
     * "MAL".
     */
    boolean bEnviantDades = false;
    boolean bAltaOk = false;

    public NouEventFragment() {
    }

    /**
     * Storing the section number in the arguments Bundle keeps it across fragment recreation,
     * where constructor parameters would be lost.
     */
    public static NouEventFragment newInstance(int sectionNumber) {
        NouEventFragment fragment = new NouEventFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_nouevent, container, false);

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);


        spnComunitats = (Spinner) rootView.findViewById(R.id.spnComunitatsEvent);
        // The position selected in this spinner, not its label, becomes the community code sent to
        // the server.
        Cadapter = new ComunitatsAdapter(getActivity());
        spnComunitats.setAdapter(Cadapter);

        TxtNomEvent = (EditText) rootView.findViewById(R.id.EdtNomEvent);
        TxtPoblacio = (EditText) rootView.findViewById(R.id.EdtPoblacio);
        TxtDistancia = (EditText) rootView.findViewById(R.id.EdtDistanciaEvent);
        TxtWeb = (EditText) rootView.findViewById(R.id.EdtWebEvent);
        TxtData = (EditText) rootView.findViewById(R.id.EdtDataEvent);
        TxtEmail = (EditText) rootView.findViewById(R.id.EdtEmail);

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BtnAltaEvent(v);

            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer so no further tick calls getActivity or shows dialogs once the view is
        // gone.
        if (counter != null)
            counter.cancel();
    }


    @Override
    public void onAttach(Activity activity) {
        // The host must be MainActivity and the fragment must come from newInstance, or the cast
        // fails or getArguments returns null.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Accepts day-month text such as "14-05", which gives day 14 and month 5 and returns true;
     * unparseable text returns false.
     */
    public boolean ValidaDataNaixement() {
        int dia;
        int mes;
        boolean bResultat = false;

        String sDataNaixement = TxtData.getText().toString();

        // Text without a dash, such as "1405", is rejected without parsing; "3-5" fails because
        // substring(0, 2) is "3-" and the parse exception is swallowed.
        if (sDataNaixement.indexOf("-") != -1) {
            try {
                dia = Integer.parseInt(sDataNaixement.substring(0, 2));
                mes = Integer.parseInt(sDataNaixement.substring(3, 5));
                Log.d("ValidaDataNaixement", "" + dia + "," + mes);

                // Only upper bounds are checked here.
                if ((dia < 32) && (mes < 13))
                    bResultat = true;

            } catch (Exception e) {
            }
        }


        return bResultat;
    }



    /**
     * Checks run in a fixed order and only the first failure is shown as a toast; the upload
     * starts only when every field passes and a network is available.
     */
    public void BtnAltaEvent(View button) {
        Toast toast;
        new ComprobarNif();

        if (!ValidaDataNaixement()) {
            toast = Toast.makeText(getActivity(), getString(R.string.txtDataAlta) + " " + getString(R.string.infoIncorrecto), Toast.LENGTH_LONG);
            toast.show();

        } else if (TxtWeb.getText().toString().equals("")) {
            toast = Toast.makeText(getActivity(), getString(R.string.txtWeb) + " " + getString(R.string.infobuit), Toast.LENGTH_LONG);
            toast.show();
        }
        else if (TxtNomEvent.getText().toString().equals("")) {
            toast = Toast.makeText(getActivity(), getString(R.string.txtNomEvent) + " " + getString(R.string.infobuit), Toast.LENGTH_LONG);
            toast.show();

        } else if (TxtPoblacio.getText().toString().equals("")) {
            toast = Toast.makeText(getActivity(), getString(R.string.txtLloc) + " " + getString(R.string.infobuit), Toast.LENGTH_LONG);
            toast.show();

        } else if (TxtDistancia.getText().toString().equals("")) {
            toast = Toast.makeText(getActivity(), getString(R.string.txtDistancia) + " " + getString(R.string.infobuit), Toast.LENGTH_LONG);
            toast.show();

        } else if (TxtEmail.getText().toString().equals("")) {
            toast = Toast.makeText(getActivity(), getString(R.string.txtEmail) + " " + getString(R.string.infobuit), Toast.LENGTH_LONG);
            toast.show();

        } else if ( isOnline() == false ) {
            toast = Toast.makeText(getContext(), getString(R.string.InfoNotOnline), Toast.LENGTH_LONG);
            toast.show();
        } else {

                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);

                // The user types only day and month, and the current year is appended: "14-05"
                // becomes "14/05/YYYY" after dashes turn into slashes.
                sData = TxtData.getText().toString() + "/" + year;
                sData = sData.replace("-", "/");
                // DD/MM/YYYY

                sDistancia = TxtDistancia.getText().toString();
                sCiutat = TxtPoblacio.getText().toString();
                sWeb = TxtWeb.getText().toString();
                sNomEvent = TxtNomEvent.getText().toString();

                // comunitats!
                sComunitat = "" + spnComunitats.getSelectedItemPosition();

                // country-specific offsets for the community code
                if (getString(R.string.datPais).equals("francia")) {
                    // Country builds share position numbers, so an offset keeps their codes apart:
                    // position 3 is sent as "103" in the "francia" build and "203" in the
                    // "estados-unidos" build.
                    sComunitat = "" + (spnComunitats.getSelectedItemPosition() + 100);

                } else if (getString(R.string.datPais).equals("estados-unidos")) {
                    sComunitat = "" + (spnComunitats.getSelectedItemPosition() + 200);
                }

                sEmail = TxtEmail.getText().toString();

                // The last argument makes the dialog non-cancelable, so it stays up until code
                // dismisses it.
                pd = ProgressDialog.show(getContext(), "Processing", "wait a few moments ...", true, false);
                Alta_event();


            // AsyncTask.execute runs onPreExecute on this thread before returning, so
            // bEnviantDades is already true when the timer starts and the first ticks wait.
            nEstat = ESTAT_ALTA;
            // Runs for 50 seconds with a tick every second; onTick is the only place the outcome
            // is shown.
            counter = new MyCount(50000, 1000);
            counter.start();
        }

    }


    /**
     * Counts as online only when an active network exists and is both available and connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isAvailable() &&
                cm.getActiveNetworkInfo().isConnected();
    }


    /**
     * Sends the event on a worker thread and leaves the result in bAltaOk for MyCount.onTick to
     * report.
     */
    public void Alta_event() {

        AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                bEnviantDades = true;
                bAltaOk = false;
            }



            @Override
            protected Void doInBackground(Void... params) {

                // Create data variable for sent values to server
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                // Form body pairs; Desnivell travels only in the query string built below, while
                // the other values go in both places.
                nameValuePairs.add(new BasicNameValuePair("Data", sData));
                nameValuePairs.add(new BasicNameValuePair("Nom", sNomEvent));
                nameValuePairs.add(new BasicNameValuePair("Lloc", sCiutat));
                nameValuePairs.add(new BasicNameValuePair("Distancia", sDistancia));
                nameValuePairs.add(new BasicNameValuePair("Email", sEmail));
                nameValuePairs.add(new BasicNameValuePair("Web", sWeb));
                nameValuePairs.add(new BasicNameValuePair("WebURLimatge", sWebImatge));
                nameValuePairs.add(new BasicNameValuePair("comunitat", sComunitat));

                String sAdress = "";
                // sComunitat is left unencoded because it is built from an integer position and
                // holds only digits.
                sAdress = ADREÇA_ALTA + "?Data=" + URLEncoder.encode(sData) + "&Nom=" + URLEncoder.encode(sNomEvent) + "&Lloc=" + URLEncoder.encode(sCiutat) + "&Distancia=" +
                        URLEncoder.encode(sDistancia) + "&Web=" + URLEncoder.encode(sWeb) +
                        "&WebURLimatge=" + URLEncoder.encode(sWebImatge) +"&Desnivell=" + URLEncoder.encode(sDesnivell) + "&comunitat=" + sComunitat + "&Email=" + URLEncoder.encode(sEmail);

                Log.d("Alta_event", "Comença la funció ..." + sAdress);

                // Send data
                InputStream is;

                try {

                    HttpClient     httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(sAdress);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
                    // Any exception while sending returns early with bAltaOk still false.
                    nameValuePairs.clear();

                } catch (Exception e) {
                    Log.e("Alta_event", e.toString());
                    return null;
                }
                Log.d("Alta_event", "convert response to string ...");


                try{
                    final int ENCODE = 8;
                    // The response is decoded as ISO-8859-1, and ENCODE sets the reader's buffer
                    // to 8 characters.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), ENCODE);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    is.close();
                    String result = sb.toString();
                    // Spaces are removed before the check, and "MAL" anywhere in the body marks
                    // the submission as failed.
                    result = result.replace(" ", "");

                    if (result.indexOf("MAL") != -1) {
                        Log.e("Alta_event", result);
                        return null;
                    }

                }catch(Exception e){
                    Log.e("Alta_event", "Error converting result " + e.toString());
                    return null;
                }

                bAltaOk = true;
                return null;
            }

            @Override
            protected void onPostExecute(Void res) {
                // Runs on the UI thread and clears the flag that unblocks the timer's ticks.
                bEnviantDades = false;
                pd.dismiss();
            }
        };

        mTask.execute();
    }

    public void BtnWeb() {

        Toast toast;

        if (TxtWeb.getText().toString().equals("")) {
            toast = Toast.makeText(getActivity(), getString(R.string.txtWeb) + " " + getString(R.string.infobuit), Toast.LENGTH_LONG);
            toast.show();

        } else {
            // -- obrir web
            sWeb = TxtWeb.getText().toString();
            Log.d("BtnWeb", sWeb);

            if (!sWeb.contains("https://") && !sWeb.contains("http://")) {
                sWeb = "http://" + sWeb;
            }
            Log.d("BtnWeb", sWeb);

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(sWeb));
            startActivity(i);

        }
    }

    /**
     * Polling timer that turns the background task's flags into user feedback, one check per tick.
     */
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        }


        @Override
        public void onTick(long millisUntilFinished) {

            Log.d("onTick", "onTick ..." + nEstat);

            // While the upload is still running, ticks are skipped, so the outcome appears on the
            // first tick after onPostExecute.
            if (bEnviantDades) {
                return;
            }

            switch (nEstat) {
                case ESTAT_NONE:	// res ..
                    // Ticks after the outcome has been shown only dismiss the progress dialog
                    // again.
                    if (pd != null)			pd.dismiss();

                    break;

                case ESTAT_ALTA:
                    if (pd != null)		    pd.dismiss();

                    // bAltaOk false covers both network errors and a "MAL" reply, and both show
                    // the same error toast.
                    if (bAltaOk == false) {
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.ErrorAlta), Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle(R.string.btnAlta);
                        alert.setMessage(R.string.InfoAltaOK);

                        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        alert.show();
                    }

                    // Resetting the state makes sure the outcome is shown once, although the timer
                    // keeps ticking until its 50 seconds end.
                    nEstat = ESTAT_NONE;
                    break;
            }
        }   // onTick
    }
}
