package Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.obvara.mobilekap.R;

import java.util.List;

/**
 * Rows of the document menu dialog, one label each in txt_dokuman_name.
 */
public class CustomDialogAdapter extends ArrayAdapter<String> {

	public CustomDialogAdapter(Context context, List<String> dokumanlar) {
		super(context, R.layout.dialog_list_item, R.id.txt_dokuman_name, dokumanlar);
	}
}
