/*
 * Acts as the app's main screen: on creation it checks the locally stored login and, for a
 * signed-in user, builds a navigation drawer, shows the home fragment and wires the drawer toggle.
 * Otherwise it runs CountInfoKontrol in the background, which fetches home-screen counts from the
 * web service and replaces this screen with LoginActivity. Drawer taps pass through
 * DrawerItemClickListener into selectItem, which clears the fragment back stack and swaps the main
 * content. The exit item instead asks for confirmation, logs out and restarts this activity. The
 * static AjandaJson.tabSliderPosition and the flags control, isMenuClicked and controlunity are
 * shared between the click listener, selectItem and onBackPressed to decide what a tap or a back
 * press does.
 */
package com.obvara.mobilekap;

import Functions.AjandaJson;

import Models.NavItem;

import DalviLio.HakkimizdaFragment;
import DalviLio.IhaleSonucFragment;
import DalviLio.KazananFirmaFragment;
import DalviLio.KikKararlariFragment;

import DalviVel.FragmentAjandam;
import DalviVel.FragmentRaporlarim;
import DalviVel.NavListAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import controlStatements.DatabaseHandler;
import controlStatements.JSONParser;
import controlStatements.UserFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TabSliderMenu extends ActionBarActivity {

	/**
	 * Drawer entries, one per navTitles element in the same order, so a list position is the same
	 * number selectItem switches on.
	 */
	private List<NavItem> listNavItems;
	/**
	 * Holds only the home fragment, used once in onCreate for the initial content.
	 */
	private List<Fragment> listFragments;

	// slide menu items
	private String[] navTitles = { "Ana Sayfa", "Takip Ettiklerim",
			"İhale Alarmı", "Arşiv & Sonuçlar", "Kazanan Firmalar",
			"KİK Kararları", "Bilgilerim", "Hakkımızda", "Çıkış" };

	private DrawerLayout drawerLayout;
	private ListView lvNav;
	private RelativeLayout drawerPane;
	private ActionBarDrawerToggle actionBarDrawerToggle;
	/**
	 * Last fragment chosen by selectItem; it is never reset, so choosing the exit item keeps the
	 * previous choice here.
	 */
	private Fragment fragment;
	private TextView txt_welcome_msg, actionbar_title;

	private UserFunctions userFunctions;

	private String uye_ismi;

	/**
	 * When true and back pops the last back-stack entry, home is selected again; selectItem clears
	 * it.
	 */
	public static boolean controlunity = false;

	/**
	 * Read from the "giris" intent extra with default 0; the value 1 triggers the welcome toast.
	 */
	public static int giris;

	/**
	 * True while home is current; false after another drawer item, so a back press on an empty
	 * back stack returns home instead of asking to quit.
	 */
	private boolean control = true;

	public static int start_tab;

	public static int bilgilendirme;

	private Stack<String> stack = new Stack<String>();

	/**
	 * Set by selectItem for the exit item and checked right after to show the logout dialog; each
	 * path clears it again.
	 */
	public static Boolean isClickNo = false;
	private Boolean isClickExit = false;

	public static Boolean anaSayfaOpen = false;

	// Sliding menüde tıklandığında aynı fragmentın bir daha açılmaması için
	private boolean isMenuClicked = true;

	/**
	 * Clears isMenuClicked so the listener's same-item shortcut is skipped, then simulates a tap
	 * on position 0; e.g. with home already recorded as position 0, the else branch still runs and
	 * selectItem(0) reloads it.
	 */
	public void menuClickListener(MenuItem item) {
		isMenuClicked = false;
		lvNav.performItemClick(lvNav.getAdapter().getView(0, null, null), 0,
				lvNav.getItemIdAtPosition(0));
	}

	/**
	 * Chooses by the number of back-stack entries: pop one, return home, or ask to quit.
	 */
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		int kalan = fm.getBackStackEntryCount();

		if (kalan == 0) {
			// An empty stack means home will be current, so the recorded drawer position is reset
			// to 0.
			AjandaJson.tabSliderPosition = 0;
			if (control == false) {
				control = true;
				selectItem(0);
			} else {
				showAlertDialog();

			}
		} else if (kalan > 0) {
			// With one entry left and controlunity set, home is reloaded before the pop.
			if (kalan == 1 && controlunity) {
				controlunity = false;
				selectItem(0);
			}
			fm.popBackStack();
		} else {

			super.onBackPressed();
		}

	}

	/**
	 * Yes ends the app process; No only dismisses the dialog.
	 */
	public void showAlertDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Uyarı");
		alertDialog.setMessage("Çıkış Yapmak İstediğinize Emin misiniz?");
		alertDialog.setIcon(R.drawable.hata_icon);

		alertDialog.setPositiveButton("Evet",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Kills the whole process at once, without finishing activities or running
						// their callbacks.
						android.os.Process.killProcess(android.os.Process.myPid());

					}
				});
		alertDialog.setNegativeButton("Hayır",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		alertDialog.show();
	}

	/**
	 * popBackStack with a null name and POP_BACK_STACK_INCLUSIVE pops every entry; the pops are
	 * queued, and with zero entries the loop does nothing.
	 */
	public void removeAllBackStack() {

		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		for (int i = 0; i < count; i++) {
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}

	}

	/**
	 * With isBack false the back stack is cleared first, so the new screen is the only entry; with
	 * isBack true entries pile up and each back press pops one. commitAllowingStateLoss lets the
	 * commit run even after the activity state is saved.
	 */
	public void setFragment(int layout, Fragment fragment, boolean isBack) {
		if (!isBack) {
			removeAllBackStack();
		}
		FragmentTransaction fTransaction = getSupportFragmentManager()
				.beginTransaction();
		fTransaction.replace(layout, fragment);
		fTransaction.addToBackStack(null);
		fTransaction.commitAllowingStateLoss();
	}

	/*----- Google Analytics with Tracker ----*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// onCreate takes one of two paths depending on whether UserFunctions finds a logged-in
		// user.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tab_slider_menu);

		// A screen view named "Ana Sayfa" is sent on every creation, including the not-logged-in
		// path.
		Tracker t = ((MyApp) getApplication())
				.getTracker(MyApp.TrackerName.APP_TRACKER); // Get tracker.
		t.setScreenName("Ana Sayfa"); // Set screen name.
		t.send(new HitBuilders.ScreenViewBuilder().build()); // Send a screen
																// view.

		giris = getIntent().getIntExtra("giris", 0);

		userFunctions = new UserFunctions();

		// Check login status in database
		if (userFunctions.isUserLoggedIn(getApplicationContext())) {

			// actionbar_title is assigned only in this branch, so changeActionBarText relies on
			// the user being logged in.
			getSupportActionBar().setDisplayOptions(
					ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setCustomView(R.layout.action_bar_title);

			actionbar_title = ((TextView) getSupportActionBar().getCustomView()
					.findViewById(R.id.actionBar_centered));

			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// The drawer icon replaces the up arrow; taps on it reach onOptionsItemSelected and
			// the toggle.
			getSupportActionBar().setHomeAsUpIndicator(
					R.drawable.sliding_drawer_new);

			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

			drawerPane = (RelativeLayout) findViewById(R.id.drawer_pane);
			lvNav = (ListView) findViewById(R.id.nav_list);
			txt_welcome_msg = (TextView) findViewById(R.id.txt_welcome_msg);

			// Getting user details from SQLite
			DatabaseHandler db = new DatabaseHandler(getApplicationContext());
			HashMap<String, String> userDetails = db.getUserDetails();

			// A missing "uye_isim" key makes get return null and toString throw; the catch leaves
			// the welcome text unset and uye_ismi null.
			try {
				uye_ismi = userDetails.get("uye_isim").toString();
				txt_welcome_msg.setText("Sayın " + uye_ismi + " Hoşgeldiniz");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (giris == 1) {
				Toast.makeText(getApplicationContext(),
						"Hoşgeldiniz " + uye_ismi, Toast.LENGTH_SHORT).show();
			}

			Typeface face = Typeface.createFromAsset(this.getAssets(),
					"fonts/Avenir.ttc");
			txt_welcome_msg.setTypeface(face);

			listNavItems = new ArrayList<NavItem>();

			// Order must match the positions handled in selectItem: index 8 is the exit
			// item.
			listNavItems.add(new NavItem(navTitles[0]));
			listNavItems.add(new NavItem(navTitles[1]));
			listNavItems.add(new NavItem(navTitles[2]));
			listNavItems.add(new NavItem(navTitles[3]));
			listNavItems.add(new NavItem(navTitles[4]));
			listNavItems.add(new NavItem(navTitles[5]));
			listNavItems.add(new NavItem(navTitles[6]));
			listNavItems.add(new NavItem(navTitles[7]));
			listNavItems.add(new NavItem(navTitles[8]));

			NavListAdapter navListAdapter = new NavListAdapter(
					getApplicationContext(), R.layout.item_nav_list,
					listNavItems);
			// The adapter renders each NavItem with item_nav_list.
			lvNav.setAdapter(navListAdapter);

			// Initialize Fragments
			listFragments = new ArrayList<Fragment>();
			listFragments.add(new AnaSayfaFragment());

			// Set Default Item
			FragmentManager fragmentManager = getSupportFragmentManager();
			// The first content is committed without addToBackStack, so back from home sees an
			// empty stack and shows the quit dialog.
			fragmentManager.beginTransaction()
					.replace(R.id.main_content, listFragments.get(0)).commit();
			lvNav.setItemChecked(0, true);

			drawerLayout.closeDrawer(drawerPane);

			lvNav.setOnItemClickListener(new DrawerItemClickListener());

			// On open the keyboard is hidden and invalidateOptionsMenu rebuilds the action-bar
			// menu; on close only the menu is rebuilt.
			actionBarDrawerToggle = new ActionBarDrawerToggle(this,
					drawerLayout, R.string.drawer_opened, R.string.drawer_closed) {
				@Override
				public void onDrawerOpened(View drawerView) {
					hideKeyboard();
					invalidateOptionsMenu();
					super.onDrawerOpened(drawerView);
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					invalidateOptionsMenu();
					super.onDrawerClosed(drawerView);
				}
			};
			drawerLayout.setDrawerListener(actionBarDrawerToggle);

		} else {
			// user is not logged in: show login screen with the home screen counts
			new CountInfoKontrol().execute();
		}

	}

	/**
	 * Does nothing when no view has focus.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * Slide menu item click listener
	 * */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {

		/**
		 * Only the DrawerItemClickListener path sets AjandaJson.tabSliderPosition.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A tap on the item already showing only closes the drawer, e.g. tapping Ana Sayfa
			// while on home; menuClickListener sets isMenuClicked false to skip this.
			if (AjandaJson.tabSliderPosition == position && isMenuClicked) {
				drawerLayout.closeDrawer(drawerPane);
				isMenuClicked = true;
			} else {
				// control stays true only for position 0, which onBackPressed reads.
				control = false;
				if (position == 0)
					control = true;
				isMenuClicked = true;

				// Recorded before loading so a repeat tap on the same item is recognized next
				// time. The exit item opens no screen of its own, so the one still showing stays
				// recorded and a second tap on the exit item asks again.
				if (position != 8)
					AjandaJson.tabSliderPosition = position;

				selectItem(position);
			}
		}

	}

	/**
	 * Builds the chosen screen and commits it in place of the current content after clearing the
	 * back stack; position 8 leads to the logout dialog instead.
	 */
	public void selectItem(int position) {
		android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();

		// Each drawer choice starts from an empty back stack, so back from any drawer screen goes
		// to onBackPressed's empty-stack case.
		removeAllBackStack();
		controlunity = false;

		switch (position) {
		case 0:
			fragment = new AnaSayfaFragment();
			break;
		case 1:
			fragment = new FragmentAjandam();
			break;
		
		case 2:
			fragment = new FragmentRaporlarim();
			break;
			
		case 3:
			fragment = new IhaleSonucFragment();
			break;

		case 4:
			fragment = new KazananFirmaFragment();
			break;

		case 5:
			fragment = new KikKararlariFragment();
			break;

		case 6:
			fragment = new UyeBilgilerFragment();
			break;

		case 7:
			fragment = new HakkimizdaFragment();
			break;

		// No fragment is assigned here, so the field keeps whatever the last choice was.
		case 8:
			isClickNo = true;
			break;

		// Positions past 8 leave the fragment unchanged and show it again.
		default:
			break;
		}

		// This branch also runs for the exit item whenever an earlier choice left a fragment; it
		// re-commits that fragment before the dialog.
		if (fragment != null) {

			// Plain commit, unlike setFragment, throws if called after the activity state has been
			// saved.
			fragmentManager.beginTransaction()
					.replace(R.id.main_content, fragment).commit();

			if (isClickNo) {
				isClickNo = false;
				drawerLayout.closeDrawer(drawerPane);
								
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("Uyarı");
				alertDialog
						.setMessage("Çıkış Yapmak İstediğinize Emin Misiniz?\nKayıt Bilgileriniz Telefondan Silinecektir");
				alertDialog.setIcon(R.drawable.hata_icon);

				alertDialog.setPositiveButton("Evet",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Logout runs before TabSliderMenu starts again, so it finds no
								// stored user and opens the login screen with the counts.
								userFunctions
										.logoutUser(getApplicationContext());

								// Logout runs first, so the restarted activity finds no stored
								// user and takes the login path.
								isClickNo = false;
								Intent i = new Intent(
										getApplicationContext(),
										TabSliderMenu.class);
								// Clears any activities above an existing TabSliderMenu in the
								// task.
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);

								// Closing dashboard screen
								finish();

							}
						});

				alertDialog.setNegativeButton("Hayır",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								isClickNo = false;

							}
						});

				alertDialog.show();

			} else {
				// Highlight the selected item and close the drawer
				lvNav.setItemChecked(position, true);
				// Closing the drawer after checking the item keeps the highlight and the visible
				// screen in step.
				drawerLayout.closeDrawer(drawerPane);

			}
		} else {

			// Reached only when no fragment has been chosen yet in this activity, e.g. the exit
			// item is the first tap.
			if (isClickNo) {
				isClickNo = false;
				drawerLayout.closeDrawer(drawerPane);
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("Uyarı");
				alertDialog
						.setMessage("Çıkış Yapmak İstediğinize Emin Misiniz?\nKayıt Bilgileriniz Telefondan Silinecektir");
				alertDialog.setIcon(R.drawable.hata_icon);

				alertDialog.setPositiveButton("Evet",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								userFunctions
										.logoutUser(getApplicationContext());

								isClickNo = false;
								Intent i = new Intent(
										getApplicationContext(),
										TabSliderMenu.class);
								// Same restart as the branch above: logout, a fresh TabSliderMenu
								// with CLEAR_TOP, then finish.
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);

								// Closing dashboard screen
								finish();

							}
						});

				alertDialog.setNegativeButton("Hayır",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								isClickNo = false;

							}
						});

				alertDialog.show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle returns true when the tap was on the drawer icon and it opened or closed the
		// drawer.
		if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Tab content factory that returns an empty zero-size view for each tab.
	 */
	class FakeContent implements TabHost.TabContentFactory {
		private final Context mContext;

		public FakeContent(Context context) {
			mContext = context;
		}

		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumHeight(0);
			v.setMinimumWidth(0);
			return v;
		}
	}

	/**
	 * actionbar_title is set only when onCreate found a logged-in user.
	 */
	public void changeActionBarText(String text) {
		actionbar_title.setText(text);
	}

	/**
	 * Asks the service for home screen counts and, on success, opens the login screen with them as
	 * string extras and in its static fields, which its slider reads.
	 */
	class CountInfoKontrol extends AsyncTask<Void, Void, Void> {
		// Creating JSON Parser object
		JSONParser jsonParser = new JSONParser();

		/**
		 * Parsed service reply; its "sonucmesaji" is kept in donus_hata_mesaji for the failure
		 * toast.
		 */
		protected JSONObject donus_count_info = null;
		protected String donus_hata_mesaji;

		protected String res;
		protected String request_hata;

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Everything, including opening LoginActivity, happens here on the background thread;
		 * onPreExecute and onPostExecute do nothing.
		 */
		@Override
		protected Void doInBackground(Void... unused) {

			// Gerekli post parametrelerini ekle
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// The single POST parameter servis=anaekran selects the home-screen count request.
			params.add(new BasicNameValuePair("servis", "anaekran"));

			// 20000 is passed as JSONParser's fourth argument together with the URL, method and
			// parameters.
			String json = jsonParser.makeHttpRequest(
					"https://www.tender-portal.example/webservice/servis.php",
					"POST", params, 20000);

			try {

				donus_count_info = new JSONObject(json);

				// Only request_hata equal to 0 goes on to read the result; any other number does
				// nothing.
				request_hata = donus_count_info.getString("request_hata");

				if (Integer.parseInt(request_hata) == 0) {

					donus_hata_mesaji = donus_count_info
							.getString("sonucmesaji");

					if (donus_count_info.getString("sonuc") != null) {

						res = donus_count_info.getString("sonuc");

						// A result of 1 carries six nested objects under "anaekran", each holding
						// its count as the string "sayi".
						if (Integer.parseInt(res) == 1) {

							JSONObject jsonObject = donus_count_info
									.getJSONObject("anaekran");

							JSONObject json_ihale = jsonObject
									.getJSONObject("ihale_sayisi");
							String ihale_sayisi = json_ihale.getString("sayi");

							JSONObject json_sonuc = jsonObject
									.getJSONObject("sonuc_sayisi");
							String sonuc_sayisi = json_sonuc.getString("sayi");

							JSONObject json_firma = jsonObject
									.getJSONObject("firma_sayisi");
							String firma_sayisi = json_firma.getString("sayi");

							JSONObject json_idare = jsonObject
									.getJSONObject("idare_sayisi");
							String idare_sayisi = json_idare.getString("sayi");

							JSONObject json_rapor = jsonObject
									.getJSONObject("rapor_sayisi");
							String rapor_sayisi = json_rapor.getString("sayi");

							JSONObject json_inceleme = jsonObject
									.getJSONObject("ihale_inceleme");
							String ihale_inceleme = json_inceleme
									.getString("sayi");

							Intent login = new Intent(
									getApplicationContext(),
									LoginActivity.class);

							login.putExtra("ihale_sayisi", ihale_sayisi);
							login.putExtra("sonuc_sayisi", sonuc_sayisi);
							login.putExtra("firma_sayisi", firma_sayisi);
							login.putExtra("idare_sayisi", idare_sayisi);
							login.putExtra("rapor_sayisi", rapor_sayisi);
							login.putExtra("ihale_inceleme", ihale_inceleme);
							// The counts are stored both as extras and in LoginActivity's static
							// fields, so both places hold the same six values.
							LoginActivity.ihale_sayisi = ihale_sayisi;
							LoginActivity.sonuc_sayisi = sonuc_sayisi;
							LoginActivity.firma_sayisi = firma_sayisi;
							LoginActivity.idare_sayisi = idare_sayisi;
							LoginActivity.rapor_sayisi = rapor_sayisi;
							LoginActivity.ihale_inceleme = ihale_inceleme;

							// startActivity and finish are called from the background thread, and
							// this screen closes once the login screen starts.
							login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(login);

							// Closing dashboard screen
							finish();

						} else if (Integer.parseInt(res) == 0) {

							// A toast is shown from the main thread.
							runOnUiThread(new Runnable() {
								// The service's result message is shown when the result is 0; any
								// other value shows nothing.
								public void run() {
									Toast.makeText(getApplicationContext(),
											donus_hata_mesaji, Toast.LENGTH_SHORT)
											.show();
								}
							});

						}
					}

				}

			} catch (JSONException e) {
				// A missing key or malformed reply is only logged, so no login screen opens and
				// the activity stays on its bare layout.
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Void unused) {

		}

	} // end CountInfoKontrol

} // end all
