// Stand-in for the app's PHP server (/curses_populars/*.php, the offers feed) and the race websites,
// listening on 127.0.0.1:80, where stubs/hosts sends every server name the app calls. It answers
// each request from the data in Dades, in the text the app's parsing code reads.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Servidor {
    private static HttpServer servidor;

    /** Engega el servidor si no escolta ja; si el port el té un altre procés, el deixa fer. */
    public static synchronized void arrenca() {
        if (servidor != null)
            return;
        System.setProperty("java.awt.headless", "true");
        Dades.carrega();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            s.createContext("/", Servidor::atén);
            s.start();
            servidor = s;
        } catch (BindException e) {
            // ja escolta des d'un altre lloc
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Atura el servidor: les connexions es refusen fins que torni a arrencar, amb les mateixes dades. */
    public static synchronized void atura() {
        if (servidor != null) {
            servidor.stop(0);
            servidor = null;
        }
    }

    private static void atén(HttpExchange e) throws IOException {
        try {
            String sHost = e.getRequestHeaders().getFirst("Host");
            sHost = sHost == null ? "" : sHost.replace(":80", "").toLowerCase(Locale.ROOT);
            String sCami = e.getRequestURI().getRawPath();
            String sQuery = e.getRequestURI().getRawQuery();
            Map<String, String> p = parametres(sQuery);
            for (Map.Entry<String, String> camp : parametres(new String(e.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)).entrySet())
                p.putIfAbsent(camp.getKey(), camp.getValue());
            synchronized (Dades.class) {
                // Any path under /imatges/ answers 200 with a generated PNG keyed on the whole
                // path, so no image is ever missing, unlike a real web server, which answers 404
                // for a file it does not hold.
                if (sCami.startsWith("/imatges/"))
                    envia(e, 200, "image/png", Pagines.imatge(sCami));
                else
                    respon(e, sHost, sCami, sQuery, p);
            }
        } catch (Exception ex) {
            try {
                envia(e, 500, "text/plain", ex.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignorada) {
            }
        } finally {
            e.close();
        }
    }

    private static void respon(HttpExchange e, String sHost, String sCami, String sQuery, Map<String, String> p) throws IOException {
        String sNom = p.getOrDefault("nom", "");
        String sResposta;
        switch (sCami) {
            case "/curses_populars/recupera_event.php":
                List<Map<String, String>> llista = new ArrayList<>();
                for (Map<String, String> c : Dades.curses)
                    if (c.get("comunitat").equals(p.get("comunitat")))
                        llista.add(perEnviar(c));
                sResposta = Dades.json(llista, "id", "comunitat", "font", "nom", "data", "hora", "ciutat", "distancia",
                        "desnivell", "Actiu", "organitzador", "preu", "preu_final", "contacte", "Observa", "inscripcio",
                        "href_inscripcio", "gestio", "latitud", "longitud", "href_llistat_inscrits", "modalitat", "web",
                        "webURLimatge");
                break;
            case "/curses_populars/alta_event.php":
                sResposta = alta_event(p);
                break;
            case "/curses_populars/recupera_comentaris.php":
                List<Map<String, String>> fitxes = new ArrayList<>();
                for (String[] c : Dades.comentaris.getOrDefault(sNom, new ArrayList<>()))
                    fitxes.add(fitxa("comentari", c[0], "data", c[1]));
                sResposta = Dades.json(fitxes, "comentari", "data");
                break;
            case "/curses_populars/inserta_comentari_event.php":
                if (sNom.isEmpty() || p.getOrDefault("comentari", "").isEmpty()) {
                    sResposta = "MAL";
                } else {
                    Dades.comentaris.computeIfAbsent(sNom, k -> new ArrayList<>())
                            .add(new String[]{p.get("comentari"), p.getOrDefault("data", Dades.data(LocalDate.now()))});
                    sResposta = "OK";
                }
                break;
            case "/curses_populars/recupera_visites.php":
                int[] n = Dades.comptadors.get(sNom);
                if (sNom.isEmpty()) {
                    sResposta = "MAL";
                } else if (n == null) {
                    Dades.comptadors.put(sNom, new int[]{1, 0, 0});
                    sResposta = "[]";
                } else {
                    n[0]++;
                    sResposta = Dades.json(List.of(fitxa("visites", "" + n[0], "assistire", "" + n[1], "agrada", "" + n[2])),
                            "visites", "assistire", "agrada");
                }
                break;
            case "/curses_populars/insereix_assistire.php":
            case "/curses_populars/insereix_agrada.php":
                if (sNom.isEmpty()) {
                    sResposta = "MAL";
                } else {
                    Dades.comptadors.computeIfAbsent(sNom, k -> new int[3])[sCami.contains("assistire") ? 1 : 2]++;
                    sResposta = "OK";
                }
                break;
            case "/curses_populars/consulta_vistos.php":
                sResposta = comptats(0, "visites");
                break;
            case "/curses_populars/consulta_likes.php":
                sResposta = comptats(2, "agrada");
                break;
            case "/curses_populars/consulta_inscripcio_activa.php":
                sResposta = "0";
                for (Map<String, String> c : Dades.curses)
                    if (c.get("inscripcio").equals("1"))
                        sResposta = "1";
                break;
            case "/curses_populars/recupera_apps.php":
                List<Map<String, String>> apps = new ArrayList<>();
                for (Map<String, String> a : Dades.apps)
                    if (a.get("pais").equals(p.get("pais")))
                        apps.add(a);
                sResposta = Dades.json(apps, "nom", "imatge", "baixades", "puntuacio", "descripcio", "url");
                break;
            case "/curses_populars/ofertes.php":
                sResposta = Dades.json(Dades.ofertes, "egressUrl", "reviewRating", "primaryImage", "maxPercentOff",
                        "reviewAsin", "description", "title", "maxBAmount", "maxCurrentPrice", "minCurrentPrice",
                        "totalReviews", "minDealPrice", "href");
                break;
            case "/curses_populars/resultats_runedia.php":
                String sCerca = p.getOrDefault("nom_cognom", "").trim().toLowerCase(Locale.ROOT);
                List<Map<String, String>> trobats = new ArrayList<>();
                for (Map<String, String> r : Dades.resultats)
                    if (!sCerca.isEmpty() && r.get("nom").toLowerCase(Locale.ROOT).contains(sCerca))
                        trobats.add(r);
                sResposta = Pagines.resultats(trobats);
                break;
            case "/curses_populars/info_event_runedia.php":
                Map<String, String> r = Dades.cercaEvent("web", p.getOrDefault("href", ""), "6");
                sResposta = r == null ? "[]" : Dades.json(List.of(fitxa("href_inscripcio", r.get("href_inscripcio"),
                        "href", r.get("web"), "descripcio", r.get("descripcio"), "comentaris", r.get("Observa"))),
                        "href_inscripcio", "href", "descripcio", "comentaris");
                break;
            case "/curses_populars/insereix_usuari.php":
                sResposta = insereix_usuari(p);
                break;
            case "/curses_populars/recupera_usuari.php":
                sResposta = "[]";
                for (Map<String, String> u : Dades.usuaris)
                    if (u.get("nom").equals(p.get("nom")) && u.get("cognoms").equals(p.get("cognoms")))
                        sResposta = u.get("id");
                break;
            case "/calendario_carreras/WR_KK01_menu_right.asp":
                Map<String, String> c9 = Dades.cercaEvent("web", p.getOrDefault("fr_cl_edicion", ""), "9", "13");
                if (c9 == null)
                    noTrobat(e);
                else
                    envia(e, 200, "text/html; charset=ISO-8859-1", Pagines.carrpopu(c9).getBytes(StandardCharsets.ISO_8859_1));
                return;
            default:
                Map<String, String> c;
                if (sHost.equals("www.deporticket.com"))
                    c = Dades.cercaEvent("web", sCami.substring(1), "10");
                else
                    c = Dades.cercaEvent("web", "http://" + sHost + sCami + (sQuery == null ? "" : "?" + sQuery), "1", "7", "8");
                if (c == null) {
                    noTrobat(e);
                    return;
                }
                switch (c.get("font")) {
                    case "1": sResposta = Pagines.mychip(c); break;
                    case "7": sResposta = Pagines.inforunning(c); break;
                    case "8": sResposta = Pagines.rockthesport(c); break;
                    default: sResposta = Pagines.deporticket(c); break;
                }
        }
        envia(e, 200, sResposta.startsWith("[") ? "application/json; charset=UTF-8" : "text/html; charset=UTF-8",
                sResposta.getBytes(StandardCharsets.UTF_8));
    }

    /** Camps que l'app passa per URLDecoder van codificats. */
    private static Map<String, String> perEnviar(Map<String, String> c) {
        Map<String, String> f = new HashMap<>(c);
        for (String sCamp : new String[]{"nom", "ciutat", "distancia"})
            f.put(sCamp, URLEncoder.encode(c.get(sCamp), StandardCharsets.UTF_8));
        return f;
    }

    /** Alta d'un event de font 5 a la comunitat donada; "MAL" si falta un camp obligatori o la data no és vàlida. */
    private static String alta_event(Map<String, String> p) {
        for (String sCamp : new String[]{"Data", "Nom", "Lloc", "Web", "Email", "comunitat"})
            if (p.getOrDefault(sCamp, "").trim().isEmpty())
                return "MAL";
        LocalDate dia;
        try {
            String[] parts = p.get("Data").trim().split("/");
            dia = LocalDate.of(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[0]));
            Integer.parseInt(p.get("comunitat").trim());
        } catch (Exception ex) {
            return "MAL";
        }
        String sImatge = p.getOrDefault("WebURLimatge", "");
        if (sImatge.isEmpty() || sImatge.equals("null"))
            sImatge = "http://server.example/imatges/" + p.get("Nom").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-") + ".png";
        String sDesnivell = p.getOrDefault("Desnivell", "0");
        Map<String, String> event = fitxa("comunitat", p.get("comunitat").trim(), "font", "5", "nom", p.get("Nom"),
                "ciutat", p.get("Lloc"), "distancia", p.getOrDefault("Distancia", ""), "data", Dades.data(dia),
                "web", p.get("Web"), "href_inscripcio", p.get("Web"), "webURLimatge", sImatge, "email", p.get("Email"),
                "desnivell", sDesnivell.isEmpty() || sDesnivell.equals("null") ? "0" : sDesnivell);
        Dades.nouEvent(event);
        return "OK";
    }

    private static String insereix_usuari(Map<String, String> q) {
        for (String sCamp : new String[]{"nom", "cognoms", "dni", "email"})
            if (q.getOrDefault(sCamp, "").trim().isEmpty())
                return "MAL";
        for (Map<String, String> u : Dades.usuaris)
            if (u.get("dni").equalsIgnoreCase(q.get("dni").trim()))
                return u.get("id");
        Map<String, String> usuari = new LinkedHashMap<>(q);
        usuari.put("id", "" + Dades.nouId(Dades.usuaris));
        Dades.usuaris.add(usuari);
        return "OK";
    }

    /** Noms amb el comptador nIndex més gran que zero, de més a menys. */
    private static String comptats(int nIndex, String sClau) {
        List<Map.Entry<String, int[]>> files = new ArrayList<>(Dades.comptadors.entrySet());
        files.removeIf(f -> f.getValue()[nIndex] <= 0);
        files.sort((a, b) -> b.getValue()[nIndex] - a.getValue()[nIndex]);
        List<Map<String, String>> fitxes = new ArrayList<>();
        for (Map.Entry<String, int[]> f : files)
            fitxes.add(fitxa("nom", f.getKey(), sClau, "" + f.getValue()[nIndex]));
        return Dades.json(fitxes, "nom", sClau);
    }

    private static Map<String, String> fitxa(String... claus_valors) {
        Map<String, String> f = new LinkedHashMap<>();
        for (int i = 0; i < claus_valors.length; i += 2)
            f.put(claus_valors[i], claus_valors[i + 1]);
        return f;
    }

    /** Paràmetres d'una query o d'un cos de formulari, cadascun descodificat un cop. */
    private static Map<String, String> parametres(String sText) {
        Map<String, String> p = new HashMap<>();
        if (sText == null || sText.isEmpty())
            return p;
        for (String parell : sText.split("&")) {
            int n = parell.indexOf('=');
            if (n > 0)
                p.putIfAbsent(URLDecoder.decode(parell.substring(0, n), StandardCharsets.UTF_8),
                        URLDecoder.decode(parell.substring(n + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void noTrobat(HttpExchange e) throws IOException {
        envia(e, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void envia(HttpExchange e, int nCodi, String sTipus, byte[] cos) throws IOException {
        e.getResponseHeaders().set("Content-Type", sTipus);
        e.sendResponseHeaders(nCodi, cos.length);
        try (OutputStream os = e.getResponseBody()) {
            os.write(cos);
        }
    }
}
