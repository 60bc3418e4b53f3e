// Stand-in for Google Maps' MapFragment (no Play services here): only used as a field type.
package com.google.android.gms.maps;

import android.app.Fragment;

public class MapFragment extends Fragment {
}
