/*
 * Signs a member in with a member number or e-mail and a password. The tap handler requires a
 * password of at least six characters and a non-empty id, and otherwise shows the collected error
 * text. When both pass and the device is online, GirisKontrol posts the SHA-1 of the password with
 * the push registration id and device id. On sonuc 1 it stores the user and opens the tabbed menu.
 * On sonuc 0 onPostExecute shows the server's message and clears the password field. Back returns
 * to the slider screen.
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
import android.view.KeyEvent;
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
import org.json.JSONObject;

public class LoginMainActivity extends BaseActivity {
	
	/**
	 * Error text built up during validation; only the OK button of the error dialog resets it.
	 */
	private String hata_mesaji = "";
	
	private ConnectionDetector cd;
	
	private ProgressDialog pDialog;
	
	private String uye_no;
	private String uye_sifre;
	
	/**
	 * Holds "sonuc" from the background step for the check in onPostExecute.
	 */
	private String res;
	
	private Button giris;
	private Button forget_password;	
	
	private FloatLabel login_uye_no;
	private FloatLabel login_password_no;
	
	private SplashPageModel splashPageModel;
	
	JSONParser jsonParser = new JSONParser();
	public String request_hata;
	public String donus_hata_mesaji;

	JSONObject donus = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_main);
		
		cd = new ConnectionDetector(getApplicationContext());

		if (!cd.isConnectingToInternet()) {

			Toast.makeText(getApplicationContext(),
					getString(R.string.internet_hata), Toast.LENGTH_LONG)
					.show();

		}	
		
		splashPageModel = new SplashPageModel();

		Sifrele sifrele = new Sifrele(getApplicationContext());
		splashPageModel.setDevice_id(sifrele.Unique());						
		
		//Call UI Elements
		setUIElements();
		
		giris.setOnClickListener(login_main_listener);
		forget_password.setOnClickListener(forget_listener);
		
	}

	/* Set UI Elements to be touched */
	private void setUIElements() {
		login_uye_no = (FloatLabel) findViewById(R.id.login_uye_no);		
		login_password_no = (FloatLabel) findViewById(R.id.login_password_no);	
		giris = (Button) findViewById(R.id.btnLogin);
		forget_password = (Button) findViewById(R.id.button_parolami_unuttum);
		
	}
	
	/* Forget Password listener */
	View.OnClickListener forget_listener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent_toforget = new Intent(getApplicationContext(),ForgetPassword.class);
			startActivity(intent_toforget);
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
						
		}
	};
	
	/* Login Main Activity Listener */
	View.OnClickListener login_main_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The FloatLabel widgets wrap EditTexts, so the text is read from those.
			uye_no = login_uye_no.getEditText().getText().toString();			
			uye_sifre = login_password_no.getEditText().getText().toString();
					
			
			int sifre_karakter = uye_sifre.length();
			// Worked case: a 6-character password with id "12" passes; a 5-character password or
			// an empty id goes to the error branch.
			if (sifre_karakter >= 6 && !(uye_no.matches(""))) {

				if (cd.isConnectingToInternet()) {
					new GirisKontrol().execute();

				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.internet_hata),
							Toast.LENGTH_LONG).show();
				}

			} else {
				// The two checks are separate, so both messages accumulate; a 3-character password
				// with an empty id shows both lines.
				if (sifre_karakter < 6)
					hata_mesaji += "Şifre 6 Karakterden Az Olamaz\n";
				  if (uye_no.matches(""))
					hata_mesaji += "Uye No yada E-Mail Alanı Boş Olamaz";

				android.app.AlertDialog alertDialog = new AlertDialog.Builder(
						LoginMainActivity.this).create();

				// Setting Dialog Title
				alertDialog.setTitle("Hata");
				// Setting Dialog Message
				alertDialog.setMessage(hata_mesaji);
				// Setting Icon to Dialog
				alertDialog.setIcon(R.drawable.hata_icon);
				// Setting Cancelable False Button
				alertDialog.setCancelable(false);
				// Setting OK Button
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Tamam",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								
								login_password_no.getEditText().setText("");
								
								// The dialog can't be cancelled, so OK is the only way out;
								// resetting here keeps messages from piling up across failed taps.
								hata_mesaji = "";
							}
						});

				// Showing Alert Message
				alertDialog.show();
			}

		}
	};
	
	class GirisKontrol extends AsyncTask<Void, Void, Void> {
		/**
		 * Per-task copy of "sonucmesaji", shown in the wrong-credentials dialog.
		 */
		private String donus_giris_hata_mesaji;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(LoginMainActivity.this);
			pDialog.setMessage("Giriş Yapılıyor...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... unused) {

			UserFunctions userFunction = new UserFunctions();

			// Only this hash is sent and stored, not the typed password.
			String sifre_sha1 = UserFunctions.sha1(uye_sifre);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			SharedPreferences reg_prefs = getSharedPreferences(
					SplashScreen.class.getSimpleName(), Context.MODE_PRIVATE);
			// Read from the SplashScreen class's preferences file; it falls back to an empty
			// string when no id is stored.
			String registration_id = reg_prefs.getString("registration_id", "");

			params.add(new BasicNameValuePair("servis", "giris"));
			params.add(new BasicNameValuePair("mail", uye_no));
			params.add(new BasicNameValuePair("sifre", sifre_sha1));
			params.add(new BasicNameValuePair("push_id", registration_id));
			params.add(new BasicNameValuePair("deviceOS", "android"));	
			params.add(new BasicNameValuePair("device_id", splashPageModel
					.getDevice_id()));			

			String json = jsonParser.makeHttpRequest(
					"https://www.service.example/webservice/servis.php", "POST",
					params, 20000);

			try {

				donus = new JSONObject(json);

				request_hata = donus.getString("request_hata");

				// sonuc 1 is success and is handled here; sonuc 0 is left for the dialog in
				// onPostExecute.
				if (Integer.parseInt(request_hata) == 0) {
					donus_giris_hata_mesaji = donus.getString("sonucmesaji");
					// Checking for SUCCESS TAG

					if (donus.getString("sonuc") != null) {
						res = donus.getString("sonuc");
						if (Integer.parseInt(res) == 1) {

							// logged in successfully***
							DatabaseHandler db = new DatabaseHandler(
									getApplicationContext());
							JSONObject json_uye = donus.getJSONObject("uyelik");

							// Clear all previous data in database
							userFunction.logoutUser(getApplicationContext());
							// Stores the password hash and the type "uye", where the demo path
							// stores an empty password and "demo".
							db.addUser(json_uye.getString("id"),
									json_uye.getString("isim"), sifre_sha1,
									donus.getString("mobil_session"), "uye");									
												

							Intent anamenutab = new Intent(
									getApplicationContext(), TabSliderMenu.class);

							// Close all views before launching Dashboard
							anamenutab.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(anamenutab);

							// Close Login Screen
							finish();
							overridePendingTransition(R.anim.left_to_right,
									R.anim.right_to_left);							
						
						} 

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Forcing null makes onPostExecute show the connection toast, even if an earlier
				// attempt left request_hata at 0.
				request_hata = null;
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void unused) {
			pDialog.dismiss();

			runOnUiThread(new Runnable() {
				public void run() {

					// A missing or unparsable response leaves request_hata unset
					if (request_hata != null && Integer.parseInt(request_hata) == 0) {
						// sonuc 0 means the service rejected the credentials; OK clears only the
						// password field.
						if (res != null && Integer.parseInt(res) == 0) {
							android.app.AlertDialog alertDialog = new AlertDialog.Builder(
									LoginMainActivity.this).create();

							// Setting Dialog Title
							alertDialog.setTitle("Hata");

							// Setting Dialog Message
							alertDialog.setMessage(donus_giris_hata_mesaji);

							alertDialog.setIcon(R.drawable.hata_icon);

							// Setting OK Button
							alertDialog.setCancelable(false);
							alertDialog.setButton(
									DialogInterface.BUTTON_POSITIVE, "Tamam",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											login_password_no.getEditText().setText("");

										}
									});

							// Showing Alert Message
							alertDialog.show();

						} 

					} else {
						// Shown for a null or non-zero request_hata, including any parse failure.
						Toast.makeText(getApplicationContext(),
								getString(R.string.internet_hata),
								Toast.LENGTH_LONG).show();
					}

				}
			});

		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The slider screen finished itself when it opened this one, so back starts it anew before
		// finishing here.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			
			Intent intent_back = new Intent(getApplicationContext(),LoginActivity.class);
			startActivity(intent_back);			
			finish();
			
		} 				
					
		return super.onKeyDown(keyCode, event);
	}
}
