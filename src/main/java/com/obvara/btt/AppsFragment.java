/*
 * Shows a list of apps fetched from a server for the country string in resources, and opens an
 * app's URL with an ACTION_VIEW intent when its row is tapped. onCreateView builds the list and
 * progress dialog, starts Recupera_apps on an AsyncTask and starts a 50-second MyCount timer. The
 * task parses a JSON array into Llistat_apps, then Refresca_Llista binds a fresh AppsAdapter on
 * the UI thread. The task and the timer share bEnviantDades, bErrorComuni and nEstat: once the
 * request has ended and the state is ESTAT_NONE, a tick dismisses the dialog and shows a one-time
 * error toast.
 */
package com.obvara.btt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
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

public class AppsFragment extends Fragment {
	/**
	 * The country argument from R.string.arg_pais is appended directly after this prefix to form
	 * the full request address.
	 */
	public static final String ADREÇA_APPS = "http://app-server.example/curses_populars/recupera_apps.php?pais=";

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	AppsAdapter adapter = null;
	View rootView;
	private ProgressDialog pd = null;
	boolean bEnviantDades = false;
	boolean bErrorComuni = false;

	/*
	 * estats possibles
	 */
	public static final int ESTAT_NONE = 0;
	public static final int ESTAT_CONSULTA = 1;

	String result = "";

	
	
	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static AppsFragment newInstance(int sectionNumber) {
		AppsFragment fragment = new AppsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public AppsFragment() {

	}

	@Override
	public void onStop() {
		super.onStop();
		counter.cancel();
	}

	@Override
	public void onStart() {
		// counter is created in onCreateView, which runs before onStart, so it is set by the time
		// this is reached.
		super.onStart();
		counter.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		counter.cancel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_apps, container, false);
		Log.d("onCreate", "Crida la funció onCreate ...");
		super.onCreate(savedInstanceState);
		ListView lv = (ListView) rootView.findViewById(R.id.lstEvent);
		// The list is created before the task starts, because doInBackground clears and fills this
		// same object.
		Llistat_apps = new ArrayList<App>();

		pd = new ProgressDialog(getActivity(),
				R.style.TransparentProgressDialog);
		pd.setCancelable(false);

		lv.setClickable(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int iPosition, long id) {
				// The position indexes Llistat_apps directly, which works because Refresca_Llista
				// builds the adapter from this same list.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Llistat_apps.get(iPosition).Data[App.DATO_INT_URL]));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				startActivity(intent);
			}

		});

		// ESTAT_CONSULTA keeps the timer from dismissing the dialog until onPostExecute sets
		// ESTAT_NONE.
		nEstat = ESTAT_CONSULTA;
		Recupera_apps();

		// 50000 ms with 1000 ms ticks gives about fifty checks of the request state before the
		// timer stops on its own.
		counter = new MyCount(50000, 1000);
		counter.start();

		return rootView;
	}

	ArrayList<App> Llistat_apps;
	Handler handler;
	Spinner spnClub;
	int nresult;
	int nposition = 0;
	boolean bInscripcioActiva = false;
	String sComunitat = "";
	boolean bInici = true;
	Utils Utilitats = new Utils();

	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}

	public void Recupera_apps() {
		class Connect extends AsyncTask<Void, Void, Void> {
			@Override
			protected void onPreExecute() {
				// While bEnviantDades is true, every timer tick skips its work.
				bEnviantDades = true;
				bErrorComuni = false;

			}

			@Override
			protected Void doInBackground(Void... params) {
				Log.d("Recupera_apps", "Comença la funció ..." + ADREÇA_APPS + getString(R.string.arg_pais));
				InputStream is;

				try {
					// creem la sessió i l'objecte que conté l'adreça del
					// servidor
					HttpClient httpclient = new DefaultHttpClient();
					// The request is a POST with no body; all input travels in the query string.
					HttpPost httppost = new HttpPost(ADREÇA_APPS + getString(R.string.arg_pais));

					// enviem les dades i tanquem datos
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					is = entity.getContent();
				} catch (Exception e) {
					// On connection failure both flags are set so a later tick shows the error
					// toast; onPostExecute still runs and rebuilds the list from whatever
					// Llistat_apps holds.
					Log.e("Recupera_ofertes", e.toString());
					bEnviantDades = false;
					bErrorComuni = true;
					return null;
				}

				// convertim a un string llegible els retornats
				Log.d("Recupera_ofertes", "convert response to string ...");
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "UTF-8"), 8);
					StringBuffer buffer = new StringBuffer();
					String line = null;
					while ((line = reader.readLine()) != null) {
						buffer.append(line + "\n");
					}
					// An empty body returns without setting bErrorComuni, so no toast appears and
					// the list keeps its earlier contents.
					if (buffer.length() == 0) {
						return null;
					}
					is.close();
					String result = buffer.toString();
					Log.d("Recupera_ofertes", result);

					// Recorrem el llistat i l'afegim a una llista
					JSONArray jArray = new JSONArray(result);
					Log.e("Recupera_ofertes", "" + jArray.length());

					// The list is cleared only after the whole body has parsed as a JSON array, so
					// a response that is not an array leaves the previous entries in place.
					Llistat_apps.clear();
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json_data = jArray.getJSONObject(i);
						Log.d("Recupera_ofertes", jArray.getJSONObject(i)
								.toString());

						// Afegim la data
						App Evento = new App();

						// Each element needs all six keys; getString throws on a missing one,
						// which ends the loop with the entries added so far kept and sets
						// bErrorComuni in the catch.
						Evento.Data[App.DATO_INT_NOM] = json_data.getString("nom");
						Evento.Data[App.DATO_INT_IMG] = json_data.getString("imatge");
						Evento.Data[App.DATO_INT_BAIXADES] = json_data.getString("baixades");
						Evento.Data[App.DATO_INT_PUNTUACIO] = json_data.getString("puntuacio");
						Evento.Data[App.DATO_INT_DESCRIPCIO] = json_data.getString("descripcio");
						Evento.Data[App.DATO_INT_URL] = json_data.getString("url");

						Llistat_apps.add(Evento);
					}

				} catch (Exception e) {
					Log.e("Recupera_events_mychip",
							"Error converting result " + e.toString());
					bEnviantDades = false;
					bErrorComuni = true;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void res) {
				bEnviantDades = false;
				// nEstat is reset before the isAdded check so the timer can still dismiss the
				// dialog; the list is rebuilt only while attached, since Refresca_Llista passes
				// getActivity() to the adapter.
				nEstat = ESTAT_NONE;
				if (!isAdded())
					return;
				Refresca_Llista();
			}
		}
		Connect send = new Connect();

		send.execute();

	}

	public void Refresca_Llista() {
		Log.d("Refresca_Llista", "Refresca_Llista comença..." +Llistat_apps.size());

		// A new adapter wrapping the same Llistat_apps object is built on every refresh rather
		// than the old one being notified.
		ListView lv = (ListView) rootView.findViewById(R.id.lstEvent);
		// afegim datos
		adapter = new AppsAdapter(getActivity(), Llistat_apps);
		lv.setAdapter(adapter);
	}

	
	int nEstat = ESTAT_NONE;
	MyCount counter;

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
			// Nothing happens while a request is in flight; afterwards only ESTAT_NONE is handled,
			// and ticks in ESTAT_CONSULTA pass through.
			if (bEnviantDades == false) {
				switch (nEstat) {
				case ESTAT_NONE:
					if (pd != null) {
						pd.dismiss();
					}

					if (bErrorComuni) {
						Toast toast = Toast
								.makeText(getActivity(),
										"Error de comunicación",
										Toast.LENGTH_LONG);
						toast.show();
						// Clearing the flag makes the toast show once per failed request even
						// though the timer keeps ticking.
						bErrorComuni = false;
					}

					
					break;
				}
			}
		}
	}

	ArrayList<Dades_App> HistorialList = new ArrayList<Dades_App>();
	Dades_App Dades = new Dades_App();

	int ncompartir, ngoogleplay = 0;;

	boolean bSave = false;
	boolean bBuscar = false;

}
