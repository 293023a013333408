/*
 * Shows a paged list of records and opens the detail screen of the one tapped. The first page is
 * not fetched here: onCreateView reads it from the static IhaleSonucFragment.donus, turns each
 * entry of its "ihaleler" array into a row map in ihaleList, and binds that list to the ListView.
 * Scrolling to the end starts MoreIhale, which posts the same filters with a larger limit_start
 * and appends the rows it gets back. Tapping a row starts IhaleDetay, which asks for that id and
 * swaps in a SingleIhaleFragment. Both tasks parse the reply on the UI thread, save the returned
 * mobil_session, and send the user to the splash or login screen when the reply's "tab" asks for
 * it.
 */
package com.obvara.mobilekap;

import Adapter.ListViewAdapter;

import NormeDex.SingleIhaleFragment;

import Models.SplashPageModel;

import DalviLio.IhaleSonucFragment;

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
 * The static fields loadingMore, json, json2 and donus are shared by every instance of this
 * fragment, so a new instance resets or overwrites what an older one left in them.
 */
public class ListeleFragmentForSonuc extends BaseFragment {
    private OnFragmentInteractionListener mListener;

    /**
     * Holds the reply's "sonuc" string, which the task that last parsed a reply writes and its
     * onPostExecute reads: "1" means success and "0" means the server sent a "tab" and
     * "sonucmesaji" to act on.
     */
    public String res;
    /**
     * Gate for paging: false only while a further page may exist and none is being fetched. It is
     * set to true before each request, and set back to false only when a reply holds exactly 20
     * rows or when a request could not be made.
     */
    public static boolean loadingMore=true;
    /**
     * Written by IhaleDetay, which has no donus of its own; MoreIhale declares its own private
     * donus that hides this one.
     */
    public static JSONObject donus;
    /**
     * A single parser is used by both tasks of this fragment.
     */
    JSONParser jsonParser = new JSONParser();

    private static final String TAG_ID = "id";
    private ConnectionDetector cd;
    /**
     * Service name posted with every page request, set in onCreateView.
     */
    private String post_servis;

    /**
     * Sent as the "ekleme" parameter and never changed, so every page request posts an empty
     * value.
     */
    private String ekleme="";
    /**
     * Id read from the tapped row just before IhaleDetay starts; the task reads it in
     * doInBackground.
     */
    protected String ihale_id;
    /**
     * First-page reply copied from IhaleSonucFragment.donus in onCreateView; onResume reads the
     * total count from it, so onCreateView must have run first.
     */
    static JSONObject json;
    /**
     * Raw text of the last page reply, written on the worker thread and parsed later in the
     * Runnable that MoreIhale queues on the UI thread.
     */
    static String json2;

    /**
     * Key of the total count shown in the action bar; when the key is missing the title falls back
     * to the plain label.
     */
    static private final String TAG_TOPLAM_IHALE_SAYISI = "toplam_ihale_sayisi";
    private static final String TAG_IHALE_NO = "ihaleno";
    private static final String TAG_ADI = "adi";
    private static final String TAG_KURUM_ADI="kurum_adi";
    private static final String TAG_IHALE_TARIHI="ihale_tarihi_format";
    private static final String TAG_ISIN_IL="isin_il_adi";
    private static final String TAG_IHALE_IL="ihale_il_adi";
    public static final String TAG_MOBIL_SESSION = "mobil_session";
    /**
     * Row maps backing the adapter; it is rebuilt empty in each onCreateView, and each page
     * MoreIhale loads is appended to it.
     */
    private ArrayList<HashMap<String, String>> ihaleList;

    // ihaleler JSONArray
    private JSONArray ihaleler = null;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;

    /**
     * Filter values read from the arguments Bundle in onCreateView and posted unchanged with every
     * page request, so each page comes from the same query.
     */
    private String usul;
    private String sektor;
    private String kurum;
    private String isin_il;
    private String arama;
    private String ihale_ilani;
    private String ihaletarihi;
    private String json3;
    private View v;

    private String tip;
    private String kayit_ekleme;
    private String ihale_il;
    private ListView listView;
    private ListViewAdapter adapter;
    private SplashPageModel splashPageModel;
    /**
     * Puts only param1 and param2 into the arguments, while onCreateView reads other keys ("usul",
     * "tip" and so on); any key missing from the Bundle reads back as null.
     */
    public static ListeleFragmentForSonuc newInstance(String param1, String param2) {
        ListeleFragmentForSonuc fragment = new ListeleFragmentForSonuc();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Offset of the last page asked for, stepping by 20: 0 for the first page, then 20, 40 and so
     * on. It is sent as limit_start.
     */
    private int limit=0;
    public ListeleFragmentForSonuc() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional here, but onCreateView calls getArguments() without a null check,
        // so this fragment must be given a Bundle.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        String toplam_ihale_sayisi = "";
        // If json has no count key, getString throws, the exception is only printed, and the empty
        // string keeps the plain title.
        try {
            toplam_ihale_sayisi = json.getString(TAG_TOPLAM_IHALE_SAYISI);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // matches("") is a regex match that is true only for the empty string, e.g. "" gives
        // "İhaleler" while "137" gives "137 İhale". The cast assumes the host activity is
        // TabSliderMenu.
        if (toplam_ihale_sayisi.matches(""))
        {
            ((TabSliderMenu)getActivity()).changeActionBarText("İhaleler");
        }
        else
        {
            ((TabSliderMenu)getActivity()).changeActionBarText(toplam_ihale_sayisi+" İhale");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_listele_fragment_for_sonuc, container, false);
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        // A missing connection only shows a toast: the list is still built from the stored first
        // page, which needs no network.
        if(!cd.isConnectingToInternet()) {
            Toast.makeText(getActivity().getApplicationContext(),
                    getString(R.string.internet_hata),
                    Toast.LENGTH_LONG).show();
        }

        //cihaz idyi elimize alıyoruz
        splashPageModel=new SplashPageModel();
        Sifrele s=new Sifrele(getActivity().getApplicationContext());
        // Device id sent with every request from both tasks, so it must be set before the list can
        // start either of them.
        splashPageModel.setDevice_id(s.Unique());

        // The first page comes from another fragment's static field, so that fragment must have
        // loaded it before this screen opens; if it is null, the json calls below throw a
        // NullPointerException, which is not caught.
        json= IhaleSonucFragment.donus;

        //sıralama paramtereleriyle sonuçları gruplayıp geri servise gönderiyoruz
        post_servis="ihaleler_arsiv";

        // Every filter is read from the arguments; getArguments() is dereferenced directly, so a
        // fragment without arguments fails here.
        usul = this.getArguments().getString("usul");
        sektor = this.getArguments().getString("sektor");
        kurum = this.getArguments().getString("kurum");

        isin_il = this.getArguments().getString("isin_il");
        ihale_ilani = this.getArguments().getString("ihale_ilani");
        ihaletarihi = this.getArguments().getString("ihaletarihi");

        kayit_ekleme = this.getArguments().getString("kayit_ekleme");
        tip = this.getArguments().getString("tip");
        arama = this.getArguments().getString("arama");
        ihale_il = this.getArguments().getString("ihale_il");

        // The list, offset and gate are reset each time the view is built, so paging always
        // restarts from the first page; loadingMore stays true until the first page shows that
        // more may follow.
        ihaleList = new ArrayList<HashMap<String, String>>();
        limit = 0;
        loadingMore = true;
        // Must come after v is inflated, since it looks the ListView up in v, and before
        // setAdapter below, which needs listView.
        setUIElements();

        try {
            ihaleler = json.getJSONArray("ihaleler");

            // A page of exactly 20 rows is taken to mean more may follow; e.g. 20 rows open
            // paging, while 13 rows keep loadingMore true so scrolling never asks again.
            if (ihaleler.length()==20)
            {
                loadingMore=false;
            }

            for(int i = 0; i < ihaleler.length(); i++){
                JSONObject c = ihaleler.getJSONObject(i);

                // Storing  JSON item in a Variable
                String id = c.getString(TAG_ID);
                String ihale_no = c.getString(TAG_IHALE_NO);
                String adi = c.getString(TAG_ADI);
                String ihale_tarihi = c.getString(TAG_IHALE_TARIHI);
                String isin_il_adi =  c.getString(TAG_ISIN_IL);
                String ihale_il_adi = c.getString(TAG_IHALE_IL);
                // The kurum_adi slot holds the province and the institution joined, e.g. "X - Y";
                // ihale_il_adi is not stored on its own.
                String ihale_kurum_adi =ihale_il_adi+" - "+ c.getString(TAG_KURUM_ADI);

                // adding each child node to HashMap key => value
                HashMap<String, String> map = new HashMap<String, String>();
                // These keys are what ListViewAdapter receives; MoreIhale builds its row maps with
                // the same keys, so the two must be changed together.
                map.put(TAG_ID, id);
                map.put("ihale_no", ihale_no);
                map.put(TAG_ADI, adi);
                map.put("ihale_tarihi", ihale_tarihi);
                map.put(TAG_ISIN_IL, isin_il_adi);
                map.put(TAG_KURUM_ADI, ihale_kurum_adi);

                // adding HashList to ArrayList
                ihaleList.add(map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter gets the same ihaleList object that MoreIhale appends to.
        adapter = new ListViewAdapter(getActivity(),
                ihaleList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id comes from the row view's R.id.ihale_id TextView, not from ihaleList, so
                // the adapter must fill that view for every row.
                ihale_id=((TextView)view.findViewById(R.id.ihale_id)).getText().toString();
                if(cd.isConnectingToInternet())
                {
                    new IhaleDetay().execute();
                }
                else
                {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.internet_hata),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
                // True when the last row is visible and paging is open; onScroll fires many times,
                // and setting loadingMore at once stops repeat requests. E.g. rows 12 to 19
                // visible out of 20 gives 12+8 == 20.
                if((firstVisibleItem+visibleItemCount)==totalItemCount && loadingMore==false)
                {
                    // Moves the offset to the next page before the request; e.g. 0 becomes 20, so
                    // the request asks for rows from 20 on.
                    limit=limit+20;
                    loadingMore=true;
                    if (cd.isConnectingToInternet()) {
                        new MoreIhale().execute();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(),
                                getString(R.string.internet_hata),
                                Toast.LENGTH_LONG).show();
                        // No page was asked for: the same page is asked for on the next scroll.
                        limit=limit-20;
                        loadingMore=false;
                    }
                }
            }

        });
        return v;
    }

    /**
     * Only binds listView; the callers must inflate v first.
     */
    public void setUIElements() {
        listView = (ListView) v.findViewById(R.id.ihale_listele);
    }

    /**
     * Forwards the Uri to the listener only when one is set; onDetach clears it.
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
     * Callback that the host implements to receive a Uri from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Loads the page at limit and appends it. Its UI-thread Runnable, queued from doInBackground,
     * is queued ahead of onPostExecute, so onPostExecute sees the request_hata, res and donus that
     * Runnable set.
     */
    class MoreIhale extends AsyncTask<Void, Void, Void> {
        protected String request_hata;
        protected String tab;
        protected String donus_hata_mesaji;
        private ProgressDialog pDialog;
        /**
         * Hides the class's static donus, so replies to page requests never overwrite the one
         * IhaleDetay uses.
         */
        private JSONObject donus;
        @Override
        protected void onPreExecute() {
            // Needs an attached activity; the dialog can't be cancelled, so it blocks the screen
            // until onPostExecute dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("İhaleler Listeleniyor..");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            // Keeps the gate closed for the whole request; only a reply with 20 rows or a failure
            // opens it again.
            loadingMore=true;
            DatabaseHandler db = new DatabaseHandler(tabSliderMenu.getApplicationContext());
            // Credentials and session come from the local store on every request, so a session
            // saved by an earlier reply is the one sent.
            HashMap<String, String> bilgiler = db.getUserDetails();
            String uye_id = bilgiler.get("uye_id").toString(),
                    sifre=  bilgiler.get("sifre").toString(),
                    mobil_session=   bilgiler.get("mobil_session").toString(),
                    uye_turu=  bilgiler.get("uye_turu").toString();
            //gerekli bilgileri kendimiz oluşturuyoruz
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("servis", post_servis));
            params.add(new BasicNameValuePair("tip", tip));
            params.add(new BasicNameValuePair("usul", usul));
            params.add(new BasicNameValuePair("kurum", kurum));
            params.add(new BasicNameValuePair("sektor", sektor));
            params.add(new BasicNameValuePair("ihale_il", ihale_il));
            params.add(new BasicNameValuePair("isin_il", isin_il));
            params.add(new BasicNameValuePair("ihaletarihi", ihaletarihi));
            params.add(new BasicNameValuePair("ekleme", ekleme));
            params.add(new BasicNameValuePair("arama", arama));
            params.add(new BasicNameValuePair("ihaleilani", ihale_ilani));
            params.add(new BasicNameValuePair("kayit_ekleme", kayit_ekleme));

            // limit was raised by the scroll listener before this task started, so this asks for
            // the next unseen page.
            params.add(new BasicNameValuePair("limit_start", limit+""));
            //cihaz idyi de gönderiyoruz
            params.add(new BasicNameValuePair("device_id", splashPageModel.getDevice_id()));

            params.add(new BasicNameValuePair("uye_id", uye_id));
            params.add(new BasicNameValuePair("sifre", sifre));
            params.add(new BasicNameValuePair("mobil_session", mobil_session));
            params.add(new BasicNameValuePair("uye_turu", uye_turu));

            //gerekli bilgileri gönderiyoruz
            json2 = jsonParser.makeHttpRequest(
                    "https://api.tender-service.example/webservice/servis.php",
                    "POST", params,20000);

            // Parsing and list changes run on the UI thread, because ihaleList is the adapter's
            // backing list and listView belongs to the UI.
            tabSliderMenu.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        donus = new JSONObject(json2);
                        request_hata = donus.getString("request_hata");
                        // Only a request_hata of 0 goes on; any other value skips the whole
                        // update, and onPostExecute then shows the connection error and winds back
                        // the offset.
                        if (Integer.parseInt(request_hata) == 0) {
                            if (donus.getString("sonuc") != null) {
                                res = donus.getString("sonuc");
                                // sonuc 1 means rows came back; sonuc 0 is handled in
                                // onPostExecute through "tab".
                                if (Integer.parseInt(res) == 1) {
                                    DatabaseHandler dbcreator = new DatabaseHandler(tabSliderMenu.getApplicationContext());
                                    SQLiteDatabase sqdb = dbcreator.getWritableDatabase();
                                    ContentValues values = new ContentValues();
                                    values.put(TAG_MOBIL_SESSION, donus.getString(TAG_MOBIL_SESSION));
                                    // Stores the new mobil_session in login row id 1, so the next
                                    // request posts it.
                                    sqdb.update("login", values, "id='1'", null);
                                    sqdb.close();

                                    //veriyi aldık ve ekledik. burada yeni limitten veri çekebilmek için count'la uzunluğu kontrol ediyor
                                    ihaleler = donus.getJSONArray("ihaleler");
                                    // Same rule as the first page: e.g. 20 new rows reopen paging,
                                    // while 7 rows add 7 and stop it for good.
                                    if (ihaleler.length() == 20) {
                                        loadingMore = false;
                                    }

                                    for (int i = 0; i < ihaleler.length(); i++) {
                                        JSONObject c = ihaleler.getJSONObject(i);

                                        // Storing  JSON item in a Variable
                                        String id = c.getString(TAG_ID);
                                        String ihale_no = c.getString(TAG_IHALE_NO);
                                        String adi = c.getString(TAG_ADI);
                                        String ihale_tarihi = c.getString(TAG_IHALE_TARIHI);
                                        String isin_il_adi = c.getString(TAG_ISIN_IL);
                                        String ihale_il_adi = c.getString(TAG_IHALE_IL);
                                        String ihale_kurum_adi = ihale_il_adi + " - " + c.getString(TAG_KURUM_ADI);

                                        // adding each child node to HashMap key => value
                                        HashMap<String, String> map2 = new HashMap<String, String>();
                                        map2.put(TAG_ID, id);
                                        map2.put("ihale_no", ihale_no);
                                        map2.put(TAG_ADI, adi);
                                        map2.put("ihale_tarihi", ihale_tarihi);
                                        map2.put(TAG_ISIN_IL, isin_il_adi);
                                        map2.put(TAG_KURUM_ADI, ihale_kurum_adi);

                                        // adding HashList to ArrayList
                                        ihaleList.add(map2);
                                    }

                                    // setAdapter scrolls back to the top, so the first visible row
                                    // is saved first. It is put back at currentPosition + 1, at
                                    // the top edge; e.g. first visible 12 gives row 13 at the top.
                                    int currentPosition = listView.getFirstVisiblePosition();
                                    adapter = new ListViewAdapter(tabSliderMenu.getApplicationContext(), ihaleList);
                                    listView.setAdapter(adapter);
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
        protected void onPostExecute(Void args) {
            // Left or rotated while the page loaded: the dialog and the screen went with the old
            // window.
            if (getActivity() == null)
                return;
            // Dismissed before the reply is handled, whatever the outcome.
            pDialog.dismiss();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This already runs on the UI thread, so runOnUiThread runs the body at once.
                    // request_hata is "1" when the reply could not be read, and that case shows
                    // the connection error toast.
                    if (request_hata != null && Integer.parseInt(request_hata)==0)
                    {
                        // sonuc 0 is the only case handled here; on sonuc 1 the rows were already
                        // added, and loadingMore shows whether more pages may follow.
                        if(Integer.parseInt(res)==0){
                            try {
                                tab=donus.getString("tab");
                                donus_hata_mesaji=donus.getString("sonucmesaji");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // If sonucmesaji is missing but tab is present, the first
                                // getString has already set tab; optString also gives "" when tab
                                // itself is missing, so the comparisons below don't throw.
                                tab=donus.optString("tab");
                            }
                            // matches is a whole-string regex test, so "Cikis" needs an exact
                            // match. It opens SplashScreen and closes this activity.
                            if(tab.matches("Cikis"))
                            {
                                Intent i = new Intent(getActivity().getApplicationContext(), SplashScreen.class);
                                startActivity(i);
                                getActivity().finish();
                            }
                            else if (tab.matches("Login")){
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                alertDialog.setTitle("Uyarı");
                                alertDialog.setMessage(donus_hata_mesaji);
                                alertDialog.setIcon(R.drawable.hata_icon);
                                alertDialog.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {
                                        UserFunctions userFunctions = new UserFunctions();
                                        userFunctions.logoutUser(getActivity().getApplicationContext());
                                        Intent i = new Intent(getActivity().getApplicationContext(), TabSliderMenu.class);
                                        startActivity(i);
                                        getActivity().finish();
                                    }
                                });
                                alertDialog.show();
                            }
                            else{
                                //hata mesajı dondurdum
                                Toast.makeText(getActivity().getApplicationContext(),
                                        donus_hata_mesaji, Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                    else
                    {
                        // Reached for a null request_hata, for any non-zero value, and for the "1"
                        // set when parsing failed; winding back the offset means the same page is
                        // asked for again.
                        Toast.makeText(getActivity().getApplicationContext(),
                                "Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();
                        // The page didn't come: the same page is asked for on the next scroll.
                        limit=limit-20;
                        loadingMore=false;
                    }
                }
            });
        }
    }

    /**
     * Fetches the tapped id and, on success, opens SingleIhaleFragment. It has the same queued
     * Runnable and onPostExecute order as MoreIhale.
     */
    class IhaleDetay extends AsyncTask<Void, Void, Void> {
        protected String request_hata;
        protected String tab;
        protected String donus_hata_mesaji;
        private ProgressDialog pDialog;
        private SingleIhaleFragment singleIhaleFragment;
        @Override
        protected void onPreExecute() {
            // Showing progress dialog before making http request
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Yükleniyor..");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            DatabaseHandler db = new DatabaseHandler(tabSliderMenu.getApplicationContext());
            HashMap<String, String> bilgiler = db.getUserDetails();
            String uye_id = bilgiler.get("uye_id").toString(),
                    sifre=  bilgiler.get("sifre").toString(),
                    mobil_session=   bilgiler.get("mobil_session").toString(),
                    uye_turu=  bilgiler.get("uye_turu").toString();
            //gerekli bilgileri yine kendimiz oluşturuyoruz servis ile beraber.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Posts only the "ihale" service, the id and the credentials; the list filters are not
            // sent.
            params.add(new BasicNameValuePair("servis", "ihale"));
            params.add(new BasicNameValuePair(TAG_ID, ihale_id));
            params.add(new BasicNameValuePair("uye_id", uye_id));
            params.add(new BasicNameValuePair("sifre", sifre));
            params.add(new BasicNameValuePair("mobil_session", mobil_session));
            params.add(new BasicNameValuePair("uye_turu", uye_turu));
            //cihaz idyi de gönderiyoruz
            params.add(new BasicNameValuePair("device_id", splashPageModel.getDevice_id()));

            // getting JSON string from URL
            json3 = jsonParser.makeHttpRequest(
                    "https://api.tender-service.example/webservice/servis.php",
                    "POST", params,20000);

            //sonuyçları alıp bundle halinde ihale detaya göndermek için uygun fragmente gönderiyoruz.
            tabSliderMenu.runOnUiThread(new Runnable() {
                // Runs on the UI thread ahead of onPostExecute, which reads what this sets.
                @Override
                public void run() {
                    try {
                        // Stores the reply in the class's static donus, where other code can read
                        // it after this task ends.
                        donus = new JSONObject(json3);
                        request_hata = donus.getString("request_hata");
                        if (Integer.parseInt(request_hata) == 0) {
                            if (donus.getString("sonuc") != null) {
                                res = donus.getString("sonuc");
                                if (Integer.parseInt(res) == 1) {
                                    DatabaseHandler dbcreator = new DatabaseHandler(tabSliderMenu.getApplicationContext());
                                    SQLiteDatabase sqdb = dbcreator.getWritableDatabase();
                                    ContentValues values = new ContentValues();
                                    values.put(TAG_MOBIL_SESSION, donus.getString(TAG_MOBIL_SESSION));
                                    sqdb.update("login", values, "id='1'", null);
                                    sqdb.close();
                                    // The new fragment gets only "nerden" = "5" as arguments; it
                                    // is created only when sonuc is 1, and onPostExecute adds it
                                    // only in that case.
                                    Bundle bundle=new Bundle();
                                    bundle.putString("nerden", "5");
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
        protected void onPostExecute(Void args) {
            // Left or rotated while the tender loaded: the dialog and the screen went with the old
            // window.
            if (getActivity() == null)
                return;
            pDialog.dismiss();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike MoreIhale, a failure here only shows the toast; nothing is wound
                    // back, because this task changed no paging state.
                    if (request_hata != null && Integer.parseInt(request_hata)==0)
                    {
                        if(Integer.parseInt(res)==0){
                            try {
                                tab=donus.getString("tab");
                                donus_hata_mesaji=donus.getString("sonucmesaji");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                tab=donus.optString("tab");
                            }
                            if(tab.matches("Cikis"))
                            {
                                Intent i = new Intent(getActivity().getApplicationContext(), SplashScreen.class);
                                startActivity(i);
                                getActivity().finish();
                            }
                            else if (tab.matches("Login")){
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                alertDialog.setTitle("Uyarı");
                                alertDialog.setMessage(donus_hata_mesaji);
                                alertDialog.setIcon(R.drawable.hata_icon);
                                alertDialog.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {
                                        UserFunctions userFunctions = new UserFunctions();
                                        userFunctions.logoutUser(getActivity().getApplicationContext());
                                        Intent i = new Intent(getActivity().getApplicationContext(), TabSliderMenu.class);
                                        startActivity(i);
                                        getActivity().finish();
                                    }
                                });
                                alertDialog.show();
                            }
                            else{
                                Toast.makeText(getActivity().getApplicationContext(),
                                        donus_hata_mesaji, Toast.LENGTH_SHORT).show();
                            }

                        }
                        else if(Integer.parseInt(res)==1){
                            // Swaps the detail fragment into main_content and adds it to the back
                            // stack, so Back returns to this list.
                            FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            //birincisi fragmentin hangi layota ekleneceğini ikincisi de nereden geldiğini kontrol adına veriyor.
                            fTransaction.replace(R.id.main_content, singleIhaleFragment);
                            fTransaction.addToBackStack(null);
                            // As in TabSliderMenu.setFragment, a screen already saved doesn't throw.
                            fTransaction.commitAllowingStateLoss();
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity().getApplicationContext(),
                                "Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
