package com.obvara.btt;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import servidor.Servidor;

/**
 * L'arrencada (no és una prova): el host munta la memòria externa, aixeca el servidor de prova i prepara els gràfics natius,
 * el llançador obre MainActivity, i es desa la pantalla a target/pantalla.png.
 */
@RunWith(CorredorRobolectric.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inici {

    @Test
    public void arrenca() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Servidor.arrenca();
        // El runtime natiu del host fixa les seves referències JNI al primer fitxer descodificat: que sigui al fil principal i no als d'ImageLoader.
        BitmapFactory.decodeFile("src/main/res/drawable/estrella.png");
        MainActivity activitat = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView events = (ListView) activitat.findViewById(R.id.lstEvent);
        for (int i = 0; i < 100 && events.getCount() == 0; i++)
            corre();
        for (int i = 0; i < 20; i++)
            corre();

        View pantalla = activitat.getWindow().getDecorView();
        Bitmap imatge = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(imatge));
        File fitxer = new File("target/pantalla.png");
        FileOutputStream sortida = new FileOutputStream(fitxer);
        imatge.compress(Bitmap.CompressFormat.PNG, 100, sortida);
        sortida.close();

        System.out.println("Barra d'acció: " + activitat.getSupportActionBar().getTitle());
        ListView menu = (ListView) activitat.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < menu.getCount(); i++)
            System.out.println("Calaix " + i + ": " + activitat.getResources().getStringArray(R.array.sarray_menu_navigator)[i]);
        System.out.println("Events a la llista: " + events.getCount());
        System.out.println("Pantalla desada a " + fitxer.getAbsolutePath());
    }

    /** Deixa treballar els fils de fons i fa avançar 100 ms el fil principal. */
    private static void corre() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
