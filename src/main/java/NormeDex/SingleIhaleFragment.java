/*
 * Shows the detail screen for one tender, or for one KIK decision when the nerden argument is "4".
 * It builds that screen from the JSON answer that the opening list screen left in its static donus
 * field. onCreateView copies that answer, sets static flags for the extra documents and fills a
 * list view with key/value rows, adding winning firms when a result exists. controlDokuman then
 * builds the document menu, and getDokumanValue puts the chosen document screen on the back stack.
 * The star button asks for confirmation and runs AjandaGuncelle, which posts a follow toggle with
 * the stored login, saves the returned session, and updates the icon and question. Follow state
 * lives in static fields so that a rebuilt view and the agenda list can see a change; onDestroy
 * resets it.
 */
package NormeDex;

import Adapter.CustomDialogAdapter;
import Adapter.DinamikListViewAdapter;
import Adapter.DinamikListViewKazananAdapter;

import Functions.AjandaJson;
import Functions.DynamicVeriler;
import Functions.DynamicVerilerHeader;
import Functions.DynamicVerilerKazanan;

import Models.SplashPageModel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvara.mobilekap.BaseFragment;
import com.obvara.mobilekap.IhaleListeleAjandaFragment;
import com.obvara.mobilekap.IhaleListeleKikFragment;
import com.obvara.mobilekap.IhaleListeleRaporFragment;
import com.obvara.mobilekap.KazananListeleFragment;
import com.obvara.mobilekap.ListeleFragment;
import com.obvara.mobilekap.ListeleFragmentForSonuc;
import com.obvara.mobilekap.R;
import com.obvara.mobilekap.SendMailActivity;
import com.obvara.mobilekap.SplashScreen;
import com.obvara.mobilekap.TabSliderMenu;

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

public class SingleIhaleFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The confirmation question shown by the star button. onCreateView sets it from the follow
     * state, and AjandaGuncelle sets it after each reply. When the state is 1 it asks to remove
     * the tender; otherwise it asks to add it.
     */
    private static String ajanda_mesaj;
    // The question asked before a toggle; a toggle that fails leaves the state, so it is asked again.
    private static String onceki_mesaj;
    JSONParser jsonParser = new JSONParser();
    DinamikListViewAdapter dinamikListViewAdapter;
    DinamikListViewKazananAdapter dinamikListViewKazananAdapter;
    /**
     * Document flags held as strings: "1" offers the document and "0" does not. controlDokuman
     * reads them with Integer.parseInt, so each must hold an integer string when it runs.
     */
    static String res_two,detay_varmi,sonuc_varmi,iptal_varmi,duzeltme_varmi;
    /**
     * The detail answer for the current screen, copied from the opening list's static field. It is
     * public static, so other classes can reach it.
     */
    public static JSONObject donus;
    /**
     * The last follow-toggle reply. It is static, so a view rebuilt after Back can read the new
     * ajanda value from it while ajanda_guncelleme_varmi is true.
     */
    static JSONObject donus_ajanda;
    /**
     * Set true by each successful toggle. While it is true, onCreateView takes the follow state
     * from donus_ajanda instead of donus.
     */
    public static boolean ajanda_guncelleme_varmi = false;
    /**
     * Flipped by each successful toggle on a screen opened from the agenda list. onDestroy reads
     * it to decide which position to report.
     */
    public static boolean ajanda_degistimi=false;
    private ProgressDialog pDialog;
    private CustomDialogAdapter customDialogAdapter;
    /**
     * The labels shown in the document dialog. The same labels are matched again by
     * getDokumanValue.
     */
    private List<String> dokuman_list;
    private String ihaleNoForActionBar;
    private String ihale_position;
    private String send_id;
    private String dokuman_varmi;
    /**
     * A numeric string that names the opening list: 0 agenda, 1 ListeleFragment, 2 report, 3
     * winners, 4 KIK, 5 ListeleFragmentForSonuc.
     */
    private String nerden;
    private View view;
    private Dialog customDokumanDialog;
    private String request_hata;
    private String donus_hata_mesaji;
    private String ajanda_varmi;
    private Button button_dokumanlar;
    private String res;
    private ImageView ajanda_button, download_image, send_mail;
    private String mParam1;
    private String mParam2;
    private ConnectionDetector cd;
    private LinearLayout genel_layout, kazanan_layout, layout, bedel_layout, kik_karari_layout, kazanan_firma_layout, kazanan_firma_genel_layout;
    private ListView dinamikListview,dinamikListviewKazanan;
    private SplashPageModel splashPageModel;
    /**
     * The tender id from the ihale object. The follow request and the mail screen both use it; it
     * stays null for KIK decisions or when the read fails.
     */
    private String id;
    /**
     * icon_ekle is shown while the tender is not followed, and icon_cikar while it is.
     */
    private Drawable icon_ekle, icon_cikar;
    private OnFragmentInteractionListener mListener;
    private JSONArray kazanan_firmalar;
    JSONObject jsonObject = new JSONObject();
    /**
     * Holds mixed row objects: DynamicVeriler detail rows, a DynamicVerilerHeader, then
     * DynamicVerilerKazanan winner rows, all passed together to one adapter.
     */
    ArrayList<Object> array_list = new ArrayList<Object>();
    ArrayList<DynamicVerilerKazanan> array_list_kazanan = new ArrayList<DynamicVerilerKazanan>();
    JSONArray jsonArray = new JSONArray();
    // KIK ACCESS
    private TextView ihale_kurum, ihale_adi, ihaleno, ihale_sektorler, ihale_usul, ihale_tip, ihale_yer, ihale_isin_il, ihale_tarih;
    private TextView ihale_adi_kik_textview, ihale_no_kik_textview, karar_no_kik_textview, kurum_kik_textview, sikayet_kik_textview, tarih_kik_textview;

    public SingleIhaleFragment() {

    }

    /**
     * Puts only param1 and param2 into the arguments. onCreateView also needs "nerden" and
     * "ihale_position" in them, so callers that use this factory must add those keys as well.
     */
    public static SingleIhaleFragment newInstance(String param1, String param2) {
        SingleIhaleFragment fragment = new SingleIhaleFragment();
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

    /**
     * The host activity must be a TabSliderMenu. The title is the tender number set during
     * onCreateView, and it is null if reading that number failed.
     */
    @Override public void onResume() {
        super.onResume();
        ((TabSliderMenu) getActivity()).changeActionBarText(ihaleNoForActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_single_ihale, container, false);
        // The list is a field of the fragment, and it survives when Back rebuilds the view.
        // Clearing it here keeps the rows from appearing twice.
        array_list.clear();
        // getArguments() must not be null here. nerden must parse as an integer, or the
        // comparisons below throw.
        nerden = getArguments().getString("nerden");
        ihale_position = getArguments().getString("ihale_position");
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        // A missing connection only shows a warning. The screen is still built from the answer
        // already held in memory.
        if (!cd.isConnectingToInternet()){
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
        }
        splashPageModel = new SplashPageModel();
        Sifrele s = new Sifrele(getActivity().getApplicationContext());
        splashPageModel.setDevice_id(s.Unique());

        setUIElements();

        // Picks the static answer of the list named by nerden. For any other number, donus keeps
        // whatever a previous screen left, because the field is static.
        if (Integer.parseInt(nerden) == 1) {
            ListeleFragment ihale = new ListeleFragment();
            donus = ListeleFragment.donus;
        } else if (Integer.parseInt(nerden) == 0){
            IhaleListeleAjandaFragment ihale = new IhaleListeleAjandaFragment();
            donus = IhaleListeleAjandaFragment.donus;
        } else if (Integer.parseInt(nerden) == 2){
            IhaleListeleRaporFragment ihale = new IhaleListeleRaporFragment();
            donus = IhaleListeleRaporFragment.donus;
        } else if (Integer.parseInt(nerden) == 3){
            KazananListeleFragment ihale = new KazananListeleFragment();
            donus = KazananListeleFragment.donus;
        } else if (Integer.parseInt(nerden) == 4){
            IhaleListeleKikFragment ihale = new IhaleListeleKikFragment();
            donus = IhaleListeleKikFragment.donus;
        } else if (Integer.parseInt(nerden) == 5){
            ListeleFragmentForSonuc ihale = new ListeleFragmentForSonuc();
            donus = ListeleFragmentForSonuc.donus;
        }

        // Burasi Dinamik View Buton Ve Check Icin Kullanilmaktadir.
        // Dinamik Baslangici
        // Most flags are static: each screen starts with none, so an answer that lacks one (or no
        // answer) offers no such document instead of the previous screen's.
        detay_varmi = iptal_varmi = sonuc_varmi = duzeltme_varmi = dokuman_varmi = "0";
        try {
            // One try wraps the whole parse, and its catch swallows any exception. A missing key,
            // a non-numeric "sonuc" or a null donus stops the parse silently. Rows added up to
            // that point stay in array_list, but no adapter gets set, so the list shows nothing.
            // Flags already read keep their values.
            if (donus.getString("sonuc") != null) {
                res_two = donus.getString("sonuc");
                if (Integer.parseInt(res_two) == 1) {
                    // nerden:4 kik anlamina gelir
                    if (Integer.parseInt(nerden) != 4){
                        detay_varmi = "0";
                        // butonlarin aktif olup olmamasini kontrol eden kisim
                        iptal_varmi = donus.getJSONObject("ihale").getString("iptal");
                        sonuc_varmi = donus.getJSONObject("ihale").getString("sonuc");
                        duzeltme_varmi = donus.getJSONObject("ihale").getString("duzeltme");
                        dokuman_varmi = donus.getJSONObject("ihale").getString("dokuman");
                        jsonObject = donus.getJSONObject("ihale");
                        jsonArray = jsonObject.getJSONArray("dinamikveri");
                        DynamicVeriler dynamicVeriler;
                        // Each dinamikveri entry becomes one row. The entry's "value" goes to
                        // setIhale_key and its "key" to setIhale_value.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject_new = jsonArray.getJSONObject(i);
                            dynamicVeriler = new DynamicVeriler();
                            dynamicVeriler.setIhale_key(jsonObject_new.getString("value"));
                            dynamicVeriler.setIhale_value(jsonObject_new.getString("key"));
                            array_list.add(dynamicVeriler);
                        }
                        // sonuc varsa kazanan firmalar listeye eklenir
                        if(sonuc_varmi.matches("1")){
                            DynamicVerilerHeader dynamicVerilerHeader;
                            dynamicVerilerHeader = new DynamicVerilerHeader();
                            dynamicVerilerHeader.setHeader_name("Kazanan Firmalar");
                            array_list.add(dynamicVerilerHeader);
                            kazanan_firmalar = donus.getJSONObject("ihale").getJSONArray("kazanan_firmalar");
                            // Adds one row per winning firm after the header, holding the bid
                            // amount (ihale_bedeli) and the firm name. For example, two firms give
                            // three extra rows counting the header.
                            for (int j = 0; j < kazanan_firmalar.length(); j++){
                                JSONObject c = kazanan_firmalar.getJSONObject(j);
                                DynamicVerilerKazanan dynamicVeriler_kazanan;
                                dynamicVeriler_kazanan = new DynamicVerilerKazanan();
                                dynamicVeriler_kazanan.setKazanan_key(c.getString("ihale_bedeli"));
                                dynamicVeriler_kazanan.setKazanan_value(c.getString("firma_adi"));
                                array_list.add(dynamicVeriler_kazanan);
                            }
                        }

                        // Set only after every row is added, so a parse that fails partway leaves
                        // the list without an adapter.
                        dinamikListViewAdapter  = new DinamikListViewAdapter(getActivity(),array_list);
                        dinamikListview.setAdapter(dinamikListViewAdapter);
                    } else {
                        // For a KIK decision, the tender flags are fixed at "0" and only "Kik
                        // Detay" is offered. The follow, mail and download buttons are hidden,
                        // because the karar object carries no tender id.
                        iptal_varmi = "0";
                        sonuc_varmi = "0";
                        duzeltme_varmi = "0";
                        dokuman_varmi = "0";
                        detay_varmi = "1";
                        ajanda_button.setVisibility(View.GONE);
                        send_mail.setVisibility(View.GONE);
                        download_image.setVisibility(View.GONE);
                        jsonObject = donus.getJSONObject("karar");
                        jsonArray = jsonObject.getJSONArray("dinamikveri");
                        DynamicVeriler dynamicVeriler;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject_new = jsonArray.getJSONObject(i);
                            dynamicVeriler = new DynamicVeriler();
                            dynamicVeriler.setIhale_key(jsonObject_new.getString("value"));
                            dynamicVeriler.setIhale_value(jsonObject_new.getString("key"));
                            array_list.add(dynamicVeriler);
                        }
                        dinamikListViewAdapter  = new DinamikListViewAdapter(getActivity(),array_list);
                        dinamikListview.setAdapter(dinamikListViewAdapter);
                    }

                }
            }
        } catch (Exception e1) {
        }
        // END DEYNAMIC
        controlDokuman();
        if(sonuc_varmi.matches("0")){

        } else {

        }

        // Opens the document screen directly. The download icon is shown only when dokuman_varmi
        // is 1.
        download_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DokumanFragment dokuman = new DokumanFragment();
                FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fTransaction.replace(R.id.main_content, dokuman);
                fTransaction.addToBackStack(null);
                fTransaction.commit();
            }
        });
        // Built after controlDokuman, because dokuman_list is only created there; built earlier,
        // the adapter would get null.
        customDialogAdapter = new CustomDialogAdapter(getActivity().getApplicationContext(), dokuman_list);
        button_dokumanlar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDokumanDialog = new Dialog(getActivity());
                // The dialog cannot be dismissed by Back or an outside tap. It closes only through
                // the positive button or a matched row in getDokumanValue.
                customDokumanDialog.setCancelable(false);
                customDokumanDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                customDokumanDialog.setContentView(R.layout.dialog_layout);
                ListView list = (ListView) customDokumanDialog.findViewById(R.id.component_list);
                list.setAdapter(customDialogAdapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row's visible label is the key that getDokumanValue dispatches on.
                        TextView txt_dokuman_name = (TextView) view.findViewById(R.id.txt_dokuman_name);
                        String dokumanName = txt_dokuman_name.getText().toString();
                        getDokumanValue(dokumanName);
                    }
                });
                Button positiveButton = (Button) customDokumanDialog.findViewById(R.id.positive_button);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDokumanDialog.dismiss();
                    }
                });
                customDokumanDialog.show();
            }

        });
        // Loaded before the second parse, because that parse sets the star background from these
        // drawables.
        icon_ekle = getActivity().getResources().getDrawable(R.drawable.yildiz_bos);
        icon_cikar = getActivity().getResources().getDrawable(R.drawable.yildiz_dolu);
        // A second pass over the same answer, wrapped in its own swallowing catch. A failure here
        // leaves id, the title and the star question unset, but it does not undo the list built
        // above.
        try {
            if (donus.getString("sonuc") != null) {
                res = donus.getString("sonuc");
                if (Integer.parseInt(res) == 1) {
                    // nerden:4 kik anlamina gelir
                    if (Integer.parseInt(nerden) != 4){
                        id = donus.getJSONObject("ihale").getString("id");
                        String ihale_no =  donus.getJSONObject("ihale").getString("ihaleno");
                        ihaleNoForActionBar=ihale_no;
                        // After a successful toggle the donus of the list still holds the old
                        // ajanda value. Until onDestroy resets ajanda_guncelleme_varmi, the
                        // state is taken from the last toggle response instead.
                        if (ajanda_guncelleme_varmi){
                            ajanda_varmi = donus_ajanda.getString("ajanda");
                        } else {
                            ajanda_varmi = donus.getJSONObject("ihale").getString("ajanda");
                        }
                        // For example, ajanda "1" means the tender is already followed, so the
                        // star shows icon_cikar and asks to remove it. Any other integer asks to
                        // add it.
                        if (Integer.parseInt(ajanda_varmi) == 1) {
                            ajanda_mesaj = "İhale Takip Ettiklerinizden Çıkarılıyor\nOnaylıyor musunuz?";
                            ajanda_button.setBackgroundDrawable(icon_cikar);
                        } else {
                            ajanda_mesaj = "İhale Takip Ettiklerinize Ekleniyor\nOnaylıyor musunuz?";
                            ajanda_button.setBackgroundDrawable(icon_ekle);
                        }
                    } else {
                        String ihale_adi_kik = donus.getJSONObject("karar").getString("ihale_adi");
                        String ihale_no_kik =  donus.getJSONObject("karar").getString("ihale_no");
                        // For a KIK decision the action bar shows the tender number from the karar
                        // object. onResume reads ihaleNoForActionBar, so it has to be set here
                        // during onCreateView.
                        ihaleNoForActionBar=ihale_no_kik;
                        String karar_no_kik =  donus.getJSONObject("karar").getString("karar_no");
                        String tarih_kik =  donus.getJSONObject("karar").getString("yayin_format");
                        String kurum_kik =  donus.getJSONObject("karar").getString("kurum");
                        String sikayetci_kik =  donus.getJSONObject("karar").getString("sikayetci");
                    }

                }
            }
        } catch (Exception e1) {
        }

        // On confirmation, the positive handler runs the toggle. Declining changes nothing.
        ajanda_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                // Setting Dialog Title
                alertDialog.setTitle("Uyarı");
                // Setting Dialog Message
                alertDialog.setMessage(ajanda_mesaj);
                // Setting Icon to Dialog
                alertDialog.setIcon(R.drawable.hata_icon);
                // Setting Positive "Yes" Button
                alertDialog.setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The question is parked in onceki_mesaj and left empty while the
                                // request runs. onPostExecute restores it on failure or replaces
                                // it on success.
                                onceki_mesaj = ajanda_mesaj;
                                ajanda_mesaj = "";
                                // Without a connection, no request is sent and the question is
                                // restored at once, so the next tap asks the same thing.
                                if (cd.isConnectingToInternet()){
                                    new AjandaGuncelle().execute();
                                } else {
                                    ajanda_mesaj = onceki_mesaj;
                                    Toast.makeText(getActivity(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                // Setting Negative "NO" Button
                alertDialog.setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                // Showing Alert Message
                alertDialog.show();
            }
        });
        send_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    send_id = donus.getJSONObject("ihale").getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(getActivity().getApplicationContext(), SendMailActivity.class);
                // The mail screen gets the tender id under "ihale_id". It is the value id took
                // during onCreateView, not a value read on tap.
                intent.putExtra("ihale_id", id);
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * When the screen is closed (not when a document screen only covers it, which would rebuild
     * its view from the stale list response) the static ajanda_guncelleme_varmi is reset so the
     * next detail screen reads its state from its own list response again. If the screen was
     * opened from the agenda list (nerden 0), that list gets this row's position when the follow
     * state ended up changed, and -1 otherwise. Example: add then remove flips ajanda_degistimi
     * twice, back to false, so -1 is passed. nerden is null if this instance never built a view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ajanda_guncelleme_varmi = false;
        if("0".equals(nerden)){
            if (ajanda_degistimi){
                //position baslangici
                IhaleListeleAjandaFragment.ihale_position=Integer.parseInt(ihale_position);
            } else {
                IhaleListeleAjandaFragment.ihale_position=-1;
            }
            ajanda_degistimi = false;
        }

    }

    /**
     * Matches the exact labels that controlDokuman adds. Each match closes the dialog and replaces
     * main_content with that document screen on the back stack, so Back returns here and rebuilds
     * this view. An unmatched label leaves the dialog open and does nothing.
     */
    private void getDokumanValue(String dokumanName) {
        if (dokumanName.equals("İlan Detayı")) {
            customDokumanDialog.dismiss();
            IlanFragment ilan = new IlanFragment();
            FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fTransaction.replace(R.id.main_content, ilan);
            fTransaction.addToBackStack(null);
            fTransaction.commit();
        } else if (dokumanName.equals("Sonuç")) {
            customDokumanDialog.dismiss();
            SonucFragment sonuc = new SonucFragment();
            FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fTransaction.replace(R.id.main_content, sonuc);
            fTransaction.addToBackStack(null);
            fTransaction.commit();
        } else if (dokumanName.equals("Doküman")) {
            customDokumanDialog.dismiss();
            DokumanFragment dokuman = new DokumanFragment();
            FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fTransaction.replace(R.id.main_content, dokuman);
            fTransaction.addToBackStack(null);
            fTransaction.commit();
        } else if (dokumanName.equals("Kik Detay")) {
            customDokumanDialog.dismiss();
            KikFragment kik = new KikFragment();
            FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fTransaction.replace(R.id.main_content, kik);
            fTransaction.addToBackStack(null);
            fTransaction.commit();
        } else if (dokumanName.equals("İptal")) {
            customDokumanDialog.dismiss();
            IptalFragment iptal = new IptalFragment();
            FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fTransaction.replace(R.id.main_content, iptal);
            fTransaction.addToBackStack(null);
            fTransaction.commit();
        } else if (dokumanName.equals("Düzeltme")) {
            customDokumanDialog.dismiss();
            DuzeltmeFragment duzeltme = new DuzeltmeFragment();
            FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fTransaction.replace(R.id.main_content, duzeltme);
            fTransaction.addToBackStack(null);
            fTransaction.commit();
        }
    }

    /**
     * Rebuilds the label list from the flags, in this fixed order: İlan Detayı (except for KIK),
     * Düzeltme, İptal, Sonuç, Kik Detay. For example, a tender with duzeltme 1 and sonuc 1 gives
     * [İlan Detayı, Düzeltme, Sonuç], while a KIK decision gives [Kik Detay]. Any flag that does
     * not parse as an integer throws out of onCreateView.
     */
    private void controlDokuman() {

        dokuman_list = new ArrayList<String>();

        // Eger kik detaysa burasi calismaz kik icin ilan detay yoktur
        if (Integer.parseInt(nerden) != 4){
            dokuman_list.add("İlan Detayı");
        }
        if (Integer.parseInt(duzeltme_varmi) == 1) {
            dokuman_list.add("Düzeltme");
        }
        if (Integer.parseInt(iptal_varmi) == 1) {
            dokuman_list.add("İptal");
        }
        if (Integer.parseInt(sonuc_varmi) == 1) {
            dokuman_list.add("Sonuç");
        }
        // The dokuman flag adds no menu entry. It only makes the download icon visible.
        if (Integer.parseInt(dokuman_varmi) == 1) {
            download_image.setVisibility(View.VISIBLE);
        }
        if (Integer.parseInt(detay_varmi) == 1) {
            dokuman_list.add("Kik Detay");
        }

    }

    /**
     * Reads from the inflated view, so it must run after inflate and before the parse, which sets
     * the adapter and button visibility on these views.
     */
    public void setUIElements() {
        ajanda_button = (ImageView) view.findViewById(R.id.ajanda);
        button_dokumanlar = (Button) view.findViewById(R.id.button_dokuman_list);
        send_mail = (ImageView) view.findViewById(R.id.send_mail);
        download_image = (ImageView) view.findViewById(R.id.download);
        dinamikListview = (ListView) view.findViewById(R.id.dinamik_listview);
    }

    /**
     * Forwards to the listener only if one is set; onDetach clears it.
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
        void onFragmentInteraction(Uri uri);
    }

    // ajanda güncelle fonksiyon
    class  AjandaGuncelle extends AsyncTask<Void, Void, Void> {
        /**
         * The reply's "tab" value, which picks how a refused toggle is handled in onPostExecute.
         */
        String tab;
        @Override
        protected void onPreExecute() {
            // The progress dialog cannot be cancelled, so the star cannot be tapped again until
            // onPostExecute dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Takip Ettiklerim Güncelleniyor");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // Reads the stored login details; each of the four keys must be present in the
            // returned map.
            DatabaseHandler db = new DatabaseHandler(tabSliderMenu.getApplicationContext());
            HashMap<String, String> bilgiler = db.getUserDetails();
            String uye_id = bilgiler.get("uye_id").toString();
            String sifre = bilgiler.get("sifre").toString();
            String mobil_session = bilgiler.get("mobil_session").toString();
            String uye_turu = bilgiler.get("uye_turu").toString();

            // The toggle request: servis=ajanda, the tender id, the device id from Sifrele, and
            // the stored member credentials and session. The server decides whether this adds or
            // removes the tender; the new state comes back in "ajanda".
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("servis","ajanda"));
            params.add(new BasicNameValuePair("ihale_id", id));
            params.add(new BasicNameValuePair("device_id", splashPageModel.getDevice_id()));
            params.add(new BasicNameValuePair("uye_id", uye_id));
            params.add(new BasicNameValuePair("sifre", sifre));
            params.add(new BasicNameValuePair("mobil_session", mobil_session));
            params.add(new BasicNameValuePair("uye_turu", uye_turu));
            String json = jsonParser.makeHttpRequest(
                    "https://www.tender-service.example/webservice/servis.php", "POST", params,20000);

            try {
                // request_hata "0" means the service answered the request. In that case
                // sonucmesaji is kept for any error message shown later.
                donus_ajanda = new JSONObject(json);
                request_hata = donus_ajanda.getString("request_hata");
                if (Integer.parseInt(request_hata) == 0) {
                    // donus varmi kontrol eden kisim.
                    donus_hata_mesaji = donus_ajanda.getString("sonucmesaji");
                    if (donus_ajanda.getString("sonuc") != null) {
                        res = donus_ajanda.getString("sonuc");
                        // Only sonuc "1" counts as success. The returned mobil_session then
                        // replaces the one in the login row with id '1', so later requests use the
                        // new session.
                        if (Integer.parseInt(res) == 1) {
                            DatabaseHandler dbcreator = new DatabaseHandler(tabSliderMenu.getApplicationContext());
                            SQLiteDatabase sqdb = dbcreator.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("mobil_session", donus_ajanda.getString("mobil_session"));
                            sqdb.update("login", values, "id='1'",null);
                            sqdb.close();
                            // Raises the static flag in AjandaJson after a successful toggle.
                            AjandaJson.guncelleme_varmi = true;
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
            // Left or rotated while the follow state changed: the dialog and the screen went with
            // the old window.
            if (getActivity() == null)
                return;
            // A failed toggle asks the same again; a successful one sets the message below.
            ajanda_mesaj = onceki_mesaj;
            // res is read only when request_hata is 0. In that case doInBackground has just set it
            // from this reply, so the value from onCreateView is never used here.
            if (Integer.parseInt(request_hata) == 0) {
                if (Integer.parseInt(res) == 1) {
                    // Makes the next rebuilt view take its follow state from donus_ajanda rather
                    // than from the list answer, which still holds the old value.
                    ajanda_guncelleme_varmi = true;
                    // position baslangici
                    if(Integer.parseInt(nerden)==0){
                        if (!ajanda_degistimi){
                            ajanda_degistimi = true;
                        } else {
                            ajanda_degistimi = false;
                        }
                    }
                    try {
                        // Sets the star from the new state: 1 means now followed, so the next
                        // question is removal, and 0 means not followed. A missing, non-numeric or
                        // other value keeps the restored question and the old icon.
                        if (Integer.parseInt(donus_ajanda.getString("ajanda")) == 1) {
                            ajanda_mesaj = "İhale Takip Ettiklerinizden Çıkarılıyor\nOnaylıyor musunuz?";
                            ajanda_button.setBackgroundDrawable(icon_cikar);
                        } else if (Integer.parseInt(donus_ajanda.getString("ajanda")) == 0) {
                            ajanda_mesaj = "İhale Takip Ettiklerinize Ekleniyor\nOnaylıyor musunuz?";
                            ajanda_button.setBackgroundDrawable(icon_ekle);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getActivity(), "Takip Ettikleriniz Güncellendi", Toast.LENGTH_SHORT)
                            .show();
                    pDialog.dismiss();
                } else {
                    // The service answered but refused the toggle. The dialog is closed first on
                    // every branch below.
                    pDialog.dismiss();
                    try {
                        // A reply without "tab" falls back to "" and is handled as a plain error
                        // toast.
                        tab = donus_ajanda.getString("tab");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        tab = "";
                    }
                    // "cikis" restarts the app at the splash screen and finishes the current
                    // activity.
                    if (tab.matches("cikis")){
                        Intent i = new Intent(getActivity(), SplashScreen.class);
                        startActivity(i);
                        getActivity().finish();
                    } else if (tab.matches("login")) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        // Setting Dialog Title
                        alertDialog.setTitle("Uyarı");
                        // Setting Dialog Message
                        alertDialog.setMessage(donus_hata_mesaji);
                        // Setting Icon to Dialog
                        alertDialog.setIcon(R.drawable.hata_icon);

                        // Setting Positive "Yes" Button
                        alertDialog.setPositiveButton("Tamam",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        UserFunctions userFunction = new UserFunctions();
                                        userFunction.logoutUser(getActivity());
                                        Intent i = new Intent(getActivity(), TabSliderMenu.class);
                                        startActivity(i);
                                        getActivity().finish();
                                    }
                                });
                        alertDialog.show();
                    } else {
                        // Any other tab value shows the service's sonucmesaji.
                        Toast.makeText(getActivity(), donus_hata_mesaji, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // request_hata not 0, including an unreadable reply, is reported as a failed
                // connection, and the restored question lets the user try again.
                pDialog.dismiss();
                Toast.makeText(getActivity(), "Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
