/*
 * Builds a form that creates a tender alarm for one of four criteria (sector, institution, keyword
 * or firm) plus a city, and posts it to a web service. onCreateView fills the sector and
 * institution spinners from the JSON object taken at construction, and the radio group both shows
 * the matching input and sets rapor_kriter_adi. onClick turns that code and the chosen values into
 * fields and starts RaporEklePost. Its background step adds the stored login details, posts the
 * request, and on success writes the returned session back to the local login table. Its post step
 * then shows the outcome and leaves the screen. The fields are shared between the UI thread and
 * the task: they are set before execute and read afterwards.
 */
package com.obvara.mobilekap;

import Functions.RaporJson;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
 * Implements View.OnClickListener so that onClick handles the save button; in this class only
 * rapor_ekle registers it.
 */
public class RaporEkleFragment extends BaseFragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Both are filled in onCreate from the arguments bundle built by newInstance.
     */
    private String mParam1;
    private String mParam2;
    private View v;
    private OnFragmentInteractionListener mListener;
    private Spinner sektor_spinner, iller_spinner, kurum_spinner;
    private Button rapor_ekle;
    /**
     * Index i of each array matches spinner position i+1, because position 0 holds the hint text.
     */
    private JSONArray sektorler, kurumlar;
    private SplashPageModel splashPageModel;
    /**
     * The reply's "sonuc" value, set in the background step and read in onPostExecute: "1" means
     * the alarm was created and "0" means it was refused.
     */
    private String res;
    private LinearLayout sektor_layout, kurum_layout, firma_layout, kelime_layout,iller_layout;
    private EditText kelime_edit, firma_edit;
    private RadioGroup radio_group;
    private String sektor= "",kurum,kelime,firma, ihale_il,kriter;
    /**
     * Stays 0 until a radio button is chosen, then 1 for sector, 2 for institution, 3 for keyword
     * and 4 for firm.
     */
    private int rapor_kriter_adi;
    JSONParser jsonParser = new JSONParser();
    /**
     * donus_rapor_ekle holds the parsed reply. request_hata is its "request_hata" string, with "0"
     * meaning the request was processed. donus_rapor_ekle_hata holds its "sonucmesaji".
     */
    public JSONObject donus_rapor_ekle;
    public String request_hata,donus_rapor_ekle_hata;
    private ConnectionDetector cd;
    /**
     * Spinner position minus one, so -1 while the hint row is selected.
     */
    protected int selected_kurum,selected_sector;
    // Set when the alarm was added while the screen was away; onResume then goes back.
    private boolean eklendi;
    JSONObject donus;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RaporEkleFragment.
     */
    public static RaporEkleFragment newInstance(String param1, String param2) {
        // Stores both strings in the arguments bundle, so onCreate can read them back after the
        // system recreates the fragment.
        RaporEkleFragment fragment = new RaporEkleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The reference is copied once, so if FragmentRaporlarim.donus is later reassigned, this
     * instance keeps using the old object.
     */
    public RaporEkleFragment() {
        // The sector and institution lists come from this object rather than from the server
        // reply.
        donus = FragmentRaporlarim.donus;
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
        ((TabSliderMenu)getActivity()).changeActionBarText("İhale Alarmı Ekle");
        // The flag is cleared before going back, so the return happens only once per added alarm.
        if (eklendi) {
            eklendi = false;
            getActivity().onBackPressed();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_rapor_ekle, container, false);
        // Only a warning: without a connection the form is still built, and onClick checks the
        // connection again before sending.
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
        }
        splashPageModel = new SplashPageModel();
        // The id from Sifrele.Unique is kept in splashPageModel and sent as device_id with the
        // request.
        Sifrele s = new Sifrele(getActivity().getApplicationContext());
        splashPageModel.setDevice_id(s.Unique());
        // Must run before the spinner code below, because it is the step that assigns the spinner,
        // button and layout fields.
        setUIElements();

        // Example: with three sectors the list holds four entries; picking position 2 gives
        // selected_sector 1, which is sektorler entry 1.
        List<String> sektorlist = new ArrayList<String>();
        sektorlist.add("Sektör Seçiniz");
        try {
            sektorler = donus.getJSONArray("sektorler");
            for (int i=0; i<sektorler.length();i++){
                sektorlist.add(sektorler.getJSONObject(i).getString("sektor_adi"));
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, sektorlist);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sektor_spinner.setAdapter(dataAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<String> kurumlist = new ArrayList<String>();
        kurumlist.add("Kurum Seçiniz");
        try {
            kurumlar = donus.getJSONArray("kurumlar");
            for (int i=0; i<kurumlar.length();i++){
                kurumlist.add(kurumlar.getJSONObject(i).getString("kurum_adi"));
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, kurumlist);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            kurum_spinner.setAdapter(dataAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rapor_ekle.setOnClickListener(this);
        // the first spinner entry is a hint, so positions are shifted by one
        sektor_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                selected_sector = arg2-1;
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        kurum_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                selected_kurum = arg2-1;
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        radio_group = (RadioGroup) v.findViewById(R.id.radio);
        // Each branch shows only the input for its criterion, keeps the city list visible and
        // records the criterion code that onClick reads.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.sektor) {
                    sektor_layout.setVisibility(View.VISIBLE);
                    kurum_layout.setVisibility(View.GONE);
                    firma_layout.setVisibility(View.GONE);
                    kelime_layout.setVisibility(View.GONE);
                    iller_layout.setVisibility(View.VISIBLE);
                    rapor_kriter_adi =1;
                } else if (checkedId == R.id.kurum) {
                    sektor_layout.setVisibility(View.GONE);
                    kurum_layout.setVisibility(View.VISIBLE);
                    firma_layout.setVisibility(View.GONE);
                    kelime_layout.setVisibility(View.GONE);
                    iller_layout.setVisibility(View.VISIBLE);
                    rapor_kriter_adi = 2;
                } else if (checkedId == R.id.kelime) {
                    sektor_layout.setVisibility(View.GONE);
                    kurum_layout.setVisibility(View.GONE);
                    kelime_layout.setVisibility(View.VISIBLE);
                    firma_layout.setVisibility(View.GONE);
                    iller_layout.setVisibility(View.VISIBLE);
                    rapor_kriter_adi = 3;
                } else if (checkedId == R.id.firma) {
                    sektor_layout.setVisibility(View.GONE);
                    kurum_layout.setVisibility(View.GONE);
                    kelime_layout.setVisibility(View.GONE);
                    firma_layout.setVisibility(View.VISIBLE);
                    iller_layout.setVisibility(View.VISIBLE);
                    rapor_kriter_adi = 4;
                }
            }
        });
        return v;
    }
    /**
     * Looks up the views in v, so it needs the inflated layout from onCreateView. It hides all
     * five input groups, so nothing shows until a criterion is chosen.
     */
    public void setUIElements() {
        sektor_layout=(LinearLayout)v.findViewById(R.id.sektor_layout);
        kurum_layout=(LinearLayout)v.findViewById(R.id.kurum_layout);
        firma_layout=(LinearLayout)v.findViewById(R.id.firma_layout);
        kelime_layout=(LinearLayout)v.findViewById(R.id.Kelime_layout);
        iller_layout = (LinearLayout)v.findViewById(R.id.iller_layout);
        sektor_layout.setVisibility(View.GONE);
        kurum_layout.setVisibility(View.GONE);
        firma_layout.setVisibility(View.GONE);
        kelime_layout.setVisibility(View.GONE);
        iller_layout.setVisibility(View.GONE);
        sektor_spinner = (Spinner) v.findViewById(R.id.sektor_spinner);
        kurum_spinner = (Spinner) v.findViewById(R.id.kurum_spinner);
        iller_spinner = (Spinner) v.findViewById(R.id.iller_spinner);
        rapor_ekle = (Button) v.findViewById(R.id.raporkaydet);
        kelime_edit= (EditText) v.findViewById(R.id.kelime_edit);
        firma_edit= (EditText) v.findViewById(R.id.firma_edit);
    }
    /**
     * Forwards the uri only when a listener has been set, so it does nothing while mListener is
     * null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }
    @Override
    public void onClick(View v) {
        // Only the field for the chosen criterion is filled here; the other three go out empty,
        // so values picked under an earlier criterion or an earlier tap are not sent. With no
        // radio button chosen rapor_kriter_adi is 0, so kriter is not set and the request is
        // still sent: the service refuses it with its message.
        sektor = kurum = kelime = firma = "";
        if(rapor_kriter_adi ==1){
            kriter = "S";
            try {
                // selected_sector is the spinner position minus one, so it indexes sektorler
                // directly. With the hint row chosen it is -1: getJSONObject throws, the exception
                // is caught and sektor stays empty, which the service refuses.
                sektor = sektorler.getJSONObject(selected_sector).getString("sektor_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(rapor_kriter_adi ==2){
            kriter = "I";
            try {
                // Same offset rule as for sectors: position 0 is the hint and gives -1, which
                // throws and leaves kurum empty.
                kurum = kurumlar.getJSONObject(selected_kurum).getString("kurum_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(rapor_kriter_adi ==3){
            kriter = "K";
            kelime = kelime_edit.getText().toString();
        }else if(rapor_kriter_adi ==4){
            kriter = "F";
            firma = firma_edit.getText().toString();
        }
        // The city spinner's position indexes the sehirler_array_value resource array. This relies
        // on the spinner's entries following the same order as that array; the value at that index
        // is sent as "il".
        ihale_il = getResources().getStringArray(R.array.sehirler_array_value)[iller_spinner.getSelectedItemPosition()];
        // With no connection at tap time, only the toast appears and no task starts.
        if (cd.isConnectingToInternet()) {
            new RaporEklePost().execute();
        }else{
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Runs in three steps: onPreExecute shows a blocking dialog, doInBackground sends the request
     * and stores the result in the outer fields, and onPostExecute reads those fields to report.
     */
    class RaporEklePost extends AsyncTask<Void, Void, Void> {
        protected String donus_hata_mesaji;
        protected String tab;
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            // The dialog can't be cancelled, so it blocks further taps on the form until
            // onPostExecute dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("İhale Alarmı Ekleniyor");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(Void... unused) {
            // The user's id, password, session and member type come from the local database and go
            // into the request alongside the form values.
            DatabaseHandler db = new DatabaseHandler(tabSliderMenu.getApplicationContext());
            HashMap<String, String> bilgiler = db.getUserDetails();
            String uye_id = bilgiler.get("uye_id").toString();
            String sifre = bilgiler.get("sifre").toString();
            String mobil_session = bilgiler.get("mobil_session").toString();
            String uye_turu = bilgiler.get("uye_turu").toString();
            // All four criterion fields are always sent; the ones for criteria not chosen go out
            // as empty strings.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("servis", "raporekle"));
            params.add(new BasicNameValuePair("kriter", kriter));
            params.add(new BasicNameValuePair("sektor", sektor));
            params.add(new BasicNameValuePair("kurum",kurum));
            params.add(new BasicNameValuePair("kelime", kelime));
            params.add(new BasicNameValuePair("firma", firma));
            params.add(new BasicNameValuePair("il", ihale_il));
            params.add(new BasicNameValuePair("uye_id", uye_id));
            params.add(new BasicNameValuePair("sifre", sifre));
            params.add(new BasicNameValuePair("mobil_session", mobil_session));
            params.add(new BasicNameValuePair("uye_turu", uye_turu));
            params.add(new BasicNameValuePair("device_id", splashPageModel.getDevice_id()));

            // The request blocks this background thread until the reply arrives or the timeout
            // limit passes.
            String json = jsonParser.makeHttpRequest("https://www.service-host.example/webservice/servis.php", "POST",
                    params, 20000);
            try {
                donus_rapor_ekle = new JSONObject(json);
                request_hata = donus_rapor_ekle.getString("request_hata");
                // The message and the "sonuc" value are read only when request_hata is "0"; for
                // any other value res keeps whatever it held before.
                if (Integer.parseInt(request_hata) == 0) {
                    donus_rapor_ekle_hata = donus_rapor_ekle.getString("sonucmesaji");
                    if (donus_rapor_ekle.getString("sonuc") != null) {
                        res = donus_rapor_ekle.getString("sonuc");
                        // On success the server returns a new mobile session, which replaces the
                        // stored one in the login row with id 1 so later requests use it. The
                        // shared flag RaporJson.guncelleme_varmi is also raised.
                        if (Integer.parseInt(res) == 1) {
                            // store the renewed session returned by the server
                            DatabaseHandler dbcreator = new DatabaseHandler(tabSliderMenu.getApplicationContext());
                            SQLiteDatabase sqdb = dbcreator.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("mobil_session", donus_rapor_ekle.getString("mobil_session"));
                            sqdb.update("login", values, "id='1'", null);
                            sqdb.close();
                            RaporJson.guncelleme_varmi = true;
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
        protected void onPostExecute(Void unused) {
            // Left or rotated while the alarm was sent: the dialog and the screen went with the
            // old window.
            if (getActivity() == null)
                return;
            // The dialog is dismissed before the outcome is shown.
            pDialog.dismiss();
            // onPostExecute already runs on the main thread, so runOnUiThread runs this block at
            // once instead of queueing it.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // request_hata is "1" when no reply could be parsed, which leads to the
                    // connection-failure toast.
                    if (request_hata != null && Integer.parseInt(request_hata) == 0) {
                        // "0" is a refusal whose details come from the reply's "tab" and message;
                        // "1" is success; any other value shows nothing.
                        if (Integer.parseInt(res) == 0) {
                            try {
                                // The message and tab are read from the reply to this request.
                                // matches() takes a regex, but these plain words only match the
                                // exact text. "cikis" restarts at SplashScreen, "login" logs out
                                // once the dialog is confirmed, and anything else shows the server
                                // message.
                                donus_hata_mesaji= donus_rapor_ekle.getString("sonucmesaji");
                                tab= donus_rapor_ekle.getString("tab");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                tab = "";
                            }
                            if (tab.matches("cikis")) {
                                Intent i = new Intent(getActivity().getApplicationContext(), SplashScreen.class);
                                startActivity(i);
                                getActivity().finish();

                            } else if (tab.matches("login")) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                alertDialog.setTitle("Uyarı");
                                alertDialog.setMessage(donus_hata_mesaji);
                                alertDialog.setIcon(R.drawable.hata_icon);
                                alertDialog.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        UserFunctions logout = new UserFunctions();
                                        logout.logoutUser(getActivity().getApplicationContext());
                                        Intent i = new Intent(getActivity().getApplicationContext(), TabSliderMenu.class);
                                        startActivity(i);
                                        getActivity().finish();
                                    }
                                });
                                alertDialog.show();
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), donus_hata_mesaji, Toast.LENGTH_LONG).show();
                            }
                        } else if (Integer.parseInt(res) == 1) {
                            // A short confirmation, followed by leaving the form.
                            Toast.makeText(getActivity().getApplicationContext(), "İhale Alarmınız Oluşturuldu", Toast.LENGTH_SHORT).show();
                            // After a successful add, the user returns to the previous screen; after
                            // Home the back stack can't change until the screen is resumed.
                            if (isResumed())
                                getActivity().onBackPressed();
                            else
                                eklendi = true;
                        }
                    } else {
                        // Reached when the request could not be read or the service reported a
                        // request error, that is when request_hata is missing or not "0".
                        Toast.makeText(getActivity().getApplicationContext(), "Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

}
