/*
 * Lets a user ask the web service for a password reminder by email. onCreate binds the views and
 * the button listener. Pressing the button checks the address format and, if it is valid, runs
 * MailKontrol, which posts the address with servis set to sifremiunuttum. The result step clears
 * the field and shows the service's message in a dialog, whether or not the request succeeded.
 */
package com.obvara.mobilekap;

import Models.SplashPageModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.iangclifton.android.floatlabel.FloatLabel;

import controlStatements.ConnectionDetector;
import controlStatements.DatabaseHandler;
import controlStatements.JSONParser;
import controlStatements.Sifrele;
import controlStatements.ValidationMethod;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends BaseActivity {
    private Button btnSifre;
    private FloatLabel email_adres;
    private String user_mail;
    private ProgressDialog pDialog;
    JSONParser jsonParser =new JSONParser();
    private SplashPageModel splashPageModel;
    private ConnectionDetector cd;
    private String request_hata;
    public JSONObject donus;
    static String jsonObj;
    private TextView password_info,password_info_two;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_forget_password);
        cd=new ConnectionDetector(getApplicationContext());
        // Being offline only brings up a warning. The form stays usable, and a request is later
        // sent without checking the connection again.
        if(!cd.isConnectingToInternet()) {
            Toast.makeText(getApplicationContext(),getString(R.string.internet_hata), Toast.LENGTH_LONG).show();

        }
        splashPageModel =new SplashPageModel();
        Sifrele s =new Sifrele(getApplicationContext());
        splashPageModel.setDevice_id(s.Unique());
        setUIElements();
        btnSifre.setOnClickListener(clickListener);
    }
    /**
     * Must be called after setContentView, since it looks the views up in the activity's layout.
     */
    public void setUIElements(){
        email_adres =(FloatLabel)findViewById(R.id.forget_uye_email);
        btnSifre =(Button)findViewById(R.id.btnSifreAl);
        password_info = (TextView)findViewById(R.id.password_info_top);
        changeFontType(password_info);
        password_info_two = (TextView)findViewById(R.id.password_info_two);
        changeFontType(password_info_two);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Addresses that fail the format check are stopped here with a toast and never reach
            // the service.
            if (ValidationMethod.isValidEmail(email_adres.getEditText().getText().toString())) {
                // Kept in a field because MailKontrol reads it on its worker thread.
                user_mail = email_adres.getEditText().getText().toString();
                new MailKontrol().execute();
            } else {
                Toast.makeText(getApplicationContext(),"Lütfen email formatını düzgün bir şekilde giriniz.",Toast.LENGTH_SHORT).show();

            }
        }
    };
    class MailKontrol extends AsyncTask<Void, Void, String> {
        public String donus_hata_mesaji;
        public String res;
        @Override
        protected void onPreExecute(){
            // Not cancelable, so a second request can't be started until the reply has been
            // handled.
            pDialog = new ProgressDialog(ForgetPassword.this);
            pDialog.setMessage("Kontrol Ediliyor");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(Void... params) {

            List<NameValuePair> lparams = new ArrayList<NameValuePair>();

            DatabaseHandler db =new DatabaseHandler(ForgetPassword.this);
            db.getUserDetails();
            lparams.add(new BasicNameValuePair("servis","sifremiunuttum"));
            lparams.add(new BasicNameValuePair("mail", user_mail));
            String json = jsonParser.makeHttpRequest("https://www.api.example/webservice/servis.php","POST", lparams, 20000);
            try {
                // The parsed reply is kept in donus and sonuc is stored in res. Only sonucmesaji
                // is passed on to the result step.
                donus=new JSONObject(json);
                request_hata= donus.getString("request_hata");
                if(Integer.parseInt(request_hata)==0) {
                    donus_hata_mesaji = donus.getString("sonucmesaji");
                    if(donus.getString("sonuc")!=null) {
                        res = donus.getString("sonuc");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                donus_hata_mesaji = "Sunucuya Bağlanamadı.Tekrar Deneyiniz";
            }

            // The returned message is null when request_hata is non-zero, and the dialog then has
            // no message; an answer that can't be read shows the connection message.
            return donus_hata_mesaji;
        }
        @Override
        protected void onPostExecute(String result){
            pDialog.dismiss();
            // The field is cleared before the dialog shows, so the address must be typed again for
            // another try.
            email_adres.getEditText().setText("");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ForgetPassword.this);
            alertDialog.setTitle("Uyarı");
            alertDialog.setMessage(result);
            alertDialog.setIcon(R.drawable.hata_icon);
            alertDialog.setPositiveButton("Tamam",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            alertDialog.show();

        }
    }
}
