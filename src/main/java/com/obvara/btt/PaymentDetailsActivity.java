/*
 * Runs a paid registration in two steps. On first creation it starts Inscripcio1Activity for the
 * runner's details and shows the event name and final price; meanwhile IabHelper is set up and
 * enables the pay button only on success. Paga then starts the purchase, and its listener sets
 * RESULT_CANCELED or RESULT_OK and finishes.
 */
package com.obvara.btt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obvara.btt.util.IabHelper;
import com.obvara.btt.util.IabResult;
import com.obvara.btt.util.Purchase;

/**
 * Pagament de la inscripció a un event de les fonts 12 i 13 amb preu final. Primer demana les
 * dades del corredor a Inscripcio1Activity; després mostra l'event i el preu final i el botó paga
 * amb IabHelper. Torna RESULT_OK només quan el pagament s'ha fet.
 */
public class PaymentDetailsActivity extends AppCompatActivity {
    /**
     * Product id passed to launchPurchaseFlow.
     */
    public static final String SKU_INSCRIPCIO = "inscripcio";
    /**
     * Request codes that tell the details form's result apart from the purchase's.
     */
    private static final int REQUEST_DADES = 1;
    private static final int REQUEST_COMPRA = 2;

    Dades_Comunitat_App j;
    IabHelper mHelper;
    Button btnPagar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);

        // The caller must supply the event under DescripcioFragment.DATO_EVENT; the next lines
        // read it directly.
        j = (Dades_Comunitat_App) getIntent().getSerializableExtra(DescripcioFragment.DATO_EVENT);
        ((TextView) findViewById(R.id.txtTitol)).setText(j.Data[Dades_Comunitat_App.DATO_INT_NOM]);
        ((TextView) findViewById(R.id.txtPreuFinal)).setText(j.Data[Dades_Comunitat_App.DATO_INT_PREU_FINAL] + " €");

        btnPagar = (Button) findViewById(R.id.btnPagar);
        // Kept off until billing setup reports success, so Paga cannot run on a helper that is not
        // ready.
        btnPagar.setEnabled(false);
        btnPagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Paga();
            }
        });

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess())
                    Log.d("mHelper startSetup", "Problem setting up In-app Billing: " + result);
                btnPagar.setEnabled(result.isSuccess());
            }
        });

        // Only on first creation, so a recreated activity does not open the details form again.
        if (savedInstanceState == null) {
            Intent i = new Intent(this, Inscripcio1Activity.class);
            i.putExtra(Inscripcio1Activity.DADES_CURSA, j);
            startActivityForResult(i, REQUEST_DADES);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sense les dades del corredor no es pot pagar
        if (requestCode == REQUEST_DADES && resultCode != RESULT_OK) {
            // Cancelling or backing out of the form closes this screen too, and the caller gets
            // RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public void Paga() {
        // The purchase runs with request code REQUEST_COMPRA and the event's DATO_INT_INDEX value
        // as the last argument; either outcome finishes the activity.
        mHelper.launchPurchaseFlow(this, SKU_INSCRIPCIO, REQUEST_COMPRA, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                if (result.isFailure()) {
                    // The failure toast adds the message from IabResult after the localized text.
                    Toast.makeText(PaymentDetailsActivity.this, getString(R.string.InfoNoPagat) + ": " + result.getMessage(), Toast.LENGTH_LONG).show();
                    setResult(RESULT_CANCELED);
                } else {
                    Toast.makeText(PaymentDetailsActivity.this, getString(R.string.InfoPagat), Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK);
                }
                finish();
            }
        }, j.Data[Dades_Comunitat_App.DATO_INT_INDEX]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // dispose throws IabAsyncInProgressException while an asynchronous operation is still
            // running; here it is only printed.
            mHelper.dispose();
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }
}
