// Stand-in for the race websites the app reads (mychip, inforunning, rockthesport, carreraspopulares,
// deporticket) and for the images it loads: each page is built from the stored event, with the
// markers DescripcioFragment's decodifica_* methods cut on.
package servidor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import javax.imageio.ImageIO;

class Pagines {

    /** Font 1. */
    static String mychip(Map<String, String> c) {
        return "<html><head><title>" + c.get("nom") + "</title></head><body>\n"
                + "<h1>" + c.get("nom") + "</h1>\n"
                + "<ul class=\"event-info\"><li>Organiza</li><li>" + c.get("organitzador") + "</li></ul>\n"
                + "<table><tr><th>Hora</th><th>Distancia</th></tr>\n"
                + "<tr><td>" + c.get("hora") + "</td><td>" + c.get("distancia") + "</td></tr></table>\n"
                + "<h2>Informaciones adicionales</h2>\n"
                + "<div class=\"row event-entry-custom-details\"><div class=\"col\">" + c.get("descripcio") + "</div>\n"
                + " <div class=\"row myc-event-related-info\"></div>\n"
                + "</body></html>\n";
    }

    /** Font 7. */
    static String inforunning(Map<String, String> c) {
        return "<html><body>\n<h1>" + c.get("nom") + "</h1>\n"
                + "<!-- Details EVENT -->\n"
                + "<div class=\"when\">Fecha y hora</div>\n"
                + "<div class=\"when\">" + c.get("data") + "&nbsp;" + c.get("hora") + "</div>\n"
                + "<div class=\"where\">" + c.get("ciutat") + "</div>\n"
                + "<!-- END of event summary section -->\n"
                + "<h3>Descripción</h3>\n"
                + "<div class=\"description\">" + c.get("descripcio") + "\n"
                + "<!--  \tVenue  -->\n</div>\n"
                + "</body></html>\n";
    }

    /** Font 8. El cartell (cphCuerpo_pnlCartelEvento) no hi és: l'app només el llegeix en https. */
    static String rockthesport(Map<String, String> c) {
        return "<html><body>\n<h1>" + c.get("nom") + "</h1>\n"
                + "<span id=\"cphCuerpo_lblInfoDatosBasicos\">" + c.get("data") + " a las " + c.get("hora") + "</span>\n"
                + "<p>Lugar: <span id=\"cphCuerpo_lblLugar\">" + c.get("ciutat") + "</span></p>\n"
                + "<p>Fechas de inscripción: <span id=\"cphCuerpo_lblFechaInscripcion\">Hasta el " + c.get("data") + "</span></p>\n"
                + "<div id=\"cphCuerpo_pnlHTML\"><div><b><font color=\"#333333\">" + c.get("descripcio")
                + "</font></b></div><div></div></div>\n"
                + "<h3>Información de contacto</h3>\n"
                + "<span id=\"cphCuerpo_lblNombreContacto\">" + c.get("organitzador") + " </span>\n"
                + "<span id=\"cphCuerpo_lblTelefonoContacto\">" + c.get("contacte") + " </span>\n"
                + "<a id=\"cphCuerpo_hlnkWebContacto\" href=\"" + c.get("web") + "\"></a>\n"
                + "</body></html>\n";
    }

    /** Font 9 (i 13), servida en ISO-8859-1. */
    static String carrpopu(Map<String, String> c) {
        String sHora = c.get("hora").isEmpty() ? "" : " a las " + c.get("hora");
        String sInscripcio = c.get("href_inscripcio").isEmpty() ? ""
                : "<li><b>Inscripción online:</b> <a href=\"" + c.get("href_inscripcio") + "\">Inscribirse</a></li>\n";
        return "<html><body>\n<h1>" + c.get("nom") + "</h1>\n"
                + "<img width=\"200\" src=\"" + c.get("webURLimatge") + "\" alt=\"cartel\">\n<ul>\n"
                + "<li><b>Fecha:</b>" + c.get("data") + sHora + " </li>\n"
                + "<li><b>Organiza:</b>" + c.get("organitzador") + " </li>\n"
                + "<li><b>Lugar de salida:</b>" + c.get("ciutat") + " </li>\n"
                + "<li><b>Distancia:</b>" + c.get("distancia") + " </li>\n"
                + "<li><b>Teléfonos:</b>" + c.get("contacte") + " </li>\n"
                + sInscripcio
                + "<li><b>Modalidad:</b>" + c.get("modalitat") + " </li>\n</ul>\n"
                + "<a href=\"/calendario_carreras/\">Calendario</a>\n"
                + "</body></html>\n";
    }

    /** Font 10. */
    static String deporticket(Map<String, String> c) {
        return "<html><body>\n<h1>" + c.get("nom") + "</h1>\n"
                + "<span id=\"ctl00_cphMainContent_ctl00_lblDOrganiza\">" + c.get("organitzador") + " </span>\n"
                + "<div class=\"info\">" + c.get("descripcio") + " </div>\n"
                + "</body></html>\n";
    }

    /** Resultats trobats, una fila per resultat en l'ordre que talla ResultatsFragment.decodifica_runedia. */
    static String resultats(Iterable<Map<String, String>> trobats) {
        StringBuilder sb = new StringBuilder("<html><body><table>\n");
        for (Map<String, String> r : trobats)
            sb.append("<tr><td style=\"width:125px;\">").append(r.get("nom")).append(" </td>")
                    .append("<td>").append(r.get("data")).append(" </td>")
                    .append("<td><span title=\"").append(r.get("cursa")).append("\">").append(r.get("cursa")).append("</span></td>")
                    .append("<td>").append(r.get("distancia")).append(" </td>")
                    .append("<td><a href=\"").append(r.get("enllac")).append("\">Clasificación</a></td></tr>\n");
        return sb.append("</table></body></html>\n").toString();
    }

    /** Imatge PNG d'un color tret del nom. */
    static byte[] imatge(String sNom) {
        // The colour is the low 24 bits of the name's String.hashCode, so a given name always
        // gives the same picture, drawn here rather than read from any stored file.
        Color color = new Color(sNom.hashCode() & 0xffffff);
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 120, 120);
        g.setColor(color.brighter());
        g.fillOval(30, 30, 60, 60);
        g.dispose();
        ByteArrayOutputStream sortida = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", sortida);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return sortida.toByteArray();
    }
}
