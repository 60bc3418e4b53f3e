/*
 * Looks up results by a typed name. BtnCerca takes the text from edtCerca, clears j and starts an
 * AsyncTask that POSTs the name to ADREÇA_RUNEDIA on a background thread. decodifica_runedia
 * scrapes the returned HTML by plain string search into Busqueda records in j. onPostExecute then
 * either shows them through Refresca_Llista or raises bMissatge when nothing was found. A
 * CountDownTimer ticking every three seconds watches bMissatge and bErrorComuni and turns them
 * into one-off toasts, while the view also loads a banner ad and onAttach reports the section
 * number to the hosting MainActivity.
 */
package com.obvara.btt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class ResultatsFragment extends Fragment
{
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final int FILE_SELECT_CODE=0;

    public static final String DATO_HREFRESULT="hresult";
    /**
     * Base address of the results page. The search text is appended to it as the nom_cognom query
     * parameter.
     */
    public static final String ADREÇA_RUNEDIA="http://results.example/curses_populars/resultats_runedia.php";

    ////// Variables
    ArrayList<Busqueda> j;
    /**
     * True from onPreExecute to onPostExecute of a search.
     */
    boolean bConsulta;
    /**
     * Raised when the request or the read throws. The timer shows the communication error toast
     * once and then lowers it.
     */
    boolean bErrorComuni;
    /**
     * Raw response body, passed to decodifica_runedia through this field rather than as an
     * argument.
     */
    String result;
    MyCount counter;
    /**
     * The search text, taken from edtCerca by BtnCerca just before the request starts.
     */
    String sCerca;
    ResultatAdapter adapter = null;
    private ProgressDialog pd = null;
    View rootView;
    /**
     * Raised by onPostExecute when a search found nothing and had no network error. The next tick
     * shows the no-results toast and clears it.
     */
    boolean bMissatge;

    //////////////////////// Variables per l'interstinal
    private boolean bIntersinstitial=false;

    ////////////////////////Gestiona la creació de l'objecte
    public static ResultatsFragment newInstance(int sectionNumber)
    {
        // The section number stored here is read back in onAttach, so the fragment has to be built
        // through this method.
        ResultatsFragment fragment = new ResultatsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ResultatsFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Kept in a field because Refresca_Llista and BtnCerca look up their views on it after
        // this method has returned.
        rootView = inflater.inflate(R.layout.activity_resultats, container, false);

        super.onCreate(savedInstanceState);

        /// Vincula al botó
        Button button = (Button) rootView.findViewById(R.id.btnBuscar);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BtnCerca(v);
            }
        });

        ///// Ensenya l'anunci
        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView)rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Requests a banner for adView each time the view is created.
        adView.loadAd(adRequest);

        ///////////////////Inicialitza variables////////////
        ListView lstEvent = (ListView)rootView.findViewById(R.id.lstEvent);

        // 50,000,000 ms at one tick every 3,000 ms keeps the timer alive for about 13.9 hours, so
        // toasts appear up to 3 seconds after the flag that triggers them. Ticks run on the main
        // thread after this method returns, so j below exists before the first tick reads it.
        counter=new MyCount(50000000,3000);
        counter.start();
        j= new ArrayList<Busqueda>();

        Log.d("onCreate","Crida la funció onCreate ...");

        AdRequest adRequestx= new AdRequest.Builder().build();

        return rootView;
    }

    ////////////////////////////////////////////////////////
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Stops the ticks together with the view, since each tick may show toasts through
        // getActivity.
        counter.cancel();
    }

    /////////////////////////////////////////////////////////
    @Override
    public void onAttach(Activity activity)
    {
        // The host activity must be a MainActivity, and the arguments must hold ARG_SECTION_NUMBER
        // as set by newInstance.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    ///////////////////////////////// Mètodes Propis
    /// 100 Refresca la llista de resultats
    public void Refresca_Llista()
    {
        // Builds a new ResultatAdapter over j on every call and dismisses the progress dialog. It
        // is called from onPostExecute only when j is not empty.
        Log.d("Refresca_Llista","Refresca_Llista comença..."+j.size());

        ListView lv = (ListView)rootView.findViewById(R.id.lstEvent);
        adapter = new ResultatAdapter(getActivity(),j);
        lv.setAdapter(adapter);
/////////////////
        if (pd!=null)
            pd.dismiss();

    }

    /// 151 Recupera el informe del runedia
    public void Recupera_events_runedia()
    {
        // The dialog is indeterminate and not cancelable, so the user cannot close it.
        // onPostExecute or the timer's error branch closes it.
        pd = ProgressDialog.show(getActivity(), "Procesando",
                "Consultando datos ...", true, false);

        //// Llança una tasca asincrona
        new AsyncTask<Void, Void, Void>()
        {
            //// Fa una precàrrega de la petició
            protected void onPreExecute()
            {
                // bErrorComuni is reset so that an error from an earlier search does not carry
                // over into this one.
                bConsulta=true;
                bErrorComuni=false;
            }

            @Override
            protected Void doInBackground(Void... arg0)
            {
                String Adreca;
                Log.d("Recupera_events_runedia","Comença la funció ...");
                InputStream is;
                try
                {
                    HttpClient httpclient = new DefaultHttpClient();
                    // URLEncoder already writes spaces as '+' and non-ASCII letters as UTF-8
                    // escapes, so "a b" becomes nom_cognom=a+b and é becomes %C3%A9.
                    Adreca=ADREÇA_RUNEDIA+"?nom_cognom="+URLEncoder.encode(sCerca, "UTF-8");
                    ///// Substitueix els espais per el +
                    Adreca=Adreca.replace(" ","+");
                    ////// Obre la via
                    Log.e("Recupera_events_runedia",Adreca);
                    // The query travels in the address of a POST that has no body.
                    HttpPost httppost = new HttpPost(Adreca);
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
                }
                catch (Exception e)
                {
                    Log.e("Recupera_events_runedia", e.toString());
                    bErrorComuni=true;
                    // Returning early skips parsing, so j stays empty and onPostExecute neither
                    // refreshes the list nor raises bMissatge. The timer reports the error
                    // instead.
                    return null;
                }

                //convert response to string
                Log.d("Recupera_events_runedia","convert response to string ...");
                try
                {
                    // Decodes the stream as UTF-8 with an 8-character buffer, and each line gets
                    // its newline back.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    is.close();
                    result=sb.toString();
                }
                catch(Exception e)
                {
                    Log.e("Recupera_events_runedia", "Error converting result "+e.toString());
                    bErrorComuni=true;
                    return null;
                }
                //// Descodifica el resultat
                decodifica_runedia();

                return null;
            }

            // BtnCerca cleared j, so an empty j after parsing sets bMissatge for the timer. After
            // a network error only the error toast shows.
            protected void onPostExecute(Void result)
            {
                // Returns before touching views or the dialog once the fragment is no longer
                // attached.
                if (!isAdded())
                    return;
                /// Refresca les dades
                if (j.size()>0)
                    Refresca_Llista();
                else if (!bErrorComuni)
                    bMissatge=true;

                /// Indica que ha acabat la petició
                bConsulta=false;

                ///// Surt del diàleg
                pd.dismiss();
            }
        }.execute();
    }

    /// 180 Descodifica el resultat del runedia
    public boolean decodifica_runedia()
    {
        // Every occurrence of the marker "width:125px;" starts one record, and each field is found
        // by cutting resultat past the text just read, so each search starts after it. Example:
        // for width:125px;">Runner A </td>, the cut past the marker and then past ">" leaves
        // "Runner A </td>...". sNom then takes everything before "<" minus one character, giving
        // "Runner A".
        String resultat=result;
        Log.d("decodifica_runedia","Comença ..."+result);

        // The first cut below always moves past the current marker, so the loop advances even when
        // a record throws partway. That record is dropped and the next one is tried.
        while (resultat.indexOf("width:125px;")!=-1)
        {
            try
            {
                Busqueda nou_event = new Busqueda();

                ////////////////////// sNom /////////
                resultat = resultat.substring(resultat.indexOf("width:125px;") + 1);
                resultat = resultat.substring(resultat.indexOf(">") + 1);
                nou_event.sNom = resultat.substring(0, resultat.indexOf("<") - 1);

                Log.d("decodifica_runedia","sNom ..."+nou_event.sNom);

                ////////////////////// sData /////////
                resultat = resultat.substring(resultat.indexOf("<td>"));
                resultat = resultat.substring(resultat.indexOf(">") + 1);
                nou_event.sData = resultat.substring(0, resultat.indexOf("<") - 1);
                nou_event.sData = nou_event.sData.replace(" ", "");
                nou_event.sData = nou_event.sData.replace("\n", "");

                Log.d("decodifica_runedia","sData ..."+nou_event.sData);

                ////////////////////// sCursa /////////
                resultat = resultat.substring(resultat.indexOf("title=") + 1);
                resultat = resultat.substring(resultat.indexOf("\"") + 1);
                nou_event.sCursa =resultat.substring(0, resultat.indexOf("\""));

                Log.d("decodifica_runedia","sCursa ..."+nou_event.sCursa);

                ////////////////////// sDistancia /////////
                resultat = resultat.substring(resultat.indexOf("<td>") + 1);
                resultat = resultat.substring(resultat.indexOf(">") + 1);
                nou_event.sDistancia = resultat.substring(0, resultat.indexOf("<") - 1);
                nou_event.sDistancia = nou_event.sDistancia.replace(" ", "");
                nou_event.sDistancia = nou_event.sDistancia.replace("\n", "");

                Log.d("decodifica_runedia","sDistancia ..."+nou_event.sDistancia);

                ////////////////////// sTemps /////////
                resultat = resultat.substring(resultat.indexOf("http"));
                nou_event.sTemps = resultat.substring(0, resultat.indexOf("\""));

                Log.d("decodifica_runedia","sTemps ..."+nou_event.sTemps);

                //// Inserta l'element
                j.add(nou_event);
            }
            catch (Exception e)
            {
                // A record that fails is logged and skipped, and records already added stay in j.
                Log.e("decodifica_runedia", e.toString());
            }
        }

        // Returns true whatever was found; the outcome shows only in the size of j.
        return true;
    }

    ////// Cerca els resultats del text introduït
    public void BtnCerca(View botò)
    {
        ////////////// Esborro els events
        j.clear();

        /// Consulto el cerca
        EditText edt= (EditText) rootView.findViewById(R.id.edtCerca);
        // j is cleared before this check, so each search starts from an empty list, and an empty
        // box starts no request at all.
        if (!edt.getText().toString().equals(""))
        {
            sCerca=edt.getText().toString();
            Recupera_events_runedia();
        }
    }

    ///////////////// 999 Gestiona el sincronisme
    public class MyCount extends CountDownTimer
    {
        public MyCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish()
        {
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            //////// Missatge de no hi ha resultat
            if (bMissatge)
            {
                // Lowered before the toast so that each empty search is reported once.
                bMissatge=false;
                Toast toast = Toast.makeText(getActivity(), "No hay resultados", Toast.LENGTH_LONG);
                toast.show();
            }

            boolean bList = j.isEmpty();
            // Uses & rather than &&, but both operands are plain booleans, so the result is the
            // same. With an empty list and no error pending the tick ends here, and with results
            // and no error the block below is skipped as well.
            if (bList & !bErrorComuni)
                return;

            ////////////////// Missatge d'error de comunicació
            if (bErrorComuni)
            {
                ////////  Indica que s'ha produit un error de comunicació
                Toast toast = Toast.makeText(getActivity(), "Error de comunicación", Toast.LENGTH_LONG);
                toast.show();
                // Cleared after the toast so it shows once per failure. The dialog is dismissed
                // here as well as in onPostExecute.
                bErrorComuni=false;

                /// Finalitza diàleg
                if (pd!=null)
                    pd.dismiss();
            }
        }
    }
}
