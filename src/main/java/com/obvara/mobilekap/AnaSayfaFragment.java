/*
 * Search screen with two panels, quick and detailed, that posts the chosen filters to a remote web
 * service in a background task and, on success, opens a ListeleFragment with the same filters.
 * onCreateView binds the two tab buttons and their layouts, then triggers the quick tab through
 * clickListener, which looks up that panel's widgets and attaches their listeners; the detailed
 * panel's widgets are looked up only once its tab is pressed. The quick panel's type and date
 * buttons are toggles whose state lives in "aktif"/"pasif" string fields, turned into service
 * codes when the search button is pressed. IhaleListele and IhaleListeleDetayli share the
 * fragment's pDialog, request_hata and res fields: doInBackground fills them from the JSON answer,
 * and onPostExecute branches on them to show a message, return to SplashScreen or show the list.
 */
package com.obvara.mobilekap;

import Models.SplashPageModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.iangclifton.android.floatlabel.FloatLabel;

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
 * Needs a TabSliderMenu as host, because onResume casts getActivity() to it; the background tasks
 * also take their database context from the tabSliderMenu field, which this class doesn't declare.
 */
public class AnaSayfaFragment extends BaseFragment {
    /**
     * Bundle keys under which newInstance stores its two arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View v;
    private Button hizliAramaButton;
    private Button detayliAramaButton;
    /**
     * Selection state of the four type buttons in the quick panel; each holds "aktif" or "pasif",
     * and the button listeners keep at most one of the four "aktif".
     */
    private String mal_aktif = "pasif",yapim_aktif = "pasif",hizmet_aktif = "pasif",danismanlik_aktif = "pasif";
    /**
     * tip holds the quick search's type code; the *_detayli fields hold the detailed panel's
     * values, captured on the main thread when a search starts and read later by doInBackground
     * and the ListeleFragment arguments.
     */
    private String tip,tip_detayli,usul_detayli,kurum_detayli,sektor_detayli,ihale_il_detayli,isin_il_detayli,tarih_detayli,tarih_filtreleme_detayli;
    private Button btn_mal_alimi,btn_yapim,btn_hizmet,btn_danismanlik;
    private Button btn_bugun,btn_hafta,btn_ay;
    /**
     * Selection state of the three date buttons, kept apart from the type group, again with at
     * most one "aktif".
     */
    private String bugun_aktif = "pasif",hafta_aktif = "pasif",ay_aktif = "pasif";
    private ImageButton btn_aramaalt,arama_button;
    private FloatLabel  genel_arama,arama_edit;
    /**
     * For each spinner, the selected position indexes a parallel value array in resources; the
     * displayed text itself is never sent.
     */
    private Spinner spinner_hizli_arama,spinner_ihale_tip,spinner_ihale_usul,spinner_kurum,spinner_sektor,spinner_ihale_il,spinner_isin_il,spinner_tarih,spinner_tarih_filtreleme;
    /**
     * Text typed into the quick and the detailed search field, sent as the "arama" parameter.
     */
    private String arama,arama_detayli;
    /**
     * Carries the device id computed in onCreateView, sent as device_id with every search.
     */
    private SplashPageModel splashPageModel;
    /**
     * Created in onCreateView and checked before each search starts, so no task runs while
     * offline.
     */
    private ConnectionDetector cd;
    private JSONParser jsonParser = new JSONParser();
    /**
     * "0" means the service answered without a request error; doInBackground sets it from the
     * answer or to "1" when the answer can't be parsed, and onPostExecute branches on it.
     */
    public String request_hata;
    /**
     * ihale_il and ekleme are the quick search's city and date codes; res holds the "sonuc" of the
     * last answer, where "1" means a list was prepared and "0" means a message is shown instead.
     */
    private String ihale_il,res,ekleme = "";
    /**
     * Static, so they are shared by every instance and hold the last parsed answer of each search
     * kind until the next search of that kind replaces it.
     */
    public static JSONObject donus_hizli_arama = null,donus_detayli_arama = null;
    /**
     * Progress dialog of the running search, created in onPreExecute and dismissed in
     * onPostExecute.
     */
    private ProgressDialog pDialog;
    /**
     * Root of the inflated layout; every findViewById in this class goes through it, so it must be
     * set before setUIElements or clickListener run.
     */
    private View view;
    /**
     * Panels shown one at a time by clickListener: the pressed tab's panel is made VISIBLE and the
     * other GONE.
     */
    private RelativeLayout hizli_arama_layout,detayli_arama_layout;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AnaSayfaFragment.
     */
    public static AnaSayfaFragment newInstance(String param1, String param2) {
        // The arguments go into a Bundle because the framework recreates fragments through the
        // empty constructor and hands the same Bundle back.
        AnaSayfaFragment fragment = new AnaSayfaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Fragments are re-created by the framework through this no-argument constructor, so it has to
     * stay public and take no parameters.
     */
    public AnaSayfaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Runs each time this tab comes back to the front, so the title is set again after another
        // screen has changed it.
        super.onResume();
        ((TabSliderMenu) getActivity()).changeActionBarText("Ekap İhaleleri");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Clears the static flag set at the end of onCreateView, so it reads true only while this
        // fragment exists.
        TabSliderMenu.anaSayfaOpen = false;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        view =  inflater.inflate(R.layout.fragment_ana_sayfa, container, false);
        // A new view shows every type and date button inactive, so the flags start so too.
        mal_aktif = yapim_aktif = hizmet_aktif = danismanlik_aktif = bugun_aktif = hafta_aktif = ay_aktif = "pasif";
        // Must come before the next line, which dereferences the tab buttons and layouts this call
        // assigns.
        setUIElements();
        // Calling the listener directly selects the quick tab and binds its widgets and listeners
        // before any touch; the detailed panel stays unbound until its tab is pressed.
        clickListener.onClick(hizliAramaButton);
        hizliAramaButton.setOnClickListener(clickListener);
        detayliAramaButton.setOnClickListener(clickListener);
        // Only warns here; each search button checks the connection again before it starts a task.
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(getActivity().getApplicationContext(),getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
        }


        // The device id is computed once per created view and reused by every search started from
        // it.
        splashPageModel = new SplashPageModel();
        Sifrele s = new Sifrele(getActivity().getApplicationContext());
        splashPageModel.setDevice_id(s.Unique());
        // Marks this screen as open; onDestroy sets the flag back to false.
        TabSliderMenu.anaSayfaOpen = true;
        return view;
    }


    //fragmentaki elemanları ilan ediyoruz
    public void setUIElements(){
        // Only the two tab buttons and the two panel layouts are bound here; the panel widgets are
        // bound in clickListener when their tab is shown.
        hizliAramaButton = (Button)view.findViewById(R.id.hizliarama_button);
        detayliAramaButton = (Button)view.findViewById(R.id.detayliarama_button);
        detayli_arama_layout = (RelativeLayout)view.findViewById(R.id.detayli_arama_layout);
        hizli_arama_layout = (RelativeLayout)view.findViewById(R.id.hizli_arama_layout);
    }

    /**
     * Used by both tab buttons and called directly from onCreateView. Each call clears both
     * selections, selects the pressed tab, swaps the panels, then looks up that panel's widgets
     * and reattaches their listeners, replacing earlier ones. The type and date flags are left
     * alone, so a quick-panel choice survives a visit to the detailed tab.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hizliAramaButton.setSelected(false);
            detayliAramaButton.setSelected(false);
            // A view with any other id matches neither case and leaves both tabs unselected.
            switch (v.getId()) {
                case R.id.hizliarama_button:
                    hizliAramaButton.setSelected(true);
                    detayli_arama_layout.setVisibility(View.GONE);
                    hizli_arama_layout.setVisibility(View.VISIBLE);
                    btn_mal_alimi = (Button)view.findViewById(R.id.btn_mal_alimi);
                    btn_yapim = (Button)view.findViewById(R.id.btn_yapim);
                    btn_hizmet = (Button)view.findViewById(R.id.btn_hizmet);
                    btn_danismanlik = (Button)view.findViewById(R.id.btn_danismanlik);
                    btn_bugun = (Button)view.findViewById(R.id.btn_bugun);
                    btn_hafta = (Button)view.findViewById(R.id.btn_hafta);
                    btn_ay = (Button)view.findViewById(R.id.btn_ay);
                    genel_arama = (FloatLabel)view.findViewById(R.id.genelarama);
                    spinner_hizli_arama = (Spinner)view.findViewById(R.id.hizli_arama_spinner);
                    btn_aramaalt = (ImageButton)view.findViewById(R.id.hizliarama_alt_button);
                    clickListenersForHizliArama();

                    break;
                case R.id.detayliarama_button:
                    detayliAramaButton.setSelected(true);
                    detayli_arama_layout.setVisibility(View.VISIBLE);
                    hizli_arama_layout.setVisibility(View.GONE);
                    spinner_ihale_tip = (Spinner)view.findViewById(R.id.spinner_ihale_tip);
                    spinner_ihale_usul = (Spinner)view.findViewById(R.id.spinner_ihale_usul);
                    spinner_kurum = (Spinner)view.findViewById(R.id.spinner_kurum);
                    spinner_sektor = (Spinner)view.findViewById(R.id.spinner_sektor);
                    spinner_ihale_il = (Spinner)view.findViewById(R.id.spinner_ihale_il);
                    spinner_isin_il = (Spinner)view.findViewById(R.id.spinner_isin_il);
                    spinner_tarih = (Spinner)view.findViewById(R.id.spinner_tarih);
                    spinner_tarih_filtreleme = (Spinner)view.findViewById(R.id.spinner_tarih_filtreleme);
                    arama_edit = (FloatLabel)view.findViewById(R.id.detayli_arama_edittext);
                    arama_button = (ImageButton)view.findViewById(R.id.arama_alt_detayli);
                    clickListenersForDetayliArama();
                    break;
            }
        }
    };

    /**
     * Needs the detailed widgets already looked up, which the detailayliarama case of
     * clickListener does just before calling this.
     */
    private void clickListenersForDetayliArama() {

        arama_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every value is copied into a field here on the main thread; doInBackground reads
                // these fields, never the widgets.
                arama_detayli = arama_edit.getEditText().getText().toString();
                // Each spinner position indexes the matching *_array_value resource, so the
                // spinner must list its items in the same order as that array; position 2, for
                // example, sends the third string of tip_array_value. A spinner with more items
                // than its array would make this index throw ArrayIndexOutOfBoundsException.
                tip_detayli = getResources().getStringArray(R.array.tip_array_value)[spinner_ihale_tip.getSelectedItemPosition()];
                usul_detayli = getResources().getStringArray(R.array.usul_array_value)[spinner_ihale_usul.getSelectedItemPosition()];
                kurum_detayli = getResources().getStringArray(R.array.kurum_array_value)[spinner_kurum.getSelectedItemPosition()];
                sektor_detayli = getResources().getStringArray(R.array.sektor_array_value)[spinner_sektor.getSelectedItemPosition()];
                ihale_il_detayli = getResources().getStringArray(R.array.sehirler_ihale_il_array_value)[spinner_ihale_il.getSelectedItemPosition()];
                isin_il_detayli = getResources().getStringArray(R.array.sehirler_isin_il_array_value)[spinner_isin_il.getSelectedItemPosition()];
                tarih_detayli = getResources().getStringArray(R.array.ihale_tarih_array_value)[spinner_tarih.getSelectedItemPosition()];
                tarih_filtreleme_detayli = getResources().getStringArray(R.array.ihale_tarih_filtreleme_array_value)[spinner_tarih_filtreleme.getSelectedItemPosition()];
                // Offline, no task starts and only a toast appears; the captured fields stay until
                // the next press overwrites them.
                if(cd.isConnectingToInternet())
                    new IhaleListeleDetayli().execute();
                else
                    Toast.makeText(getActivity().getApplicationContext(),getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Called from the quick case of clickListener once the panel's widgets are found; it wires the
     * search button and the seven toggle buttons.
     */
    private void clickListenersForHizliArama(){
        btn_aramaalt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are captured here on the main thread; IhaleListele reads them from the
                // fields.
                arama = genel_arama.getEditText().getText().toString();
                // The city spinner's position indexes sehirler_array_value, so both must list the
                // cities in the same order.
                ihale_il = getResources().getStringArray(R.array.sehirler_array_value)[spinner_hizli_arama.getSelectedItemPosition()];
                // Since the toggles keep at most one type flag "aktif", this chain yields that
                // button's code, or "" when none is on; with only btn_yapim on, tip becomes "Y".
                // matches() takes a regular expression, but these literals have no special
                // characters, so it acts as a whole-string equality test.
                if(mal_aktif.matches("aktif"))
                    tip = "M";
                else if(yapim_aktif.matches("aktif"))
                    tip = "Y";
                else if(hizmet_aktif.matches("aktif"))
                    tip = "H";
                else if(danismanlik_aktif.matches("aktif"))
                    tip = "D";
                else
                    tip = "";
                // Same rule for the date group: with btn_hafta on, ekleme becomes "hafta", and
                // with no date button on it is sent as "".
                if(bugun_aktif.matches("aktif"))
                    ekleme = "bugun";
                else if(hafta_aktif.matches("aktif"))
                    ekleme = "hafta";
                else if(ay_aktif.matches("aktif"))
                    ekleme = "ay";
                else
                    ekleme = "";

                // The connection is checked again at press time, because it may have dropped since
                // the view was created.
                if(cd.isConnectingToInternet())
                    new IhaleListele().execute();
                else
                    Toast.makeText(getActivity().getApplicationContext(),getString(R.string.internet_hata), Toast.LENGTH_LONG).show();

            }
        });
        // Pressing an inactive type button marks it "aktif" with the aktif_button background and
        // resets the other three to "pasif" and custom_login_button; pressing the active one only
        // turns itself off, leaving no type selected.
        btn_mal_alimi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mal_aktif.matches("pasif")){
                    btn_mal_alimi.setBackgroundDrawable(getResources().getDrawable(R.drawable.aktif_button));
                    btn_yapim.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    btn_hizmet.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    btn_danismanlik.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    yapim_aktif = "pasif";
                    hizmet_aktif = "pasif";
                    danismanlik_aktif = "pasif";
                    mal_aktif = "aktif";
                }else if (mal_aktif.matches("aktif")){
                    btn_mal_alimi.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    mal_aktif = "pasif";
                }
            }
        });
        // Same toggle rule as btn_mal_alimi, here making yapim_aktif the single "aktif" flag of
        // the type group.
        btn_yapim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(yapim_aktif.matches("pasif")){
                    btn_yapim.setBackgroundDrawable(getResources().getDrawable(R.drawable.aktif_button));
                    btn_mal_alimi.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    btn_hizmet.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    btn_danismanlik.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    mal_aktif = "pasif";
                    hizmet_aktif = "pasif";
                    danismanlik_aktif = "pasif";
                    yapim_aktif = "aktif";
                }else if (yapim_aktif.matches("aktif")){
                    btn_yapim.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    yapim_aktif = "pasif";
                }
            }
        });
        // Same toggle rule, with hizmet_aktif as the chosen flag; the date group is not touched.
        btn_hizmet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hizmet_aktif.matches("pasif")){
                    btn_hizmet.setBackgroundDrawable(getResources().getDrawable(R.drawable.aktif_button));
                    btn_mal_alimi.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    btn_yapim.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    btn_danismanlik.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    yapim_aktif = "pasif";
                    mal_aktif = "pasif";
                    danismanlik_aktif = "pasif";
                    hizmet_aktif = "aktif";
                }else if (hizmet_aktif.matches("aktif")){
                    btn_hizmet.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    hizmet_aktif = "pasif";
                }
            }
        });
        // Same toggle rule, with danismanlik_aktif as the chosen flag.
        btn_danismanlik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(danismanlik_aktif.matches("pasif")){
                    btn_danismanlik.setBackgroundDrawable(getResources().getDrawable(R.drawable.aktif_button));
                    btn_mal_alimi.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    btn_yapim.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    btn_hizmet.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    yapim_aktif = "pasif";
                    hizmet_aktif = "pasif";
                    mal_aktif = "pasif";
                    danismanlik_aktif = "aktif";
                }else if (danismanlik_aktif.matches("aktif")){
                    btn_danismanlik.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    danismanlik_aktif = "pasif";
                }
            }
        });
        // The three date buttons form a second group with the same toggle rule, independent of the
        // type group: pressing btn_bugun after btn_hafta leaves only bugun_aktif "aktif", and any
        // type choice stays as it was.
        btn_bugun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bugun_aktif.matches("pasif")){
                    btn_bugun.setBackgroundDrawable(getResources().getDrawable(R.drawable.aktif_button));
                    btn_hafta.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    btn_ay.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    ay_aktif = "pasif";
                    hafta_aktif = "pasif";
                    bugun_aktif = "aktif";
                }else if (bugun_aktif.matches("aktif")){
                    btn_bugun.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    bugun_aktif = "pasif";
                }
            }
        });
        // Same date-group rule, with hafta_aktif as the chosen flag.
        btn_hafta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hafta_aktif.matches("pasif")){
                    btn_hafta.setBackgroundDrawable(getResources().getDrawable(R.drawable.aktif_button));
                    btn_bugun.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    btn_ay.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    bugun_aktif = "pasif";
                    ay_aktif = "pasif";
                    hafta_aktif = "aktif";
                }else if (hafta_aktif.matches("aktif")){
                    btn_hafta.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    hafta_aktif = "pasif";
                }
            }
        });
        // Same date-group rule, with ay_aktif as the chosen flag.
        btn_ay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ay_aktif.matches("pasif")){
                    btn_ay.setBackgroundDrawable(getResources().getDrawable(R.drawable.aktif_button));
                    btn_hafta.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    btn_bugun.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    bugun_aktif = "pasif";
                    hafta_aktif = "pasif";
                    ay_aktif = "aktif";
                }else if (ay_aktif.matches("aktif")){
                    btn_ay.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
                    ay_aktif = "pasif";
                }
            }
        });
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Runs the detailed search. onPreExecute shows a blocking dialog on the main thread,
     * doInBackground makes the request and the database write off it, and onPostExecute acts on
     * the outcome. Results travel through the fragment fields request_hata, res and
     * donus_detayli_arama and through this task's own fields, since the AsyncTask result type is
     * Void.
     */
    class IhaleListeleDetayli extends AsyncTask<Void, Void, Void> {
        /**
         * The answer's "tab" value, read in onPostExecute only when sonuc is 0; it selects between
         * going back to SplashScreen, an alert and a toast.
         */
        public String tab;
        /**
         * The answer's "sonucmesaji", shown in the alert or the toast when sonuc is 0.
         */
        public String donus_hata_mesaji;
        /**
         * Built in doInBackground only when sonuc is 1, and committed in onPostExecute only in
         * that case.
         */
        private ListeleFragment listeleFragment;
        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user can't close it; only onPostExecute dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("İhaleler Listeleniyor..");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            // Reads the stored login so it can be sent with the request; each of the four keys
            // must be present, otherwise get() returns null and toString() throws
            // NullPointerException.
            DatabaseHandler db = new DatabaseHandler(tabSliderMenu.getApplicationContext());
            HashMap<String, String> bilgiler = db.getUserDetails();
            String uye_id = bilgiler.get("uye_id").toString();
            String sifre = bilgiler.get("sifre").toString();
            String mobil_session = bilgiler.get("mobil_session").toString();
            String uye_turu = bilgiler.get("uye_turu").toString();
            String url = "https://www.mobile-service.example/webservice/servis.php";

            // Same service and session fields as the quick search, plus its five extra filters;
            // limit_start is always "0" here.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("servis", "ihaleler_aktif"));
            params.add(new BasicNameValuePair("tip", tip_detayli));
            params.add(new BasicNameValuePair("usul", usul_detayli));
            params.add(new BasicNameValuePair("kurum_id", kurum_detayli));
            params.add(new BasicNameValuePair("sektor", sektor_detayli));
            params.add(new BasicNameValuePair("ihale_il", ihale_il_detayli));
            params.add(new BasicNameValuePair("isin_il", isin_il_detayli));
            params.add(new BasicNameValuePair("ihaletarihi", tarih_detayli));
            params.add(new BasicNameValuePair("ekleme", tarih_filtreleme_detayli));
            params.add(new BasicNameValuePair("arama", arama_detayli));
            params.add(new BasicNameValuePair("limit_start", "0"));
            params.add(new BasicNameValuePair("device_id", splashPageModel.getDevice_id()));
            params.add(new BasicNameValuePair("uye_id", uye_id));
            params.add(new BasicNameValuePair("sifre", sifre));
            params.add(new BasicNameValuePair("mobil_session", mobil_session));
            params.add(new BasicNameValuePair("uye_turu", uye_turu));

            // Blocking network call on the background thread; the returned string goes straight to
            // the JSONObject constructor.
            String json = jsonParser.makeHttpRequest(url, "POST", params, 20000);

            try {
                // Stored in the static field so onPostExecute can read "tab" from the same answer.
                donus_detayli_arama = new JSONObject(json);
                request_hata = donus_detayli_arama.getString("request_hata");
                // sonuc is read only when request_hata is 0; otherwise res keeps what an earlier
                // search left, and onPostExecute doesn't look at it in that case.
                if(Integer.parseInt(request_hata) == 0){
                    donus_hata_mesaji = donus_detayli_arama.getString("sonucmesaji");
                    if(donus_detayli_arama.getString("sonuc") != null){
                        res = donus_detayli_arama.getString("sonuc");
                        // On sonuc 1 the answer's mobil_session replaces the stored one in row id
                        // 1 of the login table, so the next request sends the renewed value.
                        if(Integer.parseInt(res) == 1){
                            SQLiteDatabase sqdb = new DatabaseHandler(tabSliderMenu.getApplicationContext()).getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("mobil_session", donus_detayli_arama.getString("mobil_session"));
                            sqdb.update("login", values, "id='1'", null);
                            sqdb.close();

                            // The list screen receives the same filters that were sent, tagged
                            // with nerden "detayli"; the quick search tags its bundle "anasayfa"
                            // instead.
                            Bundle bundle = new Bundle();
                            bundle.putString("nerden","detayli");
                            bundle.putString("tip",tip_detayli);
                            bundle.putString("usul",usul_detayli);
                            bundle.putString("kurum",kurum_detayli);
                            bundle.putString("sektor",sektor_detayli);
                            bundle.putString("ihale_il",ihale_il_detayli);
                            bundle.putString("isin_il",isin_il_detayli);
                            bundle.putString("ihaletarihi",tarih_detayli);
                            bundle.putString("ekleme",tarih_filtreleme_detayli);
                            bundle.putString("arama",arama_detayli);
                            bundle.putString("tip",tip_detayli);
                            listeleFragment = new ListeleFragment();
                            listeleFragment.setArguments(bundle);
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
        protected void onPostExecute(Void v) {
            // Left or rotated while the search ran: the dialog and the screen went with the old
            // window.
            if (getActivity() == null)
                return;
            // Dismissed before branching, so once the activity check passes, every outcome leaves
            // the dialog closed.
            pDialog.dismiss();
            // onPostExecute already runs on the main thread, so Activity.runOnUiThread executes
            // this Runnable at once.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // With request_hata not 0, a retry toast is shown. With sonuc 0, the "tab"
                    // field decides the outcome: "cikis" goes back to SplashScreen and finishes
                    // this activity, "login" shows sonucmesaji in an alert, and any other value
                    // shows it as a toast. With sonuc 1 the list built in doInBackground replaces
                    // this screen.
                    if(Integer.parseInt(request_hata) == 0){
                        if(Integer.parseInt(res) == 0){
                            try {
                                // A missing "tab" key becomes "", which ends in the toast branch.
                                tab = donus_detayli_arama.getString("tab");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                tab = "";
                            }
                            if(tab.matches("cikis")){
                                // finish() ends the host activity after SplashScreen starts, so
                                // Back doesn't lead here again.
                                Intent i = new Intent(getActivity().getApplicationContext(),
                                        SplashScreen.class);
                                startActivity(i);
                                getActivity().finish();

                            }else{
                                if(tab.matches("login")){
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                    alertDialog.setTitle("Uyarı");
                                    alertDialog.setMessage(donus_hata_mesaji);
                                    alertDialog.setIcon(R.drawable.hata_icon);
                                    // The button has no action of its own; pressing it only closes
                                    // the alert.
                                    alertDialog.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {


                                        }
                                    });
                                    alertDialog.show();
                                }else
                                    Toast.makeText(getActivity().getApplicationContext(), donus_hata_mesaji, Toast.LENGTH_SHORT).show();
                            }
                        }else if(Integer.parseInt(res) == 1){
                            // replace takes this fragment out of main_content, and
                            // addToBackStack(null) lets Back return to the search screen.
                            FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fTransaction.replace(R.id.main_content, listeleFragment);
                            fTransaction.addToBackStack(null);
                            // As in TabSliderMenu.setFragment, a screen already saved doesn't throw.
                            fTransaction.commitAllowingStateLoss();
                        }
                    }else{
                        // Also reached when the answer couldn't be parsed, because doInBackground
                        // then sets request_hata to "1".
                        Toast.makeText(getActivity().getApplicationContext(), "Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();

                    }
                }});
        }
    }

    /**
     * Quick-search counterpart of IhaleListeleDetayli, with the same steps and the same three
     * outcomes; it sends only tip, ihale_il, ekleme and arama as filters and keeps its answer in
     * donus_hizli_arama.
     */
    class IhaleListele extends AsyncTask<Void, Void, Void> {
        public String tab;
        public String donus_hata_mesaji;
        private ListeleFragment listeleFragment;
        @Override
        protected void onPreExecute() {
            // Writes the same pDialog field as the detailed task, so onPostExecute dismisses the
            // dialog most recently shown.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("İhaleler Listeleniyor..");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            // Same stored login as the detailed search; each of the four keys must be present.
            DatabaseHandler db = new DatabaseHandler(tabSliderMenu.getApplicationContext());
            HashMap<String, String> bilgiler = db.getUserDetails();
            String uye_id = bilgiler.get("uye_id").toString();
            String sifre = bilgiler.get("sifre").toString();
            String mobil_session = bilgiler.get("mobil_session").toString();
            String uye_turu = bilgiler.get("uye_turu").toString();
            String url = "https://www.mobile-service.example/webservice/servis.php";

            // Filter values come from the fields set by btn_aramaalt's listener; "" for tip or
            // ekleme means no button of that group was on.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("servis", "ihaleler_aktif"));
            params.add(new BasicNameValuePair("tip", tip));
            params.add(new BasicNameValuePair("ihale_il", ihale_il));
            params.add(new BasicNameValuePair("ekleme", ekleme));
            params.add(new BasicNameValuePair("arama", arama));
            params.add(new BasicNameValuePair("limit_start", "0"));
            params.add(new BasicNameValuePair("device_id", splashPageModel.getDevice_id()));
            params.add(new BasicNameValuePair("uye_id", uye_id));
            params.add(new BasicNameValuePair("sifre", sifre));
            params.add(new BasicNameValuePair("mobil_session", mobil_session));
            params.add(new BasicNameValuePair("uye_turu", uye_turu));

            // Blocking network call on the background thread; the result string goes straight to
            // the JSONObject constructor.
            String json = jsonParser.makeHttpRequest(url, "POST", params, 20000);

            try {
                // Kept in the static field so onPostExecute can read "tab" from this answer.
                donus_hizli_arama = new JSONObject(json);
                request_hata = donus_hizli_arama.getString("request_hata");
                // sonuc is read only for a request_hata of 0; otherwise res keeps its earlier
                // value and onPostExecute doesn't read it.
                if(Integer.parseInt(request_hata) == 0){
                    donus_hata_mesaji = donus_hizli_arama.getString("sonucmesaji");
                    if(donus_hizli_arama.getString("sonuc") != null){
                        res = donus_hizli_arama.getString("sonuc");
                        // On sonuc 1 the renewed mobil_session is written to row id 1 of the login
                        // table before the list is prepared.
                        if(Integer.parseInt(res) == 1){
                            SQLiteDatabase sqdb = new DatabaseHandler(tabSliderMenu.getApplicationContext()).getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("mobil_session", donus_hizli_arama.getString("mobil_session"));
                            sqdb.update("login", values, "id='1'", null);
                            sqdb.close();


                            Bundle bundle = new Bundle();
                            // The list screen gets the quick filters tagged with nerden
                            // "anasayfa", matching how the detailed search tags its own.
                            bundle.putString("nerden","anasayfa");
                            bundle.putString("tip",tip);
                            bundle.putString("ihale_il",ihale_il);
                            bundle.putString("ekleme",ekleme);
                            bundle.putString("arama",arama);
                            bundle.putString("ekleme",ekleme);
                            listeleFragment = new ListeleFragment();
                            listeleFragment.setArguments(bundle);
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
        protected void onPostExecute(Void v) {
            // Left or rotated while the search ran: the dialog and the screen went with the old
            // window.
            if (getActivity() == null)
                return;
            // Closed before the result is handled, so the alert or toast that follows isn't hidden
            // behind it.
            pDialog.dismiss();
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Same routing as the detailed search: a request_hata other than 0 gives the
                    // retry toast, sonuc 0 is decided by "tab", and sonuc 1 shows the prepared
                    // list.
                    if(Integer.parseInt(request_hata) == 0){
                        if(Integer.parseInt(res) == 0){
                            try {
                                // A missing "tab" key is treated as "", which leads to the toast
                                // with sonucmesaji.
                                tab = donus_hizli_arama.getString("tab");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                tab = "";
                            }
                            if(tab.matches("cikis")){
                                // SplashScreen starts and the host activity then finishes, so Back
                                // can't return to this screen.
                                Intent i = new Intent(getActivity().getApplicationContext(),
                                        SplashScreen.class);
                                startActivity(i);
                                getActivity().finish();

                            }else{
                                if(tab.matches("login")){
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                    alertDialog.setTitle("Uyarı");
                                    alertDialog.setMessage(donus_hata_mesaji);
                                    alertDialog.setIcon(R.drawable.hata_icon);
                                    alertDialog.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {


                                        }
                                    });
                                    alertDialog.show();
                                }else
                                    Toast.makeText(getActivity().getApplicationContext(), donus_hata_mesaji, Toast.LENGTH_SHORT).show();
                            }
                        }else if(Integer.parseInt(res) == 1){
                            // The list replaces this fragment in main_content and is put on the
                            // back stack, so Back returns to the quick search.
                            FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fTransaction.replace(R.id.main_content, listeleFragment);
                            fTransaction.addToBackStack(null);
                            // Doesn't throw when the activity has already saved its state; in that
                            // case the change may not survive a restore.
                            fTransaction.commitAllowingStateLoss();
                        }
                    }else{
                        // Also shown when the answer couldn't be parsed, since doInBackground then
                        // sets request_hata to "1".
                        Toast.makeText(getActivity().getApplicationContext(), "Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();

                    }
                }});
        }
    }
}
