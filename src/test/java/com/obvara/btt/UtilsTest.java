/*
 * Robolectric unit tests for Utils' file storage: an XML history on external storage, XML app data
 * in the app's files directory with an external copy, and per-region JSON event files. Each test
 * writes or saves files, calls a Utils save or load method, and checks the returned
 * string-resource code (ResultOk, ErrorMemoriaExt or ErrorExcepcio) and what reads back. The
 * static helpers build Historial and Dades_Comunitat_App records with fixed values, and read a
 * file as UTF-8 text so two reads can be compared.
 */
package com.obvara.btt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class UtilsTest extends ProvaApp {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own Utils.
     */
    final Utils utils = new Utils();
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void lHistorialILesDadesPersonalsFanLaVolta() throws Exception {
        // The stored entry has no Username element, so reading it back must give an empty
        // Username.
        try (FileWriter antic = new FileWriter(new File(Environment.getExternalStorageDirectory(), "historial.xml"))) {
            antic.write("<historial><Data0 Data=\"1-5-2024\"><Velocitat Velocitat=\"11\"/><Distancia Distancia=\"10\"/>"
                    + "<Altitud Altitud=\"40\"/><Temps Temps=\"54:30\"/></Data0></historial>");
        }
        // GuardaHistorial adds to the existing file rather than replacing it: the load afterwards
        // sees the old entry first and the new one second.
        assertEquals(R.string.ResultOk, utils.GuardaHistorial("historial.xml", "historial", registre("8-5-2024", "21", "laia")));
        ArrayList<Historial> llegits = new ArrayList<Historial>();
        assertEquals(R.string.ResultOk, utils.cargarHistorial("historial.xml", llegits));
        assertEquals(2, llegits.size());
        assertEquals(Arrays.asList("1-5-2024", "54:30", ""), Arrays.asList(llegits.get(0).dData, llegits.get(0).Temps, llegits.get(0).Username));
        assertEquals(Arrays.asList("8-5-2024", "21", "laia"), Arrays.asList(llegits.get(1).dData, llegits.get(1).Distancia, llegits.get(1).Username));

        // GuardaListHistorial writes the whole list in place of the file: saving only the second
        // entry leaves one entry, dated 8-5-2024.
        assertEquals(R.string.ResultOk, utils.GuardaListHistorial("historial.xml", "historial", new ArrayList<Historial>(llegits.subList(1, 2))));
        // Emptied first so the size check counts only what this load returns.
        llegits.clear();
        utils.cargarHistorial("historial.xml", llegits);
        assertEquals(1, llegits.size());
        assertEquals("8-5-2024", llegits.get(0).dData);

        Dades_App dades = new Dades_App();
        dades.Data[Dades_App.DATO_INT_NOM] = "Laia";
        dades.Data[Dades_App.DATO_INT_ID_USUARI] = "77";
        // Dades_App goes to the app's internal files directory (getFilesDir), not external
        // storage; loading it must give back the same Data array, element by element.
        assertEquals(R.string.ResultOk, utils.GuardaDadesApp(app, Dades_App.DATO_FILE_STORE, "dades", new ArrayList<Dades_App>(Collections.singletonList(dades))));
        ArrayList<Dades_App> desades = new ArrayList<Dades_App>();
        assertEquals(R.string.ResultOk, utils.cargarDadesApp(app, Dades_App.DATO_FILE_STORE, desades));
        assertEquals(Arrays.asList(dades.Data), Arrays.asList(desades.get(0).Data));
        // Copying that internal file to external storage as llistat.xml checks that
        // cargarLlistatApp reads the same XML layout that GuardaDadesApp writes.
        Files.copy(new File(app.getFilesDir(), Dades_App.DATO_FILE_STORE).toPath(),
                new File(Environment.getExternalStorageDirectory(), "llistat.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        desades.clear();
        assertEquals(R.string.ResultOk, utils.cargarLlistatApp("llistat.xml", desades));
        assertEquals(Arrays.asList(dades.Data), Arrays.asList(desades.get(0).Data));
    }

    @Test
    public void elsFitxersJSONSeguixenLesSevesRegles() throws Exception {
        ArrayList<Dades_Comunitat_App> events = new ArrayList<Dades_Comunitat_App>(Arrays.asList(
                event("Legua", "5"), event("10K", "12"), event("Cross", "13"), event("Nocturna", "1")));
        ArrayList<Dades_Comunitat_App> llegits = new ArrayList<Dades_Comunitat_App>();
        utils.Guarda_JSON(app, 0, events);
        // Region 0 is stored as Andalucia.json, and its nombre field counts all four saved events.
        assertEquals(4, new JSONObject(llig(new File(app.getFilesDir(), "Andalucia.json"))).getInt("nombre"));
        assertEquals(R.string.ResultOk, utils.Llig_JSON(app, 0, llegits));
        // Yet reading region 0 returns only Cross (font 13) and Nocturna (font 1); Legua (font 5)
        // and 10K (font 12) are left out.
        assertEquals(Arrays.asList("Cross", "Nocturna"), noms(llegits));
        // Without a region argument, saving and then reading round-trips all four events in saved
        // order. llegits already held two events, so Llig_JSON must replace the list's contents,
        // not append to them.
        utils.Guarda_JSON(app, events);
        assertEquals(R.string.ResultOk, utils.Llig_JSON(app, llegits));
        assertEquals(Arrays.asList("Legua", "10K", "Cross", "Nocturna"), noms(llegits));

        // Region codes paired with the file name each is saved under. Every read gives the same
        // two events as region 0, and llegits keeps size 2 across iterations, so every read
        // replaces the list.
        String[][] fitxers = {{"1", "Aragon"}, {"2", "Asturias"}, {"7", "Castilla y Leon"}, {"8", "Cataluna"},
                {"9", "Com.Valenciana"}, {"15", "Pais_Vasco"}};
        for (String[] f : fitxers) {
            int n = Integer.parseInt(f[0]);
            utils.Guarda_JSON(app, n, events);
            assertTrue(f[1], new File(app.getFilesDir(), f[1] + ".json").exists());
            assertEquals(R.string.ResultOk, utils.Llig_JSON(app, n, llegits));
            assertEquals(2, llegits.size());
        }

        JSONArray sencer = new JSONArray(Arrays.asList(event("Sencer", "1").Data));
        JSONArray curt = new JSONArray(Arrays.asList(event("Curt", "1").Data));
        // JSONArray.remove drops the element at index 54, so Event0 is one field shorter than a
        // full Data array. Llig_JSON must skip it and still load the complete Event1.
        curt.remove(54);
        JSONObject fitxer = new JSONObject().put("nom", "Aragon").put("nombre", 2).put("Event0", curt).put("Event1", sencer);
        // Overwrites the Aragon.json that the loop above saved for region 1.
        try (FileWriter w = new FileWriter(new File(app.getFilesDir(), "Aragon.json"))) {
            w.write(fitxer.toString());
        }
        assertEquals(R.string.ResultOk, utils.Llig_JSON(app, 1, llegits));
        assertEquals(Arrays.asList("Sencer"), noms(llegits));
    }

    @Test
    public void senseMemoriaExternaTotDiuErrorMemoriaExt() {
        // With external storage reported removed, every call below must return ErrorMemoriaExt.
        // This includes GuardaDadesApp and cargarDadesApp, whose file otherwise lives in the
        // internal files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ArrayList<Dades_App> dades = new ArrayList<Dades_App>(Collections.singletonList(new Dades_App()));
        ArrayList<Historial> historial = new ArrayList<Historial>();
        int[] resultats = {
                utils.GuardaHistorial("historial.xml", "historial", registre("8-5-2024", "21", "laia")),
                utils.GuardaListHistorial("historial.xml", "historial", historial),
                utils.cargarHistorial("historial.xml", historial),
                utils.GuardaDadesApp(app, Dades_App.DATO_FILE_STORE, "dades", dades),
                utils.cargarDadesApp(app, Dades_App.DATO_FILE_STORE, dades),
                utils.cargarLlistatApp("llistat.xml", dades)};
        for (int resultat : resultats)
            assertEquals(R.string.ErrorMemoriaExt, resultat);
        // The failed calls leave their list as given, so the one Dades_App stays. No internal data
        // file is created either.
        assertEquals(1, dades.size());
        assertFalse(new File(app.getFilesDir(), Dades_App.DATO_FILE_STORE).exists());
    }

    @Test
    public void unRegistreIncompletNoFaPerdreLHistorial() throws Exception {
        // Data0 lacks Altitud and Temps, unlike the entry in the first test, which lacked only
        // Username.
        File fitxer = new File(Environment.getExternalStorageDirectory(), "historial.xml");
        try (FileWriter antic = new FileWriter(fitxer)) {
            antic.write("<historial><Data0 Data=\"1-5-2024\"><Velocitat Velocitat=\"11\"/><Distancia Distancia=\"10\"/></Data0>"
                    + "<Data1 Data=\"3-5-2024\"><Velocitat Velocitat=\"12\"/><Distancia Distancia=\"21\"/>"
                    + "<Altitud Altitud=\"80\"/><Temps Temps=\"1:45:00\"/></Data1></historial>");
        }
        String abans = llig(fitxer);
        // A malformed existing entry makes GuardaHistorial return ErrorExcepcio, and the file's
        // text must still match what was read before the call.
        assertEquals(R.string.ErrorExcepcio, utils.GuardaHistorial("historial.xml", "historial", registre("8-5-2024", "21", "laia")));
        assertEquals(abans, llig(fitxer));
    }

    /**
     * Builds a complete history record in which only date, distance and user vary; speed 12,
     * altitude 80 and time 1:45:00 are fixed.
     */
    static Historial registre(String data, String distancia, String usuari) {
        Historial h = new Historial();
        h.dData = data;
        h.Velocitat = "12";
        h.Distancia = distancia;
        h.Altitud = "80";
        h.Temps = "1:45:00";
        h.Username = usuari;
        return h;
    }

    /**
     * Sets only name and font; every other Data slot keeps what Dades_Comunitat_App's constructor
     * gives it.
     */
    static Dades_Comunitat_App event(String nom, String font) {
        Dades_Comunitat_App e = new Dades_Comunitat_App();
        e.Data[Dades_Comunitat_App.DATO_INT_NOM] = nom;
        e.Data[Dades_Comunitat_App.DATO_INT_FONT] = font;
        return e;
    }

    /**
     * Names in list order, so a single comparison checks both which events were kept and their
     * order.
     */
    static ArrayList<String> noms(ArrayList<Dades_Comunitat_App> events) {
        ArrayList<String> noms = new ArrayList<String>();
        for (Dades_Comunitat_App e : events)
            noms.add(e.Data[Dades_Comunitat_App.DATO_INT_NOM]);
        return noms;
    }

    /**
     * Reads raw bytes and decodes them as UTF-8, so comparing two reads detects any rewrite of the
     * file.
     */
    static String llig(File fitxer) throws IOException {
        return new String(Files.readAllBytes(fitxer.toPath()), "UTF-8");
    }
}
