/*
 * Shows a company's details in editable fields and sends changes to the web service. The fields
 * are filled from the "bilgilerim" object of the JSON reply held in UyeBilgilerFragment.donus, so
 * that reply must be stored before this view is built. The update button checks the required
 * fields by the member type kept in the local database, asks for confirmation and then runs
 * BilgiGuncelle. BilgiGuncelle posts the fields with the stored credentials, replaces
 * UyeBilgilerFragment.donus with the reply and saves any new mobile session. Its result step reads
 * the reply's sonuc and tab values to refill the fields, show the service's message or return to
 * the splash screen.
 */
package com.obvara.mobilekap;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

public class FirmaBilgilerFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private View v;
    /**
     * The sonuc value of the last update reply. BilgiGuncelle writes it in the background, and its
     * result step reads it as an integer.
     */
    private String res;
    private SplashPageModel splashPageModel;
    /**
     * Copies of the field contents, taken each time the button is pressed. BilgiGuncelle reads
     * them on its worker thread, so they hold what was on screen at that press.
     */
    String firma_adi,telefon,faks,gsm,adres,vergi_dairesi,vergi_no,il;
    EditText firma_adi_edit,telefon_edit,faks_edit,gsm_edit,adres_edit,vergi_dairesi_edit,vergi_no_edit;
    Spinner il_spinner;
    JSONParser jsonParser = new JSONParser();
    /**
     * Error flag of the last reply, kept as text. "0" means the service handled the request; any
     * other value is shown as a failed connection.
     */
    public String request_hata;
    public static JSONObject donus;
    private ConnectionDetector cd;
    private Button guncelle;
    /**
     * Static, so it is shared by every instance. It holds the bilgilerim object last shown, taken
     * either from the stored reply or from an update reply.
     */
    static JSONObject donus_bilgilerim;
    /*TextViews*/
    private TextView txt_firma_adi,txt_telefon,txt_faks,txt_gsm,txt_adres,txt_vergi,txt_vergi_no,txt_sehir;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public FirmaBilgilerFragment() {
        // Required empty public constructor
    }

    /**
     * Both values go into the argument bundle rather than fields, so onCreate can read them back
     * when the framework recreates the fragment from its arguments.
     */
    public static FirmaBilgilerFragment newInstance(String param1, String param2) {
        FirmaBilgilerFragment fragment = new FirmaBilgilerFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_firma_bilgiler, container, false);
        // Being offline only brings up a warning. The screen is still built, and the connection is
        // checked again when an update is confirmed.
        cd =new ConnectionDetector(getActivity().getApplicationContext());
        if (!cd.isConnectingToInternet()){
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
        }
        splashPageModel =new SplashPageModel();
        // The device id from Sifrele.Unique is kept in splashPageModel and sent as device_id with
        // each update.
        Sifrele s =new Sifrele(getActivity().getApplicationContext());
        splashPageModel.setDevice_id(s.Unique());
        // Must follow the inflation above, since it looks the widgets up in v. It must also come
        // before the block below, which writes into those widgets.
        setUIElements();
        try {
            // Reads the reply kept by UyeBilgilerFragment. If that reply is absent or lacks a key,
            // the exception is caught below: fields set before the failure keep their new text and
            // the rest stay as laid out.
            donus_bilgilerim = UyeBilgilerFragment.donus.getJSONObject("bilgilerim");
            firma_adi_edit.setText(donus_bilgilerim.getString("firma_adi"));
            telefon_edit.setText(donus_bilgilerim.getString("telefon"));
            faks_edit.setText(donus_bilgilerim.getString("faks"));
            gsm_edit.setText(donus_bilgilerim.getString("gsm"));
            adres_edit.setText(donus_bilgilerim.getString("adres"));
            vergi_dairesi_edit.setText(donus_bilgilerim.getString("vergidairesi"));
            vergi_no_edit.setText(donus_bilgilerim.getString("vergino"));
            // Selects the spinner row whose value in sehirler_array_value matches the stored city.
            // The city is used as a regular expression and the loop doesn't stop, so the last
            // matching index wins; with no match the spinner keeps its default row.
            String[] iller = getResources().getStringArray(R.array.sehirler_array_value);
            for (int i = 0, j = iller.length; i < j; i++) {
                if (iller[i].matches(donus_bilgilerim.getString("sehir"))) {
                    il_spinner.setSelection(i);
                }
            }
        }
            catch (Exception e){
            e.printStackTrace();
        }

        guncelle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays 0 unless one of the required-field checks below fails.
                int hata = 0;
                firma_adi = firma_adi_edit.getText().toString();
                telefon = telefon_edit.getText().toString();
                faks = faks_edit.getText().toString();
                gsm = gsm_edit.getText().toString();
                adres = adres_edit.getText().toString();
                vergi_dairesi = vergi_dairesi_edit.getText().toString();
                vergi_no = vergi_no_edit.getText().toString();
                // The spinner position indexes the same value array used when the fields were
                // filled, so row i maps to sehirler_array_value[i].
                il = getResources().getStringArray(R.array.sehirler_array_value)[il_spinner.getSelectedItemPosition()];
                DatabaseHandler db = new DatabaseHandler(getActivity().getApplicationContext());
                // The member type from the local login record decides which fields are required.
                String uye_turu = db.getUserDetails().get("uye_turu").toString();
                // For "uye", every field except faks and gsm must be non-empty; for example, an
                // empty faks with the rest filled still passes. matches("") is true only for an
                // empty string.
                if ((firma_adi.matches("") || telefon.matches("") || adres.matches("") || vergi_dairesi.matches("") || vergi_no.matches("") || il.matches("")) && uye_turu.matches("uye")) {
                    hata = 1;
                    Toast.makeText(getActivity().getApplicationContext(), "Bilgileri Eksiksiz Doldurunuz", Toast.LENGTH_SHORT).show();
                }
                else if((firma_adi.matches("") || telefon.matches("")) && uye_turu.matches("demo")){
                    hata=1;
                    Toast.makeText(getActivity().getApplicationContext(), "Firma Adı ve Telefon Zorunludur", Toast.LENGTH_SHORT).show();
                }

                if (hata == 0) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle("Uyarı");
                    alertDialog.setMessage("Bigileriniz Güncelleniyor.\nEmin misiniz?");
                    alertDialog.setIcon(R.drawable.hata_icon);
                    alertDialog.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The connection is checked again here because it may have changed
                            // since the view was built.
                            if (cd.isConnectingToInternet()) {
                                new BilgiGuncelle().execute();
                            } else
                                Toast.makeText(getActivity().getApplicationContext(), "İnternet Bağlantınızı Kontrol Ediniz", Toast.LENGTH_LONG).show();
                        }
                    });
                    // Hayır only closes the dialog, and nothing is sent.
                    alertDialog.setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }
            }
        });


        return v;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, onButtonPressed does nothing once the fragment is detached.
        mListener = null;
    }

    /**
     * Binds the widgets from v, so it must run after onCreateView has inflated the layout. Each
     * label is also passed to changeFontType.
     */
    public void setUIElements(){
        firma_adi_edit = (EditText)v.findViewById(R.id.editText_firma_adi);
        telefon_edit = (EditText)v.findViewById(R.id.editText_firma_telefon);
        faks_edit = (EditText)v.findViewById(R.id.editText_firma_faks);
        gsm_edit = (EditText)v.findViewById(R.id.editText_firma_gsm);
        adres_edit =(EditText) v.findViewById(R.id.editText_firma_adres);
        vergi_dairesi_edit = (EditText)v.findViewById(R.id.editText_firma_vergi);
        vergi_no_edit = (EditText)v.findViewById(R.id.editText_firma_vergino);
        il_spinner =(Spinner)v.findViewById(R.id.firma_bilgiler_spinner);
        guncelle = (Button)v.findViewById(R.id.btn_guncelle);
        //Textviews************************
        txt_firma_adi = (TextView)v.findViewById(R.id.firma_adi_bilgiler);
        changeFontType(txt_firma_adi);
        txt_telefon = (TextView)v.findViewById(R.id.firma_telefon);
        changeFontType(txt_telefon);
        txt_faks = (TextView)v.findViewById(R.id.firma_faks);
        changeFontType(txt_faks);
        txt_gsm = (TextView)v.findViewById(R.id.firma_gsm);
        changeFontType(txt_gsm);
        txt_adres = (TextView)v.findViewById(R.id.firma_adres);
        changeFontType(txt_adres);
        txt_sehir = (TextView)v.findViewById(R.id.firma_sehir);
        changeFontType(txt_sehir);
        txt_vergi = (TextView)v.findViewById(R.id.firma_vergi);
        changeFontType(txt_vergi);
        txt_vergi_no = (TextView)v.findViewById(R.id.firma_vergi_no);
        changeFontType(txt_vergi_no);
    }


    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
    /**
     * Posts the field copies to the service off the main thread, then updates the shared reply,
     * the local session and the screen. It shares res, request_hata and the field copies with the
     * enclosing fragment.
     */
    class BilgiGuncelle extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pDialog;
        public String donus_hata_mesaji;
        public String tab;
        @Override
        protected void onPreExecute(){
            // Not cancelable, so the user can't touch the form until onPostExecute dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Bilgileriniz Güncelleniyor..");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // Credentials are read from the local login record on each run, so a session saved by
            // an earlier update is the one sent.
            DatabaseHandler db = new DatabaseHandler(tabSliderMenu.getApplicationContext());
            HashMap<String, String> bilgiler =db.getUserDetails();
            String uye_id = bilgiler.get("uye_id").toString();
            String sifre= bilgiler.get("sifre").toString();
            String mobil_session = bilgiler.get("mobil_session").toString();
            String uye_turu = bilgiler.get("uye_turu").toString();


            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("servis", "bilgilerim_post"));
            params.add(new BasicNameValuePair("format", "firma_bilgi"));
            params.add(new BasicNameValuePair("device_id", splashPageModel.getDevice_id()));
            params.add(new BasicNameValuePair("uye_id", uye_id));
            params.add(new BasicNameValuePair("uye_turu", uye_turu));
            params.add(new BasicNameValuePair("sifre", sifre));
            params.add(new BasicNameValuePair("mobil_session", mobil_session));
            params.add(new BasicNameValuePair("firma_adi", firma_adi));
            params.add(new BasicNameValuePair("telefon", telefon));
            params.add(new BasicNameValuePair("faks", faks));
            params.add(new BasicNameValuePair("gsm", gsm));
            params.add(new BasicNameValuePair("adres", adres));
            params.add(new BasicNameValuePair("vergidairesi", vergi_dairesi));
            params.add(new BasicNameValuePair("vergino", vergi_no));
            params.add(new BasicNameValuePair("sehir", il));
            String json = jsonParser.makeHttpRequest("https://www.api.example/webservice/servis.php", "POST", params, 20000);
            try {
                // Overwrites the reply shared with UyeBilgilerFragment, so that fragment and later
                // views of this one see the updated data.
                UyeBilgilerFragment.donus = new JSONObject(json);
                request_hata = UyeBilgilerFragment.donus.getString("request_hata");
                // sonucmesaji and sonuc are read only when the service reports no request error;
                // otherwise res keeps whatever value it already had.
                if (Integer.parseInt(request_hata) == 0) {
                    donus_hata_mesaji = UyeBilgilerFragment.donus.getString("sonucmesaji");
                    if (UyeBilgilerFragment.donus.getString("sonuc") != null) {
                        res = UyeBilgilerFragment.donus.getString("sonuc");

                        // A sonuc of 1 means the update succeeded. The reply's new mobil_session
                        // replaces the stored one so that later requests use it.
                        if (Integer.parseInt(res) == 1) {
                            ContentValues values = new ContentValues();
                            values.put("mobil_session", UyeBilgilerFragment.donus.getString("mobil_session"));
                            // Opened once the new session is read, so a reply without one leaves
                            // no database open.
                            DatabaseHandler dbcreator = new DatabaseHandler(tabSliderMenu.getApplicationContext());
                            SQLiteDatabase sqdb = dbcreator.getWritableDatabase();
                            // Only the login row whose id is 1 is updated.
                            sqdb.update("login", values, "id='1'", null);
                            sqdb.close();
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
        protected void onPostExecute(Void result){
            // Left or rotated while the update ran: the dialog and the screen went with the old
            // window.
            if (getActivity() == null)
                return;
            // onPostExecute already runs on the main thread, so the block passed to runOnUiThread
            // runs at once rather than later.
            pDialog.dismiss();
            //run UI Threat
            getActivity().runOnUiThread(new Runnable() {
                public void run(){
                    // The branch follows the two flags. A request_hata other than 0 shows a
                    // connection error, a sonuc of 0 is handled by its tab value, and a sonuc of 1
                    // shows the message and refills the fields.
                    if (Integer.parseInt(request_hata) == 0) {
                        if (Integer.parseInt(res) == 0) {

                            try {
                                // A reply without tab gets an empty value, which falls through to
                                // the plain toast below.
                                tab = UyeBilgilerFragment.donus.getString("tab");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                tab = "";
                            }

                            // For "cikis", the splash screen is started and this activity is
                            // finished. "login" instead shows the message in a dialog that must be
                            // acknowledged.
                            if (tab.matches("cikis")) {
                                Intent i = new Intent(getActivity().getApplicationContext(), com.obvara.mobilekap.SplashScreen.class);
                                startActivity(i);
                                getActivity().finish();
                            } else if (tab.matches("login")) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                alertDialog.setTitle("Uyarı");
                                alertDialog.setMessage(donus_hata_mesaji);
                                alertDialog.setIcon(R.drawable.hata_icon);
                                alertDialog.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                                alertDialog.show();
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), donus_hata_mesaji, Toast.LENGTH_SHORT).show();
                            }
                        } else if (Integer.parseInt(res) == 1) {
                            try {
                                Toast.makeText(getActivity().getApplicationContext(), donus_hata_mesaji, Toast.LENGTH_SHORT).show();
                                // Refills the fields from the reply's bilgilerim object so they
                                // show what the service stored. The city spinner is left as the
                                // user set it.
                                donus_bilgilerim = UyeBilgilerFragment.donus.getJSONObject("bilgilerim");
                                firma_adi_edit.setText(donus_bilgilerim.getString("firma_adi"));
                                telefon_edit.setText(donus_bilgilerim.getString("telefon"));
                                faks_edit.setText(donus_bilgilerim.getString("faks"));
                                gsm_edit.setText(donus_bilgilerim.getString("gsm"));
                                adres_edit.setText(donus_bilgilerim.getString("adres"));
                                vergi_dairesi_edit.setText(donus_bilgilerim.getString("vergidairesi"));
                                vergi_no_edit.setText(donus_bilgilerim.getString("vergino"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();
                    }

                }
            })   ;
        }

    }

}
