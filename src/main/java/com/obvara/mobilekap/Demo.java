/*
 * Lets a user sign up for the demo and, when the server accepts, logs them in and opens the main
 * tab screen. onCreate finds the views and stores a device id, and the button listener checks that
 * all four fields are filled before starting DemoKayit. The listener copies the field text into
 * instance fields, which the background task then posts to the web service. doInBackground parses
 * the reply into the shared fields donus, request_hata, res and donus_hata_mesaji. onPostExecute
 * reads those fields on the UI thread to choose a redirect, dialog or toast.
 */
package com.obvara.mobilekap;

import Models.SplashPageModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.iangclifton.android.floatlabel.FloatLabel;

import controlStatements.ConnectionDetector;
import controlStatements.DatabaseHandler;
import controlStatements.JSONParser;
import controlStatements.Sifrele;
import controlStatements.UserFunctions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Demo extends BaseActivity{
    private ProgressDialog pDialog;
    private Button kayit;
    private FloatLabel isim_edit,email_edit,telefon_edit,firma_edit;
    private SplashPageModel splashPageModel;
    JSONParser jsonParser=new JSONParser();
    /**
     * Holds the server's request_hata code as a string. A value of "0" means the request
     * succeeded; null means no usable reply was parsed.
     */
    public String request_hata;
    private String isim,email,telefon,firmaadi;
    /**
     * donus_hata_mesaji is the server's message text, shown in the dialogs, and res is its sonuc
     * code ("1" success, "0" failure).
     */
    public String donus_hata_mesaji,res;
    public JSONObject donus;
    private ConnectionDetector cd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        cd =new ConnectionDetector(getApplicationContext());
        // A missing connection only shows a toast here; the screen still loads, and the click
        // handler checks again before sending.
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(getApplicationContext(), "İnternet Bağlantınızı Kontrol Ediniz", Toast.LENGTH_LONG).show();
        }
        splashPageModel=new SplashPageModel();
        Sifrele s=new Sifrele(getApplicationContext());
        // The id is kept in splashPageModel so the background task can send it as device_id.
        splashPageModel.setDevice_id(s.Unique());
        setUIElements();
        // This must come after setUIElements, because kayit stays null until findViewById has
        // assigned it.
        kayit.setOnClickListener(kayit_listener);
    }
    public void setUIElements(){
        isim_edit=(FloatLabel) findViewById(R.id.isim);
        email_edit=(FloatLabel)findViewById(R.id.email);
        telefon_edit=(FloatLabel)findViewById(R.id.telefon);
        firma_edit=(FloatLabel)findViewById(R.id.firma_adi);
        kayit=(Button)findViewById(R.id.btnKayit);
    }
    //KAYIT BUTONUNUN LİSTENERI
    View.OnClickListener kayit_listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The four values go into instance fields rather than locals because DemoKayit reads
            // them later on its worker thread.
            isim=isim_edit.getEditText().getText().toString();
            email=email_edit.getEditText().getText().toString();
            telefon=telefon_edit.getEditText().getText().toString();
            firmaadi=firma_edit.getEditText().getText().toString();
            // matches("") is true only for a fully empty string, so a field holding just spaces
            // passes this check and is sent.
            if(isim.matches("")||email.matches("")||telefon.matches("")||firmaadi.matches("")){
                AlertDialog alertDialog = new AlertDialog.Builder(Demo.this).create();
                // Setting Dialog Title
                alertDialog.setTitle("Hata");
                // Setting Dialog Message
                alertDialog.setMessage("Alanları Eksiksiz Doldurunuz");
                // Setting Icon to Dialog
                alertDialog.setIcon(R.drawable.hata_icon);
                // The dialog cannot be cancelled, so the empty "Tamam" handler is the only way to
                // close it.
                alertDialog.setCancelable(false);
                // Setting OK Button
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Tamam", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // Showing Alert Message
                alertDialog.show();
            }
            else{
                // A new task instance is created on each click, since an AsyncTask can be executed
                // only once.
                if (cd.isConnectingToInternet()) {
                    new DemoKayit().execute();
                }else{
                    Toast.makeText(getApplicationContext(), "İnternet Bağlantınızı Kontrol Ediniz", Toast.LENGTH_LONG).show();
                }
            }

        }
    };
    /*
    DEMO SÜRÜMÜNE ÜYE OL
     */
    class DemoKayit extends AsyncTask<Void, Void, Void> {
        protected String tab;
        @Override
        protected void onPreExecute()
        {
            // The blocking dialog stays up until onPostExecute dismisses it, so the user cannot
            // submit twice while the request runs.
            pDialog=new ProgressDialog(Demo.this);
            pDialog.setMessage("Login Olunuyor..");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(Void ... unused){
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            SharedPreferences prefs = getSharedPreferences(SplashScreen.class.getSimpleName(),Context.MODE_PRIVATE);
            // If registration_id was never stored under the SplashScreen preferences, push_id is
            // sent as an empty string.
            String reg_id = prefs.getString("registration_id", "");
            params.add(new BasicNameValuePair("servis", "demo_uyeol"));
            params.add(new BasicNameValuePair("mail", email));
            params.add(new BasicNameValuePair("isim", isim));
            params.add(new BasicNameValuePair("telefon", telefon));
            params.add(new BasicNameValuePair("push_id", reg_id));
            params.add(new BasicNameValuePair("deviceOS", "android"));
            params.add(new BasicNameValuePair("firma_adi", firmaadi));
            params.add(new BasicNameValuePair("device_id", splashPageModel.getDevice_id()));
            params.add(new BasicNameValuePair("uye_turu", "demo"));
            // The response body comes back as a raw string. The last argument is passed to
            // makeHttpRequest as 20000.
            String json = jsonParser.makeHttpRequest("https://www.mobile-service.example/webservice/servis.php", "POST", params,20000);
            UserFunctions userFunction = new UserFunctions();
            try {
                // A missing key or unparsable body throws into the catch below, which clears
                // request_hata so an earlier attempt's answer isn't shown again.
                donus = new JSONObject(json);
                request_hata=donus.getString("request_hata");
                // A non-numeric request_hata makes parseInt throw, which lands in the catch and
                // sets request_hata to null.
                if (Integer.parseInt(request_hata)==0){
                    donus_hata_mesaji=donus.getString("sonucmesaji");
                    if(donus.getString("sonuc") != null){
                        res=donus.getString("sonuc");
                        // Only sonuc "1" counts as success. Any other value leaves the result
                        // fields set for onPostExecute to handle.
                        if((Integer.parseInt(res) == 1)){
                            DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                            JSONObject json_uye = donus.getJSONObject("uyelik");
                            // The current local user is logged out before the demo account from
                            // "uyelik" is written, so the new session replaces it rather than
                            // sitting beside it.
                            userFunction.logoutUser(getApplicationContext());
                            db.addUser(json_uye.getString("id"), json_uye.getString("isim"), "", donus.getString("mobil_session"), "demo");
                            Intent anamenutab = new Intent(getApplicationContext(), TabSliderMenu.class);
                            // FLAG_ACTIVITY_CLEAR_TOP together with finish() leaves TabSliderMenu
                            // as the screen the user returns to, with this screen removed.
                            anamenutab.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(anamenutab);
                            finish();
                        }
                    }

                }
            }catch (Exception e) {
                e.printStackTrace();
                request_hata = null;
            }
            return null;
        }
        protected void onPostExecute(final Void unused){
            // The progress dialog is dismissed first, whatever the outcome, so one of the branches
            // below can show its own message.
            pDialog.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    // request_hata stays null when the server gave no usable answer
                    if (request_hata != null && Integer.parseInt(request_hata)==0){
                        // On success (res "1") none of these branches runs, because doInBackground
                        // has already moved on to TabSliderMenu. Only failures are shown here.
                        if ((Integer.parseInt(res) == 0)){
                            try {
                                // A missing "tab" key falls back to "", which leads to the plain
                                // error dialog below.
                                tab=donus.getString("tab");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                tab = "";
                            }
                            // With a literal pattern, matches works as an exact full-string
                            // compare, so "cikis" alone leads back to SplashScreen.
                            if (tab.matches("cikis")){
                                Intent i = new Intent(getApplicationContext(), SplashScreen.class);
                                startActivity(i);
                                finish();
                            }else {
                                // For example, the reply
                                // {"request_hata":"0","sonuc":"0","tab":"login","sonucmesaji":"m"}
                                // reaches this branch and shows "m" in a warning dialog.
                                if (tab.matches("login")) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Demo.this);
                                    // Setting Dialog Title
                                    alertDialog.setTitle("Uyarı");
                                    // Setting Dialog Message
                                    alertDialog.setMessage(donus_hata_mesaji);
                                    // Setting Icon to Dialog
                                    alertDialog.setIcon(R.drawable.hata_icon);
                                    // Setting Positive "Tamam" Button
                                    alertDialog.setPositiveButton("Tamam",
                                            new DialogInterface.OnClickListener() {
                                                // Tapping OK logs out the local user and then opens
                                                // TabSliderMenu without clearing the back stack.
                                                public void onClick(DialogInterface dialog, int which) {
                                                    UserFunctions userFunctions = new UserFunctions();
                                                    userFunctions.logoutUser(getApplicationContext());
                                                    Intent i = new Intent(getApplicationContext(), TabSliderMenu.class);
                                                    startActivity(i);
                                                    finish();
                                                }
                                            });
                                    alertDialog.show();
                                } else {
                                    // Any other tab value only shows the server message, and the
                                    // user stays on this screen to try again.
                                    AlertDialog alertDialog = new AlertDialog.Builder(Demo.this).create();
                                    alertDialog.setTitle("Hata");
                                    alertDialog.setMessage(donus_hata_mesaji);
                                    alertDialog.setIcon(R.drawable.hata_icon);
                                    alertDialog.setCancelable(false);
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Tamam", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    alertDialog.show();
                                }
                            }
                        }
                    }else{
                        // This toast covers both a failed parse (request_hata is null) and a
                        // non-zero request_hata from the server.
                        Toast.makeText(getApplicationContext(), "Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }
    }
}
