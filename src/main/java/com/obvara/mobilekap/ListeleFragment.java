/*
 * Shows a list of tenders taken from a search reply already held by AnaSayfaFragment, loads
 * further pages from the server as the user scrolls, and opens a tender's detail on tap.
 * onCreateView picks the quick or the detailed search reply by the 'nerden' argument, turns its
 * 'ihaleler' array into row maps for ListViewAdapter and sets the click and scroll listeners. A
 * tap starts IhaleDetay and reaching the bottom starts MoreIhale. Both post the stored user
 * details and device id and parse the reply on the main thread; on success they save the returned
 * mobil_session in the login table, and on a 'sonuc' of 0 they act on the reply's 'tab' value.
 * Paging is driven by the static loadingMore gate and the limit offset, both moved in onScroll and
 * given back when a page doesn't come.
 */
package com.obvara.mobilekap;

import Adapter.ListViewAdapter;

import NormeDex.SingleIhaleFragment;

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

/**
 * Needs a TabSliderMenu host, since onResume casts getActivity() to it, and arguments holding
 * 'nerden' and the search keys that onCreateView reads.
 */
public class ListeleFragment extends BaseFragment {
    private OnFragmentInteractionListener mListener;
    private ConnectionDetector cd;
    private ListView listView;
    private ListViewAdapter adapter;
    JSONParser jsonParser = new JSONParser();
    /**
     * Parsed reply of the last detail request, written by IhaleDetay. It is public static, so it
     * outlives this instance and other classes can read it; MoreIhale declares its own field of
     * this name, which hides this one inside that task.
     */
    public  static JSONObject donus;
    /**
     * Paging gate shared by all instances. It becomes false when a page holds exactly 20 rows, so
     * a shorter page ends paging for good, or when a page asked for didn't come. It is set true
     * before each request so repeated onScroll calls cannot start a second one.
     */
    public  static  boolean loadingMore=true;
    /**
     * Raw reply text of the detail request, passed from IhaleDetay.doInBackground to the runnable
     * it queues on the main thread.
     */
    private String json3;
    /**
     * Set by a row tap from the tapped row's view and read by IhaleDetay when it builds its
     * request.
     */
    protected String ihale_id;
    /**
     * Value of 'sonuc' in the last reply, written by both IhaleDetay and MoreIhale and read in
     * their onPostExecute to pick a branch.
     */
    public String res;
    /**
     * Filters from the detailed search arguments; they stay null after a quick search. MoreIhale
     * sends them with every page, so later pages repeat the same search.
     */
    private String usul;
    private String sektor;
    private String kurum;
    private String isin_il;
    private String ihaletarihi;
    private  View v;
    /**
     * Starts empty and is replaced from the arguments in either search mode; sent as 'ekleme' with
     * each page request.
     */
    private  String ekleme="";
    /**
     * Carries the device id, set in onCreateView and sent as 'device_id' with both kinds of
     * request.
     */
    private SplashPageModel splashPageModel;
    /**
     * tip, arama and ihale_il are read from the arguments in both modes and sent with each page
     * request.
     */
    private String tip;
    private String arama;
    private String ihale_il;
    /**
     * Rows of every page loaded so far, each a map keyed id, ihale_no, adi, ihale_tarihi,
     * isin_il_adi and kurum_adi. Pages are appended to it and the adapter is rebuilt over it.
     */
    private ArrayList<HashMap<String, String>> ihaleList;
    private String ihale_ilani;
    private JSONArray ihaleler = null;
    /**
     * Offset sent as limit_start. It is raised by 20 before each page request, so the pages asked
     * for start at 20, 40, 60 and so on, and lowered again when that page doesn't come.
     */
    private int limit=0;
    /**
     * 'servis' value of page requests; set to "ihaleler_aktif" in both modes of onCreateView.
     */
    private String post_servis;
    private String kayit_ekleme;
    /**
     * Reply holding the first page and 'toplam_ihale_sayisi', picked in onCreateView and read
     * again by onResume. It is static, so each new instance replaces it.
     */
    static JSONObject json;
    /**
     * Raw reply text of the last page request, passed from MoreIhale.doInBackground to its
     * main-thread runnable.
     */
    static String json2;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Puts only param1 and param2 into the arguments; onCreate copies them to mParam1 and mParam2.
     */
    public static ListeleFragment newInstance(String param1, String param2) {
        ListeleFragment fragment = new ListeleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor and gives them back
     * their saved arguments, so state has to come from the arguments.
     */
    public ListeleFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    /**
     * Sets the host's title from 'toplam_ihale_sayisi' in json, which onCreateView has already
     * picked since it runs first. A value of "57" gives "57 İhale"; a reply without the key leaves
     * the empty default and gives "İhaleler".
     */
    @Override
    public void onResume() {
        super.onResume();
        String toplam_ihale="";


        try {
            toplam_ihale = json.getString("toplam_ihale_sayisi");
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        // String.matches tests the whole string against the pattern, so "" matches only the empty
        // string.
        if(toplam_ihale.matches(""))
            ((TabSliderMenu) getActivity()).changeActionBarText("İhaleler");
        else
            ((TabSliderMenu) getActivity()).changeActionBarText(toplam_ihale+" İhale");

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // v is kept because setUIElements looks the list up in it.
        v = inflater.inflate(R.layout.fragment_listele, container, false);
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        // Only warns: the first page comes from the reply already in memory, so the list is still
        // shown.
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
        }
        splashPageModel = new SplashPageModel();
        // The device id from Sifrele.Unique() goes into every request this fragment makes.
        Sifrele s = new Sifrele(getActivity().getApplicationContext());
        splashPageModel.setDevice_id(s.Unique());
        // "nerden" must be present, as matches is called on it. matches tests the whole string, so
        // only exactly "anasayfa" or "detayli" picks a reply; with any other value json keeps
        // whatever it last held, since it is static.
        if(getArguments().getString("nerden").matches("anasayfa")){
            json =AnaSayfaFragment.donus_hizli_arama;
            ekleme= getArguments().getString("ekleme");
            post_servis="ihaleler_aktif";
        }
        else if(getArguments().getString("nerden").matches("detayli")){
            json =AnaSayfaFragment.donus_detayli_arama;
            usul= getArguments().getString("usul");
            sektor= getArguments().getString("sektor");
            kurum= getArguments().getString("kurum");
            isin_il= getArguments().getString("isin_il");
            ihaletarihi= getArguments().getString("ihaletarihi");
            ekleme= getArguments().getString("ekleme");
            post_servis="ihaleler_aktif";
        }

        tip=getArguments().getString("tip");
        arama=getArguments().getString("arama");
        ihale_il=getArguments().getString("ihale_il");

        // Fresh state for each view. loadingMore is static and may have been left either way by an
        // earlier instance. limit 0 stands for the page already in json, so the first
        // bottom-of-list scroll asks for limit_start 20.
        ihaleList = new ArrayList<>();
        limit=0;
        loadingMore=true;

        // Must run before setAdapter below, since it fills listView from v.
        setUIElements();

        try {
            // Each row must have id, ihaleno, adi, ihale_tarihi_format, isin_il_adi, ihale_il_adi
            // and kurum_adi; a missing key throws and ends the loop, keeping the rows already
            // added. A missing 'ihaleler' leaves the list empty and loadingMore true, so no page
            // is asked for.
            ihaleler=json.getJSONArray("ihaleler");
            if(ihaleler.length()==20)
                loadingMore=false;
            for(int i = 0; i < ihaleler.length(); i++){
                JSONObject c = ihaleler.getJSONObject(i);
                String id = c.getString("id");
                String ihale_no = c.getString("ihaleno");
                String adi = c.getString("adi");
                String ihale_tarihi = c.getString("ihale_tarihi_format");
                String isin_il_adi = c.getString("isin_il_adi");
                String ihale_il_adi = c.getString("ihale_il_adi");
                // The row's kurum_adi holds ihale_il_adi and kurum_adi joined, e.g. "Ankara" and
                // "Belediye" give "Ankara - Belediye".
                String ihale_kurum_adi = ihale_il_adi+" - "+c.getString("kurum_adi");

                HashMap<String, String> map = new HashMap<>();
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
        // The adapter holds ihaleList; MoreIhale appends to that list and then builds a new
        // adapter.
        adapter=new ListViewAdapter(getActivity(), ihaleList);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // The id is read from the tapped row's view, so ListViewAdapter's rows must fill a
                // TextView with id ihale_id.
                ihale_id = ((TextView)view.findViewById(R.id.ihale_id)).getText().toString();
                if(cd.isConnectingToInternet()){
                    // The detail is fetched again on each tap; with no connection only a toast is
                    // shown.
                    new IhaleDetay().execute();
                }
                else{
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
                }

            }

        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Worked example: with 20 rows, first visible 15 and 5 visible give 20, equal to
                // totalItemCount, so the next page is asked for. An empty list also meets 0 == 0,
                // but loadingMore is then still true from the first page, so nothing is asked.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                //is the bottom item visible & not loading more already? ->load more
                if ((lastInScreen == totalItemCount) && !(loadingMore)) {
                    limit = limit + 20;
                    loadingMore=true;
                    if (cd.isConnectingToInternet()) {
                        new MoreIhale().execute();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
                        // No page was asked for: the next time the bottom shows, the same page is.
                        limit = limit - 20;
                        loadingMore=false;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView arg0, int state) {

            }
        });
        return v;
    }

    public void setUIElements() {
        // listView stays null until this runs, and it needs v from onCreateView.
        listView = (ListView) v.findViewById(R.id.ihale_listele);
    }

    /**
     * Forwards uri to mListener only when one is set; onDetach clears it.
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
     * Callback a host can implement to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
    /**
     * Loads one tender's detail. onPreExecute blocks the screen with a dialog that can't be
     * cancelled, doInBackground sends the request and queues its parsing on the main thread, and
     * onPostExecute acts on request_hata and res, opening the detail only when 'sonuc' is 1.
     */
    class IhaleDetay extends AsyncTask<Void, Void, Void>
    {
        private ProgressDialog pDialog;
        protected String request_hata;
        protected String tab;
        protected String donus_hata_mesaji;
        /**
         * Built by the parsing runnable only when 'sonuc' is 1, and put on screen in
         * onPostExecute.
         */
        private SingleIhaleFragment singleIhaleFragment;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Yükleniyor..");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // Each of uye_id, sifre, mobil_session and uye_turu must be in the map, as toString is
            // called on each of these values.
            DatabaseHandler db = new DatabaseHandler(tabSliderMenu.getApplicationContext());
            HashMap<String, String> bilgiler = db.getUserDetails();
            String uye_id = bilgiler.get("uye_id").toString();
            String sifre = bilgiler.get("sifre").toString();
            String mobil_session = bilgiler.get("mobil_session").toString();
            String uye_turu = bilgiler.get("uye_turu").toString();
            List<NameValuePair> params = new ArrayList<>();
            // Asks the "ihale" service for the tapped tender by ihale_id, with the stored user
            // details and device id.
            params.add(new BasicNameValuePair("servis", "ihale"));
            params.add(new BasicNameValuePair("id", ihale_id));
            params.add(new BasicNameValuePair("uye_id", uye_id));
            params.add(new BasicNameValuePair("sifre", sifre));
            params.add(new BasicNameValuePair("mobil_session", mobil_session));
            params.add(new BasicNameValuePair("uye_turu", uye_turu));
            params.add(new BasicNameValuePair("device_id", splashPageModel.getDevice_id()));
            // The reply text is kept in json3 because the runnable queued below, not this method,
            // parses it.
            json3 = jsonParser.makeHttpRequest("https://www.tender-service.example/webservice/servis.php", "POST", params,20000);
            // Parsing is posted to the main thread. This runnable is queued before
            // doInBackground returns, so it runs ahead of onPostExecute. request_hata and res are
            // therefore already set when onPostExecute reads them.
            tabSliderMenu.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Fills the static donus, which onPostExecute reads for 'tab' and
                        // 'sonucmesaji'.
                        donus = new JSONObject(json3);
                        request_hata=donus.getString("request_hata");
                        // Only request_hata "0" goes on to read 'sonuc'; any other number reaches
                        // the connection-failure toast in onPostExecute.
                        if(Integer.parseInt(request_hata)==0){
                            // getString throws instead of returning null, so a missing 'sonuc'
                            // lands in the catch below.
                            if (donus.getString("sonuc") != null) {
                                res=donus.getString("sonuc");
                                if (Integer.parseInt(res) == 1) {
                                    // Stores the mobil_session returned by the server in the login
                                    // row with id 1; onPostExecute then opens the detail.
                                    DatabaseHandler dbcreator = new DatabaseHandler(tabSliderMenu.getApplicationContext());
                                    SQLiteDatabase sqdb = dbcreator.getWritableDatabase();
                                    ContentValues values = new ContentValues();
                                    values.put("mobil_session", donus.getString("mobil_session"));
                                    // The update touches only the row whose id is '1'; with no
                                    // such row nothing is written.
                                    sqdb.update("login", values, "id='1'", null);
                                    sqdb.close();
                                    Bundle bundle = new Bundle();
                                    // The detail fragment gets only 'nerden' = "1" in its
                                    // arguments.
                                    bundle.putString("nerden", "1");
                                    singleIhaleFragment=new SingleIhaleFragment();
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
            // Left or rotated while the detail loaded: the dialog and the screen went with the old
            // window.
            if (getActivity() == null)
                return;
            // The dialog is closed before any branch, including the ones that leave this screen.
            pDialog.dismiss();
            // onPostExecute already runs on the main thread, so runOnUiThread runs the action at
            // once, in line.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // With request_hata "0", res "0" leads to the 'tab' handling and res "1" opens
                    // the detail built by the parsing runnable.
                    if(Integer.parseInt(request_hata)==0){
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
                            // "Cikis" sends the user to SplashScreen and closes the host activity.
                            if(tab.matches("Cikis")){
                                Intent i = new Intent(getActivity().getApplicationContext(), SplashScreen.class);
                                startActivity(i);
                                getActivity().finish();
                            }
                            else if(tab.matches("Login")){
                                // "Login" shows the message; its button logs the user out through
                                // UserFunctions and restarts TabSliderMenu.
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                alertDialog.setTitle("Uyarı");
                                alertDialog.setMessage(donus_hata_mesaji);
                                alertDialog.setIcon(R.drawable.hata_icon);
                                alertDialog.setPositiveButton("Tamam",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {
                                        UserFunctions logout = new UserFunctions();
                                        logout.logoutUser(getActivity().getApplicationContext());
                                        Intent i = new Intent(getActivity().getApplicationContext(), TabSliderMenu.class);
                                        startActivity(i);
                                        getActivity().finish();

                                    }
                                });
                                alertDialog.show();
                            }
                            else{
                                Toast.makeText(getActivity().getApplicationContext(),donus_hata_mesaji, Toast.LENGTH_SHORT).show();
                            }
                        } else if (Integer.parseInt(res) == 1) {
                            // Swaps the detail into main_content and puts the swap on the back
                            // stack, so Back returns to this list.
                            FragmentTransaction fTransaction=getActivity().getSupportFragmentManager().beginTransaction();
                            fTransaction.replace(R.id.main_content, singleIhaleFragment);
                            fTransaction.addToBackStack(null);
                            // As in TabSliderMenu.setFragment, a screen already saved doesn't throw.
                            fTransaction.commitAllowingStateLoss();
                        }
                    } else {
                        // Reached when request_hata isn't "0", including replies that couldn't be
                        // parsed.
                        Toast.makeText(getActivity().getApplicationContext(),"Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Loads the next page of the same search. doInBackground posts the search with limit_start set
     * to limit and queues parsing on the main thread, where rows are appended and the list
     * rebuilt; onPostExecute handles 'tab' replies and failed connections.
     */
    class MoreIhale extends AsyncTask<Void, Void, Void>
    {
        private ProgressDialog pDialog;
        /**
         * Hides the static donus, so a page reply doesn't replace the detail reply.
         */
        private JSONObject donus;
        protected String request_hata;
        protected String tab;
        protected String donus_hata_mesaji;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("İhaleler Listeleniyor..");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(Void... unused) {
            // Set again although onScroll already did; it stays true unless this page holds
            // exactly 20 rows, so paging ends after a shorter page.
            loadingMore=true;
            DatabaseHandler db = new DatabaseHandler(tabSliderMenu.getApplicationContext());
            HashMap<String, String> bilgiler = db.getUserDetails();
            String uye_id = bilgiler.get("uye_id").toString();
            String sifre = bilgiler.get("sifre").toString();
            String mobil_session = bilgiler.get("mobil_session").toString();
            String uye_turu = bilgiler.get("uye_turu").toString();
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("servis",post_servis));
            params.add(new BasicNameValuePair("tip",tip));
            params.add(new BasicNameValuePair("usul", usul));
            params.add(new BasicNameValuePair("kurum", kurum));
            params.add(new BasicNameValuePair("sektor", sektor));
            params.add(new BasicNameValuePair("ihale_il", ihale_il));
            params.add(new BasicNameValuePair("isin_il", isin_il));
            params.add(new BasicNameValuePair("ihaletarihi", ihaletarihi));
            params.add(new BasicNameValuePair("ekleme", ekleme));
            params.add(new BasicNameValuePair("arama",arama));
            params.add(new BasicNameValuePair("ihaleilani", ihale_ilani));
            params.add(new BasicNameValuePair("kayit_ekleme", kayit_ekleme));
            // The offset as text, e.g. "20" for the first extra page and "40" for the next.
            params.add(new BasicNameValuePair("limit_start", ""+limit));
            params.add(new BasicNameValuePair("device_id",splashPageModel.getDevice_id()));
            params.add(new BasicNameValuePair("uye_id",uye_id));
            params.add(new BasicNameValuePair("sifre",sifre));
            params.add(new BasicNameValuePair("mobil_session",mobil_session));
            params.add(new BasicNameValuePair("uye_turu",uye_turu));
            // The raw reply goes to json2 for the runnable below, which runs ahead of
            // onPostExecute as in IhaleDetay.
            json2= jsonParser.makeHttpRequest("https://www.tender-service.example/webservice/servis.php", "POST", params,20000);
            tabSliderMenu.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        donus = new JSONObject(json2);
                        request_hata=donus.getString("request_hata");
                        if(Integer.parseInt(request_hata)==0){
                            if (donus.getString("sonuc") != null) {
                                res=donus.getString("sonuc");
                                if (Integer.parseInt(res) == 1) {
                                    DatabaseHandler dbcreator = new DatabaseHandler(tabSliderMenu.getApplicationContext());
                                    SQLiteDatabase sqdb = dbcreator.getWritableDatabase();
                                    ContentValues values = new ContentValues();
                                    values.put("mobil_session", donus.getString("mobil_session"));
                                    sqdb.update("login", values, "id='1'", null);
                                    sqdb.close();
                                    // New rows are appended to ihaleList, after those already
                                    // shown.
                                    ihaleler=donus.getJSONArray("ihaleler");
                                    if(ihaleler.length()==20)
                                        loadingMore=false;
                                    // A missing key stops this loop: rows read so far stay in
                                    // ihaleList, the adapter isn't rebuilt and the catch marks the
                                    // reply as failed.
                                    for(int i = 0; i < ihaleler.length(); i++){
                                        JSONObject c = ihaleler.getJSONObject(i);
                                        String id = c.getString("id");
                                        String ihale_no = c.getString("ihaleno");
                                        String adi = c.getString("adi");
                                        String ihale_tarihi = c.getString("ihale_tarihi_format");
                                        String isin_il_adi = c.getString("isin_il_adi");
                                        String ihale_il_adi = c.getString("ihale_il_adi");
                                        String ihale_kurum_adi = ihale_il_adi+" - "+c.getString("kurum_adi");
                                        HashMap<String, String> map2 = new HashMap<>();
                                        map2.put("id", id);
                                        map2.put("ihale_no", ihale_no);
                                        map2.put("adi", adi);
                                        map2.put("ihale_tarihi", ihale_tarihi);
                                        map2.put("isin_il_adi", isin_il_adi);
                                        map2.put("kurum_adi", ihale_kurum_adi);
                                        ihaleList.add(map2);
                                    }
                                    // setAdapter puts the list back at its top, so the first
                                    // visible position is kept and restored one row further on:
                                    // first visible 12 puts row 13 at the top afterwards.
                                    int currentPosition = listView.getFirstVisiblePosition();
                                    adapter=new ListViewAdapter(tabSliderMenu.getApplicationContext(),ihaleList);
                                    listView.setAdapter(adapter);
                                    listView.setSelectionFromTop(currentPosition + 1,0);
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
            // Left or rotated while the page loaded: the dialog and the list went with the old
            // window.
            if (getActivity() == null)
                return;
            pDialog.dismiss();
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // As in IhaleDetay, but res "1" needs nothing more here, since the parsing
                    // runnable already added the rows.
                    if(Integer.parseInt(request_hata)==0){
                        // After a res "0" reply loadingMore stays true and limit isn't lowered, so
                        // no further page is asked for.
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
                            if(tab.matches("Cikis")){
                                Intent i = new Intent(getActivity().getApplicationContext(), SplashScreen.class);
                                startActivity(i);
                                getActivity().finish();
                            }
                            else if(tab.matches("Login")){
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                alertDialog.setTitle("Uyarı");
                                alertDialog.setMessage(donus_hata_mesaji);
                                alertDialog.setIcon(R.drawable.hata_icon);
                                // Same logout path as in the detail task.
                                alertDialog.setPositiveButton("Evet",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {
                                        UserFunctions logout = new UserFunctions();
                                        logout.logoutUser(getActivity().getApplicationContext());
                                        Intent i = new Intent(getActivity().getApplicationContext(), TabSliderMenu.class);
                                        startActivity(i);
                                        getActivity().finish();
                                    }
                                });
                                alertDialog.show();
                            }
                            else{
                                Toast.makeText(getActivity().getApplicationContext(),donus_hata_mesaji, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(),"Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();
                        // The page didn't come: the next time the bottom shows, it is asked again.
                        limit = limit - 20;
                        loadingMore=false;
                    }
                }
            });
        }
    }
}
