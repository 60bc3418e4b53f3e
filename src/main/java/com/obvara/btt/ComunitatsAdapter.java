/*
 * Supplies a list with one row per entry of the ccaa string array resource, each row showing that
 * name beside a flag image taken from an int array of drawable ids at the same position. The
 * constructor loads the names and the inflater once, getCount sets the row count from the names,
 * and getView inflates or reuses a row and fills both views. When the datPais string resource
 * equals "francia" or "estados-unidos", getView swaps in a different image array before filling
 * the row. The names and the active image array must therefore line up position by position.
 */
package com.obvara.btt;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ComunitatsAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater=null;
	/**
	 * Names come from the ccaa resource, so the row count follows that resource; the inflater is
	 * fetched here once and reused by every getView call.
	 */
	public ComunitatsAdapter(Activity a) {
        activity = a;
        mTestArray = a.getResources().getStringArray(R.array.ccaa);
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	String [] mTestArray;	
	 /**
	  * Default flag set, indexed by the same position as mTestArray; getView may replace this
	  * field, and the replacement then stays for all later calls.
	  */
	 int[] myImageList = new int[] {     R.drawable.andalusia72, 
			 									R.drawable.arago72,
 												R.drawable.asturies72,
 												R.drawable.balears72, 
 												R.drawable.canaries72, 
     											R.drawable.cantabria72,
     											R.drawable.castella_la_manxa72, 
     											R.drawable.castella_lleo72,     
     											R.drawable.catalunya72,     
     											R.drawable.pais_valencia72,     
     											R.drawable.extremadura72,     
     											R.drawable.galicia72,     
     											R.drawable.la_rioja72,      
     											R.drawable.madrid72,          
     											R.drawable.navarra72,      
     											R.drawable.pais_basc72,
     											R.drawable.murcia72,
     											R.drawable.ceuta72,
     											R.drawable.melilla72
     											};
	@Override
	public int getCount() {
		// Row count comes only from the names array, yet getView indexes myImageList with the same
		// position, so the active image array needs at least this many entries.
		return mTestArray.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself, boxed as an Integer, not the name; callers that want
		// the text read mTestArray with it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row is reused as it is; only a null convertView inflates a new layout, with
        // no parent attached.
        if(convertView==null){
            vi = inflater.inflate(R.layout.adapter_comunitats, null);
        }
        
        //Si es França els indicadors son diferents
        if (activity.getString(R.string.datPais).equals("francia")) {  
        	   // datPais is a string resource, so which set applies is fixed by the resources; the
        	   // check runs on each getView and rebuilds the array each time it matches.
        	   myImageList= new int[] {
        			   R.drawable.alsace72, 
        			   R.drawable.aquitania72,
                       R.drawable.auvergne72,
                       R.drawable.bretagne72,
                           R.drawable.bourgogne72,
        			   R.drawable.centre72,
        			   R.drawable.champagne72,
        			   R.drawable.dom_tom272,
        			   R.drawable.corse72,
        			   R.drawable.franche_comte72,
        			   R.drawable.rousellon72,
        			   R.drawable.limosin72,
        			   R.drawable.lorraine72,
        			   R.drawable.normandia72,
        			   R.drawable.pirinees72,
        			   R.drawable.calais72,
        			   R.drawable.dom_tom272,
        			   R.drawable.ile_france72,
        			   R.drawable.loire72,
        			R.drawable.pircadie72,
        			R.drawable.poitou72,
        			R.drawable.provence72,
        			R.drawable.rhone72,
        			R.drawable.normandia72
        	     		};
        }
        //Si son els USA
        if (activity.getString(R.string.datPais).equals("estados-unidos")) {
     	   // Same swap for the other country value; if both checks failed, the default set stays
     	   // in place.
     	   myImageList= new int[] {
     		   R.drawable.falabama,
     		   R.drawable.falaska,
     		   R.drawable.farizona,
     		   R.drawable.farkansas,
     		   R.drawable.fcalifornia,
     		   R.drawable.fcolorado,
    		   R.drawable.fconnecticut,
    		   R.drawable.fdelaware,
    		   R.drawable.fthe_district_of_columbia,
    		   R.drawable.fflorida,
    		   R.drawable.fgeorgia,
    		   R.drawable.fhawaii,
    		   R.drawable.fidaho,
    		   R.drawable.fillinois,
    		   R.drawable.findiana,
    		   R.drawable.fiowa,
    		   R.drawable.fansas,
    		   R.drawable.fentucky,
    		   R.drawable.flouisiana,
    		   R.drawable.fmaine,
    		   R.drawable.fmaryland,
    		   R.drawable.fmassachusetts,
    		   R.drawable.fmichigan,
    		   R.drawable.fminnesota,
    		   R.drawable.fmississippi,
    		   R.drawable.fmissouri,
    		   R.drawable.fmontana,
    		   R.drawable.fnebraska,
     		   R.drawable.fnevada,
     		   R.drawable.fnew_hampshire,
     		   R.drawable.fnew_jersey,
     		   R.drawable.fnew_mexico,
     		   R.drawable.fnew_york,
    		   R.drawable.fnorth_carolina,
    		   R.drawable.fnorth_dakota,
    		   R.drawable.fohio,
    		   R.drawable.foklahoma,
    		   R.drawable.foregon,
    		   R.drawable.fpennsylvania,
    		   R.drawable.frhode_island,
    		   R.drawable.fsouth_carolina,
    		   R.drawable.fsouth_dakota,
    		   R.drawable.ftennessee,
    		   R.drawable.ftexas,
    		   R.drawable.fthe_united_states_virgin_islands,
    		   R.drawable.futah,
    		   R.drawable.fvermont,
    		   R.drawable.fvirginia,
    		   R.drawable.fwashington,
    		   R.drawable.fwest_virginia,
    		   R.drawable.fwisconsin,
    		   R.drawable.fwyoming,
     		   R.drawable.ftennessee
    		   };
        }
        
        	
        // Both views are looked up and overwritten on every call, recycled or not, so a reused row
        // never keeps the previous row's text or image.
        TextView text=(TextView)vi.findViewById(R.id.txtComunitat); // title
        ImageView image=(ImageView)vi.findViewById(R.id.imgBandera); //image
        text.setText(mTestArray[position]);
        // Name and image share one index, e.g. position 0 pairs the first ccaa string with the
        // first entry of the active image array.
        image.setImageResource(myImageList[position]);
        
        return vi;
    }
}
