/*
 * Collects detailed tender search filters from eight spinners and a text field, posts them with
 * the stored login details to a web service in a background task, and reacts to the reply. The
 * button listener built in onCreateView fills the filter fields first; IhaleListele then reads
 * those fields off the UI thread, so they must be set before execute is called. The task parses
 * the reply into the shared static donus. When sonuc is 1 it saves the refreshed mobil_session
 * into the local login table. When sonuc is 0 it routes on the tab value to the splash screen, an
 * alert or a toast.
 */
package DalviLio;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.iangclifton.android.floatlabel.FloatLabel;
import com.obvara.mobilekap.BaseFragment;
import com.obvara.mobilekap.R;
import com.obvara.mobilekap.SplashScreen;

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
 * Detailed tender search screen.
 * Use the {@link DetayliAramaFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */

public class DetayliAramaFragment extends BaseFragment {
    /**
     * Bundle keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Last parsed server reply, written in doInBackground and read in onPostExecute; being static,
     * it is shared by every instance of this fragment and outlives each of them.
     */
    public static JSONObject donus = null;

    /**
     * Created in onPreExecute and dismissed only in onPostExecute, so a new dialog exists for each
     * search.
     */
    private ProgressDialog pDialog;

    private String mParam1;
    private String mParam2;

    /**
     * onButtonPressed forwards only while this is non-null, and onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;
    private UserFunctions userFunctions = new UserFunctions();
    private ConnectionDetector cd;

    private JSONParser jsonParser = new JSONParser();
    /**
     * Reply status codes kept as strings: request_hata "0" means the request was accepted, and res
     * then holds sonuc. Both are set on the background thread and read afterwards in
     * onPostExecute.
     */
    private String request_hata;
    private String res;
    /**
     * Only the device id is filled in on this screen; it is sent as device_id with every search.
     */
    private SplashPageModel splashPageModel;
    private View v;
    private Spinner spinner_ihale_tip,spinner_ihale_usul,spinner_kurum,spinner_sektor,spinner_ihale_il,spinner_isin_il,spinner_tarih,
    spinner_tarih_filtreleme;
    private ImageButton arama_button;
    private FloatLabel arama_edit;
    /**
     * Filter values captured on each click; the spinner ones come from value arrays, and arama is
     * the raw search text.
     */
    private String tip,usul,kurum,sektor,ihale_il,isin_il,tarih,tarih_filtreleme,arama;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DetayliAramaFragment.
     */
    public static DetayliAramaFragment newInstance(String param1, String param2) {
        // Arguments go through a Bundle, so the platform can rebuild the fragment with its empty
        // constructor and still restore them.
        DetayliAramaFragment fragment = new DetayliAramaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public DetayliAramaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_detayli_arama, container, false);

        // This check only warns; the screen is still built, and the click handler checks the
        // connection again.
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata),
                    Toast.LENGTH_LONG).show();
        }

        splashPageModel = new SplashPageModel();
        Sifrele s = new Sifrele(getActivity().getApplicationContext());
        splashPageModel.setDevice_id(s.Unique());

        // Must run before the listener is attached, because it is what assigns arama_button.
        setUIElements();

        arama_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 arama = arama_edit.getEditText().getText().toString();
                 // Each spinner position indexes a parallel value array, so a display array and
                 // its value array must share length and order; for example, position 2 of
                 // spinner_ihale_tip sends the third entry of tip_array_value.
                 tip = getResources().getStringArray(R.array.tip_array_value)[spinner_ihale_tip.getSelectedItemPosition()];
                 usul = getResources().getStringArray(R.array.usul_array_value)[spinner_ihale_usul.getSelectedItemPosition()];
                 kurum = getResources().getStringArray(R.array.kurum_array_value)[spinner_kurum.getSelectedItemPosition()];
                 sektor = getResources().getStringArray(R.array.sektor_array_value)[spinner_sektor.getSelectedItemPosition()];
                 ihale_il = getResources().getStringArray(R.array.sehirler_ihale_il_array_value)[spinner_ihale_il.getSelectedItemPosition()];
                 isin_il = getResources().getStringArray(R.array.sehirler_isin_il_array_value)[spinner_isin_il.getSelectedItemPosition()];
                 tarih = getResources().getStringArray(R.array.ihale_tarih_array_value)[spinner_tarih.getSelectedItemPosition()];
                 tarih_filtreleme = getResources().getStringArray(R.array.ihale_tarih_filtreleme_array_value)[spinner_tarih_filtreleme.getSelectedItemPosition()];


                if (cd.isConnectingToInternet()) {

                    // A fresh task on every tap, since an AsyncTask instance can be executed only
                    // once.
                    new IhaleListele().execute();

                } else {
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        return v;
    }

    /**
     * Looks up views inside v, so it must be called after the layout is inflated.
     */
    public void setUIElements(){
        spinner_ihale_tip = (Spinner) v.findViewById(R.id.spinner_ihale_tip);
        spinner_ihale_usul = (Spinner) v.findViewById(R.id.spinner_ihale_usul);
        spinner_kurum = (Spinner) v.findViewById(R.id.spinner_kurum);
        spinner_sektor = (Spinner) v.findViewById(R.id.spinner_sektor);

        spinner_ihale_il = (Spinner) v.findViewById(R.id.spinner_ihale_il);
        spinner_isin_il = (Spinner) v.findViewById(R.id.spinner_isin_il);
        spinner_tarih = (Spinner) v.findViewById(R.id.spinner_tarih);
        spinner_tarih_filtreleme = (Spinner) v.findViewById(R.id.spinner_tarih_filtreleme);

        arama_edit = (FloatLabel) v.findViewById(R.id.detayli_arama_edittext);
        arama_button = (ImageButton) v.findViewById(R.id.arama_alt_detayli);
    }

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
     * Runs one search: shows a blocking dialog, sends the request in the background, then updates
     * the screen from the outer fields it filled.
     */
    class IhaleListele extends AsyncTask<Void, Void, Void> {
        public String donus_hata_mesaji,tab;

        @Override
        protected void onPreExecute(){
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("İhaleler Listeleniyor..");
            pDialog.setIndeterminate(true);
            // Back can't close the dialog; only onPostExecute removes it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {

            // The locally stored login row supplies the credentials sent with the search; calling
            // toString on each value fails if a key is missing.
            DatabaseHandler db = new DatabaseHandler(tabSliderMenu.getApplicationContext());

            HashMap<String, String> bilgiler = db.getUserDetails();

            String uye_id = bilgiler.get("uye_id").toString();
            String sifre = bilgiler.get("sifre").toString();
            String mobil_session = bilgiler.get("mobil_session").toString();
            String uye_turu = bilgiler.get("uye_turu").toString();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The servis value selects which service the endpoint runs; the remaining pairs are
            // the filters followed by the credentials.
            params.add(new BasicNameValuePair("servis", "ihaleler_aktif"));
            params.add(new BasicNameValuePair("tip", tip));
            params.add(new BasicNameValuePair("usul", usul));
            params.add(new BasicNameValuePair("kurum_id", kurum));
            params.add(new BasicNameValuePair("sektor", sektor));
            params.add(new BasicNameValuePair("ihale_il", ihale_il));
            params.add(new BasicNameValuePair("isin_il", isin_il));
            params.add(new BasicNameValuePair("ihaletarihi", tarih));
            params.add(new BasicNameValuePair("ekleme", tarih_filtreleme));
            params.add(new BasicNameValuePair("arama", arama));
            // Always asks for results starting at offset 0.
            params.add(new BasicNameValuePair("limit_start","0"));
            params.add(new BasicNameValuePair("device_id",  splashPageModel.getDevice_id()));
            params.add(new BasicNameValuePair("uye_id", uye_id));
            params.add(new BasicNameValuePair("sifre",sifre));
            params.add(new BasicNameValuePair("mobil_session", mobil_session));
            params.add(new BasicNameValuePair("uye_turu",uye_turu));

            String json = jsonParser.makeHttpRequest(
                    "https://www.tenders.example/webservice/servis.php", "POST", params, 20000);

            try {
                // Text that isn't valid JSON goes to the catch below, which marks the request as
                // failed.
                donus = new JSONObject(json);

                request_hata = donus.getString("request_hata");

                // sonucmesaji and sonuc are read only when the server accepted the request.
                if (Integer.parseInt(request_hata) == 0) {
                    donus_hata_mesaji = donus.getString("sonucmesaji");

                    if (donus.getString("sonuc")!=null) {
                        res = donus.getString("sonuc");

                        // sonuc 1 means success, and the reply then carries a new mobil_session
                        // that later requests must send.
                        if (Integer.parseInt(res) == 1) {
                            // Store the refreshed session returned by the server
                            DatabaseHandler dbcreator = new DatabaseHandler(tabSliderMenu.getApplicationContext());
                            SQLiteDatabase sqdb = dbcreator.getWritableDatabase();

                            ContentValues values = new ContentValues();
                            values.put("mobil_session", donus.getString("mobil_session"));

                            // Only the row with id '1' is updated, so the login table is treated
                            // as holding a single signed-in user.
                            sqdb.update("login", values, "id='1'", null);
                            sqdb.close();
                        }
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
                // An answer that can't be read is shown as a failed connection.
                request_hata = "1";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Left or rotated while the search ran: the dialog and the screen went with the old
            // window.
            if (getActivity() == null)
                return;
            // Show the results on the UI thread
            pDialog.dismiss();
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Routing trace: request_hata "0" and sonuc "0" with tab "cikis" restarts at
                    // the splash screen, tab "login" shows an alert with sonucmesaji, and any
                    // other tab, including a missing one read as "", shows that message as a
                    // toast.
                    if (request_hata != null && Integer.parseInt(request_hata) == 0) {
                        if (Integer.parseInt(res) == 0){

                            try {
                                // A missing tab key is turned into an empty string so that the
                                // toast branch is taken.
                                tab = donus.getString("tab");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                tab = "";
                            }

                            // matches compares against a regular expression; for plain words like
                            // these it behaves as an exact match.
                            if (tab.matches("cikis")) {
                                Intent i = new Intent(getActivity().getApplicationContext(), SplashScreen.class);
                                startActivity(i);
                                // Closing the host activity after starting the splash screen keeps
                                // the user from returning to this screen with Back.
                                getActivity().finish();
                            }else if(tab.matches("login")){
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                                alertDialog.setTitle("Uyarı");
                                alertDialog.setMessage(donus_hata_mesaji);
                                alertDialog.setIcon(R.drawable.hata_icon);

                                // The button only closes the dialog; the user stays on the search
                                // screen.
                                alertDialog.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        return;
                                    }
                                });
                                alertDialog.show();
                            }else{
                                Toast.makeText(getActivity().getApplicationContext(),donus_hata_mesaji, Toast.LENGTH_SHORT).show();
                            }
                        }else if (Integer.parseInt(res) == 1){

                        }

                    }else{
                        // Reached when request_hata is null or not 0, which includes a reply that
                        // could not be parsed.
                        Toast.makeText(getActivity().getApplicationContext(),
                                "Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    /**
     * Callback for passing interaction events from this fragment
     * to its host.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Hosts implement this to receive the Uri that onButtonPressed passes on.
         */
        public void onFragmentInteraction(Uri uri);
    }

}
