package Adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * The winners' rows (DynamicVerilerKazanan) of a tender, drawn as DinamikListViewAdapter draws
 * them.
 */
public class DinamikListViewKazananAdapter extends DinamikListViewAdapter {

	public DinamikListViewKazananAdapter(Context context, ArrayList<Object> kazananlar) {
		super(context, kazananlar);
	}
}
