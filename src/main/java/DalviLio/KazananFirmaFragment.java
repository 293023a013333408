/*
 * Collects search filters for winning-firm tender results from two text fields and six spinners,
 * posts them to a web service, and on success opens a result-list fragment that carries the same
 * filters. The click handler in onCreateView copies the inputs into static fields and starts the
 * IhaleListele task. Its background step reads those fields and the stored login row, sends the
 * request, and parses the reply into the static donus and the fields request_hata and res.
 * onPostExecute branches on those values. A logout tab restarts at SplashScreen, a login tab shows
 * an alert, other failures show a toast, and success replaces the main content.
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
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.iangclifton.android.floatlabel.FloatLabel;
import com.obvara.mobilekap.BaseFragment;
import com.obvara.mobilekap.KazananListeleFragment;
import com.obvara.mobilekap.R;
import com.obvara.mobilekap.SplashScreen;
import com.obvara.mobilekap.TabSliderMenu;

import controlStatements.ConnectionDetector;
import controlStatements.DatabaseHandler;
import controlStatements.JSONParser;
import controlStatements.Sifrele;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class KazananFirmaFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private Spinner spinner_ihale_tip, spinner_ihale_usul, spinner_kurum, spinner_sektor,
            spinner_ihale_il, spinner_isin_il;
    FloatLabel arama_edit, firma_edit;
    /**
     * These are static, so every instance of the fragment shares them and they outlive its view.
     * The click handler writes them on the main thread and the background task reads them, so a
     * second click can change them while a task is still reading.
     */
    static String arama, firma, tip, usul, kurum, sektor, ihale_il, isin_il, ihale_ilani,
            tarih, tarih_sonuc;
    // Progress Dialog
    private ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();
    private View v;
    private SplashPageModel splashPageModel;
    /**
     * Holds the reply's sonuc string: it is set in doInBackground and compared with 0 or 1 in
     * onPostExecute.
     */
    private String res;
    private ConnectionDetector cd;
    private ImageButton arama_button;
    private OnFragmentInteractionListener mListener;

    /**
     * Stores both strings in the arguments bundle, which onCreate reads back into mParam1 and
     * mParam2. Arguments survive re-creation of the fragment, where constructor parameters would
     * not.
     */
    public static KazananFirmaFragment newInstance(String param1, String param2) {
        KazananFirmaFragment fragment = new KazananFirmaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public KazananFirmaFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onResume() {
        // The cast requires the host activity to be TabSliderMenu; any other host throws
        // ClassCastException here when the fragment resumes.
        super.onResume();
        ((TabSliderMenu) getActivity()).changeActionBarText("Kazanan Firmalar");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_kazanan_firma, container, false);

        // This check only warns. The screen is still built, and the check is repeated on each
        // search click.
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        if (!cd.isConnectingToInternet()) {

            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata),
                    Toast.LENGTH_LONG).show();
        }
        splashPageModel = new SplashPageModel();
        Sifrele s = new Sifrele(getActivity().getApplicationContext());
        // The device id from Sifrele is kept in the model and later sent as device_id with every
        // search request.
        splashPageModel.setDevice_id(s.Unique());

        // Must run before the listener is attached below, because arama_button stays null until
        // setUIElements finds it in the inflated layout.
        setUIElements();

        arama_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                firma = firma_edit.getEditText().getText().toString();
                arama = arama_edit.getEditText().getText().toString();
                // Each spinner's position indexes a parallel value array, so the shown labels and
                // the sent codes must be in the same order. For example, position 2 in the type
                // spinner sends tip_array_value[2].
                tip = getResources().getStringArray(R.array.tip_array_value)[spinner_ihale_tip
                        .getSelectedItemPosition()];
                usul = getResources().getStringArray(R.array.usul_array_value)[spinner_ihale_usul
                        .getSelectedItemPosition()];
                kurum = getResources().getStringArray(R.array.kurum_array_value)[spinner_kurum
                        .getSelectedItemPosition()];
                sektor = getResources().getStringArray(R.array.sektor_array_value)[spinner_sektor
                        .getSelectedItemPosition()];
                ihale_il = getResources().getStringArray(R.array.sehirler_ihale_il_array_value)[spinner_ihale_il
                        .getSelectedItemPosition()];
                isin_il = getResources().getStringArray(R.array.sehirler_isin_il_array_value)[spinner_isin_il
                        .getSelectedItemPosition()];

                // A request starts only when online. Otherwise the same toast as at creation is
                // shown, and the static filters still keep the values just read.
                if (cd.isConnectingToInternet()) {

                    new IhaleListele().execute();
                } else {

                    Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
                }

            }
        });


        return v;
    }

    /**
     * Looks up every input view in the inflated layout v, so it depends on onCreateView having
     * assigned v first.
     */
    public void setUIElements() {

        spinner_ihale_tip = (Spinner) v.findViewById(R.id.kazanan_ihale_tip);
        spinner_ihale_usul = (Spinner) v.findViewById(R.id.kazanan_ihale_usul);
        spinner_kurum = (Spinner) v.findViewById(R.id.kazanan_ihale_kurum);
        spinner_sektor = (Spinner) v.findViewById(R.id.kazanan_ihale_sektor);
        spinner_ihale_il = (Spinner) v.findViewById(R.id.kazanan_ihale_il);
        spinner_isin_il = (Spinner) v.findViewById(R.id.kazanan_isin_il);
        arama_edit = (FloatLabel) v.findViewById(R.id.kazanan_ihale_no);
        firma_edit = (FloatLabel) v.findViewById(R.id.kazanan_firma_arama);
        arama_button = (ImageButton) v.findViewById(R.id.kazanan_arama_alt);
    }

    /**
     * Forwards a Uri to the host only while a listener is set; onDetach clears the listener, so no
     * call reaches a detached host.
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
     * Callback for passing interactions in this fragment on to its host.
     */
    public interface OnFragmentInteractionListener {

        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Static, so the last parsed reply is shared across instances. onPostExecute reads "tab" from
     * it once the background step has finished.
     */
    public static JSONObject donus = null;
    /**
     * Parsed as an integer in onPostExecute. A value of "0" means the server handled the request;
     * any other value is shown as a connection failure.
     */
    public String request_hata;

    /**
     * Runs one search in three steps: a blocking dialog in onPreExecute, the network call and
     * parsing in doInBackground, then navigation or messages in onPostExecute.
     * kazananListeleFragment is built only when sonuc is 1.
     */
    class IhaleListele extends AsyncTask<Void, Void, Void> {
        public String tab;
        public String donus_hata_mesaji;
        private KazananListeleFragment kazananListeleFragment;

        @Override
        protected void onPreExecute() {

            // Showing progress dialog before starting background task
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Kazanan Firmalar Listeleniyor..");
            pDialog.setIndeterminate(true);
            // The dialog can't be cancelled, so the form stays covered until onPostExecute
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {

            DatabaseHandler db = new DatabaseHandler(tabSliderMenu.getApplicationContext());

            // The stored user row supplies the credentials and session sent with the request. The
            // get(...).toString() calls below need each of the four keys to be present.
            HashMap<String, String> bilgiler = db.getUserDetails();

            String uye_id = bilgiler.get("uye_id").toString();
            String sifre = bilgiler.get("sifre").toString();
            String mobil_session = bilgiler.get("mobil_session").toString();
            String uye_turu = bilgiler.get("uye_turu").toString();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("servis", "kazanan_firmalar"));
            params.add(new BasicNameValuePair("tip", tip));
            params.add(new BasicNameValuePair("usul", usul));
            params.add(new BasicNameValuePair("kurum_id", kurum));
            params.add(new BasicNameValuePair("sektor", sektor));
            params.add(new BasicNameValuePair("ihale_il", ihale_il));
            params.add(new BasicNameValuePair("isin_il", isin_il));
            params.add(new BasicNameValuePair("arama", arama));
            params.add(new BasicNameValuePair("firma_adi", firma));
            // Always starts from offset 0, the first page of results.
            params.add(new BasicNameValuePair("limit_start", "0"));
            params.add(new BasicNameValuePair("device_id", splashPageModel.getDevice_id()));
            params.add(new BasicNameValuePair("uye_id", uye_id));
            params.add(new BasicNameValuePair("sifre", sifre));
            params.add(new BasicNameValuePair("mobil_session", mobil_session));
            params.add(new BasicNameValuePair("uye_turu", uye_turu));

             /*    BURDA İSTEK ATILIYOR */

            String json = jsonParser.makeHttpRequest("https://www.tender-service.example/webservice/servis.php",
                    "POST", params, 20000);

            try {

                // If the request returns text that is not JSON, this constructor throws. The catch
                // below then sets request_hata to "1".
                donus = new JSONObject(json);

                request_hata = donus.getString("request_hata");

                // A request_hata of 0 means the server processed the call. Only then is
                // sonucmesaji kept for onPostExecute's alert or toast.
                if (Integer.parseInt(request_hata) == 0) {

                    donus_hata_mesaji = donus.getString("sonucmesaji");

                    if (donus.getString("sonuc") != null) {

                        res = donus.getString("sonuc");

                        // A sonuc of 1 is success: the new session is stored and the result list
                        // is built for onPostExecute to open. A sonuc of 0 is left to onPostExecute,
                        // which branches on "tab".
                        if (Integer.parseInt(res) == 1) {

                            // Yeni Session kaydediliyor
                            SQLiteDatabase sqdb = new DatabaseHandler(tabSliderMenu
                                    .getApplicationContext()).getWritableDatabase();
                            ContentValues values = new ContentValues();

                            //initialize values
                            values.put("mobil_session", donus.getString("mobil_session"));
                            // Replaces the stored session with the one just returned, so the next
                            // request sends the fresh mobil_session. Only the row with id 1 is
                            // changed.
                            sqdb.update("login", values, "id='1'", null);
                            sqdb.close();

                            // The bundle repeats the search filters and text, so the list screen
                            // receives the same query that produced this result.
                            Bundle bundle = new Bundle();
                            bundle.putString("tip", tip);
                            bundle.putString("usul", usul);
                            bundle.putString("kurum", kurum);
                            bundle.putString("sektor", sektor);
                            bundle.putString("ihale_il", ihale_il);
                            bundle.putString("isin_il", isin_il);
                            bundle.putString("ihaletarihi", tarih);
                            bundle.putString("kayit_ekleme", tarih_sonuc);
                            bundle.putString("ihaletarihi", tarih_sonuc);
                            bundle.putString("arama", arama);
                            bundle.putString("firma_adi", firma);
                            bundle.putString("nerden", "1");

                            kazananListeleFragment = new KazananListeleFragment();
                            kazananListeleFragment.setArguments(bundle);
                        }
                    }
                }
            } catch (JSONException e) {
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
            // The dialog is dismissed before branching, so every outcome, the toast paths
            // included, removes it.
            pDialog.dismiss();
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    // Example: a reply with request_hata "0", sonuc "0" and tab "login" shows an
                    // alert with sonucmesaji. With tab "cikis", the app restarts at SplashScreen
                    // instead.
                    if (Integer.parseInt(request_hata) == 0) {

                        if (Integer.parseInt(res) == 0) {

                            try {
                                tab = donus.getString("tab");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                tab = "";
                            }

                            // matches treats its argument as a regular expression over the whole
                            // string. Since "cikis" and "login" hold no special characters, it
                            // works here as an exact comparison.
                            if (tab.matches("cikis")) {

                                Intent i = new Intent(getActivity().getApplicationContext(),
                                        SplashScreen.class);
                                startActivity(i);
                                // Finishing this activity after starting SplashScreen leaves no
                                // way back to this screen.
                                getActivity().finish();

                            } else if (tab.matches("login")) {

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                        getActivity());

                                // Setting Dialog Title
                                alertDialog.setTitle("Uyarı");

                                // Setting Dialog Message
                                alertDialog.setMessage(donus_hata_mesaji);

                                // Setting Icon to Dialog
                                alertDialog.setIcon(R.drawable.hata_icon);

                                // Setting Positive Button
                                alertDialog.setPositiveButton("Tamam",
                                        new DialogInterface.OnClickListener() {
                                            // The button has no action of its own; pressing it
                                            // just closes the dialog.
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });

                                // Showing Alert Message
                                alertDialog.show();

                            } else {

                                // Reached for any other tab value, including the empty string set
                                // when the reply had no "tab".
                                Toast.makeText(getActivity().getApplicationContext(),
                                        donus_hata_mesaji, Toast.LENGTH_SHORT).show();
                            }
                        } else if (Integer.parseInt(res) == 1) {

                            FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            // Replaces whatever fills main_content with the list. addToBackStack
                            // lets Back return to this search form.
                            fTransaction.replace(R.id.main_content, kazananListeleFragment);
                            fTransaction.addToBackStack(null);
                            // As in TabSliderMenu.setFragment, a screen already saved doesn't throw.
                            fTransaction.commitAllowingStateLoss();
                        }
                    } else {

                        // Shown whenever request_hata is not 0, including the "1" set after a
                        // parse failure.
                        Toast.makeText(getActivity().getApplicationContext(),
                                "Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });

        }
    }
}
