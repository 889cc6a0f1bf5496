/*
 * Holds a single static, mutable list of MyItem objects shared by every caller.
 */
package com.google.maps.android.clustering;

import java.util.ArrayList;
import java.util.List;

public class Clusterutill {
	public static List<MyItem> arrmyitems=new ArrayList<MyItem>();
}
