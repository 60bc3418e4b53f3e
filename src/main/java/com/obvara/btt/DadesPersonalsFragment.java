/*
 * Shows a personal-data sign-up form, fills it when the fragment starts from the first record
 * loaded from dades_App.xml, and on the floating button validates the fields, copies them into the
 * shared Dades record and sends them to a server. Sending runs in AsyncTasks that post
 * form-encoded fields over HTTP and write the reply into the record's user-id slot. A
 * CountDownTimer ticks once a second on the main thread and moves nEstat from the insert step,
 * through an id lookup when the slot holds "-1", to saving the list locally with a result toast.
 * The tasks and the timer communicate only through bEnviantDades, bErrorComuni, nEstat and Dades.
 * onCreateView must run before onStart, which writes into the views it looks up, and onPause stops
 * the timer.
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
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

/**
 * Fragment with the user's personal data form.
 */
public class DadesPersonalsFragment extends Fragment {
	/**
	 * Endpoint for the id lookup; parameters travel in the POST body, not after the question mark.
	 */
	public static final String ADREÇA_ID_USUARI = "http://races.example/curses_populars/recupera_usuari.php?";
	/**
	 * Endpoint for the insert request, also posted with a form-encoded body.
	 */
	public static final String ADREÇA_INSEREIX_USUARI = "http://races.example/curses_populars/insereix_usuari.php?";
	/**
	 * Step codes for nEstat: NONE is idle, INSEREIX_USUARI follows the insert request, ID_USUARI
	 * follows an id lookup, and DESA saves on the next tick.
	 */
	public static final int ESTAT_NONE = 0;
	public static final int ESTAT_ID_USUARI = 1;
	public static final int ESTAT_INSEREIX_USUARI = 2;
	public static final int ESTAT_DESA = 3;
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
	View rootView;
    EditText TxtNom;
    EditText TxtCognom;
    EditText TxtDomicili;
    EditText TxtPoblacio;
    EditText TxtCP;
    EditText TxtDNI;
    EditText TxtTelefon;
    EditText TxtEmail;
    EditText TxtDataNaixement;
    EditText TxtClub;
    Spinner spnSexe;
    Spinner spnTalla;
    String[] sPreu; 
    /**
     * True from a task's onPreExecute until its onPostExecute; while set, each timer tick only
     * logs.
     */
    boolean bEnviantDades=false;
    /**
     * Set true before each request and cleared only once a reply has been read and accepted, so a
     * request that ends with it still true makes the next tick report a communication error.
     */
    boolean bErrorComuni=false;
    
    Utils Utilitats = new Utils();
    /**
     * Records loaded from dades_App.xml; onStart shows only index 0, and saving appends Dades
     * before the whole list is written back.
     */
    ArrayList<Dades_App> HistorialList = new ArrayList<Dades_App>();
    /**
     * The record the form reads from and writes to, and the one both tasks encode and update.
     */
    Dades_App Dades = new Dades_App();
    Uri uri =null;
    /**
     * Current step of the send sequence, advanced only by MyCount.onTick and set to the insert
     * step by BtnAltaEvent.
     */
    int nEstat = ESTAT_NONE;
    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static DadesPersonalsFragment newInstance(int sectionNumber) {
        DadesPersonalsFragment fragment = new DadesPersonalsFragment();
        Bundle args = new Bundle();
        // The section number travels in the arguments Bundle so onAttach can report it to
        // MainActivity, and it survives recreation.
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor the platform uses when it recreates the fragment; arguments
     * come back from the stored Bundle.
     */
    public DadesPersonalsFragment() {
    }

    @Override
    public void onStart () {
    	super.onStart() ;
		// The form is filled only when loading reports ResultOk; an empty list falls back to a
		// fresh Dades_App.
		if (Utilitats.cargarDadesApp(getActivity(), "dades_App.xml", HistorialList) ==  R.string.ResultOk)
		{
			if (HistorialList.size() > 0)
				Dades = HistorialList.get(0);
			else
				Dades = new Dades_App();
	    	// Each text field treats a stored "0" as empty and clears the control; any other value
	    	// is shown unchanged.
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
	    	// Only "M" selects position 0; any other value selects position 1, matching
	    	// BtnAltaEvent, which stores "M" for position 0 and "F" otherwise.
	    	if (Dades.Data[Dades_App.DATO_INT_SEXE].equals("M"))
	    		spnSexe.setSelection(0);
	    	else
	    		spnSexe.setSelection(1);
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
	    	// Unlike the other fields, a stored "0" leaves the club field untouched instead of
	    	// clearing it.
	    	if (!Dades.Data[Dades_App.DATO_INT_CLUB].equals("0"))
	    		TxtClub.setText(Dades.Data[Dades_App.DATO_INT_CLUB]);
	    	// S, M, L and XL map to positions 0 to 3 of the size spinner, and anything else goes
	    	// to 4; saving stores the selected item text, so this holds only while those items
	    	// read exactly S, M, L and XL.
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
		}
	    
		
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       
        // Inflated without attaching, since the returned view is added to the container by the
        // fragment machinery.
        rootView = inflater.inflate( R.layout.activity_singup, container, false);
    	super.onCreate(savedInstanceState);
	    // Every lookup here must succeed, because onStart and BtnAltaEvent use these fields
	    // directly.
	    TxtNom =(EditText)rootView.findViewById(R.id.edtNom);
	    TxtCognom =(EditText)rootView.findViewById(R.id.edtCognom);
	    TxtDomicili =(EditText)rootView.findViewById(R.id.EdtDomicili);
	    TxtPoblacio =(EditText)rootView.findViewById(R.id.EdtLlicencia);
	    TxtCP =(EditText)rootView.findViewById(R.id.EdtCP);
	    TxtDNI =(EditText)rootView.findViewById(R.id.edtDNI);
	    TxtTelefon =(EditText)rootView.findViewById(R.id.edtTelefon);
	    TxtEmail =(EditText)rootView.findViewById(R.id.edtEmail);
	    TxtDataNaixement =(EditText)rootView.findViewById(R.id.EdtDataNaixement);
	    TxtClub =(EditText)rootView.findViewById(R.id.EdtClub);
	    
	    //Spinner is a dropdown list view in Android
	    spnSexe = (Spinner)rootView.findViewById( R.id.spnSexe);
	    
	    //Create an ArrayAdapter using the string array and a custom layout
	    ArrayAdapter<CharSequence> foodadapter = ArrayAdapter.createFromResource(
	                   getActivity(), R.array.sexe, R.layout.spinner_sexe );
	    
	    //Specify the layout to use when the list of choices appear
	    foodadapter.setDropDownViewResource( R.layout.spinner_sexe);
	    
	    //Link it with Spinner, means now Spinner is hooked with the data
	    spnSexe.setAdapter(foodadapter);
	    //spnTalla
	    spnTalla = (Spinner) rootView.findViewById(R.id.spnTalla);
	    // Create an ArrayAdapter using the string array and a custom layout
	     ArrayAdapter<CharSequence> foodadapter2 = ArrayAdapter.createFromResource(
	    		 getActivity(), R.array.Talla, R.layout.spinner_sexe );
	    // Specify the layout to use when the list of choices appear
	     foodadapter2.setDropDownViewResource( R.layout.spinner_sexe);
	    //Link it with Spinner, means now Spinner is hooked with the data
	     spnTalla.setAdapter( foodadapter2);
	
	    // The floating button starts the validate-and-send sequence through BtnAltaEvent.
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
	public void onPause () {
		super.onPause() ;
		// Stopping the timer also stops the state sequence: a request in flight still finishes,
		// but nothing saves its result until the next button press starts a new timer.
		if (counter !=null)
			counter.cancel();
	}
    @Override
    public void onAttach(Activity activity) {
        // The host must be MainActivity and the fragment must carry arguments from newInstance,
        // since the cast and getArguments().getInt rely on both.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
	public void BtnAltaEvent(View Botton){
		ComprobarNif DNI; 
	    DNI = new ComprobarNif();
		// Checks run in a fixed order and stop at the first failure with one toast: birth date
		// format, email present, DNI present, DNI accepted by ComprobarNif.Valid, name, surname,
		// then town.
		if (!ValidaDataNaixement()){
			Toast toast = Toast.makeText(getActivity(),getString( R.string.txtDataNaixement) + " (dd-mm-aaaa) " + getString( R.string.infoIncorrecto), Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		if (TxtEmail.getText().toString().equals("")){
			Toast toast = Toast.makeText(getActivity(),getString( R.string.txtEmail) + " " + getString( R.string.infobuit), Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		if (TxtDNI.getText().toString().equals("")){
			Toast toast = Toast.makeText(getActivity(),getString( R.string.txtDNI) + " " + getString( R.string.infobuit), Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		if (!DNI.Valid(TxtDNI.getText().toString())) {
			Toast toast = Toast.makeText(getActivity(),getString( R.string.txtDNI) + " " + getString( R.string.infoIncorrecto), Toast.LENGTH_LONG);
			toast.show();
			return;
        }
		if (TxtNom.getText().toString().equals("")){
			Toast toast = Toast.makeText(getActivity(),getString( R.string.txtNom) + " " + getString( R.string.infobuit), Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		if (TxtCognom.getText().toString().equals("")){
			Toast toast = Toast.makeText(getActivity(),getString( R.string.txtCognom) + " " + getString( R.string.infobuit), Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		if (TxtPoblacio.getText().toString().equals("")){
			Toast toast = Toast.makeText(getActivity(),getString( R.string.txtPoblacio) + " " + getString( R.string.infobuit), Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		// Fields are copied into Dades only after every check passes; any slash in the birth date
		// becomes a dash.
		Dades.Data[Dades_App.DATO_INT_NOM] = TxtNom.getText().toString();
		Dades.Data[Dades_App.DATO_INT_COGNOM] = TxtCognom.getText().toString();
		Dades.Data[Dades_App.DATO_INT_DOMICILI] = TxtDomicili.getText().toString();
		Dades.Data[Dades_App.DATO_INT_POBLACIO] = TxtPoblacio.getText().toString();
		Dades.Data[Dades_App.DATO_INT_CP] = TxtCP.getText().toString();
		Dades.Data[Dades_App.DATO_INT_DNI] = TxtDNI.getText().toString();
		Dades.Data[Dades_App.DATO_INT_TELEFON] = TxtTelefon.getText().toString();
		Dades.Data[Dades_App.DATO_INT_EMAIL] = TxtEmail.getText().toString();
		Dades.Data[Dades_App.DATO_INT_NAIXEMENT] = TxtDataNaixement.getText().toString();
		Dades.Data[Dades_App.DATO_INT_NAIXEMENT] = Dades.Data[Dades_App.DATO_INT_NAIXEMENT].replace("/", "-");
		Dades.Data[Dades_App.DATO_INT_CLUB] = TxtClub.getText().toString();
		// Size is stored as the selected item's text, which onStart maps back to a position by
		// comparison.
		Dades.Data[Dades_App.DATO_INT_TALLA] = spnTalla.getSelectedItem().toString();
		// Position 0 is stored as "M" and any other as "F".
		if (spnSexe.getSelectedItemPosition() == 0)
        	 Dades.Data[Dades_App.DATO_INT_SEXE] =  "M";
		else
			Dades.Data[Dades_App.DATO_INT_SEXE] =  "F";
		// execute runs onPreExecute on this thread before returning, so bEnviantDades is already
		// true when the first tick arrives.
		Insereix_usuari();
		nEstat = ESTAT_INSEREIX_USUARI;
		if (counter != null)
			counter.cancel();
        // Any previous timer is cancelled and replaced, so one timer ticks at a time; 50,000,000
        // ms is about 13.9 hours, ticking every 1000 ms.
        counter = new MyCount(50000000, 1000);
        counter.start();
	}
	/**
	 * Reads dd-mm-yyyy by position: it needs two dashes, then parses characters 0-1 as day, 3-4 as
	 * month and 6-9 as year; e.g. 05-03-1980 gives day 5, month 3, year 1980 and passes. Day must
	 * be below 32, month below 13, year above 1940, and a short or non-numeric string throws
	 * inside the try and yields false.
	 */
	public boolean ValidaDataNaixement() {
		boolean bResultat = false;
		String sDataNaixement = TxtDataNaixement.getText().toString();
		if (sDataNaixement.indexOf("-") != -1) {
			if (sDataNaixement.substring(sDataNaixement.indexOf("-") + 1).indexOf("-") != -1) {
				try {
					int dia = Integer.parseInt(sDataNaixement.substring(0, 2));
					int mes = Integer.parseInt(sDataNaixement.substring(3, 5));
					int any = Integer.parseInt(sDataNaixement.substring(6, 10));
					if (dia < 32)
						if (mes < 13)
							if (any > 1940)
								bResultat= true;
				} catch (Exception e) {
					bResultat = false;
				}
			}
		}
		return bResultat;
	}

	private static final int FILE_SELECT_CODE = 0;
	public void showFileChoose() {
	    // Asks the system chooser for any openable file under request code FILE_SELECT_CODE; with
	    // no app to handle it, a short toast asks for a file manager.
	    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	    intent.setType("*/*");
	    intent.addCategory(Intent.CATEGORY_OPENABLE);

	    try {
	        startActivityForResult(
	                Intent.createChooser(intent, "Select a File to Upload"),
	                FILE_SELECT_CODE);
	    } catch (ActivityNotFoundException ex) {
	        // Potser l'usuari no té cap FileManager
	    	Toast.makeText(getActivity(), "Please install a File Manager.",
	                Toast.LENGTH_SHORT).show();
	    }
	}
	/**
	 * Timer shared by BtnAltaEvent and onPause, null until the first send.
	 */
	MyCount counter =null;
	/**
	 * Created on the main thread, so its callbacks run there and can show toasts; each tick reads
	 * the flags and nEstat written by the tasks and advances at most one step.
	 */
	public class MyCount extends CountDownTimer 
	{
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			
		}

		@Override
		public void onFinish() {
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.d("onTick", "onTick ..." + nEstat);
			// An error flag still set after a finished request shows one toast and resets to
			// ESTAT_NONE, so the switch below then takes no step.
			if (!bEnviantDades){
				if (bErrorComuni)
				{
					Toast toast = Toast.makeText(getActivity(),"Error de comunicación", Toast.LENGTH_LONG);
					toast.show();
					bErrorComuni = false;
					nEstat = ESTAT_NONE;
				}
				switch (nEstat)
				{
					// After a lookup finishes, the next tick saves whatever id it wrote, including
					// "-1".
					case ESTAT_ID_USUARI:
						nEstat = ESTAT_DESA;
						break;
					case ESTAT_INSEREIX_USUARI:
						// "-1" means the insert reply contained OK, so a lookup by name and
						// surname is started; any other value is taken as the id and saved on the
						// next tick.
						if(Dades.Data[Dades_App.DATO_INT_ID_USUARI].equals("-1")){
							//Si no tenim l'identificador el tornem a demanar
							Recupera_id_usuari();
							nEstat = ESTAT_ID_USUARI;
						}
						else 
							nEstat = ESTAT_DESA;
						break;
					case ESTAT_DESA:
						// The whole list, now with Dades appended, is passed to GuardaDadesApp,
						// whose result picks the toast text.
						HistorialList.add(Dades);
						int result;
						// Both branches build the same custom_toast layout and differ only in the
						// message, InfoDadesOK on ResultOk and ErrorAlta otherwise.
						if (Utilitats.GuardaDadesApp(getActivity(), "dades_App.xml", "dades", HistorialList) == R.string.ResultOk) 
			    		{ 
			        	    result = R.string.InfoDadesOK; 
				    		//Construïm un Toast 
				        	Toast toast = new Toast(getActivity()); 
				        	//Inflem el toast amb el Layout 
				        	View toast_layout = getActivity().getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.lytLayout)); 
				        	//Caldrà intanciar el layout del custom_toast 
				        	toast.setView(toast_layout); 
				        	//Obtenim el missatge segons la variable 'result' 
				        	TextView textView = (TextView) toast_layout.findViewById(R.id.toastMessage); 
				        	textView.setText(result); 
				        	toast.setDuration(Toast.LENGTH_SHORT); 
				        	toast.show(); 
			    		}
		        	    else  
			    		{ 
			        	    //Definim el Toast amb l'error d'alta
			        	    result = R.string.ErrorAlta;
			        	   //Construïm un Toast 
			        	   Toast toast = new Toast(getActivity()); 
			        	    //Inflem el toast amb el Layout 
			        	   View toast_layout = getActivity().getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.lytLayout)); 
			        	    //Caldrà intanciar el layout del custom_toast 
			        	   toast.setView(toast_layout); 
			        	    //Obtenim el missatge segons la variable 'result' 
			        	   TextView textView = (TextView) toast_layout.findViewById(R.id.toastMessage); 
			        	   textView.setText(result); 
			        	   toast.setDuration(Toast.LENGTH_SHORT); 
			        	   toast.show();
			        	   
			        	} 
						// Either outcome returns to idle, so later ticks do nothing until the next
						// button press.
						nEstat = ESTAT_NONE;
						
						
						break;
			}
				
			}
		}
		
		}
	
	public void Recupera_id_usuari(){
	    // Looks up the user id by name and surname: onPreExecute marks a request in flight and
	    // presumes an error, doInBackground clears the error only after reading a reply, and
	    // onPostExecute releases the timer.
	    new AsyncTask<Void,Void,Void>() {
	        @Override
	        protected void onPreExecute() {
	        	bEnviantDades = true;
	        	bErrorComuni = true;
			}
			@Override
	        protected Void doInBackground(Void... params) {
			    String sparams="";
			    try
			    {
			    	// If encoding fails, sparams stays empty and an empty body is still posted.
			    	sparams = "nom=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_NOM], "UTF-8") + "&cognoms=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_COGNOM], "UTF-8");
			    } catch (UnsupportedEncodingException e) {
			        e.printStackTrace();
			    }
			    String sAdress= ADREÇA_ID_USUARI;
			    Log.d("Recupera_coordenades", "Adreça -->" + ADREÇA_ID_USUARI);
		        InputStream is;
		        //http post
		        try{
		        	HttpClient httpclient = new DefaultHttpClient();
		          HttpPost httppost = new HttpPost(sAdress);
		          StringEntity cos = new StringEntity(sparams);
		          cos.setContentType("application/x-www-form-urlencoded");
		          httppost.setEntity(cos);
		          // Any failure building or sending the request returns with bErrorComuni still
		          // true, so the next tick reports a communication error.
		          HttpResponse response = httpclient.execute(httppost);
		          HttpEntity entity = response.getEntity();
		          is = entity.getContent();
		        }catch(Exception e){
		                Log.e("Recupera_coordenades", e.toString());
		                return null;
		        }

		        //convert response to string
		        try{
		            // The reply is read line by line with a newline added after each line, so a
		            // stored id keeps that trailing newline.
		            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
		            StringBuilder sb = new StringBuilder();
		            String line = null;
		            while ((line = reader.readLine()) != null) {
		            	sb.append(line + "\n");
		            }
		            is.close();
		    
		            String result = sb.toString();

		                
		            		// A reply containing "[]" anywhere counts as no match and stores "-1";
		            		// otherwise the whole reply text becomes the id.
		            		if (result.contains("[]")) //Si no hem recuperat l'usuari..."[]"
		            			Dades.Data[Dades_App.DATO_INT_ID_USUARI] = "-1";
		            		else
		            			Dades.Data[Dades_App.DATO_INT_ID_USUARI] = result;
		            
		            bErrorComuni=false;
		            	                
		           
		        }catch(Exception e){
		            Log.e("Recupera_coordenades", "Error converting result "+e.toString());
		            try { is.close(); } catch (Exception e2) { }
		            return null;
		        }

	            return null;
		    }

		
		@Override
        protected void onPostExecute(Void res) {
			// Runs on the main thread after doInBackground, letting the next tick act on what it
			// wrote.
			bEnviantDades = false;
			
		}
	    }.execute();
	}
	public void Insereix_usuari(){
	    new AsyncTask<Void,Void,Void>() {
	        @Override
	        protected void onPreExecute() {
	        	bEnviantDades = true;
	        	bErrorComuni = true;
			}
			@Override
	        protected Void doInBackground(Void... params) {
			    String sparams="";
			    try
			    {
			    	// Posts name, surname, club, email, address, DNI, town, phone and birth date,
			    	// each URL-encoded as UTF-8; sex and size are not sent.
			    	sparams = "nom=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_NOM], "UTF-8") + "&cognoms=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_COGNOM], "UTF-8") + "&club=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_CLUB], "UTF-8") + "&email=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_EMAIL], "UTF-8") + 
			    			"&domicili=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_DOMICILI], "UTF-8") + "&dni=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_DNI], "UTF-8") + "&poblacio=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_POBLACIO], "UTF-8")+ 
			    			"&telefon=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_TELEFON], "UTF-8") + "&data_naix=" + URLEncoder.encode(Dades.Data[Dades_App.DATO_INT_NAIXEMENT], "UTF-8");
			    } catch (UnsupportedEncodingException e) {
			        e.printStackTrace();
			    }
			    String sAdress= ADREÇA_INSEREIX_USUARI;
			    Log.d("Recupera_coordenades", "Adreça -->" + ADREÇA_INSEREIX_USUARI);
		        InputStream is;
		        //http post
		        try{
		        	HttpClient httpclient = new DefaultHttpClient();
		          HttpPost httppost = new HttpPost(sAdress);
		          StringEntity cos = new StringEntity(sparams);
		          cos.setContentType("application/x-www-form-urlencoded");
		          httppost.setEntity(cos);
		          // A failure here leaves bErrorComuni true, so the timer shows the error and goes
		          // idle instead of looking up an id.
		          HttpResponse response = httpclient.execute(httppost);
		          HttpEntity entity = response.getEntity();
		          is = entity.getContent();
		        }catch(Exception e){
		                Log.e("Recupera_coordenades", e.toString());
		                return null;
		        }

		        //convert response to string
		        try{
		            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
		            StringBuilder sb = new StringBuilder();
		            String line = null;
		            while ((line = reader.readLine()) != null) {
		            	sb.append(line + "\n");
		            }
		            is.close();
		    
		            String result = sb.toString();
		            // Tested in order: "MAL" anywhere keeps the error flag set, so a reply
		            // containing both MAL and OK counts as rejected; then "OK" stores "-1" so the
		            // timer looks the id up, and any other reply is stored whole as the id.
		            if (result.contains("MAL")) {
		            	//El servidor ha rebutjat l'alta: mantenim l'error
		            	bErrorComuni = true;
		            	return null;
		            }
		            else if (result.contains("OK"))
		            	Dades.Data[Dades_App.DATO_INT_ID_USUARI] = "-1";
		            else
		            		Dades.Data[Dades_App.DATO_INT_ID_USUARI] = result;
		            
		            bErrorComuni=false;
		            	                
		           
		        }catch(Exception e){
		            Log.e("Recupera_coordenades", "Error converting result "+e.toString());
		            try { is.close(); } catch (Exception e2) { }
		            return null;
		        }

	            return null;
		    }

		
		@Override
        protected void onPostExecute(Void res) {
			// Releases the timer; if bErrorComuni is still set, the next tick shows the error
			// toast.
			bEnviantDades = false;
			
		}
	    }.execute();
	}
}
