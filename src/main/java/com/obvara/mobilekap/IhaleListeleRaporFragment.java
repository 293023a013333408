/*
 * Shows a list of tenders taken from a report result and lets the user page through it and open a
 * single tender. The first page comes from the JSON object held in FragmentRaporlarim.donus.
 * Scrolling to the bottom runs MoreIhale, which posts the saved login data with the next offset
 * and appends up to 20 more rows. Tapping a row runs IhaleDetay, which fetches that tender and
 * swaps in SingleIhaleFragment. Both tasks parse the answer on the main thread, save the new
 * mobil_session, and on a failed result sign the user out or show the server message.
 */
package com.obvara.mobilekap;

import Adapter.ListViewAdapter;

import NormeDex.SingleIhaleFragment;

import Models.SplashPageModel;

import DalviVel.FragmentRaporlarim;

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
import android.widget.AbsListView;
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

public class IhaleListeleRaporFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Read from the arguments in onCreateView and sent unchanged as the "ekleme" parameter of
     * every page request.
     */
    private String ekleme = "";
    private SplashPageModel splashPageModel;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    // Connection detector class
    private ConnectionDetector cd;
    /**
     * One parser instance is shared by both background tasks for their POST requests.
     */
    private JSONParser jsonParser = new JSONParser();

    private String arama;
    private String tip;
    private String ihale_il;
    private ListViewAdapter adapter;

    /**
     * True means no further page may be requested, either because a request is running or because
     * the last page held fewer than 20 rows; the scroll listener only fetches while it is false.
     */
    private boolean loadingMore                               = true;
    /**
     * Result code of the last answer, shared by both tasks: "1" means success, "0" means failure,
     * and any other value leads to no action in onPostExecute.
     */
    private String res;
    /**
     * Filled by the row click handler just before IhaleDetay runs, and read by that task to name
     * the tender it asks for.
     */
    protected String ihale_id;
    private String rapor_id;
    private String json3;
    /**
     * Static and public, so the parsed tender answer written by IhaleDetay stays readable after
     * the task and this fragment are gone.
     */
    public static JSONObject donus;
    /**
     * Row offset sent as limit_start; each page adds 20, so the requests go 20, 40, 60 after the
     * first page at 0.
     */
    private int limit = 0;
    private ListView lv;
    /**
     * Backing rows for the adapter; each map holds the keys id, ihale_no, adi, ihale_tarihi,
     * isin_il_adi and kurum_adi that ListViewAdapter is given.
     */
    private ArrayList<HashMap<String, String>> ihaleList;

    private View v;

    /**
     * The arguments set here only carry param1 and param2, so the tip, arama, ihale_il, ekleme and
     * rapor_id keys read in onCreateView are absent unless the caller adds them.
     */
    public static IhaleListeleRaporFragment newInstance(String param1, String param2) {
        IhaleListeleRaporFragment fragment = new IhaleListeleRaporFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public IhaleListeleRaporFragment() {
        // Required empty public constructor
    }
    /**
     * Field initializers run when the fragment object is built, so this captures whatever
     * FragmentRaporlarim.donus refers to at that moment; a later reassignment of that static is
     * not seen here.
     */
    JSONObject json =  FragmentRaporlarim.donus;
    /**
     * Reused by both the first page load and MoreIhale, so it always holds the most recent page
     * only.
     */
    private JSONArray ihaleler = null;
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
        String value="";
        try {
            // If the key is missing the exception is swallowed and value stays empty, which picks
            // the plain title below.
            value = json.getString("toplam_ihale_sayisi");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty regex only matches an empty string, so "İhaleler" is shown without a count and
        // otherwise e.g. "57 İhale".
        if (value.matches("")){
            ((TabSliderMenu) getActivity()).changeActionBarText("İhaleler");
        }
        else{
            ((TabSliderMenu) getActivity()).changeActionBarText(value +" İhale");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_ihale_listele_rapor, container, false);
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        // Only warns; the first page is still built from the stored report JSON, which needs no
        // network.
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
        }
        splashPageModel = new SplashPageModel();
        Sifrele s = new Sifrele(getActivity().getApplicationContext());
        // The device id is kept in the model so every request of both tasks sends the same value.
        splashPageModel.setDevice_id(s.Unique());
        // Concatenating with "" turns a missing argument into the text "null" instead of a null
        // reference.
        tip = ""+getArguments().getString("tip");
        arama = ""+getArguments().getString("arama");
        ihale_il = ""+getArguments().getString("ihale_il");
        ekleme = ""+getArguments().getString("ekleme");
        rapor_id =""+getArguments().getString("rapor_id");
        setUIElements();
        ihaleList = new ArrayList<HashMap<String, String>>();
        // Reset on every view creation so a rebuilt view starts again at offset 0 and does not
        // page until the first batch is checked.
        limit = 0;
        loadingMore = true;
        try {
            ihaleler = json.getJSONArray("ihaleler");
            // Paging is only enabled when the first batch is exactly a full page of 20; a shorter
            // batch means the report has no more rows.
            if (ihaleler.length() == 20 ){
                loadingMore = false;
            }
            // If any row lacks one of these keys getString throws, the loop stops and only the
            // rows already added are shown.
            for (int i = 0; i < ihaleler.length(); i++) {
                JSONObject c = ihaleler.getJSONObject(i);
                String id = c.getString("id");
                String ihale_no = c.getString("ihaleno");
                String adi = c.getString("adi");
                String ihale_tarihi = c.getString("ihale_tarihi_format");
                String isin_il_adi = c.getString("isin_il_adi");
                String ihale_il_adi = c.getString("ihale_il_adi");
                // The list shows the province and agency together, e.g. "Izmir" and "Belediye"
                // become "Izmir - Belediye".
                String ihale_kurum_adi =ihale_il_adi +" - "+ c.getString("kurum_adi");

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", id);
                map.put("ihale_no", ihale_no);
                map.put("adi", adi);
                map.put("ihale_tarihi", ihale_tarihi);
                map.put("isin_il_adi", isin_il_adi);
                map.put("kurum_adi", ihale_kurum_adi);
                ihaleList.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter = new ListViewAdapter(getActivity(),ihaleList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The tender id is taken from a TextView inside the tapped row, so the row layout
                // of ListViewAdapter must keep a view with id ihale_id.
                ihale_id = ((TextView) view.findViewById(R.id.ihale_id))
                        .getText().toString();
                if (cd.isConnectingToInternet()) {
                    new IhaleDetay().execute();
                } else {

                    Toast.makeText(getActivity().getApplicationContext(),getString(R.string.internet_hata), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list is reached
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loadingMore){
                    // Both changes happen before the task starts so further scroll events during
                    // the request cannot queue a second fetch for the same offset.
                    limit = limit +20;
                    loadingMore = true;
                    if (cd.isConnectingToInternet()) {
                        new MoreIhale().execute();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
                    }
                }
            }

        });
        return v;
    }
    /**
     * Must run after v has been inflated and before lv is used to set the adapter.
     */
    public void setUIElements(){
        lv = (ListView)v.findViewById(R.id.ihale_listele_rapor);
    }
    /**
     * Forwards the URI only when a listener is present, so it does nothing after onDetach has
     * cleared it.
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
     * Static raw answer text of the last page request, parsed on the main thread in MoreIhale.
     */
    static String json2;
    /**
     * Fetches the next page at offset limit and appends it to the list; the scroll listener has
     * already advanced limit and set loadingMore before execute.
     */
    class MoreIhale extends AsyncTask<Void, Void, Void> {

        private ProgressDialog pDialog;
        private JSONObject donus;
        protected String donus_hata_mesaji;
        protected String request_hata;
        protected String tab;
        @Override
        protected void onPreExecute() {

            // Not cancelable, so the user cannot interact with the list until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("İhaleler Listeleniyor..");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Kept true during the request; only a full page of 20 rows in the answer sets it back
            // to false.
            loadingMore = true;
            DatabaseHandler db = new DatabaseHandler(getActivity().getApplicationContext());
            HashMap<String,String> bilgiler = db.getUserDetails();
            String uye_id = bilgiler.get("uye_id").toString();
            String sifre = bilgiler.get("sifre").toString();
            String mobil_session = bilgiler.get("mobil_session").toString();
            String uye_turu = bilgiler.get("uye_turu").toString();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add((new BasicNameValuePair("servis","ihaleler_aktif")));
            params.add((new BasicNameValuePair("ekleme",ekleme)));
            // The offset must already have been advanced by the scroll listener, so the first
            // request from scrolling asks for rows starting at 20.
            params.add((new BasicNameValuePair("limit_start",""+limit)));
            params.add((new BasicNameValuePair("rapor_id",rapor_id)));
            params.add((new BasicNameValuePair("device_id",splashPageModel.getDevice_id())));
            params.add((new BasicNameValuePair("uye_id",uye_id))); // uye_id
            params.add((new BasicNameValuePair("sifre",sifre)));
            params.add((new BasicNameValuePair("mobil_session",mobil_session)));
            params.add((new BasicNameValuePair("uye_turu",uye_turu)));
            json2 = jsonParser.makeHttpRequest("https://www.service-host.example/webservice/servis.php",
                    "POST", params,20000);
            // Parsing is posted to the main thread from here, so it is queued before AsyncTask
            // delivers onPostExecute; that order is what lets onPostExecute read request_hata and
            // res already set.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        donus = new JSONObject(json2);
                        // request_hata "0" means the request itself was accepted; any other value
                        // makes onPostExecute show the connection error.
                        request_hata = donus.getString("request_hata");

                        if (Integer.parseInt(request_hata) == 0) {
                            if (donus.getString("sonuc")!= null) {
                                res = donus.getString("sonuc");

                                if (Integer.parseInt(res) == 1) {
                                    DatabaseHandler dbcreator = new DatabaseHandler(getActivity().getApplicationContext());
                                    // Each successful answer carries a fresh mobil_session that is
                                    // stored in the login row with id 1, so the next request of
                                    // either task sends the new value.
                                    SQLiteDatabase sqdb = dbcreator.getWritableDatabase();
                                    ContentValues values = new ContentValues();
                                    values.put("mobil_session", donus.getString("mobil_session"));
                                    sqdb.update("login", values, "id='1'", null);
                                    sqdb.close();
                                    ihaleler = donus.getJSONArray("ihaleler");
                                    // A full page of 20 allows one more fetch; e.g. an answer with
                                    // 7 rows leaves loadingMore true and paging stops for good.
                                    if (ihaleler.length() == 20 ){
                                        loadingMore = false;
                                    }
                                    for (int i = 0; i < ihaleler.length(); i++) {
                                        JSONObject c = ihaleler.getJSONObject(i);
                                        String id = c.getString("id");
                                        String ihale_no = c.getString("ihaleno");
                                        String adi = c.getString("adi");
                                        String ihale_tarihi = c.getString("ihale_tarihi_format");
                                        String isin_il_adi = c.getString("isin_il_adi");
                                        String ihale_il_adi = c.getString("ihale_il_adi");
                                        String ihale_kurum_adi =ihale_il_adi +" - "+ c.getString("kurum_adi");
                                        // tmp hashmap for a single tender
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        // adding each child node to HashMap key => value
                                        map.put("id", id);
                                        map.put("ihale_no", ihale_no);
                                        map.put("adi", adi);
                                        map.put("ihale_tarihi", ihale_tarihi);
                                        map.put("isin_il_adi", isin_il_adi);
                                        map.put("kurum_adi", ihale_kurum_adi);
                                        // adding tender to tender list
                                        ihaleList.add(map);

                                    }
                                    // Replacing the adapter resets the scroll, so the first
                                    // visible position is saved first and the list is moved so the
                                    // row after it is at the top, e.g. first visible 14 puts row
                                    // 15 at the top.
                                    int currentPosition = lv.getFirstVisiblePosition();
                                    adapter = new ListViewAdapter(getActivity(),ihaleList);
                                    lv.setAdapter(adapter);
                                    lv.setSelectionFromTop(currentPosition + 1, 0);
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
        protected void onPostExecute(Void result) {

            // The dialog is closed first, whatever the result, so the failure paths below are not
            // hidden behind it.
            pDialog.dismiss();
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (Integer.parseInt(request_hata) == 0) {

                        // Only an explicit failure code is handled here; a successful answer was
                        // already applied by the parsing step.
                        if (Integer.parseInt(res) == 0) {
                            try {
                                donus_hata_mesaji = donus.getString( "sonucmesaji");
                                tab = donus.getString("tab");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                tab = "";
                            }
                            // The server's tab value picks the reaction: "cikis" restarts from
                            // SplashScreen, "login" signs the user out after a dialog, and
                            // anything else, including an unreadable tab, just shows sonucmesaji.
                            if (tab.matches("cikis")) {

                                Intent i = new Intent(getActivity().getApplicationContext(), SplashScreen.class);
                                startActivity(i);
                                getActivity().finish();

                            } else if (tab.matches("login")) {

                                // The user must confirm before the stored login is cleared and
                                // TabSliderMenu is opened in place of the current activity.
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                        getActivity());
                                // Setting Dialog Title
                                alertDialog.setTitle("Uyarı");
                                // Setting Dialog Message
                                alertDialog.setMessage(donus_hata_mesaji);

                                alertDialog.setIcon(R.drawable.hata_icon);
                                alertDialog.setPositiveButton("Tamam",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int which) {
                                                UserFunctions userFunctions = new UserFunctions();
                                                userFunctions.logoutUser(getActivity().getApplicationContext());
                                                Intent i = new Intent(getActivity().getApplicationContext(), TabSliderMenu.class);
                                                startActivity(i);
                                                getActivity().finish();
                                            }
                                        });

                                // Showing Alert Message
                                alertDialog.show();
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), donus_hata_mesaji,Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Reached for request_hata values other than "0" and for answers that
                        // failed to parse, which set it to "1".
                        Toast.makeText(getActivity().getApplicationContext(),"Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
    /**
     * Fetches one tender by ihale_id and, on success, opens SingleIhaleFragment; its parsing and
     * failure handling follow the same order as MoreIhale.
     */
    class IhaleDetay extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pDialog;
        protected String donus_hata_mesaji;
        protected String request_hata;
        protected String tab;
        @Override
        protected void onPreExecute() {
            // Not cancelable, so no second row can be tapped while the tender is loading.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Yükleniyor..");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            DatabaseHandler db = new DatabaseHandler(getActivity().getApplicationContext());
            HashMap<String,String> bilgiler = db.getUserDetails();
            String uye_id = bilgiler.get("uye_id").toString();
            String sifre = bilgiler.get("sifre").toString();
            String mobil_session = bilgiler.get("mobil_session").toString();
            String uye_turu = bilgiler.get("uye_turu").toString();
            loadingMore = true;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Asks the "ihale" service for the single tender whose id was read from the tapped
            // row.
            params.add((new BasicNameValuePair("servis","ihale")));
            params.add((new BasicNameValuePair("id",ihale_id)));
            params.add((new BasicNameValuePair("uye_id",uye_id))); // uye_id
            params.add((new BasicNameValuePair("sifre",sifre)));
            params.add((new BasicNameValuePair("mobil_session",mobil_session)));
            params.add((new BasicNameValuePair("uye_turu",uye_turu)));
            params.add((new BasicNameValuePair("device_id",splashPageModel.getDevice_id())));
            json3 = jsonParser.makeHttpRequest("https://www.service-host.example/webservice/servis.php","POST", params,20000);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This task has no donus field of its own, so the answer goes into the
                        // fragment's static donus.
                        donus = new JSONObject(json3);
                        request_hata = donus.getString("request_hata");
                        if (Integer.parseInt(request_hata) == 0) {
                            if (donus.getString("sonuc")!= null) {
                                res = donus.getString("sonuc");

                                if (Integer.parseInt(res) == 1) {
                                    DatabaseHandler dbcreator = new DatabaseHandler(getActivity().getApplicationContext());
                                    SQLiteDatabase sqdb = dbcreator.getWritableDatabase();
                                    ContentValues values = new ContentValues();
                                    values.put("mobil_session", donus.getString("mobil_session"));
                                    sqdb.update("login", values, "id='1'", null);
                                    sqdb.close();
                                    // The new fragment gets "nerden" set to "2" and replaces
                                    // main_content; adding the transaction to the back stack lets
                                    // Back return to this list.
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putString("nerden","2");
                                    SingleIhaleFragment singleIhaleFragment = new SingleIhaleFragment();
                                    singleIhaleFragment.setArguments(bundle2);
                                    FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    fTransaction.replace(R.id.main_content, singleIhaleFragment);
                                    fTransaction.addToBackStack(null);
                                    fTransaction.commit();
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
        protected void onPostExecute(Void result) {

            pDialog.dismiss();
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // A failed request or unreadable answer shows the shared internet error text
                    // instead of the fixed message MoreIhale uses.
                    if (Integer.parseInt(request_hata) == 0) {

                        if (Integer.parseInt(res) == 0) {
                            try {
                                donus_hata_mesaji = donus.getString( "sonucmesaji");
                                tab = donus.getString("tab");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                tab = "";
                            }
                            if (tab.matches("cikis")) {

                                Intent i = new Intent(getActivity().getApplicationContext(), SplashScreen.class);
                                startActivity(i);
                                getActivity().finish();

                            } else if (tab.matches("login")) {

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                        getActivity());
                                // Setting Dialog Title
                                alertDialog.setTitle("Uyarı");
                                // Setting Dialog Message
                                alertDialog.setMessage(donus_hata_mesaji);

                                alertDialog.setIcon(R.drawable.hata_icon);
                                alertDialog.setPositiveButton("Tamam",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int which) {
                                                UserFunctions userFunctions = new UserFunctions();
                                                userFunctions.logoutUser(getActivity().getApplicationContext());
                                                Intent i = new Intent(getActivity().getApplicationContext(), TabSliderMenu.class);
                                                startActivity(i);
                                                getActivity().finish();
                                            }
                                        });

                                // Showing Alert Message
                                alertDialog.show();
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), donus_hata_mesaji,Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(),getString(R.string.internet_hata), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }

}
