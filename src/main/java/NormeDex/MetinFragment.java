package NormeDex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvara.mobilekap.BaseFragment;
import com.obvara.mobilekap.R;
import com.obvara.mobilekap.TabSliderMenu;

import org.json.JSONException;

/**
 * Shows one text of the tender or KİK decision in SingleIhaleFragment.donus: the field alan of its
 * object nesne ("ihale" or "karar"), under the title baslik.
 */
abstract class MetinFragment extends BaseFragment {

    private final String baslik, nesne, alan;

    MetinFragment(String baslik, String nesne, String alan) {
        this.baslik = baslik;
        this.nesne = nesne;
        this.alan = alan;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((TabSliderMenu) getActivity()).changeActionBarText(baslik);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_metin, container, false);
        TextView metin = (TextView) v.findViewById(R.id.metin);
        try {
            metin.setText(SingleIhaleFragment.donus.getJSONObject(nesne).getString(alan));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }
}
