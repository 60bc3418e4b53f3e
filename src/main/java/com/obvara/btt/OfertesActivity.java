/*
 * Downloads a JSON array of offers from the server address in R.string.url_ofertes, orders them
 * from highest to lowest discount and shows one swipeable page per offer. A CountDownTimer ticking
 * once a second drives a three-state machine held in nEstat. The first tick starts the download
 * behind a progress dialog, the first tick after the download ends installs a new
 * SectionsPagerAdapter and shows a toast, and every later tick dismisses the dialog. The AsyncTask
 * and the timer share Llista_Ofertes and the flags bEnviantDades and bErrorComuni, and while
 * bEnviantDades is true the timer does nothing. Each page fragment gets its offer through its
 * argument bundle, draws its image, prices, discount and rating, and opens the offer's href when
 * the image is tapped.
 */
package com.obvara.btt;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class OfertesActivity extends AppCompatActivity
{
    /////////////////// Variables Globals
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Offers shared by the download task, the sort in onPostExecute and the pager adapter, which
     * reads this field directly on every call. It is filled off the main thread and reordered on
     * the main thread before the adapter is installed.
     */
    ArrayList<Oferta> Llista_Ofertes;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    //////////// Sincronisme
    MyCount counter;
    /**
     * True from onPreExecute until the end of onPostExecute, on every path including failures.
     * Each timer tick returns at once while it is set, so the ACTUALITZA step cannot run before
     * the list is sorted.
     */
    boolean bEnviantDades;
    /**
     * Set when the request, the read or the JSON parsing throws, and reset at the start of each
     * download. It picks the text of the toast shown in the ACTUALITZA step. An empty response
     * body leaves it false.
     */
    boolean bErrorComuni=false;

    /**
     * Current step of the timer's state machine. onCreate sets it to ESTAT_ITEM_SELECTED so that
     * the first tick starts a download.
     */
    int nEstat=ESTAT_NONE;

    //////////// Claus de l'estat
    public static final int ESTAT_NONE=0;
    /**
     * ESTAT_ITEM_SELECTED starts a download, ESTAT_ACTUALITZA installs the adapter and reports the
     * outcome, and ESTAT_NONE only dismisses the progress dialog.
     */
    public static final int ESTAT_ITEM_SELECTED=2;
    public static final int ESTAT_ACTUALITZA=10;

    /// Diàlegs
    private ProgressDialog pd = null;
    ///////////////////// Rutines Android

    //////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ofertes);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);

        ////////// Inicialitza variables////////////
        pd = new ProgressDialog(this);

        ///////// Activa el sincronisme
        counter = new MyCount(50000000,1000);
        // 50,000,000 ms with a 1,000 ms interval keeps the timer ticking for about 13.9 hours, and
        // onFinish does nothing, so after that the state machine stops. Ticks are delivered on the
        // main thread only after onCreate returns, so the first one already sees the state set
        // below and the list created at the end of this method.
        counter.start();
        nEstat=ESTAT_ITEM_SELECTED;

        /// Inicialitza la llista
        Llista_Ofertes= new ArrayList<Oferta>();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the ticks, which would otherwise go on touching the dialog and views of this
        // destroyed activity.
        counter.cancel();
    }

    //////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ofertes, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    //////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            // The settings item is consumed here with no action, and other items go to the default
            // handling.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    ///////////////////////////////  Rutines Program
    /// 180 Recupera les ofertes

    public void Recupera_ofertes ()
    {
        // Fetches the offers on a background thread and sorts them on the main thread. It is
        // called only from the ITEM_SELECTED tick. execute() runs onPreExecute before it returns,
        // so bEnviantDades is already true when the caller moves nEstat on.
        new AsyncTask<Void, Void, Void>()
        {
            //// Fa una precàrrega de la petició
            protected void onPreExecute()
            {
                // Raised first so the timer ignores ticks until onPostExecute lowers it.
                // bErrorComuni is reset so that an earlier failure does not decide this run's
                // toast.
                bEnviantDades=true;
                bErrorComuni=false;
            }

            @Override
            protected Void doInBackground(Void... arg0)
            {
                Log.d("Recupera_ofertes", "Comença la funció ..." + getString(R.string.url_ofertes));
                InputStream is;
                try
                {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(getString(R.string.url_ofertes));
                    // The POST carries no body. The response is read whatever its status, so a
                    // non-JSON reply reaches the parser below and fails there.
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
                }
                catch (Exception e)
                {
                    Log.e("Recupera_ofertes", e.toString());
                    bErrorComuni=true;
                    // Returning null skips parsing. onPostExecute still runs, finds the list
                    // unchanged and releases bEnviantDades.
                    return null;
                }

                //convert response to string
                Log.d("Recupera_ofertes", "convert response to string ...");
                try
                {
                    // Without a charset argument the reader decodes with the platform default
                    // charset.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuffer buffer = new StringBuffer();
                    String line = "";

                    while ((line = reader.readLine()) != null) {
                        // Each line gets its newline back, which does not affect JSON parsing.
                        buffer.append(line+"\n");
                    }

                    // An empty body ends the task without touching the list or the error flag. The
                    // ACTUALITZA step then shows an empty pager with the normal InfoRellisca
                    // message.
                    if (buffer.length()==0)
                        return null;

                    is.close();

                    String result = buffer.toString();
                    Log.d("Recupera_ofertes", result);

                    // The body must be a top-level JSON array of objects, and anything else throws
                    // into the catch below.
                    JSONArray jArray = new JSONArray(result);
                    Log.e("Recupera_ofertes", jArray.length() + "");
                    /// recupera el contingut json
                    Llista_Ofertes.clear();
                    // Each object becomes one Oferta, appended in server order. Sorting happens
                    // later, on the main thread.
                    for(int i = 0; i < jArray.length(); i++)
                    {
                        JSONObject json_data = jArray.getJSONObject(i);
                        Log.d("Recupera_ofertes", jArray.getJSONObject(i).toString());

                        Oferta Evento = new Oferta();
                        // getString throws when a key is missing, which ends the loop with only
                        // the earlier offers kept. Values that are JSON numbers come back as their
                        // text, so a discount of 25 is stored as "25".
                        Evento.Data[Oferta.DATO_INT_egressUrl]=json_data.getString("egressUrl");
                        Evento.Data[Oferta.DATO_INT_reviewRating]=json_data.getString("reviewRating");
                        Evento.Data[Oferta.DATO_INT_primaryImage]=json_data.getString("primaryImage");
                        Evento.Data[Oferta.DATO_INT_maxPercentOff]=json_data.getString("maxPercentOff");
                        Evento.Data[Oferta.DATO_INT_reviewAsin]=json_data.getString("reviewAsin");
                        Evento.Data[Oferta.DATO_INT_description]=json_data.getString("description");
                        Evento.Data[Oferta.DATO_INT_title]=json_data.getString("title");
                        Evento.Data[Oferta.DATO_INT_maxBAmount]=json_data.getString("maxBAmount");
                        Evento.Data[Oferta.DATO_INT_maxCurrentPrice]=json_data.getString("maxCurrentPrice");
                        Evento.Data[Oferta.DATO_INT_minCurrentPrice]=json_data.getString("minCurrentPrice");
                        Evento.Data[Oferta.DATO_INT_totalReviews]=json_data.getString("totalReviews");
                        Evento.Data[Oferta.DATO_INT_minDealPrice]=json_data.getString("minDealPrice");
                        Evento.Data[Oferta.DATO_INT_href]=json_data.getString("href");

                        /// Guarda l'event
                        Llista_Ofertes.add(Evento);
                    }
                }
                catch(Exception e)
                {
                    // Marks the run as failed so the toast reports a communication error. Offers
                    // parsed before the failure stay in the list and are still sorted and shown.
                    Log.e("Recupera_events_mychip", "Error converting result "+e.toString());
                    bErrorComuni=true;
                }

                return null;
            }

            // Rebuilds Llista_Ofertes by insertion sort on descompte, highest first. This runs on
            // the main thread before bEnviantDades is lowered, so the adapter never sees a
            // half-sorted list.
            protected void onPostExecute(Void result)
            {
                ///// Ordena la llista de més a menys descompte
                // 1.- Crea una llista auxiliar
                ArrayList<Oferta> Llista_aux=new ArrayList<Oferta>();
                // The copy is needed because the loop below empties and refills Llista_Ofertes
                // while still reading the original order.
                Llista_aux.addAll(Llista_Ofertes);
                /// Sense ofertes no hi ha res a ordenar
                if (Llista_aux.isEmpty())
                {
                    // With nothing to sort the flag must still be lowered, or the timer would wait
                    // for good.
                    bEnviantDades=false;
                    return;
                }
                // 2.- Esborra ofertes
                Llista_Ofertes.clear();
                // 3.- Inserta el primer element
                Llista_Ofertes.add(Llista_aux.get(0));
                // 2.- Recorre l'array per afegir la resta d'elements
                int i=1;
                // Example with discounts 20, 50 and 30 in server order. The list starts as [20].
                // 50 beats 20 at position 0, giving [50, 20]. 30 loses to 50 and beats 20 at
                // position 1, giving [50, 30, 20].
                while (i<Llista_aux.size())
                {
                    int x = 0;
                    while (x < Llista_Ofertes.size())
                    {
                        ///// Control de les excepcions si el descompte no és un número
                        try
                        {
                            // 3.- Inseria elemnt a llistat definitiu segons màxim descompte
                            int nVali = 0;
                            int nValx = 0;
                            nVali = descompte(Llista_aux.get(i));
                            nValx = descompte(Llista_Ofertes.get(x));
                            // Strict greater-than keeps offers with equal discounts in server
                            // order. Non-numeric ones count as -1, so they end up after every
                            // numbered offer, in server order among themselves.
                            if (nVali > nValx)
                            {
                                /// Inseria
                                Llista_Ofertes.add(x, Llista_aux.get(i));
                                // Both insertions break out because the list has just grown. Going
                                // on would meet the same offer again and insert it a second time.
                                break;
                            } else if (x + 1 == Llista_Ofertes.size()) {
                                /// Inserta al darrere
                                Llista_Ofertes.add(x + 1, Llista_aux.get(i));
                                break;
                            }
                        }catch(Exception e){};
                        // A comparison that throws falls through to here and moves on to the next
                        // position.
                        x++;
                    }
                    /// Incrementa l'item
                    i++;
                }
                /// Indica que s'ha acabat
                bEnviantDades=false;
            }
        }.execute();
    }

    /**
     * The offer's maxPercentOff. A discount that is not a whole number counts as -1, so that offer
     * goes after every numbered one.
     */
    private static int descompte(Oferta oferta)
    {
        // Example: " 25 " trims to "25" and gives 25, while "25%" or "12.5" fail the digits-only
        // pattern and give -1. A run of digits too long for an int makes Integer.valueOf throw,
        // and the sort's catch absorbs that.
        String sDescompte = oferta.Data[Oferta.DATO_INT_maxPercentOff].trim();
        return sDescompte.matches("\\d+") ? Integer.valueOf(sDescompte) : -1;
    }

    ///////////////////////////////  Gestiona els fragment
    public class SectionsPagerAdapter extends FragmentPagerAdapter
    {
        public SectionsPagerAdapter(FragmentManager fm, ArrayList<Oferta> Llistat)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Each page is a new fragment that carries its offer in its arguments.
            // FragmentPagerAdapter calls getItem only for positions that have no fragment yet, so
            // later changes to the list do not update pages already built.
            PlaceholderFragment x=new PlaceholderFragment();
            x.SetOferta(Llista_Ofertes.get(position));

            Log.d("getItem",Llista_Ofertes.get(position).Data[Oferta.DATO_INT_title]);
            return x;
        }

        @Override
        public int getCount()
        {
            // The page count follows the list size at each call, so an empty list gives an empty
            // pager.
            return Llista_Ofertes.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // The offer's title also serves as the page title.
            return Llista_Ofertes.get(position).Data[Oferta.DATO_INT_title];
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment
    {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * The offer shown by this page. It is read back from the arguments in onCreateView,
         * because the arguments bundle is restored when the system re-creates the fragment and
         * this field is not.
         */
        Oferta ff;

        public PlaceholderFragment()
        {
        }

        /**
         * Must run before the fragment becomes active, since setArguments refuses an active
         * fragment. putSerializable requires Oferta to be Serializable.
         */
        public void SetOferta (Oferta ofert)
        {
            ff=ofert;
            Bundle args = new Bundle();
            args.putSerializable("OFERTA", ofert);
            setArguments(args);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_ofertes, container, false);
            // Relies on SetOferta having set the arguments; without them getArguments returns null
            // here.
            ff = (Oferta) getArguments().getSerializable("OFERTA");

            /// Inicialitza al imatge
            ImageView image = (ImageView) rootView.findViewById(R.id.imageFoto);
            // A new ImageLoader is made for each page view and is given the primaryImage text and
            // the target view.
            ImageLoader imageLoader = new ImageLoader(getActivity());

            Log.d("onCreateView",ff.Data[Oferta.DATO_INT_primaryImage]+image.toString());
            imageLoader.DisplayImage(ff.Data[Oferta.DATO_INT_primaryImage] , image);
            /////// Al fer Clic a la foto et mostra l'events
            image.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    /// Recupera l'adreça del link
                    String sAdress=ff.Data[Oferta.DATO_INT_href];
                    Log.d("onCreateView",sAdress);
                    // The href text is parsed as a Uri and passed to whichever app handles
                    // ACTION_VIEW for it. startActivity throws if no app does.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sAdress));
                    startActivity(intent);
                }
            });

            /// Recupero al text i l'enllaço al web
            TextView TxtTitol= (TextView) rootView.findViewById(R.id.txtTitle);
            TxtTitol.setText(ff.Data[Oferta.DATO_INT_title]);

            TextView TxtPreu= (TextView) rootView.findViewById(R.id.txtPreuOriginal);
            // Prices are shown as the raw field after the letters EUR with no space, so a
            // maxBAmount of 19.99 reads EUR19.99.
            TxtPreu.setText("EUR" +ff.Data[Oferta.DATO_INT_maxBAmount]);

            TextView TxtOferta= (TextView) rootView.findViewById(R.id.txtPreuOferta);
            TxtOferta.setText("EUR" +ff.Data[Oferta.DATO_INT_minDealPrice]);

            TextView TxtDescompte= (TextView) rootView.findViewById(R.id.txtDescompte);
            // Spaces are stripped, so a maxPercentOff of " 25 " reads -25%.
            TxtDescompte.setText("-" +ff.Data[Oferta.DATO_INT_maxPercentOff].replace(" ","")+"%");

            // Set up the ratingbar
            RatingBar RtbEstrelles = (RatingBar) rootView.findViewById(R.id.ratingBar);
            // The pattern accepts forms like 4 or 4.5, which are drawn as that many of the five
            // stars. 4,5 fails the pattern and draws none.
            RtbEstrelles.setNumStars(5);
            // A reviewRating that is not a number shows no stars.
            RtbEstrelles.setRating(ff.Data[Oferta.DATO_INT_reviewRating].trim().matches("\\d+(\\.\\d+)?") ? Float.valueOf(ff.Data[Oferta.DATO_INT_reviewRating]) : 0);

            return rootView;
        }
    }

    ///////////////// 999 Gestiona el sincronisme
    public class MyCount extends CountDownTimer
    {
        public MyCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }
        /**
         * After the full duration the timer ends with no action, and nothing restarts it.
         */
        @Override
        public void onFinish()
        {
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            Log.d("onTick", "onTick ..." + nEstat);

            if (bEnviantDades)
                /// Espera a que finalitzi les rutines
                return;

            switch (nEstat)
            {
                // Shows the progress dialog and starts the download. Recupera_ofertes has already
                // raised bEnviantDades when it returns, so the ticks after this one wait until the
                // sorted list is ready.
                case ESTAT_ITEM_SELECTED:
                    pd.setMessage(getString(R.string.InfoConsultantDades));
                    pd.show();

                    ///// Consulta al servidor
                    Recupera_ofertes();
                    //// Indica el control que ha canviat
                    nEstat=ESTAT_ACTUALITZA;
                    break;

                // Runs on the first tick after the download ends, whatever its outcome. The new
                // adapter reads the sorted Llista_Ofertes. The toast shows the communication error
                // text when bErrorComuni is set and the InfoRellisca text otherwise.
                case ESTAT_ACTUALITZA:
                    Log.d("Refresca_Llista","Refresca_Llista comença..."+Llista_Ofertes.size());
                    //// Update adapter per pagar
                    mSectionsPagerAdapter=new SectionsPagerAdapter(getSupportFragmentManager(),Llista_Ofertes);
                    mViewPager.setAdapter(mSectionsPagerAdapter);

                    ///// Ha acabat de rellisca indica el missatge
                    Toast toast = Toast.makeText(getApplication(), bErrorComuni ? "Error de comunicación" : getString(R.string.InfoRellisca), Toast.LENGTH_LONG);
                    toast.show();

                    // Moving to NONE makes every later tick dismiss the dialog, which this step
                    // leaves showing.
                    nEstat=ESTAT_NONE;
                    break;

                case ESTAT_NONE:
                    /// Finalitza diàleg
                    if (pd!=null)
                        pd.dismiss();
                    break;
            }
        }
    }
}
