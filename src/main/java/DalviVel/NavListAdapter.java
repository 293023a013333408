/*
 * Builds each drawer row by inflating the given layout only when no recycled view is passed, then
 * writing the NavItem title at that position into the row's R.id.title view.
 */
package DalviVel;

import Models.NavItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvara.mobilekap.R;

import java.util.List;

/**
 * Draws the drawer rows of TabSliderMenu from the given row layout, one NavItem title each.
 */
public class NavListAdapter extends ArrayAdapter<NavItem> {

	/**
	 * Kept because getView inflates the layout itself; the layout must contain a TextView with id
	 * title, or the setText below fails.
	 */
	private int resLayout;

	public NavListAdapter(Context context, int resource, List<NavItem> items) {
		super(context, resource, items);
		resLayout = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row already has the right layout, so only its title text changes.
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(resLayout, parent, false);
		}
		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(getItem(position).getTitle());
		return v;
	}
}
