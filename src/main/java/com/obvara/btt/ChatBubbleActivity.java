/*
 * Shows an event's earlier comments as chat bubbles and posts new ones to a server. onCreate reads
 * the COMENTARIS list from the launching intent and adds each one as a bubble with its date above
 * the text. Enter or the send button call sendChatMessage, which shows the new bubble at once,
 * clears the field, stamps today's date and takes the event name from the EVENT extra.
 * inserta_comentari then sends name, comment and date in the query string on an AsyncTask, and
 * onPostExecute shows an error toast unless a reply was read that did not contain "MAL".
 */
package com.obvara.btt;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class ChatBubbleActivity extends Activity {

	private static final String ADREÇA_INSERTA_COMENTARIS = "http://app-server.example/curses_populars/inserta_comentari_event.php?nom=";

	private static final String TAG = "ChatActivity";

	private ChatArrayAdapter chatArrayAdapter;

	private ListView listView;
	private EditText chatText;
	private Button buttonSend;

	Intent intent;

	ArrayList<Comentari> comentaris;
	boolean bEnviantDades = false;
	boolean bErrorComuni = false;
	private boolean side = false;


	String sComentari = "";
	String sNom = ""; 				//Nom de l'event
	String sData = ""; 				//Data del comentari

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chat);

		buttonSend = (Button) findViewById(R.id.buttonSend);
		listView = (ListView) findViewById(R.id.listView1);

		chatArrayAdapter = new ChatArrayAdapter(getApplicationContext(),R.layout.activity_chat_singlemessage);

		listView.setAdapter(chatArrayAdapter);
		chatText = (EditText) findViewById(R.id.chatText);
		chatText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Returning true consumes the Enter key-down; other keys and actions return
					// false and go on to the EditText.
					return sendChatMessage();
				}
				return false;
			}
		});

		buttonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendChatMessage();
			}
		});

		// This transcript mode, together with the observer below, keeps the newest bubble in view
		// whenever a message is added.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		listView.setAdapter(chatArrayAdapter);

		// to scroll the list view to bottom on data change
		chatArrayAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				// onChanged fires after an add, so the count is at least one and this selects the
				// newest row.
				listView.setSelection(chatArrayAdapter.getCount() - 1);
			}
		});


		Intent iin= getIntent();
		Bundle extras = iin.getExtras(); 
		if(extras !=null)
		{
			// The launching intent must carry this extra, since the loop below reads comentaris
			// without a null check.
			comentaris = (ArrayList<Comentari>)extras.getSerializable("COMENTARIS");
		} 
		
		// Per a cada comentari afegim aquest al ListView
	    for (int i = 0; i < comentaris.size(); i++){
	    	// Stored comments are added with the flag true, while sendChatMessage adds with false,
	    	// so that flag tells the two kinds apart.
	    	chatArrayAdapter.add(new ChatMessage(true, comentaris.get(i).sData + "\n" + comentaris.get(i).sComentari));
	    }	
	}

	private boolean sendChatMessage() {
		// The bubble is added before the send and stays whether or not the request succeeds.
		chatArrayAdapter.add(new ChatMessage(false, chatText.getText()
				.toString()));
		sComentari = chatText.getText().toString();
		chatText.setText("");
		Calendar c = Calendar.getInstance();

		// Calendar.MONTH is zero-based, hence +1; day and month are not padded, so day 5 of month
		// index 2 gives "5/3/" followed by the year.
		int mes = c.get(Calendar.MONTH)+1;
		int dia = c.get(Calendar.DATE);
		int any = c.get(Calendar.YEAR);
		sData = dia+"/"+mes+"/"+any;
		
		// recuperem el nom de l'event
		Intent iin= getIntent();
		Bundle extras = iin.getExtras(); 
		// The event name is read again from the EVENT extra on every send; with no extras, sNom
		// keeps its earlier value.
		if(extras !=null)
		{
			Dades_Comunitat_App dades = (Dades_Comunitat_App)extras.getSerializable("EVENT");
			sNom = dades.Data[Dades_Comunitat_App.DATO_INT_NOM]; 			
		}  
		
		inserta_comentari();
		return true;
	}

	public void inserta_comentari()
	{	
    	class Connect extends AsyncTask<Void, Void, Void> {
    		@Override
            protected void onPreExecute() {
		    	bEnviantDades=true;
		    	// bErrorComuni starts true and is cleared only after a non-empty reply without
		    	// "MAL" is read, so every other outcome ends in the toast.
		    	bErrorComuni=true;
    		}

            @Override
            protected Void doInBackground(Void... params) {
        	    InputStream is;
               // creem la sessió i l'objecte que conté l'adreça del servidor
              try{
		    	    // The name is URL-encoded with the platform default charset and the comment as
		    	    // UTF-8; sData is appended as is, with its slashes unencoded.
		    	    String sAdreça =ADREÇA_INSERTA_COMENTARIS + URLEncoder.encode(sNom ) + "&comentari=" +  URLEncoder.encode(sComentari, "UTF-8") + "&data=" + sData;
	    	    	Log.d("inserta_comentari", "Comença la funció ..." + sAdreça);
	    	        HttpClient httpclient = new DefaultHttpClient();
	    		    HttpPost httppost = new HttpPost(sAdreça);

	    		    // enviem les dades i tanquem datos
	    		    HttpResponse response = httpclient.execute(httppost);
	    		    HttpEntity entity = response.getEntity();
	    		    is = entity.getContent();
            	} catch(Exception e){
		            	Log.e("inserta_comentari", e.toString());
		                                // Returning here leaves bErrorComuni true, so
		                                // onPostExecute shows the toast.
		                                return null;
                }


                // convertim a un string llegible els retornats
                Log.d("inserta_comentari", "convert response to string ...");
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuffer buffer = new StringBuffer();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line + "\n");
                    }
                    // An empty reply also counts as an error, since the flag is still true.
                    if (buffer.length() == 0) return null;
                    is.close();
                    String result = buffer.toString();
                    Log.d("inserta_comentari", result);
                    // Any reply containing MAL counts as a failure; any other non-empty reply
                    // counts as success.
                    if (result.contains("MAL")) return null;
                    bErrorComuni = false;

                } catch (Exception e) {
                        Log.e("Recupera_events_mychip", "Error converting result " + e.toString());
                        
                } finally {
                    // The finally closes the stream on every path out of the try, including the
                    // early returns; any exception from a second close is swallowed.
                    try { is.close(); } catch (Exception e) { }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void res) {
            	bEnviantDades=false;
            	// onPostExecute runs on the UI thread, so the toast can be shown here with the
            	// activity as context.
            	if (bErrorComuni) Toast.makeText(ChatBubbleActivity.this, "Error de comunicación", Toast.LENGTH_LONG).show();
             }
        }

        Connect send = new Connect();
        send.execute();
	}
}
