package com.obvara.mobilekap;

import Adapter.ListViewAdapterAjanda;

import NormeDex.SingleIhaleFragment;

import Models.SplashPageModel;

import DalviVel.FragmentAjandam;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the tenders of one agenda section and opens the detail of a selected tender.
 * Use the {@link IhaleListeleAjandaFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IhaleListeleAjandaFragment extends BaseFragment{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private View v;

    private String mParam1;
    private String mParam2;
    private ConnectionDetector cd;
    private SplashPageModel splashPageModel;
    private ArrayList<HashMap<String, String>> ihaleList;
    private String hangi_ajanda;
    private JSONParser jsonParser = new JSONParser();
    private int limit = 0;
    private JSONArray ihaleler = null;
    private String json3;
    protected String ihale_id;
    public static int ihale_position;
    public static JSONObject donus;
    private String res;
    private ListViewAdapterAjanda adapter;
    private ListView lv;
    public static String top_name;
    JSONObject json;
    private OnFragmentInteractionListener mListener;

    public IhaleListeleAjandaFragment() {
        // Agenda data loaded by FragmentAjandam
        // The agenda data is taken once, when the fragment is constructed. onCreateView builds the
        // list from it.
        json = FragmentAjandam.donus;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment IhaleListeleAjandaFragment.
     */
    public static IhaleListeleAjandaFragment newInstance(String param1, String param2) {
        IhaleListeleAjandaFragment fragment = new IhaleListeleAjandaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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
        super.onResume();
        ((TabSliderMenu)getActivity()).changeActionBarText(top_name);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_ihale_listele_ajanda, container, false);
        // creating connection detector class instance
        cd = new ConnectionDetector(getActivity().getApplicationContext());

        // get Internet status
        boolean isInternetPresent = cd.isConnectingToInternet();
        // if Internet is not present
        if (!isInternetPresent){
            // Internet Connection is not present
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
        }
        splashPageModel = new SplashPageModel();
        Sifrele s = new Sifrele(getActivity().getApplicationContext());
        // The device id is sent with each detail request.
        splashPageModel.setDevice_id(s.Unique());

        try {
            hangi_ajanda = getArguments().getString("sayfa");
            // ihale_position is static and must arrive as a numeric string. It is read once: when
            // the view is built again (back from the detail) parsing fails, and the value left by
            // SingleIhaleFragment or by the last click is kept.
            ihale_position = Integer.parseInt(getArguments().getString("ihale_position"));
            getArguments().remove("ihale_position");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // matches() tests the whole string as a regex, and these literals contain no special
        // characters, so it acts as equality. If nothing matches, top_name keeps its previous
        // static value, and onResume shows that.
        if(hangi_ajanda.matches("ajanda_aktif")){
            top_name = "Aktif İhalelerim";
        }else if(hangi_ajanda.matches("ajanda_gunugecen")){
            top_name = "Geçmiş İhalelerim";
        }else if(hangi_ajanda.matches("ajanda_sonuc")){
            top_name = "Sonuç İlanı Olanlar";
        }else if(hangi_ajanda.matches("ajanda_iptal")){
            top_name = "İptal İlanı Olanlar";
        }

        setUIElements();
        ihaleList = new ArrayList<HashMap<String, String>>();
        /*BUILD THE LIST FROM THE SELECTED AGENDA SECTION*/
        try {
            // hangi_ajanda picks both the title and the array under "ajandam". A missing key or
            // field throws JSONException, which ends the loop and keeps only the rows added before
            // it.
            ihaleler = json.getJSONObject("ajandam").getJSONArray(hangi_ajanda);
            // A position of 0 or more (the row unfollowed in the detail, counted as the list
            // showed it) leaves the answer itself, so this list and any later rebuild from it show
            // the rows that remain. It is used once; a position past the end removes nothing.
            if(ihale_position >= 0){
                ihaleler.remove(ihale_position);
                ihale_position = -1;
            }
            for(int i=0; i<ihaleler.length(); i++){
                JSONObject c = ihaleler.getJSONObject(i);
                String id = c.getString("id");
                String ihale_no = c.getString("ihaleno");
                String adi = c.getString("adi");
                String ihale_tarihi = c.getString("ihale_tarihi_format");
                String isin_il_adi = c.getString("isin_il_adi");
                String ihale_il_adi = c.getString("ihale_il_adi");
                // The list shows the tender's province and institution joined as "il - kurum".
                String ihale_kurum_adi = ihale_il_adi+" - "+ c.getString("kurum_adi");
                String durum_metni = c.getString("durum_metni");

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", id);
                map.put("ihale_no", ihale_no);
                map.put("adi", adi);
                map.put("ihale_tarihi", ihale_tarihi);
                map.put("isin_il_adi", isin_il_adi);
                map.put("kurum_adi", ihale_kurum_adi);
                map.put("durum_metni", durum_metni);
                ihaleList.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter = new ListViewAdapterAjanda(getActivity(), ihaleList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tender id comes from the row's R.id.ihale_id text, not from the list map.
                ihale_id = ((TextView) view.findViewById(R.id.ihale_id)).getText()
                        .toString();
                // The clicked position is kept statically and passed to SingleIhaleFragment as
                // "ihale_position", so the same row can be dropped when this list is built again.
                ihale_position = position;
                boolean isInternetPresent = cd.isConnectingToInternet();
                // if Internet is present
                if (isInternetPresent) {
                    new IhaleDetay() .execute();
                }else{
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return v;
    }

    public void setUIElements() {
        lv = (ListView) v.findViewById(R.id.ajanda_listele);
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
     * Callback for passing interaction events of this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
    /** BACKGROUND TASK START
     * IHALE DETAY BACKGROUND TASK */
    class IhaleDetay extends AsyncTask<Void, Void, Void> {
        protected String donus_hata_mesaji;
        private ProgressDialog pDialog;
        protected String request_hata;
        protected String tab;
        private SingleIhaleFragment singleIhaleFragment;

        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, so it blocks the list until onPostExecute dismisses
            // it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Yükleniyor..");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(Void... unused) {
            // Stored login fields are read on the worker thread. Each one must be present, or
            // toString throws.
            DatabaseHandler db = new DatabaseHandler(tabSliderMenu.getApplicationContext());
            HashMap<String, String> bilgiler = db.getUserDetails();
            String uye_id = bilgiler.get("uye_id").toString();
            String sifre = bilgiler.get("sifre").toString();
            String mobil_session = bilgiler.get("mobil_session").toString();
            String uye_turu = bilgiler.get("uye_turu").toString();

            /** Building Parameters */
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("servis", "ihale"));
            params.add(new BasicNameValuePair("id", ihale_id));
            params.add(new BasicNameValuePair("uye_id", uye_id));
            params.add(new BasicNameValuePair("sifre", sifre));
            params.add(new BasicNameValuePair("mobil_session", mobil_session));
            params.add(new BasicNameValuePair("uye_turu", uye_turu));
            params.add(new BasicNameValuePair("device_id", splashPageModel.getDevice_id()));

            String base = "https://api.mobile-tenders.example/webservice/servis.php";

            // The response is parsed on the UI thread. This Runnable is posted before doInBackground
            // returns, so it is queued ahead of onPostExecute, and res and donus are set by the
            // time that runs.
            json3 = jsonParser.makeHttpRequest(base, "POST", params, 20000);
            tabSliderMenu.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // donus is static, so it stays readable after this task ends.
                        donus = new JSONObject(json3);
                        request_hata = donus.getString("request_hata");
                        if (Integer.parseInt(request_hata) == 0) {
                            if (donus.getString("sonuc") != null) {
                                res = donus.getString("sonuc");
                                if (Integer.parseInt(res) == 1) {
                                    /*UPDATE SERVER SESSION*/
                                    DatabaseHandler dbcreator = new DatabaseHandler(tabSliderMenu.getApplicationContext());
                                    SQLiteDatabase sqdb = dbcreator.getWritableDatabase();
                                    ContentValues values = new ContentValues();
                                    values.put("mobil_session", donus.getString("mobil_session"));
                                    // The refreshed mobil_session replaces the one in the "login"
                                    // row with id 1, so the next request sends the new value.
                                    sqdb.update("login", values, "id='1'", null);
                                    sqdb.close();

                                    /*SHARE DATAS WITH SINGLEIHALEFRAGMENT*/
                                    Bundle bundle = new Bundle();
                                    bundle.putString("nerden","0");
                                    bundle.putString("ihale_position",ihale_position+"");
                                    singleIhaleFragment = new SingleIhaleFragment();
                                    singleIhaleFragment.setArguments(bundle);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An answer that can't be read is shown as a failed connection.
                        request_hata = "1";
                    }
                }
            });
            return null;
        }
        @Override
        protected void onPostExecute(Void unused) {
            // Left or rotated while the detail loaded: the dialog and the screen went with the old
            // window.
            if (getActivity() == null)
                return;
            // The dialog closes before any error handling, so a logout dialog or toast is not
            // covered by it.
            pDialog.dismiss();/*STOP PROGRESS DIALOG*/
            /*HANDLER FOR EACH CASE IN "SUCCESS" RESPONSE*/
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // res is assigned only when request_hata is 0 and "sonuc" is present, so
                    // request_hata is checked first.
                    if (Integer.parseInt(request_hata) == 0) {//REQUEST SUCCESS
                        // sonuc 0 is an error reply. Its "tab" field decides whether to restart,
                        // log out, or just show "sonucmesaji".
                        if (Integer.parseInt(res) == 0) {//CONTROL ERROR INSIDE
                            try {
                                tab = donus.getString("tab");
                                donus_hata_mesaji = donus.getString("sonucmesaji");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // No tab: the message goes to the toast below.
                                tab = donus.optString("tab");
                                donus_hata_mesaji = donus.optString("sonucmesaji");
                            }
                            // "cikis" restarts the app at SplashScreen and finishes this activity.
                            if (tab.matches("cikis")) {
                                Intent i = new Intent(getActivity().getApplicationContext(), SplashScreen.class);
                                startActivity(i);
                                getActivity().finish();
                            } else if (tab.matches("login")) {
                                //IF SESSION IS EXPIRED OR LOGIN IS FAILED
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                        getActivity());
                                alertDialog.setTitle("Uyarı");
                                alertDialog.setMessage(donus_hata_mesaji);
                                alertDialog.setIcon(R.drawable.hata_icon);
                                alertDialog.setPositiveButton("Tamam",
                                        new DialogInterface.OnClickListener() {
                                            // The session is cleared only after the user confirms,
                                            // then the app returns to TabSliderMenu.
                                            public void onClick(DialogInterface dialog, int which) {
                                                //LOGOUT EACH ACTIVITY
                                                UserFunctions logout = new UserFunctions();
                                                logout.logoutUser(getActivity().getApplicationContext());
                                                Intent i = new Intent(getActivity().getApplicationContext(), TabSliderMenu.class);
                                                startActivity(i);
                                                getActivity().finish();
                                            }
                                        });
                                alertDialog.show();
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), donus_hata_mesaji, Toast.LENGTH_SHORT).show();
                            }
                        } else if (Integer.parseInt(res) == 1) {
                            FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fTransaction.replace(R.id.main_content, singleIhaleFragment);
                            // The list stays on the back stack, so Back returns here.
                            fTransaction.addToBackStack(null);
                            // As in TabSliderMenu.setFragment, a screen already saved doesn't throw.
                            fTransaction.commitAllowingStateLoss();
                        }
                    } else {
                        // Any nonzero request_hata is treated as a connection failure.
                        Toast.makeText(getActivity().getApplicationContext(), "Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }//DETAY BACKGROUND METHOD
    /** BACKGROUND TASK STOP */
}
