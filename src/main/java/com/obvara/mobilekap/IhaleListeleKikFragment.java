/*
 * Shows a paged list of KİK decisions. The first page is copied from the response
 * KikKararlariFragment already holds, and MoreIhale fetches later pages of 20 when the list is
 * scrolled to its end. The search values from the fragment arguments, plus an offset kept in
 * limit, are resent with each page request. The static flag loadingMore lets only one page request
 * start at a time and stops paging once a page comes back short. Tapping a row starts IhaleDetay,
 * which posts the row's id with the stored login details and opens SingleIhaleFragment on success.
 * Both tasks parse the answer on the UI thread, save the returned mobil_session locally, and let
 * onPostExecute send errors to a toast, a logout dialog or the splash screen.
 */
package com.obvara.mobilekap;

import Adapter.ListViewAdapter;

import NormeDex.SingleIhaleFragment;

import Models.SplashPageModel;

import DalviLio.KikKararlariFragment;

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

public class IhaleListeleKikFragment extends BaseFragment {
    //Json veriler
    public static JSONObject donus;
    /**
     * The first-page response taken from KikKararlariFragment.donus in onCreateView; onResume
     * reads the record total from it for the title.
     */
    static JSONObject json;
    JSONArray kayitlar = null;
    private String res;
    /**
     * The id of the last tapped row, set by the click listener just before IhaleDetay is started
     * and read when that task builds its request.
     */
    protected String karar_id;
    private String json3;
    static String json2;
    /**
     * True blocks the scroll listener from asking for another page; false means the last page was
     * full and more may follow. Being static, it is shared by every instance, so onCreateView
     * resets it each time the view is built.
     */
    public static boolean loadingMore = true;

	/**
	 * One map per shown row with the keys id, ihale_no, adi, ihale_tarihi and kurum_adi; the first
	 * page fills it and each MoreIhale page appends to the same list.
	 */
	private ArrayList<HashMap<String, String>> ihaleList;
	private ListViewAdapter adapter;
    private ListView lv;
    private String tip,arama_no,arama_adi,arama_kurum,arama_firma,yayin_yil,yayin_ay;
	JSONParser jsonParser = new JSONParser();

    private ConnectionDetector cd;
    private SplashPageModel splashPageModel;
    /**
     * Offset of the last requested page, sent as limit_start; it moves in steps of 20, so the
     * pages asked for start at 0, 20, 40 and so on.
     */
    private int limit = 0;

    private OnFragmentInteractionListener mListener;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View v;


    public IhaleListeleKikFragment() {
        // Required empty public constructor
    }

    /**
     * Puts only param1 and param2 into the arguments, while onCreateView reads the search keys
     * "tip", "arama_no" and the rest; a key that is absent from the Bundle gives null there.
     */
    public static IhaleListeleKikFragment newInstance(String param1, String param2) {
        IhaleListeleKikFragment fragment = new IhaleListeleKikFragment();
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

    //dönüş geldiğinde burada başlık değiştirilecek.
    @Override
    public void onResume() {
        // The title depends on json, which onCreateView fills before the fragment resumes. The
        // host activity must be a TabSliderMenu, because it is cast to one here.
        super.onResume();

        //alınan kayıt sayısına göre başlık değiştiricez
        String value = "";
        try {
            // getString throws when the key is missing, so value stays empty and the title falls
            // back to "İhaleler"; a total of "45" gives the title "45 Karar".
            value = json.getString("toplam_kayit_sayisi");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(value.matches("")){ //istenilen veri gelmedi ise ihaleler yazıcak
            //actionbar başlık değiştiricek
            ((TabSliderMenu) getActivity()).changeActionBarText("İhaleler");
        }else{
            //actionbar başlık değiştiricek
            ((TabSliderMenu) getActivity()).changeActionBarText(value+ " Karar");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_ihale_listele_kik, container, false);
        // The connection check here only warns; the list is still built from the response already
        // in memory, and the same detector is checked again before every request.
        cd = new ConnectionDetector(getActivity().getApplicationContext());

        //internete bağlı mı kontrol et
        if(!cd.isConnectingToInternet()){
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
        }

        //cihaz bilgilerinin olduğu modeli çağırdık.
        splashPageModel = new SplashPageModel();

        //cihaz bilgileri-unique id oluşturmak için
        Sifrele s = new Sifrele(getActivity().getApplicationContext());
        // The id from Unique() is kept on splashPageModel and sent as device_id with both the
        // detail request and every page request.
        splashPageModel.setDevice_id(s.Unique());

        //İlk olarak bu kısmı kendimiz dolduruyoruz
        // The first page is not requested here. It is taken from the response KikKararlariFragment
        // already holds, and the title in onResume is read from the same object.
        json = KikKararlariFragment.donus;
	
	//arama alanından kaç kayıt geldi onu öğreniyoruz
        //başlığı değiştirmek için yüklenme işlemi esnasında öğrenmek lazım
        //öğrendikten sonra da bending data oluşturup adaptere yolluyoruz.
		
		//arama değerlerini almamız lazım ki birdaha istek atabilelim
        tip = getArguments().getString("tip");
        // These search values are kept in fields so that every MoreIhale request repeats the same
        // query, with only limit_start changing between pages.
        arama_no = getArguments().getString("arama_no");
        arama_adi = getArguments().getString("arama_adi");
        arama_kurum = getArguments().getString("arama_kurum");
        arama_firma = getArguments().getString("arama_firma");
        yayin_yil = getArguments().getString("yayin_yil");
        yayin_ay = getArguments().getString("yayin_ay");

        //Ui elementleri
        setUIElements();

        // adapter için gereken kısım...
        ihaleList = new ArrayList<HashMap<String, String>>();
        // Starts paging from the first page with requests blocked; only a full first page below
        // sets loadingMore to false, so no scroll can trigger a request before the first page is
        // checked.
        limit = 0;
        loadingMore = true;
        try {
            // If kayitlar is missing, the catch below leaves the list empty and loadingMore true,
            // so the screen shows no rows and never pages.
            kayitlar = json.getJSONArray("kayitlar");

            // Exactly 20 records means a full page, so more may follow and paging is enabled. With
            // fewer, loadingMore stays true and no further page is asked for.
            if(kayitlar.length() == 20){
                loadingMore = false;
            }

            // The server field names are mapped to the keys the adapter reads, for example
            // karar_no to ihale_no. If any record lacks one of the five fields, getString throws,
            // the loop stops, and the rows added before it stay in the list.
            for (int i = 0; i < kayitlar.length(); i++) {

                JSONObject c = kayitlar.getJSONObject(i);
                String id = c.getString("id");
                String karar_no = c.getString("karar_no");
                String adi = c.getString("ihale_adi");
                String karar_tarihi = c.getString("yayin_tarihi_format");
                String ihale_kurum_adi = c.getString("kurum_adi");

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", id);
                map.put("ihale_no", karar_no);
                map.put("adi", adi);
                map.put("ihale_tarihi", karar_tarihi);
                map.put("kurum_adi", ihale_kurum_adi);

                ihaleList.add(map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter wraps the same ihaleList object that MoreIhale later appends to, although
        // MoreIhale builds a fresh adapter after each page.
        adapter=new ListViewAdapter(getActivity(), ihaleList);
        lv.setAdapter(adapter);


        //liste eleman tıklama eventi
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
 
                //İhale id yi aldık 
                karar_id = ((TextView) view.findViewById(R.id.ihale_id)).getText().toString();
				
				//bağlantı var mı yok mu? kontrol ediyoruz.
                if(cd.isConnectingToInternet()){
                    // The id is read from the clicked row's ihale_id TextView rather than from
                    // ihaleList, and IhaleDetay takes it from the karar_id field when it runs.
                    new IhaleDetay().execute();
                }else{
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_SHORT).show();
                }
            }
        });
		
		//scroll
        lv.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with rows 12 to 19 on screen, 12 + 8 = 20 equals a total of 20
                // rows, which counts as reaching the end of the list.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // onScroll fires repeatedly while the end is visible; the loadingMore check lets
                // only the first of those calls start a request until that request resets the
                // flag.
                if((lastInScreen == totalItemCount) && !(loadingMore)){

                    // Moves to the next page before the request is built, e.g. from 0 to 20,
                    // because MoreIhale sends limit as limit_start.
                    limit = limit+20;
                    loadingMore = true;

                    if(cd.isConnectingToInternet()){
                        new MoreIhale().execute();
                    }else{
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
                        // No page was asked for: the same page is asked for on the next scroll.
                        limit = limit-20;
                        loadingMore = false;
                    }
                }
            }
        });
        return v;
    }

    //Ui elementleri
    public void setUIElements(){
        // Must run after v is inflated, since lv is looked up inside v; onCreateView calls it
        // before lv gets its adapter and listeners.
        lv = (ListView) v.findViewById(R.id.kik_listele);
    }



    /**
     * Forwards the uri only when a listener is set; once onDetach has cleared mListener, this does
     * nothing.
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


    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
	
	//Arka planda detaya istek atacak sınıf

    class IhaleDetay extends AsyncTask<Void, Void, Void> {

        /**
         * request_hata holds the server's flag, where "0" means the request itself succeeded; it
         * is set to "1" locally when the body can't be parsed, and it stays null if the posted
         * runnable never sets it.
         */
        private ProgressDialog pDialog;
        protected String request_hata;
        protected String donus_hata_mesaji;
        protected String tab;
        private SingleIhaleFragment newFragment;

        @Override
        protected void onPreExecute() {
            // The dialog can't be cancelled, so it blocks the screen until onPostExecute dismisses
            // it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Yükleniyor..");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void...unused) {


            //sqlite-den giriş işlemleri için kayıtlı kullanıcı bilgileri çekiliyor
            DatabaseHandler db = new DatabaseHandler(tabSliderMenu.getApplicationContext());
            // The stored login values are sent with the request so that the service can check the
            // session; the same four fields are read the same way in MoreIhale.
            HashMap<String, String> bilgiler = db.getUserDetails();
            String uye_id = bilgiler.get("uye_id").toString();
            String sifre = bilgiler.get("sifre").toString();
            String mobil_session = bilgiler.get("mobil_session").toString();
            String uye_turu = bilgiler.get("uye_turu").toString();

            // The service key "kik_karari" and the single id select one decision, unlike the list
            // request in MoreIhale, which uses "kik_kararlari" with the search values.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("servis","kik_karari"));
            params.add(new BasicNameValuePair("id", karar_id));
            params.add(new BasicNameValuePair("uye_id", uye_id));
            params.add(new BasicNameValuePair("sifre", sifre));
            params.add(new BasicNameValuePair("mobil_session", mobil_session));
            params.add(new BasicNameValuePair("uye_turu", uye_turu));
            params.add(new BasicNameValuePair("device_id", splashPageModel.getDevice_id()));
            //servise bağlan (gelen veri muhtemelen post olacak)
            json3 = jsonParser.makeHttpRequest("https://api.tenders.example/webservice/servis.php","POST", params,20000);

            //thread işlemleri
            tabSliderMenu.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Parsing and the database write run in this runnable on the UI thread;
                        // onPostExecute then reads the request_hata, res and donus values this
                        // runnable sets.
                        donus = new JSONObject(json3);

                        // request_hata is read once the body has parsed. If parsing fails it is set
                        // to "1" below, and onPostExecute then shows the connection error.
                        request_hata = donus.getString("request_hata");

                        //bağlantıda hata yoksa
                        if(Integer.parseInt(request_hata) == 0){
                            // The session is saved and the detail screen prepared only when
                            // request_hata is 0 and sonuc is 1; any other sonuc is left for
                            // onPostExecute to report.
                            if(donus.getString("sonuc") != null){ //döndürülen değer boş mu değil mi kontrol et
                                res = donus.getString("sonuc");
                                if(Integer.parseInt(res) == 1){ //sorgu başarılı

                                    DatabaseHandler dbcreator = new DatabaseHandler(tabSliderMenu.getApplicationContext()) ;
                                    SQLiteDatabase sqdb = dbcreator.getWritableDatabase();

                                    ContentValues values = new ContentValues();
                                    // The session value returned by the server replaces
                                    // mobil_session in the login row with id 1, and the database
                                    // is closed right after this single update.
                                    values.put("mobil_session", donus.getString("mobil_session"));

                                    sqdb.update("login", values, "id='1'", null);
                                    sqdb.close();

                                    // Create new fragment and transaction
                                    Bundle bundle = new Bundle();
                                    //nerden: detay ekranına hangi listeden gelindiğini bildirir
                                    bundle.putString("nerden","4");
                                    // newFragment exists only when sonuc is 1, and onPostExecute
                                    // uses it only in that same case.
                                    newFragment = new SingleIhaleFragment();
                                    newFragment.setArguments(bundle);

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

            // The task returns nothing; its outcome travels through the request_hata, res, donus
            // and newFragment fields.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Left or rotated while the decision loaded: the dialog and the screen went with the old
            // window.
            if (getActivity() == null)
                return;
            // dismiss the dialog

            pDialog.dismiss();

            //thread işlemleri
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The error branch below runs only when the server answered and sonuc is 0. A
                    // request_hata of "1" means no parsed response.
                    if(request_hata != null && Integer.parseInt(request_hata) == 0){
                        //servisten döndürülen değer

                        if(Integer.parseInt(res) == 0){ //sorgu başarısız

                            try {
                                // If tab or sonucmesaji is missing, optString falls back to an
                                // empty tab, so neither named branch matches and the toast branch
                                // shows donus_hata_mesaji.
                                tab = donus.getString("tab");
                                donus_hata_mesaji = donus.getString("sonucmesaji");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                tab = donus.optString("tab");
                            }

                            // matches() tests the whole string against the pattern, so only a tab
                            // of exactly "Cikis" goes back to the splash screen and finishes this
                            // activity.
                            if(tab.matches("Cikis")){

                                Intent i = new Intent(getActivity().getApplicationContext(),SplashScreen.class);
                                startActivity(i);
                                getActivity().finish();

                            }else if(tab.matches("Login")){

                                // The dialog has only a positive button; pressing it logs the user
                                // out through UserFunctions and starts TabSliderMenu again in
                                // place of this activity.
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                alertDialog.setTitle("Uyarı");
                                alertDialog.setMessage(donus_hata_mesaji);

                                alertDialog.setIcon(R.drawable.hata_icon);
                                alertDialog.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {

                                        UserFunctions logout = new UserFunctions();
                                        logout.logoutUser(getActivity().getApplicationContext());
                                        Intent i = new Intent(getActivity().getApplicationContext(),TabSliderMenu.class);
                                        startActivity(i);
                                        getActivity().finish();

                                    }
                                });

                                alertDialog.show();
                            }else{
                                Toast.makeText(getActivity().getApplicationContext(), donus_hata_mesaji, Toast.LENGTH_SHORT).show();
                            }


                        }else if(Integer.parseInt(res) == 1){
                            // Replacing main_content and adding the transaction to the back stack
                            // lets the back button return to this list.
                            FragmentTransaction fTransaction = getActivity().getSupportFragmentManager()
                                    .beginTransaction();
                            fTransaction.replace(R.id.main_content, newFragment);
                            fTransaction.addToBackStack(null);

                            // As in TabSliderMenu.setFragment, a screen already saved doesn't throw.
                            fTransaction.commitAllowingStateLoss();
                        }
                    }else{
                        Toast.makeText(getActivity().getApplicationContext(), "Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }
	
	/**
	 * Fetches the page at offset limit with the same search values as the first page, appends its
	 * rows to ihaleList and rebuilds the list, keeping the scroll position near where it was.
	 */
	class MoreIhale extends AsyncTask<Void, Void, Void> {

        private ProgressDialog pDialog;
        protected String request_hata;
        protected String donus_hata_mesaji;
        protected String tab;
        /**
         * This private donus shadows the static field of the fragment, so a page answer never
         * replaces the decision-detail answer stored there.
         */
        private JSONObject donus;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("KiK Kararları Listeleniyor..");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void...unused) {
            // onScroll has already set the flag; setting it again here keeps it true for the whole
            // request, so no second page can be queued meanwhile.
            loadingMore = true;

            //sqlite-den giriş işlemleri için kayıtlı kullanıcı bilgileri çekiliyor
            DatabaseHandler db = new DatabaseHandler(tabSliderMenu.getApplicationContext());
            HashMap<String, String> bilgiler = db.getUserDetails();
            String uye_id = bilgiler.get("uye_id").toString();
            String sifre = bilgiler.get("sifre").toString();
            String mobil_session = bilgiler.get("mobil_session").toString();
            String uye_turu = bilgiler.get("uye_turu").toString();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Apart from the stored login values, only limit_start differs from one request to the
            // next; with limit at 40, the rows from offset 40 onward are asked for.
            params.add(new BasicNameValuePair("servis","kik_kararlari"));
            params.add(new BasicNameValuePair("tip", tip));
            params.add(new BasicNameValuePair("arama_no", arama_no));
            params.add(new BasicNameValuePair("arama_adi", arama_adi));
            params.add(new BasicNameValuePair("arama_kurum", arama_kurum));
            params.add(new BasicNameValuePair("arama_firma", arama_firma));
            params.add(new BasicNameValuePair("yayin_yil", yayin_yil));
            params.add(new BasicNameValuePair("yayin_ay", yayin_ay));
            params.add(new BasicNameValuePair("limit_start",limit+""));
            params.add(new BasicNameValuePair("device_id", splashPageModel.getDevice_id()));
            params.add(new BasicNameValuePair("uye_id", uye_id));
            params.add(new BasicNameValuePair("sifre", sifre));
            params.add(new BasicNameValuePair("mobil_session", mobil_session));
            params.add(new BasicNameValuePair("uye_turu", uye_turu));
            //servise bağlan (gelen veri muhtemelen post olacak)
            json2 = jsonParser.makeHttpRequest("https://api.tenders.example/webservice/servis.php","POST", params,20000);
            //thread işlemleri
            tabSliderMenu.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        donus = new JSONObject(json2);

                        request_hata = donus.getString("request_hata");

                        //bağlantıda hata yoksa
                        if(Integer.parseInt(request_hata) == 0){
                            if(donus.getString("sonuc") != null){ //döndürülen değer boş mu değil mi kontrol et
                                res = donus.getString("sonuc");
                                if(Integer.parseInt(res) == 1){ //sorgu başarılı

                                    DatabaseHandler dbcreator = new DatabaseHandler(tabSliderMenu.getApplicationContext()) ;
                                    SQLiteDatabase sqdb = dbcreator.getWritableDatabase();

                                    ContentValues values = new ContentValues();
                                    values.put("mobil_session", donus.getString("mobil_session"));

                                    sqdb.update("login", values, "id='1'", null);
                                    sqdb.close();

                                    // The kayitlar field is overwritten with the new page; the
                                    // rows of earlier pages live only in ihaleList.
                                    kayitlar = donus.getJSONArray("kayitlar");

                                    // Paging is re-enabled only for a full page of 20; a shorter
                                    // page, or a failure before this point, leaves loadingMore
                                    // true and stops further requests.
                                    if(kayitlar.length() == 20){
                                        loadingMore = false;
                                    }

                                    // looping through all records
                                    for (int i = 0; i < kayitlar.length(); i++) {

                                        JSONObject c = kayitlar.getJSONObject(i);
                                        String id = c.getString("id");
                                        String karar_no = c.getString("karar_no");
                                        String adi = c.getString("ihale_adi");
                                        String karar_tarihi = c.getString("yayin_tarihi_format");
                                        String ihale_kurum_adi = c.getString("kurum_adi");

                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("id", id);
                                        map.put("ihale_no", karar_no);
                                        map.put("adi", adi);
                                        map.put("ihale_tarihi", karar_tarihi);
                                        map.put("kurum_adi", ihale_kurum_adi);

                                        ihaleList.add(map);
                                    }

                                    // Building a fresh adapter returns the list to the top, so the
                                    // first visible position is saved first and restored one row
                                    // lower; e.g. position 15 puts row 16 at the top.
                                    int currentPosition = lv.getFirstVisiblePosition();
                                    adapter=new ListViewAdapter(tabSliderMenu, ihaleList);
                                    lv.setAdapter(adapter);
                                    lv.setSelectionFromTop(currentPosition+1,0);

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
            // dismiss the dialog

            pDialog.dismiss();

            //thread işlemleri
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // When sonuc is 1, the runnable has already appended the rows, so this branch
                    // only has to handle sonuc 0.
                    if(request_hata != null && Integer.parseInt(request_hata) == 0){
                        //servisten döndürülen değer

                        if(Integer.parseInt(res) == 0){ //sorgu başarısız

                            try {
                                tab = donus.getString("tab");
                                donus_hata_mesaji = donus.getString("sonucmesaji");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                tab = donus.optString("tab");
                            }

                            if(tab.matches("Cikis")){

                                Intent i = new Intent(getActivity().getApplicationContext(),SplashScreen.class);
                                startActivity(i);
                                getActivity().finish();

                            }else if(tab.matches("Login")){

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                alertDialog.setTitle("Uyarı");
                                alertDialog.setMessage(donus_hata_mesaji);

                                alertDialog.setIcon(R.drawable.hata_icon);
                                alertDialog.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {

                                        UserFunctions logout = new UserFunctions();
                                        logout.logoutUser(getActivity().getApplicationContext());
                                        Intent i = new Intent(getActivity().getApplicationContext(),TabSliderMenu.class);
                                        startActivity(i);
                                        getActivity().finish();

                                    }
                                });

                                alertDialog.show();
                            }else{
                                Toast.makeText(getActivity().getApplicationContext(), donus_hata_mesaji, Toast.LENGTH_SHORT).show();
                            }


                        }
                    }else{
                        // If limit is 40, the rollback below leaves 20, and the next end-of-list
                        // scroll adds 20 to ask for 40 again. A sonuc of 0 does not reach this
                        // branch, so loadingMore stays true and paging stops.
                        Toast.makeText(getActivity().getApplicationContext(), "Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();
                        // The page didn't come: the same page is asked for on the next scroll.
                        limit = limit-20;
                        loadingMore = false;
                    }
                }
            });

        }
    }

}
