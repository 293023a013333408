/*
 * Reads the documents array of the tender in SingleIhaleFragment.donus into two parallel lists of
 * names and links, shows the names in a plain one-line list, and on a tap sends the link at the
 * same position in an ACTION_VIEW intent. SingleIhaleFragment must have set donus before this view
 * is created.
 */
package NormeDex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvara.mobilekap.BaseFragment;
import com.obvara.mobilekap.R;
import com.obvara.mobilekap.TabSliderMenu;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The documents of the tender shown in SingleIhaleFragment; a tapped one opens its link.
 */
public class DokumanFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        ((TabSliderMenu) getActivity()).changeActionBarText("Doküman");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dokuman, container, false);
        ListView liste = (ListView) v.findViewById(R.id.dokuman_listview);
        // adlar and linkler are filled together, so index i gives the name and the link of the
        // same document; the click listener relies on this pairing.
        final ArrayList<String> adlar = new ArrayList<String>();
        final ArrayList<String> linkler = new ArrayList<String>();
        try {
            JSONArray dokumanlar = SingleIhaleFragment.donus.getJSONObject("ihale").getJSONArray("dokumanlar");
            for (int i = 0; i < dokumanlar.length(); i++) {
                adlar.add(dokumanlar.getJSONObject(i).getString("dokuman_adi"));
                linkler.add(dokumanlar.getJSONObject(i).getString("dokuman_link"));
            }
        } catch (JSONException e) {
            // After a parse error the list shows whatever was read before it; an empty array gives
            // an empty list.
            e.printStackTrace();
        }
        liste.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, adlar));
        liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ACTION_VIEW with the parsed link lets the system pick the app that opens it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkler.get(position))));
            }
        });
        return v;
    }
}
