/*
 * Lets the user fill in and save a race sign-up profile. onStart loads saved profiles from
 * dades_App.xml through Utils and fills the form from the first one. BtnAltaEvent checks the
 * fields, copies them into the shared Dades record and starts a one-second CountDownTimer. On each
 * tick, MyCount moves nEstat forward once the flags bEnviantDades and bErrorComuni show no request
 * is running. Two AsyncTask methods post form-encoded data to a server and store the reply's user
 * id in Dades. The ESTAT_DESA state appends Dades to the list, writes the file, sets RESULT_OK and
 * finishes.
 */
package com.obvara.btt;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class Inscripcio1Activity extends Activity{

	public static final String DADES_CURSA = "DADES_CURSA";
	/**
	 * Both addresses take a form-encoded POST body; every parameter goes in the body, not after
	 * the trailing question mark.
	 */
	public static final String ADREÇA_ID_USUARI = "http://races.example/curses_populars/recupera_usuari.php?";
	public static final String ADREÇA_INSEREIX_USUARI = "http://races.example/curses_populars/insereix_usuari.php?";
	
	/**
	 * States read by MyCount.onTick; ESTAT_NONE matches no case in its switch, so a tick in that
	 * state does nothing.
	 */
	public static final int ESTAT_NONE = 0;
	public static final int ESTAT_ID_USUARI = 1;
	public static final int ESTAT_INSEREIX_USUARI = 2;
	public static final int ESTAT_DESA = 3;

	/**
	 * Set by BtnAltaEvent and changed only by the timer's onTick, which runs on the main thread.
	 */
	int nEstat = ESTAT_NONE;
	
	/**
	 * Request code given to the file chooser; onActivityResult does not check it.
	 */
	private static final int FILE_SELECT_CODE = 0;
	Uri uri = null; 

	Utils Utilitats = new Utils();
	ArrayList<Dades_App> HistorialList = new ArrayList<Dades_App>();
	/**
	 * The record the form reads from and writes to; onStart replaces it with the first saved entry
	 * when one exists.
	 */
	Dades_App Dades = new Dades_App();

	String[] sPreu;
	
	/**
	 * bEnviantDades is true while an AsyncTask is running; bErrorComuni is set in onPreExecute and
	 * cleared only when a request fully succeeds, so a failure stays flagged for onTick.
	 */
	boolean bEnviantDades = false;
	boolean bErrorComuni = false;

	
	EditText TxtNom;
	EditText TxtCognom;
	EditText TxtDomicili;
	EditText TxtPoblacio;
	EditText TxtCP;
	EditText TxtDNI;
	EditText TxtLlicencia;
	EditText TxtClub;
	EditText TxtTelefon;
	EditText TxtDataNaixement;
	EditText TxtEmail;
	
	Spinner spnSexe;
	Spinner spnLocal;
	Spinner spnProvincia;
	Spinner spnTalla;
	
	/**
	 * Kept so a second press of the save button, or finish(), can cancel the timer that is
	 * running.
	 */
	MyCount counter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_singup2);
	
		TxtNom = (EditText) findViewById(R.id.edtNom);
		TxtCognom = (EditText) findViewById(R.id.edtCognom);
		TxtDomicili = (EditText) findViewById(R.id.EdtDomicili);
		TxtPoblacio = (EditText) findViewById(R.id.EdtLlicencia);
		TxtCP = (EditText) findViewById(R.id.EdtCP);
		TxtDNI = (EditText) findViewById(R.id.edtDNI);
		TxtTelefon = (EditText) findViewById(R.id.edtTelefon);
		TxtEmail = (EditText) findViewById(R.id.edtEmail);
		TxtDataNaixement = (EditText) findViewById(R.id.EdtDataNaixement);
		TxtClub = (EditText) findViewById(R.id.EdtClub);
		TxtLlicencia = (EditText) findViewById(R.id.EdtLlicencia2);

		spnSexe = (Spinner) findViewById(R.id.spnSexe);
		ArrayAdapter<CharSequence> foodadapter = ArrayAdapter.createFromResource(this, R.array.sexe, R.layout.spinner_sexe);
		foodadapter.setDropDownViewResource(R.layout.spinner_sexe);
		spnSexe.setAdapter(foodadapter);

		spnTalla = (Spinner) findViewById(R.id.spnTalla);
		ArrayAdapter<CharSequence> foodadapter2 = ArrayAdapter.createFromResource(this, R.array.Talla, R.layout.spinner_sexe);
		foodadapter2.setDropDownViewResource(R.layout.spinner_sexe);
		spnTalla.setAdapter(foodadapter2);
		
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BtnAltaEvent(view);
			}
		});
		
		spnLocal = (Spinner) findViewById(R.id.spnLocal);
		ArrayAdapter<CharSequence> foodadapter3 = ArrayAdapter.createFromResource(this, R.array.Resident, R.layout.spinner_sexe);
		spnLocal.setAdapter(foodadapter3);
		
		spnProvincia = (Spinner) findViewById(R.id.spnProvincia);
		ArrayAdapter<CharSequence> foodadapter4 = ArrayAdapter.createFromResource(this, R.array.provincies, R.layout.spinner_sexe);
		spnProvincia.setAdapter(foodadapter4);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	    super.onActivityResult(requestCode, resultCode, data);

	    
	}

	
	/**
	 * Cancelling after super.finish() stops any further onTick calls from working on a closed
	 * activity.
	 */
	public void finish() {
		super.finish();
			if (counter!=null)
				counter.cancel();
	}
	
	public void onBackPressed() {
	    super.onBackPressed();
	}
	
	@Override
	protected void onStart() {

		super.onStart();

		// Fills HistorialList from the XML file; the form is only filled when the load returns
		// ResultOk.
		int nResult = Utilitats.cargarDadesApp(getApplication().getApplicationContext(), "dades_App.xml", HistorialList );
		
		if (nResult == R.string.ResultOk) {
			// An empty list falls back to a new Dades_App, so the field checks below read its
			// default values.
			if (HistorialList.size() > 0) {
				Dades = HistorialList.get(0);
			} else {
				Dades = new Dades_App();
			}

			// A stored value of "0" means the field is empty, so it is shown as blank text.
			if (Dades.Data[Dades_App.DATO_INT_NOM].equals("0"))
				TxtNom.setText("");
			else 
				TxtNom.setText(Dades.Data[Dades_App.DATO_INT_NOM]);

			if (Dades.Data[Dades_App.DATO_INT_COGNOM].equals("0"))
				TxtCognom.setText("");
			else 
				TxtCognom.setText(Dades.Data[Dades_App.DATO_INT_COGNOM]);

			if (Dades.Data[Dades_App.DATO_INT_DOMICILI].equals("0"))
				TxtDomicili.setText("");
			else 
				TxtDomicili.setText(Dades.Data[Dades_App.DATO_INT_DOMICILI]);

			if (Dades.Data[Dades_App.DATO_INT_POBLACIO].equals("0"))
				TxtPoblacio.setText("");
			else 
				TxtPoblacio.setText(Dades.Data[Dades_App.DATO_INT_POBLACIO]);

			if (Dades.Data[Dades_App.DATO_INT_CP].equals("0"))
				TxtCP.setText("");
			else 
				TxtCP.setText(Dades.Data[Dades_App.DATO_INT_CP]);

			if (Dades.Data[Dades_App.DATO_INT_DNI].equals("0"))
				TxtDNI.setText("");
			else 
				TxtDNI.setText(Dades.Data[Dades_App.DATO_INT_DNI]);

			// Sexe is stored as "M" or "F": "M" selects position 0, and any other value selects
			// position 1.
			if (Dades.Data[Dades_App.DATO_INT_SEXE].equals("M"))
				spnSexe.setSelection(0);
			else 
				spnSexe.setSelection(1);

			// Resident is stored as "NO" or "SI": "NO" selects position 0, and any other value
			// selects position 1.
			if (Dades.Data[Dades_App.DATO_INT_RESIDENT].equals("NO"))
				spnLocal.setSelection(0);
			else 
				spnLocal.setSelection(1);

			if (Dades.Data[Dades_App.DATO_INT_TELEFON].equals("0"))
				TxtTelefon.setText("");
			else 
				TxtTelefon.setText(Dades.Data[Dades_App.DATO_INT_TELEFON]);

			if (Dades.Data[Dades_App.DATO_INT_EMAIL].equals("0"))
				TxtEmail.setText("");
			else 
				TxtEmail.setText(Dades.Data[Dades_App.DATO_INT_EMAIL]);

			if (Dades.Data[Dades_App.DATO_INT_NAIXEMENT].equals("0"))
				TxtDataNaixement.setText("");
			else 
				TxtDataNaixement.setText(Dades.Data[Dades_App.DATO_INT_NAIXEMENT]);

			// Club and licence keep whatever text the layout gives them when the stored value is
			// "0".
			if (!Dades.Data[Dades_App.DATO_INT_CLUB].equals("0"))
				TxtClub.setText(Dades.Data[Dades_App.DATO_INT_CLUB]);

			if (!Dades.Data[Dades_App.DATO_INT_LLICENCIA].equals("0"))
				TxtLlicencia.setText(Dades.Data[Dades_App.DATO_INT_LLICENCIA]);

			
			// Size maps S, M, L, XL to positions 0 to 3; any other value, such as "XXL", selects
			// position 4.
			if (Dades.Data[Dades_App.DATO_INT_TALLA].equals("S"))
				spnTalla.setSelection(0);
			else if (Dades.Data[Dades_App.DATO_INT_TALLA].equals("M"))
				spnTalla.setSelection(1);
			else if (Dades.Data[Dades_App.DATO_INT_TALLA].equals("L"))
				spnTalla.setSelection(2);
			else if (Dades.Data[Dades_App.DATO_INT_TALLA].equals("XL"))
				spnTalla.setSelection(3);
			else 
				spnTalla.setSelection(4);

			// The province is stored as a position index, so "8" selects item 8; a non-numeric
			// value makes Integer.valueOf throw NumberFormatException.
			spnProvincia.setSelection(Integer.valueOf(Dades.Data[Dades_App.DATO_INT_PROVINCIA]));
		}
	}
	

	/**
	 * Runs the checks in order and shows a toast for the first one that fails; the values are
	 * copied into Dades only when every check passes.
	 */
	public void BtnAltaEvent(View Botton) {
		ComprobarNif DNI = new ComprobarNif();
		
		if (!ValidaDataNaixement()) {
			Toast toast = Toast.makeText(this, getString(R.string.txtDataNaixement) + " (dd-mm-aaaa) " + getString(R.string.infoIncorrecto), Toast.LENGTH_LONG);
			toast.show();
		} else  if (TxtEmail.getText().toString().equals("")) {
			Toast toast = Toast.makeText(this, getString(R.string.txtEmail) + " " + getString(R.string.infobuit), Toast.LENGTH_LONG);
			toast.show();
		} else  if (TxtEmail.getText().toString().length() < 10) {
			Toast toast = Toast.makeText(this, getString(R.string.txtEmail) + " tamaño mínimo del campo debe ser 10 caracteres", Toast.LENGTH_LONG);
			toast.show();
		} else  if (TxtDNI.getText().toString().equals("")) {
			Toast toast = Toast.makeText(this, getString(R.string.txtDNI) + " " + getString(R.string.infobuit), Toast.LENGTH_LONG);
			toast.show();
		} else  if (DNI.Valid(TxtDNI.getText().toString())==false) {
			Toast toast = Toast.makeText(this, getString(R.string.txtDNI) + " " + getString(R.string.infoIncorrecto), Toast.LENGTH_LONG);
			toast.show();
		} else  if (TxtNom.getText().toString().equals("")) {
			Toast toast = Toast.makeText(this, getString(R.string.txtNom) + " " + getString(R.string.infobuit), Toast.LENGTH_LONG);
			toast.show();
		} else  if (TxtCognom.getText().toString().equals("")) {
			Toast toast = Toast.makeText(this, getString(R.string.txtCognom) + " " + getString(R.string.infobuit), Toast.LENGTH_LONG);
			toast.show();
		} else  if (TxtPoblacio.getText().toString().equals("")) {
			Toast toast = Toast.makeText(this, getString(R.string.txtPoblacio) + " " + getString(R.string.infobuit), Toast.LENGTH_LONG);
			toast.show();
		} else {
	
			
			// Values are copied as typed, so an empty field is stored as "" rather than the "0"
			// that onStart treats as empty.
			Dades.Data[Dades_App.DATO_INT_NOM] = TxtNom.getText().toString();
			Dades.Data[Dades_App.DATO_INT_COGNOM] = TxtCognom.getText().toString();
			Dades.Data[Dades_App.DATO_INT_DOMICILI] = TxtDomicili.getText().toString();
			Dades.Data[Dades_App.DATO_INT_POBLACIO] = TxtPoblacio.getText().toString();
			Dades.Data[Dades_App.DATO_INT_CP] = TxtCP.getText().toString();
			Dades.Data[Dades_App.DATO_INT_DNI] = TxtDNI.getText().toString();
			Dades.Data[Dades_App.DATO_INT_TELEFON] = TxtTelefon.getText().toString();
			Dades.Data[Dades_App.DATO_INT_EMAIL] = TxtEmail.getText().toString();
			Dades.Data[Dades_App.DATO_INT_NAIXEMENT] = TxtDataNaixement.getText().toString();
			// Slashes become dashes so the saved date uses the dd-mm-aaaa form.
			Dades.Data[Dades_App.DATO_INT_NAIXEMENT] = Dades.Data[Dades_App.DATO_INT_NAIXEMENT].replace("/","-");

			Dades.Data[Dades_App.DATO_INT_CLUB] = TxtClub.getText().toString();
			Dades.Data[Dades_App.DATO_INT_LLICENCIA] = TxtLlicencia.getText().toString();
			Dades.Data[Dades_App.DATO_INT_TALLA] = spnTalla.getSelectedItem().toString();
			// The selected position is stored as a string (position 3 becomes "3"), which onStart
			// parses back.
			Dades.Data[Dades_App.DATO_INT_PROVINCIA] = spnProvincia.getSelectedItemPosition() + "" ;
			
			if (uri!=null)
				Dades.Data[Dades_App.DATO_INT_URI_FOTO] = uri.toString();
					

			// The same encoding onStart reads: position 0 is "M", any other is "F"; position 0 is
			// "NO", any other is "SI".
			if (spnSexe.getSelectedItemPosition() == 0)
				Dades.Data[Dades_App.DATO_INT_SEXE] = "M";
			else
				Dades.Data[Dades_App.DATO_INT_SEXE] = "F";

			if (spnLocal.getSelectedItemPosition() == 0)
				Dades.Data[Dades_App.DATO_INT_RESIDENT] = "NO";
			else
				Dades.Data[Dades_App.DATO_INT_RESIDENT] = "SI";
			
	
			// Starting in ESTAT_DESA makes the first tick save the record locally without any
			// network request.
			nEstat = ESTAT_DESA;
			if (counter != null)
				counter.cancel();
			// 50,000,000 ms is about 13.9 hours, with a tick each second; the timer normally ends
			// through finish() on the first save tick.
			counter = new MyCount(50000000,1000);
			counter.start();

		}
	}
	

	
	/**
	 * Requires at least two dashes, then reads day, month and year from fixed positions 0-2, 3-5
	 * and 6-10. For "05-11-1985" this gives 5, 11 and 1985, so it returns true. "5-11-1985" fails,
	 * because "5-" is not a number.
	 */
	public boolean ValidaDataNaixement() {
		boolean bResultat= false;
		int dia, mes, any;
		String sDataNaixement = TxtDataNaixement.getText().toString();
		
		if (sDataNaixement.indexOf("-") != -1) {
			if (sDataNaixement.substring(sDataNaixement.indexOf("-")+1).indexOf("-") != -1) {
				// A parse error or a string shorter than 10 characters throws, and the empty catch
				// leaves the result false.
				try {
					dia = Integer.parseInt(sDataNaixement.substring(0, 2));
					mes = Integer.parseInt(sDataNaixement.substring(3, 5));
					any = Integer.parseInt(sDataNaixement.substring(6, 10));
					
					// Only upper bounds on day and month are checked, and the year must be after
					// 1940; "00-00-1941" passes.
					if (dia < 32 && mes < 13 && any > 1940)
						bResultat = true;
					
				} catch (Exception e) { }

			}
		}
		
		
		return (bResultat); 
	}
	

	/**
	 * Opens a chooser for a file of any type; if no app can handle it, a toast is shown.
	 */
	public void showFileChoose() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
		intent.setType("*/*"); 
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		try {
			startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), FILE_SELECT_CODE);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * Posts nom and cognoms to ADREÇA_ID_USUARI in the background and stores the reply as the user
	 * id in Dades.
	 */
	public void Recupera_id_usuari() {
		new AsyncTask<Void, Void, Void >() {
			@Override
			protected void onPreExecute() {
				bEnviantDades = true;
				bErrorComuni = true;
			}
			@Override
			protected Void doInBackground(Void... params) {

				String sparams="";
				try {
					// Values are URL-encoded as UTF-8, so "Pérez" is sent as "P%C3%A9rez".
					sparams = "nom=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_NOM], "UTF-8") + "&cognoms=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_COGNOM], "UTF-8");
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}
				
				String sAdress = ADREÇA_ID_USUARI;

				Log.d("Recupera_coordenades", "Adreça -->" + sAdress);
				InputStream is;
				String result="";

				try{
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(sAdress);
					StringEntity cos = new StringEntity(sparams);
					cos.setContentType("application/x-www-form-urlencoded");
					httppost.setEntity(cos);
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					is = entity.getContent();
				}catch(Exception e){
					Log.e("Recupera_coordenades", e.toString());
					return null;
				}

				try{
					// Reads the body line by line, adding "\n" after each line, so a stored id
					// keeps a trailing newline.
					BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					is.close();
					result=sb.toString();
					// A reply containing "[]" means no matching user, recorded as "-1"; any other
					// reply is stored whole as the id.
					if (result.contains("[]")) {
						Dades.Data[Dades_App.DATO_INT_ID_USUARI] = "-1";
					} else {
						Dades.Data[Dades_App.DATO_INT_ID_USUARI] = result;
					}
				}catch(Exception e){
					Log.e("Recupera_coordenades", "Error converting result "+e.toString());
					try { is.close(); } catch (Exception e2) { }
					return null;
				}
				
				// Reached only after the reply is read and stored, so onTick shows no error.
				bErrorComuni = false;
				
				return null;
			}
			protected void onPostExecute(Void res) {
				bEnviantDades = false;
			}
		}.execute();
	}
	
	/**
	 * Posts the full profile to ADREÇA_INSEREIX_USUARI; how the reply is handled decides whether a
	 * separate id lookup follows.
	 */
	public void Insereix_usuari() {
		new AsyncTask<Void, Void, Void >() {
			@Override
			protected void onPreExecute() {
				bEnviantDades = true;
				bErrorComuni = true;
			}
			@Override
			protected Void doInBackground(Void... params) {

				String sparams="";
				
				
				try {
					// A null field here would make URLEncoder.encode throw before any request is
					// sent.
					sparams = "nom=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_NOM], "UTF-8") + "&cognoms=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_COGNOM], "UTF-8") + "&club=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_CLUB], "UTF-8") + "&email=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_EMAIL], "UTF-8") + "&domicili=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_DOMICILI], "UTF-8") + "&dni=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_DNI], "UTF-8") + "&poblacio=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_POBLACIO], "UTF-8") + "&telefon=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_TELEFON], "UTF-8") + "&data_naix=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_NAIXEMENT], "UTF-8");
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}
				
				String sAdress = ADREÇA_INSEREIX_USUARI;

				Log.d("Recupera_coordenades", "Adreça -->" + sAdress);
				InputStream is;
				String result="";

				try{
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(sAdress);
					StringEntity cos = new StringEntity(sparams);
					cos.setContentType("application/x-www-form-urlencoded");
					httppost.setEntity(cos);
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					is = entity.getContent();
				}catch(Exception e){
					Log.e("Recupera_coordenades", e.toString());
					return null;
				}

				try{
					BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					is.close();
					result=sb.toString();
					if (result.contains("MAL")) {
						// the server rejected the insert: keep the error flag set
						bErrorComuni = true;
						return null;
					} else if (result.contains("OK")) {
						Dades.Data[Dades_App.DATO_INT_ID_USUARI] = "-1";
					} else {
						Dades.Data[Dades_App.DATO_INT_ID_USUARI] = result;
					}
				}catch(Exception e){
					Log.e("Recupera_coordenades", "Error converting result "+e.toString());
					try { is.close(); } catch (Exception e2) { }
					return null;
				}
				
				bErrorComuni = false;
				
				return null;
			}
			protected void onPostExecute(Void res) {
				bEnviantDades = false;
			}
		}.execute();
	}
	

	/**
	 * Drives the state machine from the main thread, one step per second, in place of callbacks
	 * from the AsyncTasks.
	 */
	public class MyCount extends CountDownTimer{
        public MyCount(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
        }

        /**
         * Nothing runs when the full duration passes.
         */
        @Override
        public void onFinish() {
                
        }

        // Advances the state machine once no request is pending
        @Override
        public void onTick(long millisUntilFinished) {

        	Log.d("onTick", "onTick ..." + nEstat);
        	
    		// While a request is running the tick does nothing, so each state change waits for
    		// onPostExecute.
    		if (!bEnviantDades) {
    			if (bErrorComuni) {
    				Toast toast = Toast.makeText(Inscripcio1Activity.this, "Error de comunicación", Toast.LENGTH_LONG);
    				toast.show();
    				
    				bErrorComuni = false;
    				// Going back to ESTAT_NONE makes the switch below a no-op, so after an error
    				// the timer keeps ticking without doing anything.
    				nEstat = ESTAT_NONE;
    			}

    			switch(nEstat) {
				// Once the id lookup has ended without error, the next tick saves.
				case ESTAT_ID_USUARI:
					nEstat = ESTAT_DESA;
		        	
					break;
				case ESTAT_INSEREIX_USUARI:
					// An id of "-1" starts the lookup and waits in ESTAT_ID_USUARI; any other id
					// goes straight to saving.
					if (Dades.Data[Dades_App.DATO_INT_ID_USUARI].equals("-1")) {
						Recupera_id_usuari();
						nEstat = ESTAT_ID_USUARI;
					} else {
						nEstat = ESTAT_DESA;
					}
					break;
				case ESTAT_DESA:	
				
					// Appends the record, then writes the whole list to the XML file that onStart
					// reads.
					HistorialList.add(Dades);
					
					int nResult = Utilitats.GuardaDadesApp(Inscripcio1Activity.this, "dades_App.xml", "dades", HistorialList);
					// GuardaDadesApp returns a string resource id; on success it is replaced by
					// the InfoDadesOK message.
					if (nResult == R.string.ResultOk)
						nResult = R.string.InfoDadesOK;
					
					Toast toast = new Toast(Inscripcio1Activity.this);
					// Inflates the custom toast layout, using lytLayout as its parent for layout
					// parameters.
					View toast_layout = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.lytLayout));
					toast.setView(toast_layout);
		
					TextView textView = (TextView) toast_layout.findViewById(R.id.toastMessage);
					textView.setText(nResult);
		
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.show();
		
					Intent returnIntent = new Intent();
					
					
					// Tells the calling activity the profile was saved; the returned intent has no
					// extras.
					setResult(Activity.RESULT_OK,returnIntent);

					// finish() also cancels this timer, so this case runs only once.
					finish();

					break;
    			}
    		}
    	}
	}

}
