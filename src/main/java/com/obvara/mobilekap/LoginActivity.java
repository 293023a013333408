/*
 * Runs the app's entry screen: an auto-advancing six-page slider of counts and captions, a button
 * that opens the credential login screen, and a demo button that asks the web service whether this
 * device may use a demo account. The slider has three parts. A Timer thread posts the Update
 * runnable to a main-thread Handler every three seconds. Update moves the ViewPager.
 * MyPagerAdapter builds each page from the static count strings. The demo check runs in
 * DemoKontrol. Its background step posts the device id and navigates on success, and its post step
 * shows an error dialog or a toast. Both steps share the fields request_hata, res and
 * donus_hata_mesaji.
 */
package com.obvara.mobilekap;

import Models.SplashPageModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import controlStatements.ConnectionDetector;
import controlStatements.DatabaseHandler;
import controlStatements.JSONParser;
import controlStatements.Sifrele;
import controlStatements.UserFunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private String hata_mesaji = "";
	private ConnectionDetector cd;
	private ProgressDialog pDialog;
	private String uye_no;
	private String uye_sifre;
	/**
	 * Holds the "sonuc" value parsed in the background, so that onPostExecute can pick the error
	 * case after the request ends.
	 */
	private String res;

	JSONParser jsonParser = new JSONParser();
	/**
	 * Written on the background thread by DemoKontrol and read in onPostExecute; a null or
	 * non-zero value ends in the connection toast.
	 */
	public String request_hata;
	public String donus_hata_mesaji;

	JSONObject donus = null;

	private Button giris_page, demo;
	/**
	 * Index of the next page the slider will show; only the Update runnable reads and advances it.
	 */
	int currentPage;
	/**
	 * Page count reported by the adapter; its res and veri_info arrays each hold six entries, so a
	 * larger value makes instantiateItem index past their ends.
	 */
	public static int NumberOfPages = 6;

	private ViewPager viewPager;

	private SplashPageModel splashPageModel;

	private Runnable Update;
	private Handler handler;
	private Timer swipeTimer;

	/**
	 * Count texts for slider pages 0 to 5; nothing in this class assigns them, so pages show
	 * whatever they hold when built.
	 */
	public static String ihale_sayisi, idare_sayisi, rapor_sayisi,
			ihale_inceleme, firma_sayisi, sonuc_sayisi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		cd = new ConnectionDetector(getApplicationContext());

		// Only warns; the screen still builds, and the demo listener checks connectivity again on
		// each tap.
		if (!cd.isConnectingToInternet()) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.internet_hata), Toast.LENGTH_LONG)
					.show();
		}

		splashPageModel = new SplashPageModel();	

		Sifrele sifrele = new Sifrele(getApplicationContext());
		// The device id kept here is what DemoKontrol sends as device_id.
		splashPageModel.setDevice_id(sifrele.Unique());		
		
		// Call UI Elements (Layout)
		setUIElements();

		/*** SLIDER START ***/
		viewPager = (ViewPager) findViewById(R.id.myfivepanelpager);
		MyPagerAdapter adapter = new MyPagerAdapter();

		viewPager.setAdapter(adapter);

		/** Start Slider **/
		handler = new Handler();

		// Create runnable for posting
		Update = new Runnable() {
			public void run() {
				// Worked wrap: setCurrentItem uses currentPage before the increment, so ticks show
				// pages 0 to 5 and leave it at 6, and the next tick resets it and shows page 0
				// again.
				if (currentPage == NumberOfPages) {
					currentPage = 0;
				}
				viewPager.setCurrentItem(currentPage++, true);
			}
		};

		// Slide show function call
		swipeTimer = new Timer();
		// First tick after 100 ms, then every 3000 ms; the timer thread only posts Update, so the
		// pager is touched on the thread that created the Handler in onCreate.
		swipeTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.post(Update);
			}
		}, 100, 3000);

		/** Finish Slider **/

		/*** SLIDER FINISH ***/

		giris_page.setOnClickListener(login_listener);
		demo.setOnClickListener(demo_listener);

	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the timer thread, so no further Update posts reach a pager whose
		// activity is gone.
		super.onDestroy();
		// The slider's timer ends with the screen.
		swipeTimer.cancel();
	}

	/**
	 * Must run before onCreate attaches the listeners, or giris_page and demo are still null.
	 */
	public void setUIElements() {
		giris_page = (Button) findViewById(R.id.btnGiris);
		demo = (Button) findViewById(R.id.btndemo);

	}

	/*
	 * Login page button listener
	 */
	View.OnClickListener login_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent tologin = new Intent(getApplicationContext(),
					LoginMainActivity.class);
			// With CLEAR_TOP and finish, no copy of this screen remains; the login screen's back
			// handler starts a fresh one.
			tologin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(tologin);
			finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

		}
	};

	/*
	 * Demo page Listener
	 */
	View.OnClickListener demo_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Connectivity is checked again here because the warning in onCreate does not block
			// the button.
			if (cd.isConnectingToInternet()) {
				
				new DemoKontrol().execute();
				
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.internet_hata), Toast.LENGTH_LONG)
						.show();
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dönüs;
		// Only the first back event (repeat count 0) opens the dialog; repeats from a held key go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			// Setting Dialog Title
			alertDialog.setTitle("Uyarı");

			// Setting Dialog Message
			alertDialog.setMessage("Çıkış Yapmak İstediğinize Emin misiniz?");

			alertDialog.setIcon(R.drawable.hata_icon);

			// Setting Positive "Yes" Button
			alertDialog.setPositiveButton("Evet",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// Killing its own process ends the whole app, not just this activity.
							int pid = Process.myPid();
							Process.killProcess(pid);

						}
					});

			// Setting Negative "NO" Button
			alertDialog.setNegativeButton("Hayır",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			// Showing Alert Message
			alertDialog.show();

			// Returning true consumes the back press, so the activity stays open unless the user
			// picks the positive button.
			dönüs = true;
		} else
			dönüs = super.onKeyDown(keyCode, event);

		return dönüs;
	}

	/* SLIDER ADAPTOR */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {

			return NumberOfPages;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// instantiateItem returns the page layout itself as its key, so identity is the right
			// match.
			return view == object;

		}

		/**
		 * Drawables indexed by page position, parallel to veri_info and to the count mapping in
		 * instantiateItem.
		 */
		int res[] = new int[] { R.drawable.aktif_ihale_new,
				R.drawable.click_info_new, R.drawable.firma_bilgisi_new,
				R.drawable.idare_bilgisi_info_new, R.drawable.rapor_info_new,
				R.drawable.ihale_sonuc_new };

		int veri_info[] = new int[] { R.string.aktif_header,
				R.string.goruntuleme_header, R.string.firma_header,
				R.string.idare_header, R.string.gonderim_header,
				R.string.sonuc_header };

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			// Each page is an image on the left and a vertical column on the right, with the count
			// (22, bold) above the caption (18, asset font).
			ImageView info = new ImageView(LoginActivity.this);

			TextView veri_sayisi = new TextView(LoginActivity.this);
			TextView text_information = new TextView(LoginActivity.this);
			text_information.setTextColor(LoginActivity.this.getResources()
					.getColor(R.color.extra_info_color));
			veri_sayisi.setTextColor(LoginActivity.this.getResources()
					.getColor(R.color.extra_info_color));

			veri_sayisi.setTextSize(22);
			veri_sayisi.setTypeface(null, Typeface.BOLD);

			text_information.setTextSize(18);
			Typeface myCustomeFont = Typeface.createFromAsset(getAssets(),
					"fonts/Avenir.ttc");
			text_information.setTypeface(myCustomeFont);

			// Layout Adding
			LinearLayout layout_textview = new LinearLayout(LoginActivity.this);
			layout_textview.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// A 20 px left margin keeps the text column off the image.
			params.setMargins(20, 0, 0, 0);
			params.gravity = Gravity.CENTER_VERTICAL;
			layout_textview.setLayoutParams(params);

			layout_textview.addView(veri_sayisi);
			layout_textview.addView(text_information);

			// Mapping of positions to counts: 0 ihale_sayisi, 1 ihale_inceleme, 2 firma_sayisi, 3
			// idare_sayisi, 4 rapor_sayisi, 5 sonuc_sayisi. This differs from the order in which
			// the statics are declared.
			if (position == 0) {

				veri_sayisi.setText(ihale_sayisi);

				text_information.setText(veri_info[position]);

				
			} else if (position == 1) {

				veri_sayisi.setText(ihale_inceleme);

				text_information.setText(veri_info[position]);

				
			} else if (position == 2) {

				veri_sayisi.setText(firma_sayisi);

				text_information.setText(veri_info[position]);

				
			} else if (position == 3) {

				veri_sayisi.setText(idare_sayisi);

				text_information.setText(veri_info[position]);

				

			} else if (position == 4) {

				veri_sayisi.setText(rapor_sayisi);

				text_information.setText(veri_info[position]);

				
			} else if (position == 5) {

				veri_sayisi.setText(sonuc_sayisi);

				text_information.setText(veri_info[position]);

				

			}										
						
			LinearLayout layout = new LinearLayout(LoginActivity.this);
			layout.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			layout.setGravity(Gravity.CENTER);
			layout.setLayoutParams(layoutParams);
			// position must stay within 0 to 5, the bounds of res.
			info.setImageResource(res[position]);

			layout.addView(info);
			layout.addView(layout_textview);

			// The adapter adds the page to the container itself; the returned layout is the object
			// destroyItem later receives.
			collection.addView(layout);

			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			// The cast holds because instantiateItem only returns LinearLayout pages.
			container.removeView((LinearLayout) view);
		}

	}

	/* Finish Slider Adaptor */	
	
	class DemoKontrol extends AsyncTask<Void, Void, Void> {		

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("Kontrol Ediliyor");
			pDialog.setIndeterminate(true);
			// Not cancelable, so the user can't act during the request; onPostExecute dismisses
			// it.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... unused) {			
			List<NameValuePair> params = new ArrayList<NameValuePair>();			
			
			params.add(new BasicNameValuePair("servis", "demo_kontrol"));			
			params.add(new BasicNameValuePair("device_id", splashPageModel
					.getDevice_id()));

			// Blocking call on the background thread; the returned string is parsed just below.
			String json = jsonParser.makeHttpRequest(
					"https://www.service.example/webservice/servis.php", "POST",
					params, 20000);

			UserFunctions userFunction = new UserFunctions();

			try {

				// A null or malformed response throws into the catch and leaves request_hata as it
				// was.
				donus = new JSONObject(json);

				request_hata = donus.getString("request_hata");

				// A request_hata of 0 means the service handled the request. The outcome is then
				// in sonuc: 1 stores a demo user and opens the menu, 0 opens Demo, and 2 is shown
				// as an error dialog in onPostExecute.
				if (Integer.parseInt(request_hata) == 0) {
					donus_hata_mesaji = donus.getString("sonucmesaji");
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
							// Runs after logoutUser, so the demo user is stored alone, with an
							// empty password field and the type "demo".
							db.addUser(json_uye.getString("id"),
									json_uye.getString("isim"), "",
									donus.getString("mobil_session"), "demo");									

							Intent anamenutab = new Intent(
									getApplicationContext(), TabSliderMenu.class);

							// Close all views before launching Dashboard
							anamenutab.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(anamenutab);

							// Close Login Screen
							finish();
							overridePendingTransition(R.anim.left_to_right,
									R.anim.right_to_left);

						} else if (Integer.parseInt(res) == 0) {

							// This screen is not finished here, so backing out of Demo returns to
							// it.
							Intent intent_demo = new Intent(getApplicationContext(),Demo.class);
							intent_demo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent_demo);
							overridePendingTransition(R.anim.left_to_right,
									R.anim.right_to_left);							

						}

					}
				}
			} catch (Exception e) {
				// Failures are only logged; onPostExecute judges from whatever request_hata then
				// holds.
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void unused) {
			// Dismissed first so the dialog or toast below is not hidden behind it.
			pDialog.dismiss();

			runOnUiThread(new Runnable() {
				public void run() {

					// A missing or unparsable response leaves request_hata unset
					if (request_hata != null && Integer.parseInt(request_hata) == 0) {
						// Only sonuc 2 gets a dialog; 1 and 0 already navigated in the background,
						// and any other value shows nothing.
						if (res != null && Integer.parseInt(res) == 2) {
							android.app.AlertDialog alertDialog = new AlertDialog.Builder(
									LoginActivity.this).create();

							// Setting Dialog Title
							alertDialog.setTitle("Hata");

							// Setting Dialog Message
							alertDialog.setMessage(donus_hata_mesaji);

							alertDialog.setIcon(R.drawable.hata_icon);

							// Setting OK Button
							alertDialog.setCancelable(false);
							// The OK button only dismisses the dialog.
							alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
									"Tamam", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {

										}
									});

							// Showing Alert Message
							alertDialog.show();

						} 

					} else {
						// Reached when request_hata is null or non-zero.
						Toast.makeText(
								getApplicationContext(),
								"Sunucuya Bağlanamadı.Tekrar Deneyiniz",
								Toast.LENGTH_SHORT).show();
					}

				}
			});

		}

	}
}
