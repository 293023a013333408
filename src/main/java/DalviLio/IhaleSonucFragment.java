/*
 * Builds the tender archive search screen: nine spinners and a text field hold the filters, and
 * the search button copies the chosen values into static fields and starts IhaleListele if the
 * device is online. IhaleListele shows a blocking progress dialog and reads the stored login from
 * the local database. It then posts the filters, credentials and device id to the web service and
 * parses the JSON reply on the background thread. On success it saves the returned mobil_session
 * and prepares a ListeleFragmentForSonuc carrying the same filters. onPostExecute then swaps that
 * fragment in, or handles a refusal by going to the splash screen, showing an alert or showing a
 * toast.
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
import com.obvara.mobilekap.ListeleFragmentForSonuc;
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

/**
 * Use the {@link IhaleSonucFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IhaleSonucFragment extends BaseFragment {

    /**
     * Created in onCreateView and checked again on every search click, so a lost connection is
     * caught before the request starts.
     */
    private ConnectionDetector cd;
    /**
     * Root view inflated in onCreateView; setUIElements finds every widget inside it, so it must
     * be set before that call.
     */
    private View v;
    private OnFragmentInteractionListener mListener;
    /**
     * The click handler uses each spinner's selected position as an index into the matching
     * *_array_value resource, so each value array must line up entry for entry with the list its
     * spinner shows.
     */
    private Spinner spinner_ihale_tip, spinner_ihale_usul, spinner_kurum, spinner_sektor, spinner_ihale_il, spinner_ihale_ilan, spinner_isin_il, spinner_tarih, spinner_tarih_sonuc;
    private FloatLabel arama_edit;
    private ImageButton btn_sonuc;

    /**
     * Static, so the last chosen filters are shared by every instance of this fragment; the click
     * handler writes them and IhaleListele reads them on its background thread.
     */
    static String ihale_ilani, tip, usul, kurum, sektor, ihale_il, isin_il, arama, tarih, tarih_sonuc;

    //icerik degiskenleri
    private SplashPageModel splashPageModel;

    //web servise istek icin degiskenler
    JSONParser jsonParser = new JSONParser();//servis nesnesini atadik
    /**
     * Last parsed server reply; doInBackground fills it and onPostExecute reads tab from it when
     * sonuc is 0.
     */
    public static JSONObject donus = null;
    /**
     * Both hold numeric strings from the reply; request_hata becomes "1" on a JSON error, and res
     * is set only when request_hata is 0, which is why onPostExecute reads res only inside that
     * branch.
     */
    private String request_hata, res;

    //progesdialog nesnesi
    private ProgressDialog pDialog;

    /**
     * Keys for the arguments bundle written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public IhaleSonucFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment IhaleSonucFragment.
     */
    public static IhaleSonucFragment newInstance(String param1, String param2) {
        // Values passed through setArguments rather than a constructor survive when the system
        // recreates the fragment through the empty constructor.
        IhaleSonucFragment fragment = new IhaleSonucFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Runs each time the fragment comes back to the front, including on return from the result
     * list through the back stack, so the title is set again each time; the cast requires the host
     * activity to be TabSliderMenu.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((TabSliderMenu) getActivity()).changeActionBarText("Arşiv & Sonuçlar");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_ihale_sonuc, container, false);

        // Only warns here; the click handler checks again and refuses to search while offline.
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        if (!cd.isConnectingToInternet()){
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
        }

        splashPageModel = new SplashPageModel();
        // The device id is computed once per view creation and sent as device_id with every search
        // from this screen.
        Sifrele s = new Sifrele(getActivity().getApplicationContext());
        splashPageModel.setDevice_id(s.Unique());

        // Must run before the listener is attached, because btn_sonuc stays null until
        // setUIElements assigns it.
        setUIElements();
        btn_sonuc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arama = arama_edit.getEditText().getText().toString();
                // Example: if spinner_ihale_ilan shows its third entry, position 2 picks element 2
                // of ihale_ilani_array_value, so the server gets that value string rather than the
                // displayed label.
                ihale_ilani = getResources().getStringArray(R.array.ihale_ilani_array_value)[spinner_ihale_ilan.getSelectedItemPosition()];
                tip = getResources().getStringArray(R.array.tip_array_value)[spinner_ihale_tip.getSelectedItemPosition()];
                usul = getResources().getStringArray(R.array.usul_array_value)[spinner_ihale_usul.getSelectedItemPosition()];
                kurum= getResources().getStringArray(R.array.kurum_array_value)[spinner_kurum.getSelectedItemPosition()];
                sektor = getResources().getStringArray(R.array.sektor_array_value)[spinner_sektor.getSelectedItemPosition()];
                ihale_il = getResources().getStringArray(R.array.sehirler_ihale_il_array_value)[spinner_ihale_il.getSelectedItemPosition()];
                isin_il = getResources().getStringArray(R.array.sehirler_isin_il_array_value)[spinner_isin_il.getSelectedItemPosition()];
                tarih = getResources().getStringArray(R.array.ihale_kaydi_tarihi_array_value)[spinner_tarih.getSelectedItemPosition()];
                tarih_sonuc = getResources().getStringArray(R.array.ihale_tarih_sonuc_array_value)[spinner_tarih_sonuc.getSelectedItemPosition()];

                //internet varligi kontrolu
                if (cd.isConnectingToInternet()){
                    // A new task is created on each click, because an AsyncTask instance can be
                    // executed only once.
                    new IhaleListele().execute();
                }else {
                    Toast.makeText(getActivity().getApplicationContext(),"İnternet Bağlantınızı Kontrol Ediniz",Toast.LENGTH_LONG).show();
                }
            }
        });


        return v;
    }

    public void setUIElements(){
        spinner_ihale_ilan = (Spinner)v.findViewById(R.id.spinner_ihale_ilan);
        spinner_ihale_tip = (Spinner)v.findViewById(R.id.spinner_ihale_tip);
        spinner_ihale_usul = (Spinner)v.findViewById(R.id.spinner_ihale_usul);
        spinner_kurum = (Spinner)v.findViewById(R.id.spinner_kurum);
        spinner_sektor = (Spinner)v.findViewById(R.id.spinner_sektor);
        spinner_ihale_il = (Spinner)v.findViewById(R.id.spinner_ihale_il);
        spinner_isin_il = (Spinner)v.findViewById(R.id.spinner_isin_il);
        spinner_tarih = (Spinner)v.findViewById(R.id.spinner_tarih);
        spinner_tarih_sonuc = (Spinner)v.findViewById(R.id.spinner_tarih_sonuc);

        arama_edit = (FloatLabel)v.findViewById(R.id.ihale_socuc_edittext);
        btn_sonuc = (ImageButton)v.findViewById(R.id.ihale_sonuc_arama);
    }

    /**
     * Forwards to the listener only while one is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops this fragment from calling into an activity it is no longer
        // attached to.
        mListener = null;
    }

    /**
     * Callback for passing interaction events from this fragment
     * to its container.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    //ihale listeleme servisi
    class IhaleListele extends AsyncTask<Void, Void, Void>{
        public String tab, donus_hata_mesaji;
        private ListeleFragmentForSonuc listeleFragmentForSonuc;
        @Override
        protected void onPreExecute() {
            // The dialog can't be cancelled, so the user can't leave the form or start a second
            // search while the request runs; onPostExecute dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("İhale Listeleniyor..");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // dbdeki login bilgilerini uctuk
            DatabaseHandler db = new DatabaseHandler(tabSliderMenu.getApplicationContext());
            // All four keys read below must be present in the stored login, since toString is
            // called on each looked-up value.
            HashMap<String, String> bilgiler = db.getUserDetails();// hashmap nesnesine aktardik
            String uye_id = bilgiler.get("uye_id").toString();
            String sifre = bilgiler.get("sifre").toString();
            String mobil_session = bilgiler.get("mobil_session").toString();
            String uye_turu = bilgiler.get("uye_turu").toString();

            List<NameValuePair> params = new ArrayList<>();
            // servis selects the archive service; note the renamed filters, where tarih goes out
            // as kayit_ekleme and tarih_sonuc as ihaletarihi, the same pairing used in the bundle
            // below.
            params.add(new BasicNameValuePair("servis","ihaleler_arsiv"));
            params.add(new BasicNameValuePair("ihaleilani",ihale_ilani));
            params.add(new BasicNameValuePair("tip",tip));
            params.add(new BasicNameValuePair("usul",usul));
            params.add(new BasicNameValuePair("kurum",kurum));
            params.add(new BasicNameValuePair("sektor",sektor));
            params.add(new BasicNameValuePair("ihale_il",ihale_il));
            params.add(new BasicNameValuePair("isin_il",isin_il));
            params.add(new BasicNameValuePair("kayit_ekleme",tarih));
            params.add(new BasicNameValuePair("ihaletarihi",tarih_sonuc));
            params.add(new BasicNameValuePair("arama",arama));
            // Always asks for the first page, starting at offset 0.
            params.add(new BasicNameValuePair("limit_start","0"));
            params.add(new BasicNameValuePair("device_id",splashPageModel.getDevice_id()));
            params.add(new BasicNameValuePair("uye_id", uye_id));
            params.add(new BasicNameValuePair("sifre", sifre));
            params.add(new BasicNameValuePair("mobil_session", mobil_session));
            params.add(new BasicNameValuePair("uye_turu", uye_turu));

            // Runs on the background thread, so the wait for the network doesn't freeze the form.
            String json = jsonParser.makeHttpRequest("https://www.service-host.example/webservice/servis.php", "POST", params, 60000);

            try {
                // If the response is not valid JSON, or lacks a field read here, the JSONException
                // is caught below and onPostExecute shows the connection error.
                donus = new JSONObject(json);
                request_hata = donus.getString("request_hata");
                // request_hata "0" means the server accepted the request; any other value skips
                // the rest of the parsing, and onPostExecute shows the connection error.
                if (Integer.parseInt(request_hata) == 0) {
                    donus_hata_mesaji = donus.getString("sonucmesaji");
                    if (donus.getString("sonuc") != null) {
                        res = donus.getString("sonuc");
                        // sonuc 1 is a successful search; with sonuc 0, listeleFragmentForSonuc
                        // stays null and onPostExecute looks at tab instead.
                        if (Integer.parseInt(res) == 1) {
                            SQLiteDatabase sqdb = new DatabaseHandler(tabSliderMenu.getApplicationContext()).getWritableDatabase();
                            ContentValues values = new ContentValues();
                            // The mobil_session from the reply replaces the stored one in the
                            // login row with id 1, so the next request reads the new value through
                            // getUserDetails.
                            values.put("mobil_session", donus.getString("mobil_session"));
                            sqdb.update("login", values, "id='1'", null);
                            sqdb.close();

                            // The list screen gets the same filters under the request parameter
                            // names, so it can load the results itself.
                            Bundle bundle = new Bundle();
                            bundle.putString("ihale_ilani", ihale_ilani);
                            bundle.putString("tip", tip);
                            bundle.putString("usul", usul);
                            bundle.putString("kurum", kurum);
                            bundle.putString("sektor", sektor);
                            bundle.putString("ihale_il", ihale_il);
                            bundle.putString("isin_il", isin_il);
                            bundle.putString("ihaletarihi", tarih_sonuc);
                            bundle.putString("kayit_ekleme", tarih);
                            bundle.putString("arama",arama);

                            //liste fragmentini baslattigimiz asenkron gorev
                            listeleFragmentForSonuc = new ListeleFragmentForSonuc();
                            // Only built here; it is shown in onPostExecute, because fragment
                            // transactions have to run on the UI thread.
                            listeleFragmentForSonuc.setArguments(bundle);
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
        protected void onPostExecute(Void result) {
            // Left or rotated while the search ran: the dialog and the screen went with the old
            // window.
            if (getActivity() == null)
                return;
            // Closed before the branches below, so the dialog goes away on success and on every
            // error path.
            pDialog.dismiss();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // sunucu cevabi okunamadiysa baglanti hatasi gosterilir
                    if (request_hata != null && Integer.parseInt(request_hata) == 0) {

                        // res 0 is a refused search; tab then says whether the session has ended,
                        // a login problem needs an alert, or a plain message is enough.
                        if (Integer.parseInt(res) == 0) {
                            try {
                                tab = donus.getString("tab");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                tab = "";
                            }

                            // matches takes a regular expression, but with plain words like these
                            // it works as a whole-string equality check; a missing tab becomes
                            // empty and falls through to the toast.
                            if (tab.matches("cikis")) {
                                //kullanici oturumu kapanmis, acilis ekranina yonlendirelim..
                                Intent i = new Intent(getActivity().getApplicationContext(), SplashScreen.class);
                                // finish removes this activity, so the back button can't return to
                                // a screen whose session has ended.
                                startActivity(i);
                                getActivity().finish();
                            } else if (tab.matches("login")){
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                alertDialog.setTitle("Uyarı");
                                alertDialog.setMessage(donus_hata_mesaji);
                                alertDialog.setIcon(R.drawable.hata_icon);
                                alertDialog.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                alertDialog.show();
                            } else{
                                Toast.makeText(getActivity().getApplicationContext(),donus_hata_mesaji,Toast.LENGTH_SHORT).show();
                            }
                        } else if (Integer.parseInt(res) == 1) {
                            FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            // Replaces whatever is in main_content; addToBackStack lets the back
                            // button bring this search form back with its spinner choices.
                            fTransaction.replace(R.id.main_content, listeleFragmentForSonuc);
                            fTransaction.addToBackStack(null);
                            // As in TabSliderMenu.setFragment, a screen already saved doesn't throw.
                            fTransaction.commitAllowingStateLoss();
                        }
                    } else {
                        // Reached when request_hata is not 0, including the JSON error case.
                        Toast.makeText(getActivity().getApplicationContext(), "Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }
}
