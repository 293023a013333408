/*
 * Lists result rows from a JSON reply and pages more of them in from the web service as the user
 * scrolls. onCreateView copies the "ihaleler" array of the static json object into ihaleList maps
 * and shows them through a ListViewAdapterKazanan. When the last row is on screen and loadingMore
 * is false, MoreIhale posts the argument filters with offset limit, appends the returned rows and
 * rebuilds the adapter. Tapping a row runs IhaleDetay for that row's id and, on success, opens
 * SingleIhaleFragment. Both tasks send the stored credentials, save the returned mobil_session,
 * and on sonuc 0 act on the reply's tab value.
 */
package com.obvara.mobilekap;

import Adapter.ListViewAdapterKazanan;

import NormeDex.SingleIhaleFragment;

import Models.SplashPageModel;

import DalviLio.KazananFirmaFragment;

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

public class KazananListeleFragment extends BaseFragment {
    /**
     * One parser is shared by both tasks, which each send a POST to the same service address.
     */
    JSONParser jsonParser = new JSONParser();
    /**
     * Holds the array of the page read last, first from json and then from each MoreIhale answer.
     */
    JSONArray ihaleler = null;
    private ListViewAdapterKazanan adapter;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The raw text of the latest MoreIhale answer; it is static, so it is shared with any other
     * instance.
     */
    static String json2;
    /**
     * Source of the first page and of the title count in onResume; it is static, so it keeps its
     * last value between instances unless nerden is 1.
     */
    static JSONObject json;
    /**
     * Written by IhaleDetay, which declares no donus of its own, so the latest detail answer stays
     * here after the task ends.
     */
    public static JSONObject donus;
    private String json3;
    /**
     * The sonuc value of the latest answer. Both tasks write it on the UI thread, and their
     * onPostExecute parses it as an integer.
     */
    public String res ;
    private String mParam1;
    private String mParam2;
    /**
     * Set from the tapped row just before IhaleDetay runs, and sent as the id of the detail
     * request.
     */
    protected String ihale_id;
    /**
     * Grows by one map per row for every page that arrives; each new adapter is built over the
     * whole list.
     */
    private ArrayList<HashMap<String, String>> ihaleList;
    /**
     * Paging gate: another page is fetched only while this is false. It is static, so its value
     * is shared between instances; onCreateView closes it and opens it again for a full page.
     */
    public static boolean loadingMore = true ;
    /**
     * Filter values read from the arguments in onCreateView and sent unchanged with every page
     * request; nerden is only checked there.
     */
    private String tip,usul,kurum,sektor,ihale_il,isin_il,ihaletarihi,kayit_ekleme,arama,firma_adi,rapor_id,nerden;
    /**
     * Offset of the next page, sent as limit_start. It starts at 0 for the page already in json
     * and rises by 20 for each fetch, so the first scroll asks for 20 and the next for 40.
     */
    private int limit = 0;
    private String ekleme = "";
    private ConnectionDetector cd;
    private ListView listView;
    /**
     * Holds only the device id from Sifrele.Unique, which both tasks send as device_id.
     */
    private SplashPageModel splashPageModel;
    private View v;
    private OnFragmentInteractionListener mListener;
    /**
     * The Bundle carries only param1 and param2, while onCreateView reads tip through nerden from
     * the same arguments.
     */
    public static KazananListeleFragment newInstance(String param1, String param2) {
        KazananListeleFragment fragment = new KazananListeleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public KazananListeleFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both parameters stay null; they are not read anywhere else in this
        // class.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // Starts empty so that a missing count falls back to the plain title.
        String value = "" ;
        try {
            // json is the static object, so the count shown comes from whatever reply was stored
            // there last.
            value = json.getString("toplam_ihale_sayisi");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // matches("") is true only for an empty string, so any count, even "0", gives the "<count>
        // Sonuç" title.
        if(value.matches("")){
            ((TabSliderMenu)getActivity()).changeActionBarText("Sonuçlar");
        }else {
            ((TabSliderMenu)getActivity()).changeActionBarText(value+" Sonuç");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in v because setUIElements finds the list through it.
        v = inflater.inflate(R.layout.fragment_kazanan_listele, container, false);
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        // Without a connection only a toast is shown; the first page still comes from json with no
        // request.
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
        }
        splashPageModel = new SplashPageModel();
        // The device id is computed once per view and reused by every request from this fragment.
        Sifrele s = new Sifrele(getActivity().getApplicationContext());
        splashPageModel.setDevice_id(s.Unique());
        // onCreateView needs arguments that hold these keys; nerden must be an integer string, or
        // parseInt throws.
        tip = this.getArguments().getString("tip");
        usul = this.getArguments().getString("usul");
        kurum = this.getArguments().getString("kurum");
        sektor = this.getArguments().getString("sektor");
        ihale_il = this.getArguments().getString("ihale_il");
        isin_il = this.getArguments().getString("isin_il");
        ihaletarihi = this.getArguments().getString("ihaletarihi");
        kayit_ekleme = this.getArguments().getString("kayit_ekleme");
        arama = this.getArguments().getString("arama");
        firma_adi = this.getArguments().getString("firma_adi");
        rapor_id = this.getArguments().getString("rapor_id");
        nerden = this.getArguments().getString("nerden");
        // With nerden 1 the first page is the answer KazananFirmaFragment left in its static
        // donus; any other value keeps the json already stored.
        if(Integer.parseInt(nerden) == 1){
            json = KazananFirmaFragment.donus;
        }
        setUIElements();
        // Creating the view again starts from an empty list, offset 0 and a closed gate, so paging
        // restarts from the first page.
        ihaleList = new ArrayList<HashMap<String, String>>();
        limit = 0;
        loadingMore = true;

        try {
            // A missing key or a missing row field throws JSONException. It is caught after the
            // loop, so rows read before the error stay in the list and the adapter is still set.
            ihaleler = json.getJSONArray("ihaleler");
            // A full page of exactly 20 means more rows may exist, so scrolling is allowed to
            // fetch. A shorter page leaves loadingMore true.
            if(ihaleler.length() == 20){
                loadingMore = false;
            }
            for (int i = 0; i < ihaleler.length(); i++) {
                JSONObject c = ihaleler.getJSONObject(i);

                // The server keys ihaleno, ihale_bedeli and ihale_kazanani are stored as ihale_no,
                // bedel and kazanan_firma, the keys each row map carries.
                String id = c.getString("id");
                String ihale_no = c.getString("ihaleno");
                String adi = c.getString("adi");
                String bedel = c.getString("ihale_bedeli");
                String kazanan_firma = c.getString("ihale_kazanani");
                HashMap<String, String> map = new HashMap<String, String>();

                map.put("id", id);
                map.put("ihale_no", ihale_no);
                map.put("adi", adi);
                map.put("kazanan_firma", kazanan_firma);
                map.put("bedel", bedel);

                ihaleList.add(map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        adapter = new ListViewAdapterKazanan(getActivity(), ihaleList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id comes from the tapped row's ihale_id text view, not from ihaleList, so
                // that view must show the row's id.
                ihale_id = ((TextView) view.findViewById(R.id.ihale_id)).getText().toString();
                // Without a connection no request is made and ihale_id keeps the id just read.
                if (cd.isConnectingToInternet()) {
                    new KazananListeleFragment.IhaleDetay().execute();
                }else{
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // One past the index of the last visible row. With first 12, 8 visible and 20 in
                // total it is 20, which equals the total, so a fetch starts.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // onScroll fires many times while the end stays visible; only the first call finds
                // the gate open, so one page is asked for per full page received.
                if ((lastInScreen == totalItemCount) && (loadingMore==false)) {
                    limit = limit + 20;
                    // The gate is closed before the task starts, so further scroll events can't
                    // raise limit twice.
                    loadingMore = true;
                    if (cd.isConnectingToInternet()) {
                        new KazananListeleFragment.MoreIhale().execute();
                    }else{
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
                        // No page was asked for: the same page is asked for on the next scroll.
                        limit = limit - 20;
                        loadingMore = false;
                    }
                }
            }
        });
        return v;
    }

    /**
     * Must run after v is inflated and before the adapter and listeners are set on listView.
     */
    public void setUIElements(){
        listView = (ListView) v.findViewById(R.id.kazanan_ihale_listele);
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

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
    /**
     * Fetches the page at offset limit and adds it to ihaleList. The reply is parsed in a Runnable
     * posted to the UI thread from doInBackground. That Runnable is queued before onPostExecute,
     * so request_hata, res and donus are set by the time onPostExecute reads them.
     */
    class MoreIhale extends AsyncTask<Void, Void, Void> {
        protected String request_hata;
        protected String tab;
        protected String donus_hata_mesaji;
        /**
         * Shadows the fragment's static donus, so page answers never replace the detail answer
         * kept there.
         */
        private JSONObject donus;
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Kazanan Firmalar Listeleniyor..");
            pDialog.setIndeterminate(true);
            // The dialog can't be dismissed by the user; only onPostExecute closes it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {

            // Already set by onScroll; the gate stays closed during the request and opens again
            // only for a full page or a failed request.
            loadingMore = true;

            DatabaseHandler db = new DatabaseHandler(tabSliderMenu.getApplicationContext());
            HashMap<String, String> bilgiler = db.getUserDetails();
            // Each of the four keys must be present, since toString is called on each value.
            String uye_id = bilgiler.get("uye_id").toString();
            String sifre = bilgiler.get("sifre").toString();
            String mobil_session = bilgiler.get("mobil_session").toString();
            String uye_turu = bilgiler.get("uye_turu").toString();


            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("servis", "kazanan_firmalar"));
            params.add(new BasicNameValuePair("rapor_id", rapor_id));
            params.add(new BasicNameValuePair("tip", tip));
            params.add(new BasicNameValuePair("usul", usul));
            params.add(new BasicNameValuePair("kurum_id", kurum));
            params.add(new BasicNameValuePair("sektor", sektor));
            params.add(new BasicNameValuePair("ihale_il", ihale_il));
            params.add(new BasicNameValuePair("isin_il", isin_il));
            params.add(new BasicNameValuePair("arama", arama));
            params.add(new BasicNameValuePair("firma_adi", firma_adi));
            // The offset is sent as text, for example "20" for the second page.
            params.add(new BasicNameValuePair("limit_start", "" + limit));
            params.add(new BasicNameValuePair("device_id", splashPageModel.getDevice_id()));
            params.add(new BasicNameValuePair("uye_id", uye_id));
            params.add(new BasicNameValuePair("sifre", sifre));
            params.add(new BasicNameValuePair("mobil_session", mobil_session));
            params.add(new BasicNameValuePair("uye_turu", uye_turu));
            // The request runs on the worker thread and blocks it; 20000 is passed as the last
            // argument to makeHttpRequest.
            json2 = jsonParser.makeHttpRequest("https://www.service-host.example/webservice/servis.php", "POST", params, 20000);
            tabSliderMenu.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Parsing runs on the UI thread, because the list and adapter are changed
                        // in the same Runnable.
                        donus = new JSONObject(json2);
                        request_hata = donus.getString("request_hata");
                        // A request_hata that is not an integer throws NumberFormatException,
                        // which this catch does not handle.
                        if(Integer.parseInt(request_hata) == 0) {
                            if (donus.getString("sonuc") != null) {
                                res = donus.getString("sonuc");
                                if (Integer.parseInt(res) == 1) {
                                    DatabaseHandler dbcreator = new DatabaseHandler(tabSliderMenu.getApplicationContext());
                                    // The session returned with each successful answer is written
                                    // to the login row with id 1, and the next request reads its
                                    // mobil_session from getUserDetails.
                                    SQLiteDatabase sqdb = dbcreator.getWritableDatabase();
                                    ContentValues values = new ContentValues();
                                    values.put("mobil_session", donus.getString("mobil_session")); // veritabanındaki Mobile Session ID güncelle.
                                    sqdb.update("login", values, "id='1'", null);
                                    sqdb.close();
                                    ihaleler = donus.getJSONArray("ihaleler");
                                    // The same full-page rule as the first page: with 20 rows the
                                    // gate opens again, with fewer it stays closed, so no more
                                    // pages are asked for.
                                    if (ihaleler.length() == 20) {
                                        loadingMore = false;
                                    }
                                    for (int i = 0; i < ihaleler.length(); i++) {
                                        JSONObject c = ihaleler.getJSONObject(i);

                                        String id = c.getString("id");
                                        String ihale_no = c.getString("ihaleno");
                                        String adi = c.getString("adi");
                                        String bedel = c.getString("ihale_bedeli");
                                        String kazanan_firma = c.getString("ihale_kazanani");
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("id", id);
                                        map.put("ihale_no", ihale_no);
                                        map.put("adi", adi);
                                        map.put("kazanan_firma", kazanan_firma);
                                        map.put("bedel", bedel);
                                        ihaleList.add(map);
                                    }

                                    // The index is taken before the adapter is replaced, because a
                                    // new adapter puts the list back at its top.
                                    int currentPosition = listView.getFirstVisiblePosition();
                                    adapter = new ListViewAdapterKazanan(tabSliderMenu.getApplicationContext(), ihaleList);
                                    listView.setAdapter(adapter);
                                    // Puts the row one below the old first visible row at the top.
                                    // If row 14 was first, row 15 now heads the screen and the new
                                    // rows follow further down.
                                    listView.setSelectionFromTop(currentPosition + 1, 0);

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
            // Left or rotated while the page loaded: the dialog and the screen went with the old
            // window.
            if (getActivity() == null)
                return;
            // Reached only while the fragment is attached, so the dialog is dismissed on the
            // window it was shown in.
            pDialog.dismiss();
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // On the UI thread runOnUiThread runs the Runnable at once, so the checks
                    // follow straight after the dismiss.
                    if(Integer.parseInt(request_hata) == 0){
                        // sonuc 0 is a refusal from the server and is acted on through tab; sonuc
                        // 1 was already handled by adding rows, and other values do nothing here.
                        if(Integer.parseInt(res) == 0){
                            try {
                                tab = donus.getString("tab");
                                donus_hata_mesaji = donus.getString("sonucmesaji");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // If only sonucmesaji is missing, tab still gets its value;
                                // optString gives an empty string when tab itself is missing, and
                                // that leads to the toast branch.
                                tab = donus.optString("tab");
                            }
                            // matches works on the whole string, so only tab exactly "Cikis" or
                            // "Login" picks the first two branches.
                            if (tab.matches("Cikis"))
                            {

                                // The activity is finished after the start, so Back doesn't return
                                // to this list.
                                Intent i = new Intent(getActivity().getApplicationContext(),SplashScreen.class);
                                startActivity(i);
                                getActivity().finish();

                            } else if (tab.matches("Login")) {
                                // The alert shows the server's message, and its only button logs
                                // the user out and starts TabSliderMenu again.
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                                alertDialog.setTitle("Uyarı");
                                alertDialog.setMessage(donus_hata_mesaji);
                                alertDialog.setIcon(R.drawable.hata_icon);
                                alertDialog.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        UserFunctions logout = new UserFunctions();
                                        logout.logoutUser(getActivity().getApplicationContext());
                                        Intent i = new Intent(getActivity().getApplicationContext(),TabSliderMenu.class);
                                        startActivity(i);
                                        getActivity().finish();
                                    }
                                });
                                alertDialog.show();
                            } else {
                                // Any other tab value just shows the server's message and leaves
                                // the list as it is.
                                Toast.makeText(getActivity().getApplicationContext(), donus_hata_mesaji, Toast.LENGTH_SHORT).show();
                            }

                        }
                    }else{
                        Toast.makeText(getActivity().getApplicationContext(),"Sunucuya Bağlanamadı.Tekrar Deneyiniz",Toast.LENGTH_SHORT).show();
                        // The page didn't come: the same page is asked for on the next scroll.
                        limit = limit - 20;
                        loadingMore = false;
                    }
                }
            });
        }


    }
    /**
     * Asks the service for the item with ihale_id. On sonuc 1 it saves the new session and
     * prepares SingleIhaleFragment, and onPostExecute then shows it. The answer itself is kept in
     * the fragment's static donus.
     */
    class IhaleDetay extends AsyncTask<Void, Void, Void> {
        protected String request_hata;
        protected String tab;
        protected String donus_hata_mesaji;
        /**
         * Created only when sonuc is 1, which is the only case where onPostExecute uses it.
         */
        private SingleIhaleFragment singleIhaleFragment;

        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Yükleniyor..");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(Void... args) {

            DatabaseHandler db = new DatabaseHandler(tabSliderMenu.getApplicationContext());
            HashMap<String, String> bilgiler = db.getUserDetails();
            // As with paging, all four stored keys must exist.
            String uye_id = bilgiler.get("uye_id").toString();
            String sifre = bilgiler.get("sifre").toString();
            String mobil_session = bilgiler.get("mobil_session").toString();
            String uye_turu = bilgiler.get("uye_turu").toString();


            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("servis", "ihale"));
            params.add(new BasicNameValuePair("id", ihale_id));
            params.add(new BasicNameValuePair("uye_id", uye_id));
            params.add(new BasicNameValuePair("sifre", sifre));
            params.add(new BasicNameValuePair("mobil_session", mobil_session));
            params.add(new BasicNameValuePair("uye_turu", uye_turu));
            params.add(new BasicNameValuePair("device_id", splashPageModel.getDevice_id()));

            // json3 is an instance field, so a detail answer doesn't touch json2, the text of the
            // latest page answer.
            json3 = jsonParser.makeHttpRequest("https://www.service-host.example/webservice/servis.php", "POST", params, 20000);

            tabSliderMenu.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This assigns the fragment's static donus, which stays set after the task
                        // ends.
                        donus = new JSONObject(json3);
                        request_hata = donus.getString("request_hata");
                        if(Integer.parseInt(request_hata) == 0) {
                            // The detail request uses the same result fields as paging:
                            // request_hata, then sonuc, then tab and sonucmesaji on refusal.
                            if (donus.getString("sonuc") != null) {
                                res = donus.getString("sonuc");
                                if (Integer.parseInt(res) == 1) {
                                    DatabaseHandler dbcreator = new DatabaseHandler(tabSliderMenu.getApplicationContext());
                                    SQLiteDatabase sqdb = dbcreator.getWritableDatabase();
                                    ContentValues values = new ContentValues();
                                    values.put("mobil_session", donus.getString("mobil_session")); // veritabanındaki Mobile Session ID güncelle.
                                    sqdb.update("login", values, "id='1'", null);
                                    sqdb.close();
                                    Bundle bundle = new Bundle();
                                    // The bundle holds only nerden; the item's data is not copied
                                    // into it.
                                    bundle.putString("nerden", "3");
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
        protected void onPostExecute(Void result) {
            // Left or rotated while the tender loaded: the dialog and the screen went with the old
            // window.
            if (getActivity() == null)
                return;
            pDialog.dismiss();
            getActivity().runOnUiThread(new Runnable() {
                public void run() {


                    // When the request fails, no page offset or gate changes here, unlike in
                    // MoreIhale.
                    if(Integer.parseInt(request_hata) == 0){
                        // A refusal is handled exactly as in MoreIhale.
                        if(Integer.parseInt(res) == 0){
                            try {
                                tab = donus.getString("tab");
                                donus_hata_mesaji = donus.getString("sonucmesaji");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                tab = donus.optString("tab");
                            }
                            // The same tab rules as paging: exact "Cikis" restarts at
                            // SplashScreen, exact "Login" offers a logout, and anything else shows
                            // a toast.
                            if (tab.matches("Cikis"))
                            {

                                Intent i = new Intent(getActivity().getApplicationContext(),SplashScreen.class);
                                startActivity(i);
                                getActivity().finish();

                            } else if (tab.matches("Login")) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                                alertDialog.setTitle("Uyarı");
                                alertDialog.setMessage(donus_hata_mesaji);
                                alertDialog.setIcon(R.drawable.hata_icon);
                                alertDialog.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        UserFunctions logout = new UserFunctions();
                                        logout.logoutUser(getActivity().getApplicationContext());
                                        Intent i = new Intent(getActivity().getApplicationContext(),TabSliderMenu.class);
                                        startActivity(i);
                                        getActivity().finish();
                                    }
                                });
                                alertDialog.show();
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), donus_hata_mesaji, Toast.LENGTH_SHORT).show();
                            }

                        }else if(Integer.parseInt(res) == 1){
                            // Replaces whatever is in main_content with the item screen and adds
                            // it to the back stack, so Back returns to this list.
                            FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fTransaction.replace(R.id.main_content, singleIhaleFragment);
                            fTransaction.addToBackStack(null);
                            // As in TabSliderMenu.setFragment, a screen already saved doesn't throw.
                            fTransaction.commitAllowingStateLoss();
                        }
                    }else{
                        // Shown both when the request failed and when the answer couldn't be read,
                        // because the catch sets request_hata to "1".
                        Toast.makeText(getActivity().getApplicationContext(),"Sunucuya Bağlanamadı.Tekrar Deneyiniz",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
