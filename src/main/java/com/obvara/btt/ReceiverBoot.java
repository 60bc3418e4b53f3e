/*
 * Starts the Servei service from any broadcast this receiver gets; onReceive does not check the
 * intent's action before calling startService.
 */
package com.obvara.btt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverBoot extends BroadcastReceiver
{

    ///////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Arrenca el servei periòdic
        Intent startServiceIntent = new Intent(context, Servei.class);
        context.startService(startServiceIntent);
    }
}
