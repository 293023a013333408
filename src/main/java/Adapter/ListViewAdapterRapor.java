/*
 * Binds a list of report maps to rows of the list_item_rapor layout, one map per row. getView
 * reuses convertView or inflates a new row. It then fills five TextViews, where the view names
 * differ from the keys: kriter_adi goes into bazli, kriter_aciklama into aciklama, and
 * iller_listesi into rapor_iller.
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

public class ListViewAdapterRapor extends BaseAdapter {

	private ArrayList<HashMap<String, String>> data;
    private Context context;
	/**
	 * Static, so all instances share it and each constructor call replaces it.
	 */
	private static LayoutInflater inflater=null;

	public ListViewAdapterRapor(Context context,ArrayList<HashMap<String, String>> d) {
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
			vi = inflater.inflate(R.layout.list_item_rapor, null); 
		
		TextView bazli = (TextView)vi.findViewById(R.id.bazli);
		TextView rapor_id = (TextView)vi.findViewById(R.id.rapor_id); 
		TextView kriter = (TextView)vi.findViewById(R.id.kriter);
		TextView aciklama = (TextView)vi.findViewById(R.id.aciklama); 
		TextView iller = (TextView)vi.findViewById(R.id.rapor_iller);

		// The new map is replaced at once by the list element, and a missing key gives null.
		HashMap<String, String> rapor = new HashMap<String, String>();
		rapor = data.get(position);

		
		bazli.setText(rapor.get("kriter_adi"));
		rapor_id.setText(rapor.get("id"));
		aciklama.setText(rapor.get("kriter_aciklama"));
		iller .setText(rapor.get("iller_listesi"));
		kriter.setText(rapor.get("kriter"));

		return vi;
	}
}
