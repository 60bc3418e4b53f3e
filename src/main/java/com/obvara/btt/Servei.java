/*
 * Checks a saved event list every four minutes and posts a picture notification for an event that
 * falls due within seven days. A Handler-driven loop, started on the first onStartCommand, calls
 * comprova_dates_events. That method reads the list with Utils.Llig_JSON, compares rough day
 * numbers, notifies at most one event, removes it and saves the shorter list with
 * Utils.Guarda_JSON. bdiaguardat holds the day of the month of the last notification and blocks
 * further notifications on any day with that same number.
 */
package com.obvara.btt;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

public class Servei  extends Service
{
    //////////// 240,000 ms son 4 minuts
    private static final int TEMPS_COUNTER = 240000;
    MyCountDownTimer counter;
    /**
     * Margin in counted days: an event is due once its day number is less than today's plus this
     * value.
     */
    private static final int DIES_MARGE = 7;
    /**
     * Starts at 0 and lives only as long as this service instance.
     */
    int bdiaguardat;

    ////////////////////////////////////////////////////////////////////////////////////7
    public Servei()
    {
        bdiaguardat=0;
        Log.d("RunningTickets","Comença servei RunningTickets...");
    }

    ////////////////////////////////////////////////////////////////////////////////////7
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (counter == null)
        {
            counter = new MyCountDownTimer(TEMPS_COUNTER);
            counter.Start();
        }

        // START_STICKY asks the system to restart the service after it is killed. Only the first
        // onStartCommand starts the handler loop; onDestroy removes it.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (counter != null)
            counter.handler.removeCallbacksAndMessages(null);
    }

    ////////////////////////////////////////////////////////////////////////////////////7
    private void comprova_dates_events()
    {
        Log.d("RunningTickets","Comença comprova_dates_events...");
        //// Llig la llista
        Utils util= new Utils();
        // Llig_JSON fills this list and returns a string resource id. Only R.string.ResultOk lets
        // the check go on.
        ArrayList<Dades_Comunitat_App> Llistat_events = new ArrayList<Dades_Comunitat_App>();
        /// Assigna el resultat de la lectura
        int result=util.Llig_JSON(getApplication(),Llistat_events);

        if (result==R.string.ResultOk)
        {
            Log.d("RunningTickets","Comença comprova_dates_events...LLig_OK");
            /// Genera el seu valor
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int mes = calendar.get(Calendar.MONTH)+1;///// Els mesos en java comencen per zero
            int dia = calendar.get(Calendar.DATE);

            for (int x=0;x<Llistat_events.size();x++)
            {
                // Day number is mes*30+year*365+dia, read from Data[14] day, Data[15] month and
                // Data[16] year. Month 3, day 15 gives 105 plus the year's 365 days.
                int ncalculdia=mes*30+year*365+dia;

                // A date field that is not a number makes Integer.valueOf throw. That ends this
                // check, and the Runnable in Start logs it.
                int year_event=Integer.valueOf(Llistat_events.get(x).Data[Dades_Comunitat_App.DATO_INT_ANY]);
                int mes_event=Integer.valueOf(Llistat_events.get(x).Data[Dades_Comunitat_App.DATO_INT_MES]);
                int dia_event=Integer.valueOf(Llistat_events.get(x).Data[Dades_Comunitat_App.DATO_INT_DIA]);

                int ncalculdia_event=mes_event*30+year_event*365+dia_event;

                // True for every event less than seven counted days ahead, past events included.
                // Example: 28 April gives 4*30+28=148 plus the year term. An event on 3 May gives
                // 153, and 148+7=155 is greater, so it is due. One on 10 May gives 160 and is not.
                if (ncalculdia+DIES_MARGE>ncalculdia_event)
                    if (bdiaguardat!=dia)
                    {
                        Log.d("RunningTickets",ncalculdia+"--"+ncalculdia_event);
                        // The notification task is started with the event object before that event
                        // is removed from the list.
                        new generatePictureStyleNotification(getApplicationContext(), getString(R.string.InfoRecordaCursa),Llistat_events.get(x)).execute();
                        //// Esborra l'event
                        Llistat_events.remove(x);
                        //// Ha de guardar la llista actualitzada
                        util.Guarda_JSON(getApplication(),Llistat_events);

                        //// Esborra la marca
                        bdiaguardat=dia;
                        // Only one event is handled per check. Breaking here also stops the loop
                        // from reading the list after the removal shifted its indexes.
                        break;
                    }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////7
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind, so the service runs only through startService.
        return null;
    }

    ///////////////////////////////////////////////////////
    /// Temps de repeticció
    class MyCountDownTimer
    {
        /**
         * Delay between checks in milliseconds, which is TEMPS_COUNTER (four minutes) here.
         */
        private long countDownInterval;
        /**
         * Created in Start on the calling thread, which is the main thread of onStartCommand, so
         * every check runs on the main thread. onDestroy clears its queue.
         */
        Handler handler;

        public MyCountDownTimer(long pCountDownInterval)
        {
            this.countDownInterval = pCountDownInterval;
        }
        public void Start()
        {
            //////Utilitza el Handler per programar l´acció
            handler = new Handler();
            Log.v("RunningTickets", "starting");

            Runnable counter = new Runnable() {
                @Override
                public void run() {
                    Log.d("RunningTickets", countDownInterval+"");
                    // Re-posted before the check, so an exception thrown by comprova_dates_events
                    // does not stop the loop.
                    handler.postDelayed(this, countDownInterval);
                    try {
                        comprova_dates_events();

                    } catch (Exception e) {
                        Log.e("RunningTickets", e.toString());
                    }
                }
            };
            // The first check comes one interval after start, not at once.
            handler.postDelayed(counter, countDownInterval);
        }
    }
}
