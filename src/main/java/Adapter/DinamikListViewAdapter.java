/*
 * Shows a mixed list in a ListView and picks one of three row layouts for each element by its
 * runtime class. getItemViewType maps DynamicVeriler to 0, DynamicVerilerKazanan to 1 and anything
 * else to 2. getView uses that number to choose the layout, the view ids and the cast. Because
 * getViewTypeCount returns 3, the list hands back a convertView only from rows of the same type,
 * so the recycled view has the ids that branch looks up.
 */
package Adapter;

import Functions.DynamicVeriler;
import Functions.DynamicVerilerHeader;
import Functions.DynamicVerilerKazanan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvara.mobilekap.R;

import java.util.ArrayList;

public class DinamikListViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Object> arrayList = null;
	/**
	 * Static, so all instances share it and each new adapter replaces it with one from its own
	 * context.
	 */
	private static LayoutInflater inflater = null;
	private static class ViewHolder {
		TextView txtKey;
		TextView txtValue;
	}
	/**
	 * These values must stay within 0 to getViewTypeCount() minus 1 for the list's recycler to
	 * accept them.
	 */
	private final int VIEW_TYPE_ONE = 0;
	private final int VIEW_TYPE_TWO = 1;
	private final int VIEW_TYPE_THREE = 2;
	
	public DinamikListViewAdapter(Context context, ArrayList<Object> veriler) {
		arrayList = veriler;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getItemViewType(int position) {
		int type;
		if(arrayList.get(position) instanceof DynamicVeriler)
		{
			type = VIEW_TYPE_ONE;            
		}
		else if(arrayList.get(position) instanceof DynamicVerilerKazanan)
		{
			type = VIEW_TYPE_TWO;
		}
		else
		{
			// Any element that is neither data class lands here, and getView then casts it to
			// DynamicVerilerHeader, so such an element must be a header or the cast throws
			// ClassCastException.
			type = VIEW_TYPE_THREE;
		}
		return type;
	}
	
	@Override    
	public int getViewTypeCount() 
	{        
		return 3;    
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed index, not the list element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	int type;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if(type == VIEW_TYPE_ONE)
		{
			if(convertView == null){
				convertView = inflater.inflate(R.layout.dynamic_layout, null);
			}
			TextView txtIhaleKey = (TextView) convertView.findViewById(R.id.ihale_key);
			TextView txtIhaleValue = (TextView) convertView.findViewById(R.id.ihale_value);
			// The ihale_key view is filled from the value getter and the ihale_value view from the
			// key getter.
			txtIhaleKey.setText(((DynamicVeriler) arrayList.get(position)).getIhale_value());
			txtIhaleValue.setText(((DynamicVeriler) arrayList.get(position)).getIhale_key());
		}
		else if(type == VIEW_TYPE_TWO)
		{
			if (convertView == null)
			{
	            convertView = inflater.inflate(R.layout.kazanan_firmalar_show, null);
			}
	        TextView kazananIhaleKey = (TextView) convertView.findViewById(R.id.kazanan_key_result);
	        TextView kazananIhaleValue = (TextView) convertView.findViewById(R.id.kazanan_value_result);
	        kazananIhaleKey.setText(((DynamicVerilerKazanan) arrayList.get(position)).getKazanan_value());
	        kazananIhaleValue.setText(((DynamicVerilerKazanan) arrayList.get(position)).getKazanan_key());
		}
		else if(type == VIEW_TYPE_THREE)
		{
			if (convertView == null)
			{
	            convertView = inflater.inflate(R.layout.listview_section_header, null);
			}
	        TextView headerName = (TextView) convertView.findViewById(R.id.section_header_text); 
	        headerName.setText(((DynamicVerilerHeader) arrayList.get(position)).getHeader_name());        
		}
		return convertView;
	}

}
