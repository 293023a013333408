/*
 * Shows how many followed tenders fall into four groups (active, past-due, cancelled, with result)
 * as button labels, and opens a list for the group the user taps. In onCreateView the counts come
 * from one of two places. When AjandaJson.tabSliderPosition is 1, the IhaleListele background task
 * POSTs the stored credentials to a web service. Otherwise they are read from the reply cached in
 * AjandaJson.ajandadonus. On success the task fills the count fields, caches the reply and saves
 * the new session token in the local login table; onPostExecute then relabels the buttons or
 * handles an error reply. onClick reads the same count fields to decide whether the list may open.
 */
package DalviVel;

import Functions.AjandaJson;

import Models.SplashPageModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.obvara.mobilekap.BaseFragment;
import com.obvara.mobilekap.IhaleListeleAjandaFragment;
import com.obvara.mobilekap.R;
import com.obvara.mobilekap.SplashScreen;
import com.obvara.mobilekap.TabSliderMenu;

import controlStatements.ConnectionDetector;
import controlStatements.DatabaseHandler;
import controlStatements.JSONParser;
import controlStatements.Sifrele;
import controlStatements.UserFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the counts of followed tenders (active, past, cancelled, with result)
 * and opens the matching list when a button is pressed.
 * Use the {@link FragmentAjandam#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentAjandam extends BaseFragment  implements View.OnClickListener{
    /**
     * Keys under which newInstance stores its two string arguments in the fragment's Bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so one reply object is shared by every instance. onCreateView sets it from the
     * cache, doInBackground overwrites it with each parsed reply, and onPostExecute reads the
     * error fields from it.
     */
    public static JSONObject donus;
    private ConnectionDetector cd;
    private ProgressDialog pDialog;
    /**
     * The reply's request_hata value as a string. "0" means the request succeeded; doInBackground
     * sets it to "1" when the reply can't be parsed as JSON.
     */
    private String request_hata;
    /**
     * The counts are kept as the strings the server sent. The empty string means no count has been
     * loaded yet, and onClick checks for it before parsing.
     */
    public String aktif_sayisi = "";
    public String gunugecen_sayisi = "";
    public String iptal_sayisi = "";
    public String sonuc_sayisi = "";
    /**
     * The reply's sonuc value. It is read only when request_hata is "0": "1" means the counts
     * came, and "0" means an error reply that carries a tab and a message.
     */
    private String res;
    private View v;
    private Button aktif_ilan;
    private Button iptal_olan;
    private Button sonuc_olan;
    private Button gunu_gecmis;
    /**
     * Carries only the device id. It is set in onCreateView and sent as device_id by the
     * background task.
     */
    private SplashPageModel splashPageModel;

    private JSONParser jsonParser = new JSONParser();

    private String mParam1;
    private String mParam2;

    /**
     * Receives onButtonPressed calls. It is cleared in onDetach so the detached activity is no
     * longer referenced.
     */
    private OnFragmentInteractionListener mListener;

    public FragmentAjandam() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentAjandam.
     */
    public static FragmentAjandam newInstance(String param1, String param2) {
        // Arguments go in a Bundle rather than a constructor, so the fragment can be rebuilt by
        // the system with the empty constructor.
        FragmentAjandam fragment = new FragmentAjandam();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Runs each time the fragment becomes visible, including after the user returns from the
        // pushed list, so the action bar title is set again. The cast below needs the host
        // activity to be a TabSliderMenu.
        super.onResume();
        ((TabSliderMenu) getActivity()).changeActionBarText("Takip Ettiklerim");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_fragment_ajandam, container, false);
        // Without a connection this only warns; the fetch branch below checks the connection again
        // before starting the task.
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
        }
        splashPageModel = new SplashPageModel();
        Sifrele s = new Sifrele(getActivity().getApplicationContext());
        splashPageModel.setDevice_id(s.Unique());

        // Must run after v is inflated and before the labels and listeners are set below, because
        // it is what finds the four buttons.
        setUIElements();
        // On the fetch path the task is asynchronous, so the labels below first show the fields'
        // initial empty counts, for example "()". onPostExecute replaces them when the reply
        // arrives.
        if (AjandaJson.tabSliderPosition == 1) {
            if (cd.isConnectingToInternet()) {
                new IhaleListele().execute();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
            }
        } else {
            // A key that is missing from the cached reply throws a JSONException. The counts read
            // before it are kept, and the rest stay as they were.
            donus = AjandaJson.ajandadonus;
            try {
                aktif_sayisi = donus.getString("aktif_sayisi");
                gunugecen_sayisi = donus.getString("gunugecen_sayisi");
                iptal_sayisi = donus.getString("iptal_sayisi");
                sonuc_sayisi = donus.getString("sonuc_sayisi");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Each label is a string resource, a newline, then the count in parentheses. For example,
        // an aktif_sayisi of "3" gives the first line's text, a line break, then "  (3)".
        String aktif = getString(R.string.ajandam_aktif_ihalelerim) + "\n";
        String gecmis = getString(R.string.ajandam_gecmis_ihalelerim) + "\n";
        String iptal = getString(R.string.ajandam_iptal_olanlar) + "\n";
        String sonuc = getString(R.string.ajandam_sonuc_olanlar) + "\n";
        aktif_ilan.setText(" " + aktif + "  (" + aktif_sayisi + ")");
        gunu_gecmis.setText(" " + gecmis + " (" + gunugecen_sayisi + ")");
        iptal_olan.setText(" " + iptal + " (" + iptal_sayisi + ")");
        sonuc_olan.setText(" " + sonuc + " (" + sonuc_sayisi + ")");
        aktif_ilan.setOnClickListener(this);

        gunu_gecmis.setOnClickListener(this);
        iptal_olan.setOnClickListener(this);
        sonuc_olan.setOnClickListener(this);
        return v;
    }

    /**
     * Looks each button up in the inflated view v and applies BaseFragment's changeFontType to it;
     * v must be non-null.
     */
    public void setUIElements() {
        aktif_ilan = (Button) v.findViewById(R.id.ajandam_aktif);
        changeFontType(aktif_ilan);

        gunu_gecmis = (Button) v.findViewById(R.id.ajandam_gecmis);
        changeFontType(gunu_gecmis);

        iptal_olan = (Button) v.findViewById(R.id.ajandam_iptal);
        changeFontType(iptal_olan);

        sonuc_olan = (Button) v.findViewById(R.id.ajandam_sonuc);
        changeFontType(sonuc_olan);

    }

    /**
     * Forwards the uri only while a listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by a host that wants the uri passed to onButtonPressed.
     */
    public static interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The parameter v shadows the view field and is the clicked button. The four if blocks differ
     * only in the button compared, the count checked and the sayfa value.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        IhaleListeleAjandaFragment ihaleListeleAjandaFragment = new IhaleListeleAjandaFragment();
        // Each button opens the same list fragment. The "sayfa" value chooses which list to show,
        // and "ihale_position" is "-1". The list opens only when the count is above zero;
        // otherwise (also when no count came, as after a failed fetch) a toast is shown.
        if (v.equals(aktif_ilan)) {
            if (!aktif_sayisi.equals("") && Integer.parseInt(aktif_sayisi) > 0) {
                bundle.putString("sayfa", "ajanda_aktif");
                bundle.putString("ihale_position", "-1");
                ihaleListeleAjandaFragment.setArguments(bundle);
                // replace puts the list into main_content, and addToBackStack lets Back return to
                // this fragment, which then runs onResume again.
                FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fTransaction.replace(R.id.main_content, ihaleListeleAjandaFragment);
                fTransaction.addToBackStack(null);
                fTransaction.commit();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.ihale_hata), Toast.LENGTH_LONG).show();
            }
        }
        if (v.equals(gunu_gecmis)) {
            if (!gunugecen_sayisi.equals("") && Integer.parseInt(gunugecen_sayisi) > 0) {
                bundle.putString("sayfa", "ajanda_gunugecen");
                bundle.putString("ihale_position", "-1");
                ihaleListeleAjandaFragment.setArguments(bundle);
                FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fTransaction.replace(R.id.main_content, ihaleListeleAjandaFragment);
                fTransaction.addToBackStack(null);
                fTransaction.commit();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.ihale_hata), Toast.LENGTH_LONG).show();
            }
        }
        if (v.equals(sonuc_olan)) {
            if (!sonuc_sayisi.equals("") && Integer.parseInt(sonuc_sayisi) > 0) {
                bundle.putString("sayfa", "ajanda_sonuc");
                bundle.putString("ihale_position", "-1");
                ihaleListeleAjandaFragment.setArguments(bundle);
                FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fTransaction.replace(R.id.main_content, ihaleListeleAjandaFragment);
                fTransaction.addToBackStack(null);
                fTransaction.commit();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.ihale_hata), Toast.LENGTH_LONG).show();
            }
        }
        if (v.equals(iptal_olan)) {
            if (!iptal_sayisi.equals("") && Integer.parseInt(iptal_sayisi) > 0) {
                bundle.putString("sayfa", "ajanda_iptal");
                bundle.putString("ihale_position", "-1");
                ihaleListeleAjandaFragment.setArguments(bundle);
                FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fTransaction.replace(R.id.main_content, ihaleListeleAjandaFragment);
                fTransaction.addToBackStack(null);
                fTransaction.commit();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.ihale_hata), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
     * The count fields, res and request_hata written in the background are read by onPostExecute
     * after it finishes.
     */
    class IhaleListele extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Takip Ettiklerim Açılıyor..");
            pDialog.setIndeterminate(true);
            // Not cancelable, so the user can't dismiss it. It stays up until onPostExecute
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Read from an error reply in onPostExecute: tab selects the reaction and
         * donus_hata_mesaji is the text shown.
         */
        protected String tab;
        protected String donus_hata_mesaji;

        @Override
        protected Void doInBackground(Void... unused) {
            // Reads the logged-in user's stored details. Each of the four keys below is
            // dereferenced, so all must be present.
            DatabaseHandler db = new DatabaseHandler(tabSliderMenu.getApplicationContext());
            HashMap<String, String> bilgiler = db.getUserDetails();
            String uye_id = bilgiler.get("uye_id").toString();
            String sifre = bilgiler.get("sifre").toString();
            String mobil_session = bilgiler.get("mobil_session").toString();
            String uye_turu = bilgiler.get("uye_turu").toString();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("servis", "ajandam"));
            params.add(new BasicNameValuePair("device_id", splashPageModel.getDevice_id()));
            params.add(new BasicNameValuePair("uye_id", uye_id));
            params.add(new BasicNameValuePair("sifre", sifre));
            params.add(new BasicNameValuePair("mobil_session", mobil_session));
            params.add(new BasicNameValuePair("uye_turu", uye_turu));
            // Sends the service name, device id and credentials as POST form parameters and gets
            // the response body back as a string.
            String json = jsonParser.makeHttpRequest("https://www.tenders.example/webservice/servis.php", "POST", params, 30000);

            try {
                // donus is replaced even when the reply reports an error, so that onPostExecute
                // can read tab and sonucmesaji from it.
                donus = new JSONObject(json);
                request_hata = donus.getString("request_hata");

                // While request_hata is non-zero, res keeps its earlier value; onPostExecute reads
                // res only when request_hata is 0.
                if (Integer.parseInt(request_hata) == 0 && donus.getString("sonuc") != null) {
                    res = donus.getString("sonuc");
                    if (Integer.parseInt(res) == 1) {
                        // Caches the whole reply so that a later onCreateView with
                        // tabSliderPosition other than 1 can show the counts without fetching.
                        AjandaJson.ajandadonus = donus;
                        DatabaseHandler dbcreator = new DatabaseHandler(tabSliderMenu.getApplicationContext());
                        SQLiteDatabase sqdb = dbcreator.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("mobil_session", donus.getString("mobil_session"));
                        // Stores the session token returned with this reply in row id 1 of the
                        // login table, so the next request sends that token.
                        sqdb.update("login", values, "id='1'", null);
                        sqdb.close();
                        aktif_sayisi = donus.getString("aktif_sayisi");
                        gunugecen_sayisi = donus.getString("gunugecen_sayisi");
                        iptal_sayisi = donus.getString("iptal_sayisi");
                        sonuc_sayisi = donus.getString("sonuc_sayisi");
                        // Cleared only after a reply with request_hata 0 and sonuc 1.
                        AjandaJson.guncelleme_varmi = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // An answer that can't be read is shown as a failed connection.
                request_hata = "1";
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground. A reply that failed JSON parsing arrives
         * here with request_hata "1".
         */
        protected void onPostExecute(Void unused) {
            // Left or rotated while the counts loaded: the dialog and the screen went with the old
            // window.
            if (getActivity() == null)
                return;
            pDialog.dismiss();
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // There are three outcomes. With request_hata 0 and sonuc 0, the reply's tab
                    // decides the reaction. With request_hata 0 and sonuc 1, the labels are
                    // refreshed. With any other request_hata, the connection-failed toast below is
                    // shown.
                    if (Integer.parseInt(request_hata) == 0) {
                        if (Integer.parseInt(res) == 0) {
                            try {
                                tab = donus.getString("tab");
                                donus_hata_mesaji = donus.getString("sonucmesaji");

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // No tab: the message goes to the toast below.
                                tab = donus.optString("tab");
                                donus_hata_mesaji = donus.optString("sonucmesaji");
                            }
                            // matches applies a regular expression to the whole string, so a plain
                            // word like "cikis" matches only that exact value.
                            if (tab.matches("cikis")) {
                                Intent i = new Intent(getActivity().getApplicationContext(),
                                        SplashScreen.class);
                                startActivity(i);
                                getActivity().finish();
                            } else if (tab.matches("login")) {
                                // With the login tab, the server's message is shown in a dialog,
                                // and its only button logs the user out and starts TabSliderMenu
                                // again.
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                alertDialog.setTitle("Uyarı");
                                alertDialog.setMessage(donus_hata_mesaji);
                                alertDialog.setIcon(R.drawable.hata_icon);
                                alertDialog.setPositiveButton("Evet",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                UserFunctions userFunctions = new UserFunctions();
                                                // Logs out through UserFunctions, then starts
                                                // TabSliderMenu and finishes the current activity.
                                                userFunctions.logoutUser(getActivity().getApplicationContext());
                                                Intent i = new Intent(getActivity().getApplicationContext(), TabSliderMenu.class);
                                                startActivity(i);
                                                getActivity().finish();
                                            }
                                        });
                                alertDialog.show();
                            } else {
                                // For any other tab, the server's message is shown as a short
                                // toast. The message is empty when the reply had no sonucmesaji.
                                Toast.makeText(getActivity().getApplicationContext(), donus_hata_mesaji, Toast.LENGTH_SHORT).show();
                            }
                        } else if (Integer.parseInt(res) == 1) {
                            // Same label format as in onCreateView, except that the active label
                            // gets one space before the parenthesis here and two there.
                            String aktif = getString(R.string.ajandam_aktif_ihalelerim) + "\n";
                            String gecmis = getString(R.string.ajandam_gecmis_ihalelerim) + "\n";
                            String iptal = getString(R.string.ajandam_iptal_olanlar) + "\n";
                            String sonuc = getString(R.string.ajandam_sonuc_olanlar) + "\n";

                            aktif_ilan.setText(" " + aktif + " (" + aktif_sayisi + ")");
                            gunu_gecmis.setText(" " + gecmis + " (" + gunugecen_sayisi + ")");
                            iptal_olan.setText(" " + iptal + " (" + iptal_sayisi + ")");
                            sonuc_olan.setText(" " + sonuc + " (" + sonuc_sayisi + ")");
                        }
                    } else {
                        // Shown both for a non-zero request_hata from the server and for a reply
                        // that couldn't be parsed.
                        Toast.makeText(getActivity().getApplicationContext(), "Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

}
