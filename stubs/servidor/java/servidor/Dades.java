// Stand-in for the app's PHP server and the race websites: the data it keeps in memory, loaded once
// per JVM from the seed in stubs/servidor/dades (dates are day offsets from the day it loads).
package servidor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Dades {
    static final DateTimeFormatter FORMAT_DATA = DateTimeFormatter.ofPattern("d/M/yyyy");

    static final List<Map<String, String>> curses = new ArrayList<>();
    static final List<Map<String, String>> apps = new ArrayList<>();
    static final List<Map<String, String>> ofertes = new ArrayList<>();
    static final List<Map<String, String>> resultats = new ArrayList<>();
    static final List<Map<String, String>> usuaris = new ArrayList<>();
    /** Comentaris per nom d'event: {comentari, data}. */
    static final Map<String, List<String[]>> comentaris = new HashMap<>();
    /** Comptadors per nom d'event: {visites, assistire, agrada}. */
    static final Map<String, int[]> comptadors = new LinkedHashMap<>();

    /** Camps d'un event que la llavor pot ometre, amb el seu valor per defecte. */
    static final String[][] PER_DEFECTE = {
        {"hora", ""}, {"distancia", ""}, {"desnivell", "0"}, {"Actiu", "1"}, {"organitzador", ""},
        {"preu", "0"}, {"preu_final", "0"}, {"contacte", ""}, {"Observa", ""}, {"inscripcio", "0"},
        {"href_inscripcio", ""}, {"gestio", "0"}, {"latitud", "0"}, {"longitud", "0"},
        {"href_llistat_inscrits", ""}, {"modalitat", "0"}, {"descripcio", ""}
    };

    private static boolean bCarregat = false;

    static synchronized void carrega() {
        if (bCarregat)
            return;
        Path fitxer = Paths.get(System.getProperty("servidor.dades", "stubs/servidor/dades"), "dades.txt");
        LocalDate avui = LocalDate.now();
        List<String> linies;
        try {
            linies = Files.readAllLines(fitxer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String sTipus = "";
        Map<String, String> fitxa = null;
        List<Map<String, String>> fitxes = new ArrayList<>();
        List<String> tipus = new ArrayList<>();
        for (String linia : linies) {
            linia = linia.trim();
            if (linia.isEmpty() || linia.startsWith("#"))
                continue;
            if (linia.startsWith("[")) {
                fitxa = new LinkedHashMap<>();
                fitxes.add(fitxa);
                tipus.add(linia.substring(1, linia.length() - 1));
            } else {
                int n = linia.indexOf('=');
                fitxa.put(linia.substring(0, n).trim(), linia.substring(n + 1).trim());
            }
        }
        for (int i = 0; i < fitxes.size(); i++) {
            fitxa = fitxes.get(i);
            if (fitxa.containsKey("dies"))
                fitxa.put("data", data(avui.plusDays(Long.parseLong(fitxa.remove("dies")))));
            switch (tipus.get(i)) {
                case "cursa":
                    nouEvent(fitxa);
                    break;
                case "app":
                    apps.add(fitxa);
                    break;
                case "oferta":
                    ofertes.add(fitxa);
                    break;
                case "resultat":
                    resultats.add(fitxa);
                    break;
                case "usuari":
                    usuaris.add(fitxa);
                    break;
                case "comentari":
                    comentaris.computeIfAbsent(fitxa.get("nom"), k -> new ArrayList<>())
                            .add(new String[]{fitxa.get("comentari"), fitxa.get("data")});
                    break;
                case "comptador":
                    comptadors.put(fitxa.get("nom"), new int[]{Integer.parseInt(fitxa.get("visites")),
                            Integer.parseInt(fitxa.get("assistire")), Integer.parseInt(fitxa.get("agrada"))});
                    break;
            }
        }
        bCarregat = true;
    }

    static String data(LocalDate dia) {
        return dia.format(FORMAT_DATA);
    }

    /** Desa un event amb els camps que falten posats al seu valor per defecte i un id nou si no en té. */
    static void nouEvent(Map<String, String> event) {
        for (String[] camp : PER_DEFECTE)
            event.putIfAbsent(camp[0], camp[1]);
        event.putIfAbsent("id", "" + nouId(curses));
        curses.add(event);
    }

    static int nouId(List<Map<String, String>> fitxes) {
        int nMax = 0;
        for (Map<String, String> f : fitxes)
            nMax = Math.max(nMax, Integer.parseInt(f.get("id")));
        return nMax + 1;
    }

    /** Primer event d'alguna de les fonts donades amb aquest camp igual al valor. */
    static Map<String, String> cercaEvent(String sCamp, String sValor, String... fonts) {
        for (Map<String, String> event : curses)
            for (String font : fonts)
                if (event.get("font").equals(font) && event.get(sCamp).equals(sValor))
                    return event;
        return null;
    }

    /** Llista JSON d'objectes amb les claus donades, tots els valors com a text. */
    static String json(List<Map<String, String>> fitxes, String... claus) {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> fitxa : fitxes) {
            sb.append(sb.length() > 1 ? ",{" : "{");
            for (int i = 0; i < claus.length; i++)
                sb.append(i > 0 ? "," : "").append('"').append(claus[i]).append("\":\"")
                        .append(escapa(fitxa.get(claus[i]))).append('"');
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    /** Fora de l'ASCII imprimible tot va com a \\uXXXX, així el text no depèn del joc de caràcters de qui el llegeix. */
    static String escapa(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\')
                sb.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e)
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        }
        return sb.toString();
    }
}
