/*
 * Puts the fixed about text from a string resource into the shared text layout and sets the action
 * bar title on every resume, so the title is right again after returning from another screen.
 */
package DalviLio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvara.mobilekap.BaseFragment;
import com.obvara.mobilekap.R;
import com.obvara.mobilekap.TabSliderMenu;

/**
 * "Hakkımızda": the app's about text.
 */
public class HakkimizdaFragment extends BaseFragment {

    @Override
    public void onResume() {
        // The cast requires the host activity to be TabSliderMenu; any other host throws
        // ClassCastException here.
        super.onResume();
        ((TabSliderMenu) getActivity()).changeActionBarText("Hakkımızda");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_metin, container, false);
        TextView metin = (TextView) v.findViewById(R.id.metin);
        metin.setText(R.string.hakkimizda_metni);
        // BaseFragment's font change is applied before the view is handed back.
        changeFontType(metin);
        return v;
    }
}
