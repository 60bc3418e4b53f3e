/*
 * Backs the drawer section that lists a community's events. At view creation the stored community
 * index is read from the first Dades_App record and given to the spinner; the spinner's selection
 * callback writes the index back and starts Recupera_events. That task fetches the events off the
 * main thread and, in onPostExecute, refills Llistat_events in place, saves them per community and
 * notifies the adapter, which was built on the same list object. Clicks read events from that list
 * by position.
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
import android.widget.Spinner;
import android.widget.Toast;

import com.obvara.btt.util.IabHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Events d'una comunitat. El spinner tria la comunitat, que es desa a dades_App.xml (Data[21]); els
 * seus events es demanen al servidor, es desen amb Guarda_JSON i es llisten els que han de venir.
 * Un toc obre la descripció de l'event i un toc llarg l'afegeix als favorits.
 */
public class CursesFragment extends Fragment {

    /**
     * Bundle key for the drawer position, set by newInstance and read back in onAttach.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /** Gestor de la compra, el de MainActivity */
    IabHelper mHelper;
    View rootView;
    EventAdapter2 adapter = null;
    /**
     * The single list handed to EventAdapter2; it is only refilled in place, never replaced, so
     * the adapter keeps seeing it.
     */
    ArrayList<Dades_Comunitat_App> Llistat_events = new ArrayList<Dades_Comunitat_App>();
    Utils Utilitats = new Utils();
    /**
     * Stored app records; index 0 holds the chosen community as a decimal string in
     * DATO_INT_COMUNITAT.
     */
    ArrayList<Dades_App> HistorialList = new ArrayList<Dades_App>();
    /**
     * Spinner position to start from; stays 0 when nothing usable is stored.
     */
    int nposition = 0;

    public static CursesFragment newInstance(int sectionNumber) {
        CursesFragment fragment = new CursesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public CursesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_curses, container, false);

        ListView lv = (ListView) rootView.findViewById(R.id.lstEvent);
        adapter = new EventAdapter2(getActivity(), Llistat_events);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int iPosition, long id) {
                Intent i = new Intent(getActivity(), DescripcioActivity.class);
                // Sends the event object itself as the EVENT extra, the key DescripcioActivity
                // reads.
                i.putExtra("EVENT", Llistat_events.get(iPosition));
                startActivityForResult(i, 0);
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int iPosition, long id) {
                ArrayList<Dades_Comunitat_App> LlistaFavorits = new ArrayList<Dades_Comunitat_App>();
                // Favourites are read fresh from storage on each long press through the
                // two-argument Llig_JSON, apart from the per-community files.
                Utilitats.Llig_JSON(getActivity().getApplication(), LlistaFavorits);
                Dades_Comunitat_App event = Llistat_events.get(iPosition);
                boolean bJaFavorit = false;
                // An event counts as already saved only when both name and date equal a stored
                // one; the same name on another date is added as a new favourite.
                for (Dades_Comunitat_App favorit : LlistaFavorits)
                    bJaFavorit |= event.Data[Dades_Comunitat_App.DATO_INT_NOM].equals(favorit.Data[Dades_Comunitat_App.DATO_INT_NOM])
                            && event.Data[Dades_Comunitat_App.DATO_INT_DATA].equals(favorit.Data[Dades_Comunitat_App.DATO_INT_DATA]);
                if (!bJaFavorit) {
                    LlistaFavorits.add(event);
                    Utilitats.Guarda_JSON(getActivity().getApplication(), LlistaFavorits);
                }
                // The toast is shown even when the event was already a favourite and nothing was
                // written.
                Toast.makeText(getActivity(), getString(R.string.InfoFavoritAfegit), Toast.LENGTH_LONG).show();
                // Returning true consumes the press so the plain click listener does not also open
                // the description.
                return true;
            }
        });

        // Only a successful, non-empty load changes nposition; for example a stored "8" selects
        // position 8, Cataluña.
        if (Utilitats.cargarDadesApp(getActivity(), Dades_App.DATO_FILE_STORE, HistorialList) == R.string.ResultOk && HistorialList.size() > 0)
            nposition = Integer.parseInt(HistorialList.get(0).Data[Dades_App.DATO_INT_COMUNITAT]);

        Spinner spnComunitats = (Spinner) rootView.findViewById(R.id.spnComunitats);
        spnComunitats.setAdapter(new ComunitatsAdapter(getActivity()));
        spnComunitats.setSelection(nposition);
        // El spinner també avisa de la selecció inicial, i així es carrega la comunitat desada.
        spnComunitats.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                nposition = position;
                HistorialList.clear();
                // The record is reloaded from file rather than taken from memory so fields saved
                // meanwhile by other screens, such as the personal data, are written back
                // unchanged; a missing or empty file gets one new Dades_App so index 0 exists.
                if (Utilitats.cargarDadesApp(getActivity(), Dades_App.DATO_FILE_STORE, HistorialList) != R.string.ResultOk || HistorialList.size() == 0)
                    HistorialList.add(new Dades_App());
                // For example position 18 is stored as "18".
                HistorialList.get(0).Data[Dades_App.DATO_INT_COMUNITAT] = "" + position;
                Utilitats.GuardaDadesApp(getActivity(), Dades_App.DATO_FILE_STORE, "dades", HistorialList);
                Recupera_events(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Casts to MainActivity, so this fragment can only be attached there; it reports the
        // section number set by newInstance.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    /**
     * Demana els events de la comunitat nComunitat i, si arriben, els desa i els mostra.
     */
    public void Recupera_events(final int nComunitat) {
        // execute() runs tasks one at a time on AsyncTask's serial executor, so when two
        // selections come quickly the later request's result is applied last.
        new AsyncTask<Void, Void, Void>() {
            // Each task owns its result list and error flag, so one request cannot touch another's
            // data.
            ArrayList<Dades_Comunitat_App> Llistat_nous = new ArrayList<Dades_Comunitat_App>();
            // Starts true and is cleared only after the whole response has been read, so any
            // exception leaves it set.
            boolean bErrorComuni = true;

            @Override
            protected Void doInBackground(Void... params) {
                // The community index is appended to the base address, e.g. 8 gives the base
                // followed by "8".
                String sAdress = MapActivity.ADREÇA_BASE_DADES + nComunitat;
                Log.d("Recupera_events", "Adreça -->" + sAdress);
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpResponse response = httpclient.execute(new HttpPost(sAdress));
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    reader.close();
                    String result = sb.toString();
                    // "[]" vol dir que la comunitat no té events
                    if (result.indexOf("[]") == -1)
                        MapActivity.decodifica_events(result, nComunitat, Llistat_nous);
                    // Reached for an empty community too, so an empty list is saved and shown
                    // rather than an error.
                    bErrorComuni = false;
                } catch (Exception e) {
                    Log.e("Recupera_events", e.toString());
                }
                return null;
            }

            protected void onPostExecute(Void res) {
                // The fragment may have been detached while the request ran; without this check
                // getActivity() would be null below.
                if (!isAdded())
                    return;
                // On failure the list on screen and the saved file are left as they were.
                if (bErrorComuni) {
                    Toast.makeText(getActivity(), "Error de comunicación", Toast.LENGTH_LONG).show();
                    return;
                }
                // clear and addAll keep the list object the adapter holds; assigning a new list
                // would leave the adapter showing the old one.
                Llistat_events.clear();
                Llistat_events.addAll(Llistat_nous);
                // Saved under the community number with the three-argument Guarda_JSON, apart from
                // the favourites file.
                Utilitats.Guarda_JSON(getActivity().getApplication(), nComunitat, Llistat_events);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }
}
