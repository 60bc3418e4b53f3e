/*
 * Reads and writes the app's stored records as JSON and XML files, and reports each outcome as a
 * resource id: R.string.ResultOk on success, R.string.ErrorExcepcio on a caught failure, and
 * R.string.ErrorMemoriaExt from the XML methods when isExternalStorageAvailable finds no mounted
 * medium. Llig_JSON and Guarda_JSON turn an entry of the ccaa string array, or the fixed favorites
 * name, into a file in the app's files directory, and convert between that file and a list of
 * Dades_Comunitat_App. The XML methods use JDOM. cargarHistorial and GuardaListHistorial load and
 * store Historial lists under external storage, and GuardaHistorial reloads the file before it
 * appends one record. cargarDadesApp, cargarLlistatApp and GuardaDadesApp handle Dades_App lists,
 * and every XML save goes through escriu.
 */
package com.obvara.btt;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Picks the file for Llig_JSON and Guarda_JSON. Only FLAG_NO_FAVORITES (1) selects a region
     * file; any other value, not just FLAG_FAVORITES, selects the favorites file. These are
     * instance fields, so callers need a Utils instance to reach them.
     */
    public final int FLAG_FAVORITES=0;
    public final int FLAG_NO_FAVORITES=1;
    /**
     * Base name of the favorites file; ".json" is appended, so the file is favorits.json in the
     * files directory.
     */
    private final String FILE_FAVORITES="favorits";
   /**
    * Loads the region file for entry nposition of the ccaa array into the list.
    */
   public  int Llig_JSON(final Application myapp,int nposition,ArrayList<Dades_Comunitat_App> Llistat_events)
   {
       return Llig_JSON(myapp,nposition,Llistat_events,FLAG_NO_FAVORITES);
   }
   /**
    * Loads the favorites file. Index 0 is passed only because the shared overload still resolves
    * sComunitats[0], so the ccaa array must not be empty even though that name is not used for the
    * path.
    */
   public  int Llig_JSON(final Application myapp,ArrayList<Dades_Comunitat_App> Llistat_events)
   {
       return Llig_JSON(myapp,0,Llistat_events,FLAG_FAVORITES);
   }
    /**
     * Reads the whole file into one string, parses it as a JSON object and then refills the list.
     * It adds one Dades_Comunitat_App for each "EventN" array, with N running from 0 up to the
     * count in "nombre", and copies the first MAX_DATA strings of each array into Data. It returns
     * ErrorExcepcio when the file cannot be read or closed, or when the text is not a JSON object,
     * or when "nombre" is missing.
     */
    public  int Llig_JSON(final Application myapp,int nposition,ArrayList<Dades_Comunitat_App> Llistat_events,int iFlag) {

        Log.d("Llig_JSON", "");
        // The array is fetched fresh on each call, so the rewrite below changes only this local
        // copy, which is used to build the file name.
        String[] sComunitats = myapp.getResources().getStringArray(R.array.ccaa);
        // Names with accented letters or spaces get fixed ASCII forms. An entry containing
        // "Aragón" becomes "Aragon", so the file read is Aragon.json, and an entry that matches no
        // case keeps its text. Guarda_JSON repeats this exact mapping, and the two must stay the
        // same or saved files will not be found again.
        if (sComunitats[nposition].contains("Aragón")) sComunitats[nposition] = "Aragon";
        else if (sComunitats[nposition].contains("Andalucía")) sComunitats[nposition] = "Andalucia";
        else if (sComunitats[nposition].contains("Cataluña")) sComunitats[nposition] = "Cataluna";
        else if (sComunitats[nposition].contains("País Vasco")) sComunitats[nposition] = "Pais_Vasco";
        else if (sComunitats[nposition].contains("Castilla y León"))sComunitats[nposition] = "Castilla y Leon";
        else if (sComunitats[nposition].contains("Com. Valenciana"))sComunitats[nposition] = "Com.Valenciana";
        // The app's private files directory is used, so this method makes no external-storage
        // check.
        File rootDataDir= myapp.getFilesDir();
        BufferedReader br = null;
        // Each line is stored with "\n" after it. A missing file ends in the IOException branch
        // before anything is parsed.
        String response = "";
        try {
            if (iFlag==FLAG_NO_FAVORITES) {br = new BufferedReader(new FileReader(rootDataDir.toString() +"/"+ sComunitats[nposition] +".json"));Log.d("Llig_JSON", rootDataDir.toString() +"/"+ sComunitats[nposition] +".json");}
            else {br = new BufferedReader(new FileReader(rootDataDir.toString() + "/" + FILE_FAVORITES + ".json"));Log.d("Llig_JSON", rootDataDir.toString() + "/" + FILE_FAVORITES + ".json");}
            String line = "";
            while ((line = br.readLine()) != null) {
                response += line + "\n";
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Llig_JSON", e.toString());
            // The list is left as it was when the file cannot be read, because it is only cleared
            // after the text parses.
            return R.string.ErrorExcepcio;
        } finally {
            if (br != null) {
                try {
                    br.close();

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("Llig_JSON", e.toString());
                    return R.string.ErrorExcepcio;

                }
            }
        }

        try {


            // Empty text, or text that is not an object, throws JSONException here, before the
            // list is cleared.
            JSONObject obj = new JSONObject(response);
            int i;
            // The clear comes after a successful parse. A later failure, such as a missing
            // "nombre", therefore leaves the list empty instead of holding old items.
            Llistat_events.clear();
            // The count is read from "nombre" on each pass. With "nombre" 3, the loop looks for
            // Event0, Event1 and Event2.
            for (i = 0; i < Integer.valueOf(obj.getString("nombre")); i++) {
                JSONArray json_data;
                // Errors in one event are swallowed. A missing "EventN" key, or an array with
                // fewer than MAX_DATA items, drops only that event, and the loop goes on with the
                // next index.
                try {
                    json_data = obj.getJSONArray("Event" + i);
                    Dades_Comunitat_App nou_event = new Dades_Comunitat_App();
                    int z;
                    for (z = 0; z < Dades_Comunitat_App.MAX_DATA; z++) {
                        nou_event.Data[z] = json_data.getString(z);
                    }

                    Llistat_events.add(nou_event);
                    Log.d("Llig_JSON", json_data.toString());
                } catch (Exception err) {
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Llig_JSON", e.toString());
            return R.string.ErrorExcepcio;

        }
        return R.string.ResultOk;
    }

    /**
     * Saves the list to the region file for entry nposition of the ccaa array.
     */
    public  int Guarda_JSON(final Application myapp,int nposition,ArrayList<Dades_Comunitat_App> Llistat_events)
    {
        return Guarda_JSON(myapp,nposition,Llistat_events,FLAG_NO_FAVORITES);
    }
    /**
     * Saves the list to the favorites file. The 0 is only there for the shared overload, which
     * still indexes sComunitats[0].
     */
    public  int Guarda_JSON(final Application myapp,ArrayList<Dades_Comunitat_App> Llistat_events)
    {
        return Guarda_JSON(myapp,0,Llistat_events,FLAG_FAVORITES);
    }
    /**
     * Builds one JSON object and writes it over the target file. The object holds "nom" (the
     * mapped name), "nombre" (the list size), "dia" (today's day of month) and one "EventN" array
     * of MAX_DATA strings for each item kept. On failure it shows the exception text in a long
     * Toast and returns ErrorExcepcio.
     */
    public  int Guarda_JSON(final Application myapp,int nposition,ArrayList<Dades_Comunitat_App> Llistat_events,int iFlag)
    {

        FileWriter file;
        int z;
        JSONObject obj = new JSONObject();
        String[] sComunitats = myapp.getResources().getStringArray(R.array.ccaa);
        if (sComunitats[nposition].contains("Aragón")) sComunitats[nposition] = "Aragon";
        else if (sComunitats[nposition].contains("Andalucía")) sComunitats[nposition] = "Andalucia";
        else if (sComunitats[nposition].contains("Cataluña")) sComunitats[nposition] = "Cataluna";
        else if (sComunitats[nposition].contains("País Vasco")) sComunitats[nposition] = "Pais_Vasco";
        else if (sComunitats[nposition].contains("Castilla y León"))sComunitats[nposition] = "Castilla y Leon";
        else if (sComunitats[nposition].contains("Com. Valenciana"))sComunitats[nposition] = "Com.Valenciana";
        try {


            obj.put("nom", sComunitats[nposition]);
            // "nombre" counts every item in the list, including those skipped below, while the
            // keys are numbered only over kept items. Five items with one skipped give "nombre" 5
            // but only Event0 to Event3, and Llig_JSON then finds no Event4 and passes over it
            // without error.
            obj.put("nombre", Llistat_events.size());
            // Only the day of the month, 1 to 31, is stored, with no month or year.
            int dia = (Calendar.getInstance()).get(Calendar.DAY_OF_MONTH);

            obj.put("dia", dia);
            int i = 0;
            for (int n = 0; n < Llistat_events.size(); n++) {
                JSONArray list = new JSONArray();
                // For region files, items whose DATO_INT_FONT value is "12" or "5" are left out.
                // The favorites file keeps every item.
                if ((Llistat_events.get(n).Data[Dades_Comunitat_App.DATO_INT_FONT].equals("12") || Llistat_events.get(n).Data[Dades_Comunitat_App.DATO_INT_FONT].equals("5")) && iFlag == FLAG_NO_FAVORITES) {
                    Log.d("Guarda_JSON_x", Llistat_events.get(n).Data[Dades_Comunitat_App.DATO_INT_NOM]);
                    continue;
                }
                for (z = 0; z < Dades_Comunitat_App.MAX_DATA; z++) {
                    list.put(Llistat_events.get(n).Data[z]);
                }
                // i grows only for kept items, so the written keys run on from Event0 with no
                // gaps.
                obj.put("Event" + i, list);
                Log.d("Guarda_JSON", Llistat_events.get(n).Data[Dades_Comunitat_App.DATO_INT_NOM]);
                Log.d("Guarda_JSON", Llistat_events.get(n).Data[Dades_Comunitat_App.DATO_INT_FONT]);
                i++;

            }
            File rootDataDir = myapp.getFilesDir();
            // FileWriter truncates an existing file, so the old contents are replaced, not merged.
            if(iFlag==FLAG_NO_FAVORITES) {file = new FileWriter(rootDataDir.toString() +"/"+sComunitats[nposition]+".json");
                Log.d("Guarda_JSON", rootDataDir.toString() +"/"+sComunitats[nposition]+".json");}
            else {file = new FileWriter(rootDataDir.toString() + "/" + FILE_FAVORITES + ".json");Log.d("Guarda_JSON", rootDataDir.toString() + "/" + FILE_FAVORITES + ".json");}
            file.write(obj.toString());
            file.flush();
            file.close();

        } catch (IOException e) {
            e.printStackTrace();
            Toast completat = Toast.makeText(myapp, e.toString(), Toast.LENGTH_LONG);
            completat.show();
            return R.string.ErrorExcepcio;

        } catch (JSONException e) {
            e.printStackTrace();
            Toast completat = Toast.makeText(myapp, e.toString(), Toast.LENGTH_LONG);
            completat.show();
            return R.string.ErrorExcepcio;
        }
        return R.string.ResultOk;
    }

    //Aquest metode s'utilitza per passar un InputStream a un OutputStream
    public static void CopyStream(InputStream is, OutputStream os) {
        // Copies in chunks of up to 1024 bytes until read returns -1. Neither stream is closed
        // here. Any exception ends the copy without telling the caller, so a partial copy cannot
        // be told apart from a full one.
        try {
            final int buffer_size = 1024;
            byte[] bytes = new byte[buffer_size];

            while (true) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1) break;
                os.write(bytes, 0, count);

            }
        } catch (Exception ex) {
        }
    }
    /**
     * Parses the XML file arxiu under external storage and appends one Historial per child of the
     * root, without clearing the list first. Each child's "Data" attribute gives dData. Its first
     * four children give Velocitat, Distancia, Altitud and Temps in that order, each read from an
     * attribute with the field's name, and a fifth child gives Username. The order of the children
     * matters, not their element names.
     */
    public int cargarHistorial(String arxiu, ArrayList<Historial> HistorialList) {
        int Resultat;
        Log.d("cargarHistorial", "Recuperant ->" + Environment.getExternalStorageDirectory() + "/" + arxiu);

        if (!Utils.isExternalStorageAvailable()) return R.string.ErrorMemoriaExt;

        //Carreguem el fitxer xml.
        SAXBuilder builder = new SAXBuilder();
        // Entity references are not expanded while parsing.
        builder.setExpandEntities(false);
        File xmlFile = new File(Environment.getExternalStorageDirectory() + "/" + arxiu);

        try {
            //Construim el doc
            org.jdom2.Document document = (org.jdom2.Document) builder.build(xmlFile);
            //Agafem el primer node
            org.jdom2.Element rootNode = document.getRootElement();
            Log.d("cargarHistorial", "root ->" + rootNode.getName());
            //Retorna una Llista dels nodes fills.
            List list = rootNode.getChildren();
            Log.d("cargarHistorial", "list ->" + list.size());

            // A child with fewer than four children throws, and the generic branch catches it.
            // Records appended before it stay in the list, but the result is ErrorExcepcio.
            for (int i = 0; i < list.size(); i++) {
                Historial Dades = new Historial();
                //Guardem a node cada llinea (tabla) que trobem en el xml
                org.jdom2.Element tabla = (org.jdom2.Element) list.get(i);
                Log.d("cargarHistorial", "Element ->" + tabla.getName());
                Dades.dData = tabla.getAttributeValue("Data");
                //Guardem a dada els atributs de cada linea, es a dir, els seus fills.
                List list_dades = tabla.getChildren();
                Element dada1 = (Element) list_dades.get(0);
                Dades.Velocitat = dada1.getAttributeValue("Velocitat");
                Element dada2 = (Element) list_dades.get(1);
                Dades.Distancia = dada2.getAttributeValue("Distancia");
                Element dada3 = (Element) list_dades.get(2);
                Dades.Altitud = dada3.getAttributeValue("Altitud");
                Element dada4 = (Element) list_dades.get(3);
                Dades.Temps = dada4.getAttributeValue("Temps");
                // A record with no fifth child still loads, with an empty Username.
                try {
                    Element dada5 = (Element) list_dades.get(4);
                    Dades.Username = dada5.getAttributeValue("Username");
                } catch (Exception ew) {
                    Dades.Username = "";
                }
                HistorialList.add(Dades);
            }
            Resultat = R.string.ResultOk;
        } catch (IOException io) {
            Log.e("cargarHistorial", "Error ->" + io.getMessage());
            Resultat = R.string.ErrorExcepcio;
        } catch (JDOMException jdomex) {
            Log.e("cargarHistorial", "Error ->" + jdomex.getMessage());
            Resultat = R.string.ErrorExcepcio;
        } catch (Exception ex) {
            Log.e("cargarHistorial", "Error ->" + ex.getMessage());
            Resultat = R.string.ErrorExcepcio;
        }


        return Resultat;
    }


    /**
     * Works like cargarHistorial, but reads from the app's files directory. Each child of the root
     * becomes one Dades_App whose Data[x] is the attribute "Datax" of the child's x-th child, for
     * x below MAX_DATA, which is the layout GuardaDadesApp writes. It still returns
     * ErrorMemoriaExt whenever external storage is not mounted.
     */
    public int cargarDadesApp(Context context,String arxiu, ArrayList<Dades_App> HistorialList) {
        int Resultat;
        File rootDataDir = context.getFilesDir();
        Log.d("cargarDadesApp", "Recuperant ->" + rootDataDir.toString() + "/" + arxiu);

        if (!Utils.isExternalStorageAvailable()) return R.string.ErrorMemoriaExt;

        //Carreguem el fitxer xml.
        SAXBuilder builder = new SAXBuilder();
        builder.setExpandEntities(false);
        File xmlFile = new File(rootDataDir.toString() + "/" + arxiu);

        try {
            //Construim el doc
            Document document = (Document) builder.build(xmlFile);
            //Agafem el primer node
            org.jdom2.Element rootNode = document.getRootElement();
            Log.d("cargarDadesApp", "root ->" + rootNode.getName());
            //Retorna una Llista dels nodes fills.
            List list = rootNode.getChildren();
            Log.d("cargarDadesApp", "list ->" + list.size());

            for (int i = 0; i < list.size(); i++) {
                Dades_App Dades = new Dades_App();
                //Guardem a node cada llinea (tabla) que trobem en el xml
                org.jdom2.Element tabla = (org.jdom2.Element) list.get(i);
                Log.d("cargarDadesApp", "Element ->" + tabla.getName());


                //Guardem a dada els atributs de cada linea, es a dir, els seus fills.
                List list_dades = tabla.getChildren();
                Log.d("cargarDadesApp", "1");
                int x;
                // x indexes both the child element and its attribute name, so the children must be
                // in order. A child with fewer than MAX_DATA children throws and ends the whole
                // load with ErrorExcepcio.
                for (x = 0; x < Dades_App.MAX_DATA; x++) {
                    Element dada1 = (Element) list_dades.get(x);
                    Dades.Data[x] = dada1.getAttributeValue("Data" + x);
                }


                HistorialList.add(Dades);
            }
            Resultat = R.string.ResultOk;
        } catch (IOException io) {
            Log.e("cargarDadesApp", "Error ->" + io.getMessage());
            Resultat = R.string.ErrorExcepcio;
        } catch (JDOMException jdomex) {
            Log.e("cargarDadesApp", "Error ->" + jdomex.getMessage());
            Resultat = R.string.ErrorExcepcio;
        } catch (Exception ex) {
            Log.e("cargarDadesApp", "Error ->" + ex.getMessage());
            Resultat = R.string.ErrorExcepcio;
        }


        return Resultat;
    }

    /**
     * Reads Dades_App lists in the same layout as cargarDadesApp, but from arxiu under external
     * storage. Its log tags reuse "cargarDadesApp".
     */
    public int cargarLlistatApp(String arxiu, ArrayList<Dades_App> HistorialList) {
        int Resultat;
        Log.d("cargarDadesApp", "Recuperant ->" + Environment.getExternalStorageDirectory() + "/" + arxiu);

        if (!Utils.isExternalStorageAvailable()) return R.string.ErrorMemoriaExt;

        //Carreguem el fitxer xml.
        SAXBuilder builder = new SAXBuilder();
        builder.setExpandEntities(false);
        File xmlFile = new File(Environment.getExternalStorageDirectory() + "/" + arxiu);

        try {
            //Construim el doc
            Document document = (Document) builder.build(xmlFile);
            //Agafem el primer node
            org.jdom2.Element rootNode = document.getRootElement();
            Log.d("cargarDadesApp", "root ->" + rootNode.getName());
            //Retorna una Llista dels nodes fills.
            List list = rootNode.getChildren();
            Log.d("cargarDadesApp", "list ->" + list.size());

            for (int i = 0; i < list.size(); i++) {
                Dades_App Dades = new Dades_App();
                //Guardem a node cada llinea (tabla) que trobem en el xml
                org.jdom2.Element tabla = (org.jdom2.Element) list.get(i);
                Log.d("cargarDadesApp", "Element ->" + tabla.getName());


                //Guardem a dada els atributs de cada linea, es a dir, els seus fills.
                List list_dades = tabla.getChildren();
                Log.d("cargarDadesApp", "1");
                int x;
                for (x = 0; x < Dades_App.MAX_DATA; x++) {
                    Element dada1 = (Element) list_dades.get(x);
                    Dades.Data[x] = dada1.getAttributeValue("Data" + x);
                }


                HistorialList.add(Dades);
            }
            Resultat = R.string.ResultOk;
        } catch (IOException io) {
            Log.e("cargarDadesApp", "Error ->" + io.getMessage());
            Resultat = R.string.ErrorExcepcio;
        } catch (JDOMException jdomex) {
            Log.e("cargarDadesApp", "Error ->" + jdomex.getMessage());
            Resultat = R.string.ErrorExcepcio;
        } catch (Exception ex) {
            Log.e("cargarDadesApp", "Error ->" + ex.getMessage());
            Resultat = R.string.ErrorExcepcio;
        }


        return Resultat;
    }

    /**
     * Appends one record. It reloads every stored Historial, rebuilds the whole document under a
     * root named Node_fill, adds nou last and writes the file back, so each save costs a full read
     * and a full write.
     */
    public int GuardaHistorial(String arxiu, String Node_fill, Historial nou) {
        int Resultat;
        try {
            int i;
            Log.d("GuardaHistorial", "Recuperant ->" + Environment.getExternalStorageDirectory() + "/" + arxiu);

            if (Utils.isExternalStorageAvailable() == false) return R.string.ErrorMemoriaExt;

            //Recuperem tot el fitxer xml
            ArrayList<Historial> HistorialList = new ArrayList<Historial>();
            // A missing file yields a new file holding only the new record. A file that exists but
            // does not load whole is left as it is and the save returns ErrorExcepcio.
            if (cargarHistorial(arxiu, HistorialList) != R.string.ResultOk && new File(Environment.getExternalStorageDirectory() + "/" + arxiu).exists())
                return R.string.ErrorExcepcio;


            //Escrivim el fitxer xml
            Element company = new Element(Node_fill);
            org.jdom2.Document doc = new org.jdom2.Document();
            doc.setRootElement(company);
            // Each record becomes an element named "Data" plus its index, with the date in its
            // "Data" attribute. Its five children are written in the order cargarHistorial reads
            // them back, so reloaded records keep their order.
            for (i = 0; i < HistorialList.size(); i++) {
                Element staff = new Element("Data" + i);
                staff.setAttribute(new Attribute("Data", HistorialList.get(i).dData));
                doc.getRootElement().addContent(staff);

                Element staff_fill = new Element("Velocitat");
                staff_fill.setAttribute(new Attribute("Velocitat", (HistorialList.get(i).Velocitat)));
                staff.addContent(staff_fill);
                Element staff_fill2 = new Element("Distancia");
                staff_fill2.setAttribute(new Attribute("Distancia", HistorialList.get(i).Distancia));
                staff.addContent(staff_fill2);
                Element staff_fill3 = new Element("Altitud");
                staff_fill3.setAttribute(new Attribute("Altitud", HistorialList.get(i).Altitud));
                staff.addContent(staff_fill3);
                Element staff_fill4 = new Element("Temps");
                staff_fill4.setAttribute(new Attribute("Temps", HistorialList.get(i).Temps));
                staff.addContent(staff_fill4);
                Element staff_fill5 = new Element("Username");
                staff_fill5.setAttribute(new Attribute("Username", HistorialList.get(i).Username));
                staff.addContent(staff_fill5);
            }
            // After the loop, i equals the number of loaded records, so the new record takes the
            // next index. With three stored records it is written as Data3.
            Element staff = new Element("Data" + i);
            staff.setAttribute(new Attribute("Data", nou.dData));
            doc.getRootElement().addContent(staff);

            Element staff_fill = new Element("Velocitat");
            staff_fill.setAttribute(new Attribute("Velocitat", nou.Velocitat));
            staff.addContent(staff_fill);
            Element staff_fill2 = new Element("Distancia");
            staff_fill2.setAttribute(new Attribute("Distancia", nou.Distancia));
            staff.addContent(staff_fill2);
            Element staff_fill3 = new Element("Altitud");
            staff_fill3.setAttribute(new Attribute("Altitud", nou.Altitud));
            staff.addContent(staff_fill3);
            Element staff_fill4 = new Element("Temps");
            staff_fill4.setAttribute(new Attribute("Temps", nou.Temps));
            staff.addContent(staff_fill4);
            Element staff_fill5 = new Element("Username");
            staff_fill5.setAttribute(new Attribute("Username", nou.Username));
            staff.addContent(staff_fill5);


            XMLOutputter xmlOutput = new XMLOutputter();

            // display nice nice
            xmlOutput.setFormat(Format.getPrettyFormat());
            // The file is written only after the whole document is built, so a failure while
            // building leaves the old file as it was.
            escriu(xmlOutput, doc, Environment.getExternalStorageDirectory() + "/" + arxiu);

            System.out.println("File Saved!");
            Resultat = R.string.ResultOk;
        } catch (IOException io) {
            System.out.println(io.getMessage());
            Resultat = R.string.ErrorExcepcio;
        } catch (Exception ex) {
            Log.e("GuardaHistorial", "Error ->" + ex.getMessage());
            Resultat = R.string.ErrorExcepcio;
        }

        return Resultat;
    }

    /**
     * Writes only the first item of the list into the files-directory file arxiu. It becomes a
     * single "Element0" child whose children Data0 onward each hold one value in an attribute of
     * the same name. An empty list throws on get(0) and returns ErrorExcepcio before anything is
     * written. It returns ErrorMemoriaExt when external storage is not mounted.
     */
    public int GuardaDadesApp(Context context,String arxiu, String Node_fill, ArrayList<Dades_App> HistorialList) {
        int Resultat;
        File rootDataDir = context.getFilesDir();
        try {
            Log.d("GuardaDadesApp", "Desant ->" + rootDataDir.toString() + "/" + arxiu);

            if (Utils.isExternalStorageAvailable() == false) return R.string.ErrorMemoriaExt;


            //Escrivim el fitxer xml
            Element company = new Element(Node_fill);
            org.jdom2.Document doc = new org.jdom2.Document();
            doc.setRootElement(company);
            int x;


            Element staff = new Element("Element0");
            // This fixed "Element" attribute is not read back by cargarDadesApp.
            staff.setAttribute(new Attribute("Element", "Informació"));
            doc.getRootElement().addContent(staff);

            for (x = 0; x < Dades_App.MAX_DATA; x++) {
                Element staff_fill = new Element("Data" + x);
                staff_fill.setAttribute(new Attribute("Data" + x, (HistorialList.get(0)).Data[x]));
                staff.addContent(staff_fill);
            }


            XMLOutputter xmlOutput = new XMLOutputter();

            // display nice nice
            xmlOutput.setFormat(Format.getPrettyFormat());

            escriu(xmlOutput, doc, rootDataDir.toString() + "/" + arxiu);

            System.out.println("File Saved!");
            Resultat = R.string.ResultOk;
        } catch (IOException io) {
            System.out.println(io.getMessage());
            Resultat = R.string.ErrorExcepcio;
        } catch (Exception ex) {
            Log.e("GuardaDadesApp", "Error ->" + ex.getMessage());
            Resultat = R.string.ErrorExcepcio;
        }

        return Resultat;
    }

    /**
     * Rewrites the external-storage file from the given list alone, in the layout GuardaHistorial
     * uses, without reading what was there before. An empty list leaves a file holding only the
     * root element. Its log tags reuse "GuardaHistorial".
     */
    public int GuardaListHistorial(String arxiu, String Node_fill, ArrayList<Historial> HistorialList) {
        int Resultat;
        try {
            int i;
            Log.d("GuardaHistorial", "Recuperant ->" + Environment.getExternalStorageDirectory() + "/" + arxiu);

            if (Utils.isExternalStorageAvailable() == false) return R.string.ErrorMemoriaExt;

            //Escrivim el fitxer xml
            Element company = new Element(Node_fill);
            org.jdom2.Document doc = new org.jdom2.Document();
            doc.setRootElement(company);

            for (i = 0; i < HistorialList.size(); i++) {
                Element staff = new Element("Data" + i);
                staff.setAttribute(new Attribute("Data", HistorialList.get(i).dData));
                doc.getRootElement().addContent(staff);

                Element staff_fill = new Element("Velocitat");
                staff_fill.setAttribute(new Attribute("Velocitat", (HistorialList.get(i).Velocitat)));
                staff.addContent(staff_fill);
                Element staff_fill2 = new Element("Distancia");
                staff_fill2.setAttribute(new Attribute("Distancia", HistorialList.get(i).Distancia));
                staff.addContent(staff_fill2);
                Element staff_fill3 = new Element("Altitud");
                staff_fill3.setAttribute(new Attribute("Altitud", HistorialList.get(i).Altitud));
                staff.addContent(staff_fill3);
                Element staff_fill4 = new Element("Temps");
                staff_fill4.setAttribute(new Attribute("Temps", HistorialList.get(i).Temps));
                staff.addContent(staff_fill4);
                Element staff_fill5 = new Element("Username");
                staff_fill5.setAttribute(new Attribute("Username", HistorialList.get(i).Username));
                staff.addContent(staff_fill5);
            }


            XMLOutputter xmlOutput = new XMLOutputter();

            // display nice nice
            xmlOutput.setFormat(Format.getPrettyFormat());
            escriu(xmlOutput, doc, Environment.getExternalStorageDirectory() + "/" + arxiu);

            System.out.println("File Saved!");
            Resultat = R.string.ResultOk;
        } catch (IOException io) {
            System.out.println(io.getMessage());
            Resultat = R.string.ErrorExcepcio;
        } catch (Exception ex) {
            Log.e("GuardaHistorial", "Error ->" + ex.getMessage());
            Resultat = R.string.ErrorExcepcio;
        }

        return Resultat;
    }

    /**
     * Writes doc to the file at ruta, replacing what it held, and closes the file also when
     * writing fails.
     */
    private static void escriu(XMLOutputter xmlOutput, Document doc, String ruta) throws IOException {
        // The file is opened before the try, so if opening fails the exception goes straight to
        // the caller and there is nothing to close.
        FileWriter fitxer = new FileWriter(ruta);
        try {
            xmlOutput.output(doc, fitxer);
        } finally {
            fitxer.close();
        }
    }

    /**
     * Only MEDIA_MOUNTED counts as available. Every other state, including a read-only mount,
     * returns false and logs an error.
     */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            Log.e("isExternalStorageAvailable", "Memoria externa no disponible");
            return false;
        }
    }
}
