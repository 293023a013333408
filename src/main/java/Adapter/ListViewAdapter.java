/*
 * Binds a list of string maps to rows of the list_item layout, one map per row. getView reuses
 * convertView when it is given and otherwise inflates a new row. It then copies the kurum_adi,
 * ihale_no, id, ihale_tarihi and adi entries into the matching TextViews.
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

public class ListViewAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> data;
    private Context context;
	/**
	 * Static, so all instances share it and each constructor call replaces it.
	 */
	private static LayoutInflater inflater=null;

	public ListViewAdapter(Context context,ArrayList<HashMap<String, String>> d) {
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
			vi = inflater.inflate(R.layout.list_item, null); 
		
		TextView ihale_kurum = (TextView)vi.findViewById(R.id.ihale_kurum);
		TextView ihale_no = (TextView)vi.findViewById(R.id.ihale_no); 
		TextView ihale_id = (TextView)vi.findViewById(R.id.ihale_id); 
		TextView ihale_tarih = (TextView)vi.findViewById(R.id.ihale_tarih);
		TextView ihale_adi = (TextView)vi.findViewById(R.id.ihale_adi); 

		// The fresh map is replaced at once by the list element, so the row reads the caller's map
		// itself, and a missing key gives null from get.
		HashMap<String, String> ihaleler = new HashMap<String, String>();
		ihaleler = data.get(position);

		
		ihale_kurum.setText(ihaleler.get("kurum_adi"));
		ihale_no.setText(ihaleler.get("ihale_no"));
		ihale_id.setText(ihaleler.get("id"));
		ihale_tarih.setText(ihaleler.get("ihale_tarihi"));
		ihale_adi.setText(ihaleler.get("adi"));

		return vi;
	}
}
