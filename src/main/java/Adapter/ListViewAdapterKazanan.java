/*
 * Binds a list of string maps to rows of the list_item_kazanan layout, one map per row. getView
 * reuses convertView or inflates a new row. It then fills five TextViews from the kazanan_firma,
 * ihale_no, id, adi and bedel entries. Unlike the other list adapters, no date is shown.
 */
package Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvara.mobilekap.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapterKazanan extends BaseAdapter {

	private ArrayList<HashMap<String, String>> data;
    private Context context;
	/**
	 * Static, so all instances share it and each constructor call replaces it.
	 */
	private static LayoutInflater inflater=null;

	public ListViewAdapterKazanan(Context context,ArrayList<HashMap<String, String>> d) {
		data = d;
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the boxed position rather than the map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		if(convertView == null)
			vi = inflater.inflate(R.layout.list_item_kazanan, null); 
		
		TextView ihale_kazanan = (TextView)vi.findViewById(R.id.ihale_kazanan);
		TextView ihale_no = (TextView)vi.findViewById(R.id.ihale_no); 
		TextView ihale_id = (TextView)vi.findViewById(R.id.ihale_id); 
		TextView bedel = (TextView)vi.findViewById(R.id.bedel);
		TextView ihale_adi = (TextView)vi.findViewById(R.id.ihale_adi); 

		// The empty map is thrown away at once, so the row reads the list's own map, and a missing
		// key gives null.
		HashMap<String, String> ihaleler = new HashMap<String, String>();
		ihaleler = data.get(position);

		
		ihale_kazanan.setText(ihaleler.get("kazanan_firma"));
		ihale_no.setText(ihaleler.get("ihale_no"));
		ihale_id.setText(ihaleler.get("id"));
		ihale_adi.setText(ihaleler.get("adi"));
		bedel.setText(ihaleler.get("bedel"));

		return vi;
	}
}
