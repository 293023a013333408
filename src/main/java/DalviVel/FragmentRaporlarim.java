/*
 * On view creation it either draws the cached alarm answer or, when RaporJson flags an update or
 * holds nothing, fetches it with RaporListele; both paths end in raporlariGoster, which turns the
 * "raporlar" array into maps for ListViewAdapterRapor. Tapping a row stores its id in rapor_id and
 * starts RaporIhaleleri, which posts that id and, on a good answer, opens
 * IhaleListeleRaporFragment with the id in its arguments. Both tasks show a progress dialog, call
 * uyeIstegi off the main thread and drop the answer if the fragment has lost its activity. The add
 * button hands RaporEkleFragment to tabSliderMenu.setFragment.
 */
package DalviVel;

import Adapter.ListViewAdapterRapor;

import Functions.RaporJson;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.obvara.mobilekap.BaseFragment;
import com.obvara.mobilekap.IhaleListeleRaporFragment;
import com.obvara.mobilekap.R;
import com.obvara.mobilekap.RaporEkleFragment;
import com.obvara.mobilekap.TabSliderMenu;

import controlStatements.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's tender alarms. The "raporlarim" answer, with the sectors and institutions that
 * RaporEkleFragment offers, is kept in RaporJson and fetched again only after an alarm was added.
 * A tapped alarm's tenders are fetched into donus, which IhaleListeleRaporFragment then shows.
 */
public class FragmentRaporlarim extends BaseFragment implements View.OnClickListener {

    /**
     * Static and shared: it holds the alarm list after a load, and a tapped alarm overwrites it
     * with the tenders answer; the cached branch in onCreateView restores the alarm list from
     * RaporJson before drawing.
     */
    public static JSONObject donus;
    private ConnectionDetector cd;
    private View v;
    private ListView rapor_listview;
    private Button rapor_ekle;
    /**
     * One map per alarm with keys id, kriter, kriter_adi, kriter_aciklama and iller_listesi; list
     * positions equal its indices, which the click listener relies on.
     */
    private ArrayList<HashMap<String, String>> raporList = new ArrayList<HashMap<String, String>>();
    /**
     * Set by the click listener just before RaporIhaleleri starts, then read by both its
     * background and its post step.
     */
    private String rapor_id;

    public FragmentRaporlarim() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        ((TabSliderMenu) getActivity()).changeActionBarText("İhale Alarmı");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_raporlarim, container, false);
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        rapor_listview = (ListView) v.findViewById(R.id.rapor_listview);
        rapor_ekle = (Button) v.findViewById(R.id.rapor_ekle_button);
        rapor_ekle.setOnClickListener(this);

        // The first opening has rapordonus null and fetches; a successful fetch clears
        // guncelleme_varmi, so later openings draw the cache without a network call until the flag
        // is set again.
        if (RaporJson.guncelleme_varmi || RaporJson.rapordonus == null) {
            if (cd.isConnectingToInternet()) {
                new RaporListele().execute();
            } else {
                // Offline, the list is left with no adapter at all.
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
            }
        } else {
            // Needed because a tapped alarm may have left the tenders answer in donus.
            donus = RaporJson.rapordonus;
            raporlariGoster();
        }
        rapor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes raporList because the adapter was built from that same
                // list.
                rapor_id = raporList.get(position).get("id");
                if (cd.isConnectingToInternet()) {
                    new RaporIhaleleri().execute();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
                }
            }
        });
        return v;
    }

    @Override
    public void onClick(View view) {
        tabSliderMenu.setFragment(R.id.main_content, new RaporEkleFragment(), true);
    }

    private void raporlariGoster() {
        // Clearing first keeps a second draw from appending the same alarms again.
        raporList.clear();
        try {
            // A JSONException, such as a missing key, ends the loop; rows parsed before it stay
            // and are still shown, since the adapter is set after the catch.
            JSONArray raporlar = donus.getJSONArray("raporlar");
            for (int i = 0; i < raporlar.length(); i++) {
                JSONObject c = raporlar.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", c.getString("id"));
                map.put("kriter", c.getString("kriter"));
                map.put("kriter_adi", c.getString("kriter_adi"));
                map.put("kriter_aciklama", c.getString("kriter_aciklama"));
                map.put("iller_listesi", c.getString("iller_listesi"));
                raporList.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rapor_listview.setAdapter(new ListViewAdapterRapor(getActivity(), raporList));
    }

    /**
     * Fetches the member's alarms with the sectors and institutions into RaporJson and donus.
     */
    class RaporListele extends AsyncTask<Void, Void, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            // The dialog returned by BaseFragment is kept so onPostExecute can dismiss it.
            pDialog = ilerlemeGoster("İhale Alarmları Açılıyor..");
        }

        @Override
        protected JSONObject doInBackground(Void... unused) {
            // No extra form fields are sent; uyeIstegi posts the "raporlarim" request by itself.
            return uyeIstegi("raporlarim", new ArrayList<NameValuePair>());
        }

        @Override
        protected void onPostExecute(JSONObject cevap) {
            // Left or rotated while the call ran: the dialog and the screen went with the old
            // window.
            if (getActivity() == null)
                return;
            pDialog.dismiss();
            // Only a good answer is cached and marks the cache current; a failed one leaves
            // guncelleme_varmi as it was, so the next opening fetches again.
            if (sonucKontrol(cevap)) {
                RaporJson.rapordonus = cevap;
                RaporJson.guncelleme_varmi = false;
                donus = cevap;
                raporlariGoster();
            }
        }
    }

    /**
     * Fetches the first page of the tapped alarm's tenders into donus and opens their list.
     */
    class RaporIhaleleri extends AsyncTask<Void, Void, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = ilerlemeGoster("İhaleler Listeleniyor..");
        }

        @Override
        protected JSONObject doInBackground(Void... unused) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("ekleme", ""));
            // Start 0 asks for the first page; rapor_id and ekleme also go into the bundle below
            // so the list screen has the same values.
            params.add(new BasicNameValuePair("limit_start", "0"));
            params.add(new BasicNameValuePair("rapor_id", rapor_id));
            return uyeIstegi("ihaleler_aktif", params);
        }

        @Override
        protected void onPostExecute(JSONObject cevap) {
            // Left or rotated while the call ran: the dialog and the screen went with the old
            // window.
            if (getActivity() == null)
                return;
            pDialog.dismiss();
            if (sonucKontrol(cevap)) {
                // From here donus holds the tenders, which IhaleListeleRaporFragment reads.
                donus = cevap;
                Bundle bundle = new Bundle();
                bundle.putString("rapor_id", rapor_id);
                bundle.putString("ekleme", "");
                IhaleListeleRaporFragment ihaleListeleRaporFragment = new IhaleListeleRaporFragment();
                ihaleListeleRaporFragment.setArguments(bundle);
                tabSliderMenu.setFragment(R.id.main_content, ihaleListeleRaporFragment, true);
            }
        }
    }
}
