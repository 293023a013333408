/*
 * Collects an e-mail address and asks the web service to mail the tender whose ihale_id came with
 * the starting intent. The click listener validates the address and starts MailGonder. MailGonder
 * posts the address with the stored credentials and returns the text to show. onPostExecute toasts
 * that text, clears the field and closes the screen, whether the send worked or not.
 */
package com.obvara.mobilekap;

import Models.SplashPageModel;

import android.app.ProgressDialog;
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
import controlStatements.ValidationMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMailActivity extends BaseActivity {
	private SplashPageModel splashPageModel;
	private ConnectionDetector cd;
	
	
	private TextView firstInfo,
					 secondInfo;
	
	private Button sendButton; 
	
	private FloatLabel inputMail;
	
	private ProgressDialog pDialog;
	
	private String user_mail;
	
	private String request_hata,
				   send_ihale_id;
	
	JSONParser jsonParser = new JSONParser();
	public JSONObject donus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_mail);
		
		// getExtras is used directly, so the starting intent must carry an ihale_id extra.
		send_ihale_id = this.getIntent().getExtras().getString("ihale_id");
		
		setUIElements();
		
		sendButton.setOnClickListener(clickListener);
	}
	public void setUIElements(){
		sendButton = (Button)findViewById(R.id.btnMailGonder);
		inputMail = (FloatLabel)findViewById(R.id.sending_email);
		
		firstInfo = (TextView)findViewById(R.id.password_info_mail);
		changeFontType(firstInfo);
		
		secondInfo = (TextView)findViewById(R.id.password_info_two_mail);
		changeFontType(secondInfo);
		
		
		
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only a valid address starts a request. An invalid one shows a toast and leaves the
			// field as typed, so the user can correct it.
			if (ValidationMethod.isValidEmail(inputMail.getEditText().getText().toString())) {
				user_mail  = inputMail.getEditText().getText().toString();
				
				new MailGonder().execute();
			}else{
				Toast.makeText(getApplicationContext(), "Lütfen email formatını düzgün bir şekilde giriniz.", Toast.LENGTH_SHORT).show();
			}
			
		}
	};	
	/**
	 * Its result type is String because doInBackground returns the message that onPostExecute
	 * toasts.
	 */
	class MailGonder extends AsyncTask<Void, Void, String> {
		public String donus_hata_mesaji;
		public String res;
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(SendMailActivity.this);
	        pDialog.setMessage("Gönderiliyor..");
	        pDialog.setIndeterminate(true);
	        pDialog.setCancelable(false);
	        pDialog.show();
			
		}

		@Override
		protected String doInBackground(Void... params)  {
			List<NameValuePair> params_mail = new ArrayList<NameValuePair>();
			// As on the report screen, every credential key must be present in the stored user
			// details.
			DatabaseHandler db = new DatabaseHandler(getApplicationContext());
	        HashMap<String, String> bilgiler = db.getUserDetails();
	        String uye_id = bilgiler.get("uye_id").toString();
	        String sifre = bilgiler.get("sifre").toString();
	        String mobil_session = bilgiler.get("mobil_session").toString();
	        String uye_turu = bilgiler.get("uye_turu").toString();
	        
	        params_mail.add(new BasicNameValuePair("servis", "mailgonder"));
	        params_mail.add(new BasicNameValuePair("ihale_id", send_ihale_id));
			params_mail.add(new BasicNameValuePair("mail", user_mail));
			params_mail.add(new BasicNameValuePair("uye_id", uye_id));
			params_mail.add(new BasicNameValuePair("sifre", sifre));
			params_mail.add(new BasicNameValuePair("mobil_session", mobil_session));
			params_mail.add(new BasicNameValuePair("uye_turu", uye_turu));
	        // getting JSON string from URL
			String json = jsonParser.makeHttpRequest("https://www.tender-service.example/webservice/servis.php","POST", params_mail,20000);
			try {
				// JSON Sonucunu Object Olarak Döndürme
				donus = new JSONObject(json);
				request_hata = donus.getString("request_hata");
				// sonucmesaji is read only when request_hata is "0". Otherwise donus_hata_mesaji
				// gets the connection message below.
				if (Integer.parseInt(request_hata) == 0) {
	                donus_hata_mesaji = donus.getString("sonucmesaji");
	                if (donus.getString("sonuc") != null) {
	                    // res is stored but not used by onPostExecute; only the message decides
	                    // what the user sees.
	                    res = donus.getString("sonuc");
	               }
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// An answer that can't be read is shown as a failed connection.
				request_hata = "1";
			}
			// The server's message becomes the toast text; a failed request gets the connection
			// message of the other screens, so it isn't taken for a mail sent.
			if (Integer.parseInt(request_hata) != 0)
				donus_hata_mesaji = "Sunucuya Bağlanamadı.Tekrar Deneyiniz";
			// If request_hata is 0 but sonucmesaji is missing, getString throws. request_hata then
			// becomes "1" and the connection message is returned.
			return donus_hata_mesaji;
		}
		@Override
		protected void onPostExecute(final String result) {
			// dismiss the dialog
			pDialog.dismiss();
			inputMail.getEditText().setText("");
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			// The screen closes after every attempt, including a failed one, so retrying means
			// opening it again.
			finish();
			
		}
	}
}
