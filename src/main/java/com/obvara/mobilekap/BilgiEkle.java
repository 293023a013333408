/*
 * Screen where a member fills in business details (fields such as firma_adi, telefon, adres,
 * vergi_dairesi, vergi_no and a province from a spinner) and sends them to the web service. On
 * create it warns that the details are required and binds the views. The save button checks that
 * the required fields are non-empty and that a connection exists, then starts the Bilgiler task.
 * Bilgiler posts the stored credentials together with the form values, stores a renewed session on
 * success, and leaves the reply in the activity's fields. Its onPostExecute reads those fields to
 * open the main menu or to handle a refusal. The form and reply fields are shared between the
 * click handler, the background thread and the main thread, so their values must be set before
 * execute and read only after doInBackground.
 */
package com.obvara.mobilekap;

import Models.SplashPageModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.iangclifton.android.floatlabel.FloatLabel;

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
import org.json.JSONException;
import org.json.JSONObject;

public class BilgiEkle extends BaseActivity implements View.OnClickListener {

    String firma_adi;
    String telefon;
    String faks;
    String gsm;
    String adres;
    String vergi_dairesi;
    /**
     * Overwritten from the form on each save, so the initial empty value is only seen before the
     * first click.
     */
    String vergi_no = "";
    String il;
    Spinner il_spinner;
    FloatLabel firma_adi_edit, telefon_edit, faks_edit, gsm_edit, adres_edit, vergi_dairesi_edit, vergi_no_edit;
    Button kaydet;
    private String device_id;
    private ConnectionDetector cd;
    private SplashPageModel splashPageModel;
    /**
     * The reply fields are written in doInBackground and read in onPostExecute, which runs after
     * it.
     */
    public String donus_hata_mesaji;
    public String request_hata;
    public String res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bilgi_ekle);
        cd = new ConnectionDetector(getApplicationContext());
        // İnternet Bağlantısı Kontrolü
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
        }
        splashPageModel = new SplashPageModel();
        Sifrele s = new Sifrele(getApplicationContext());
        // The device id is computed once here and sent as device_id with the save request.
        splashPageModel.setDevice_id(s.Unique());

        // This dialog is shown on every onCreate, so it appears again whenever the activity is
        // recreated, for example on rotation.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Uyarı");
        alertDialog.setMessage("Lütfen Bilgilerinizi Eksiksiz Doldurunuz.\nBu Bilgiler Size Ulaşabilmemiz ve Fatura Kesebilmemiz için Gereklidir.");
        alertDialog.setIcon(R.drawable.hata_icon);
        alertDialog.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();

        // UI Elementlerinin Tanıtımı
        setUIElements();

    }

    public void setUIElements() {
        //EditText Ekranı
        firma_adi_edit = (FloatLabel) (findViewById(R.id.bilgi_ekle_firma));
        telefon_edit = (FloatLabel) findViewById(R.id.bilgi_ekle_telefon);
        faks_edit = (FloatLabel) findViewById(R.id.bilgi_ekle_faks);
        gsm_edit = (FloatLabel) findViewById(R.id.bilgi_ekle_gsm);
        adres_edit = (FloatLabel) findViewById(R.id.bilgi_ekle_adres);
        vergi_dairesi_edit = (FloatLabel) findViewById(R.id.bilgi_ekle_vergi);
        vergi_no_edit = (FloatLabel) findViewById(R.id.bilgi_ekle_vergi_no);
        il_spinner = (Spinner) findViewById(R.id.bilgi_ekle_spinner);
        kaydet = (Button) findViewById(R.id.bilgi_ekle_kaydet);
        kaydet.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(kaydet)) {
            firma_adi = firma_adi_edit.getEditText().getText().toString();
            telefon = telefon_edit.getEditText().getText().toString();
            faks = faks_edit.getEditText().getText().toString();
            gsm = gsm_edit.getEditText().getText().toString();
            adres = adres_edit.getEditText().getText().toString();
            vergi_dairesi = vergi_dairesi_edit.getEditText().getText().toString();
            vergi_no = vergi_no_edit.getEditText().getText().toString();
            // The value array is indexed by the spinner position, so its entries must be in the
            // same order as the spinner's items.
            il = getResources().getStringArray(R.array.sehirler_array_value)[il_spinner.getSelectedItemPosition()];
            // matches("") is true only for an empty string, so a field holding only spaces passes.
            // faks and gsm are not required; for example, empty faks and gsm still save, but an
            // empty telefon shows the error dialog.
            if (!firma_adi.matches("") && !telefon.matches("") && !adres.matches("") && !vergi_dairesi.matches("") && !vergi_no.matches("") && !il.matches("")) {
                if (cd.isConnectingToInternet())
                    new Bilgiler().execute();
                else
                    Toast.makeText(getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();

            } else {

                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Hata");
                alertDialog.setMessage("Lütfen Tüm Alanları Eksiksiz Doldurunuz");
                alertDialog.setIcon(R.drawable.hata_icon);
                alertDialog.setCancelable(false);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Tamam", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        }
    }

    /**
     * One parser instance serves every save started from this activity.
     */
    JSONParser jsonParser = new JSONParser();
    public JSONObject donus;

    /**
     * Runs the save request off the main thread; the result is passed back through the activity's
     * fields rather than the task's result type.
     */
    class Bilgiler extends AsyncTask<Void, Void, Void> {

        private ProgressDialog pDialog;

        /**
         * Before starting background thread Show Progress Dialog
         */

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(BilgiEkle.this);
            pDialog.setMessage("Kaydediliyor...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            // The dialog cannot be cancelled, so the user cannot press save again until
            // onPostExecute dismisses it.
            pDialog.show();

        }

        /**
         * Getting result
         */
        @Override
        protected Void doInBackground(Void... unused) {
            DatabaseHandler db = new DatabaseHandler(getApplicationContext());
            HashMap<String, String> bilgiler = db.getUserDetails();
            // The credentials are read fresh on each run, so a session renewed by an earlier
            // request is the one sent.
            String uye_id = bilgiler.get("uye_id").toString();
            String sifre = bilgiler.get("sifre").toString();
            String mobil_session = bilgiler.get("mobil_session").toString();
            String uye_turu = bilgiler.get("uye_turu").toString();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Building Parameters
            params.add(new BasicNameValuePair("servis", "bilgiler_ekle"));
            // The field names must match what the service expects; servis selects the operation on
            // the shared endpoint.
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
            params.add(new BasicNameValuePair("il", il));
            params.add(new BasicNameValuePair("vergi_dairesi", vergi_dairesi));
            params.add(new BasicNameValuePair("vergi_no", vergi_no));
            // getting JSON Object
            String json = jsonParser.makeHttpRequest("https://www.service.example/webservice/servis.php", "POST", params,
                    20000);

            try {
                donus = new JSONObject(json);
                // getString throws JSONException for a missing key, so a reply without
                // request_hata, sonucmesaji or sonuc goes to the catch and is reported as a failed
                // connection.
                request_hata = donus.getString("request_hata");// request hata donusunu al
                //request hatası yoksa devam et
                if (Integer.parseInt(request_hata) == 0) {
                    donus_hata_mesaji = donus.getString("sonucmesaji");// sonuc mesajını al
                    if (donus.getString("sonuc") != null) {
                        res = donus.getString("sonuc");//sonucu al
                        if (Integer.parseInt(res) == 1) {
                            // Mobil Sessionu Güncelle
                            ContentValues values = new ContentValues();
                            values.put("mobil_session", donus.getString("mobil_session"));
                            // Opened once the new session is read, so a reply without one leaves
                            // no database open.
                            DatabaseHandler dbcreator = new DatabaseHandler(getApplicationContext());
                            SQLiteDatabase sqdb = dbcreator.getWritableDatabase();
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

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(Void unused) {
            // The dialog is dismissed before the result is handled, so it is gone even when the
            // activity then finishes.
            pDialog.dismiss();
            //Sonucu kontrol et
            runOnUiThread(new Runnable() {
                private String tab;

                public void run() {
                    //request yapılabildiyse
                    if (Integer.parseInt(request_hata) == 0) {
                        //sonuc hatalıysa
                        if (Integer.parseInt(res) == 0) {
                            try {
                                // If tab is missing, the catch sets it to "" and the message read
                                // in doInBackground stays in donus_hata_mesaji, so the toast
                                // branch shows it.
                                tab = donus.getString("tab");
                                donus_hata_mesaji = donus.getString("sonucmesaji");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                tab = "";
                            }
                            // The matches calls compare the whole string, so tab must be exactly
                            // "cikis" or "login".
                            if (tab.matches("cikis")) {
                                Intent i = new Intent(getApplicationContext(), SplashScreen.class);
                                startActivity(i);
                                finish();
                            } else if (tab.matches("login")) {
                                // The dialog is built on the activity rather than the application
                                // context, because an alert dialog needs an activity window to
                                // show.
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(BilgiEkle.this);
                                alertDialog.setTitle("Uyarı");
                                alertDialog.setMessage(donus_hata_mesaji);
                                alertDialog.setIcon(R.drawable.hata_icon);
                                alertDialog.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                    // Logout and the move to the menu wait for the button, so the
                                    // message is read before the member is cleared.
                                    public void onClick(DialogInterface dialog, int which) {
                                        UserFunctions logout = new UserFunctions();
                                        logout.logoutUser(getApplicationContext());
                                        Intent i = new Intent(getApplicationContext(), TabSliderMenu.class);
                                        startActivity(i);
                                        finish();
                                    }
                                });
                                alertDialog.show();
                            } else {
                                Toast.makeText(getApplicationContext(), donus_hata_mesaji, Toast.LENGTH_LONG).show();
                            }
                        }
                        //sonuç doğruysa
                        if (Integer.parseInt(res) == 1) {
                            // The keyboard is hidden using each field's window token before the
                            // activity finishes, so it does not stay open over the next screen.
                            InputMethodManager mgr = (InputMethodManager) BilgiEkle.this
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(firma_adi_edit.getEditText().getWindowToken(), 0);
                            mgr.hideSoftInputFromWindow(telefon_edit.getEditText().getWindowToken(), 0);
                            mgr.hideSoftInputFromWindow(faks_edit.getEditText().getWindowToken(), 0);
                            mgr.hideSoftInputFromWindow(gsm_edit.getEditText().getWindowToken(), 0);
                            mgr.hideSoftInputFromWindow(adres_edit.getEditText().getWindowToken(), 0);
                            mgr.hideSoftInputFromWindow(vergi_dairesi_edit.getEditText().getWindowToken(), 0);
                            mgr.hideSoftInputFromWindow(vergi_no_edit.getEditText().getWindowToken(), 0);
                            Intent anamenutab = new Intent(getApplicationContext(), TabSliderMenu.class);
                            // With CLEAR_TOP, an existing TabSliderMenu in the back stack is
                            // brought forward and the activities above it are removed, rather than
                            // a second menu being stacked on top.
                            anamenutab.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The menu receives giris = 1 as an int extra.
                            anamenutab.putExtra("giris", 1);
                            startActivity(anamenutab);
                            finish();
                        }
                    } else {
                        // Reached for a nonzero request_hata, including the "1" set in the catch
                        // when the reply could not be read.
                        Toast.makeText(getApplicationContext(), "Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
