/*
 * Shared helpers for fragments hosted in TabSliderMenu: hiding the keyboard, setting a bundled
 * font, showing a blocking progress dialog, and calling the web service as the stored member. A
 * screen shows ilerlemeGoster, runs uyeIstegi, which blocks on the HTTP request, and hands the
 * answer to sonucKontrol on the main thread. sonucKontrol returns true only for sonuc "1";
 * otherwise it shows the message, logs out or restarts the app. uyeIstegi reads credentials from
 * the local login table and writes the renewed session back to row id 1, the same row that
 * BilgiEkle updates.
 */
package com.obvara.mobilekap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import controlStatements.DatabaseHandler;
import controlStatements.JSONParser;
import controlStatements.Sifrele;
import controlStatements.UserFunctions;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment{

    public TabSliderMenu tabSliderMenu;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host activity to be a TabSliderMenu; any other host fails here
        // with a ClassCastException when the fragment is attached.
        tabSliderMenu = (TabSliderMenu) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default Fragment implementation returns null, so a subclass that shows a layout must
        // override this.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    public void hideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies the window token; any view in the same window hides the keyboard.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    public void changeFontType(TextView textView)
    {

        // getActivity() is non-null only while the fragment is attached, so this must not be
        // called after detach.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Avenir.ttc");
        textView.setTypeface(tf);
    }

    /**
     * Shows the progress dialog, not cancelable, that a screen keeps up while its call runs.
     */
    public ProgressDialog ilerlemeGoster(String mesaj) {
        ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(mesaj);
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();
        // The dialog is returned because it cannot be cancelled; the caller must dismiss it when
        // its call finishes.
        return pDialog;
    }

    /**
     * Posts the stored member with the given call and fields. On sonuc "1" the renewed session is
     * stored, and the answer is returned either way; null when none could be read. It keeps to the
     * context taken at attach, as the screen may be turned or left while it runs.
     */
    public JSONObject uyeIstegi(String servis, List<NameValuePair> params) {
        // Credentials come from the local login table, and each field is sent as stored, including
        // null for a missing key.
        HashMap<String, String> bilgiler = new DatabaseHandler(tabSliderMenu.getApplicationContext()).getUserDetails();
        // The caller's list is appended to in place, so it must be mutable, and reusing it for a
        // second call would send these six fields twice.
        params.add(new BasicNameValuePair("servis", servis));
        params.add(new BasicNameValuePair("device_id", new Sifrele(tabSliderMenu.getApplicationContext()).Unique()));
        params.add(new BasicNameValuePair("uye_id", bilgiler.get("uye_id")));
        params.add(new BasicNameValuePair("sifre", bilgiler.get("sifre")));
        params.add(new BasicNameValuePair("mobil_session", bilgiler.get("mobil_session")));
        params.add(new BasicNameValuePair("uye_turu", bilgiler.get("uye_turu")));
        String json = new JSONParser().makeHttpRequest("https://www.service-host.example/webservice/servis.php",
                "POST", params, 20000);
        try {
            JSONObject cevap = new JSONObject(json);
            // A nonzero request_hata is returned as null, the same as an unreadable answer, so
            // sonucKontrol reports both as a failed connection.
            if (Integer.parseInt(cevap.getString("request_hata")) != 0) {
                return null;
            }
            // Only sonuc 1 carries a renewed session; a refused answer leaves the stored session
            // as it is.
            if (Integer.parseInt(cevap.getString("sonuc")) == 1) {
                SQLiteDatabase sqdb = new DatabaseHandler(tabSliderMenu.getApplicationContext()).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("mobil_session", cevap.getString("mobil_session"));
                // The login table keeps a single session row with id 1, and the next request reads
                // its session from that row.
                sqdb.update("login", values, "id='1'", null);
                sqdb.close();
            }
            return cevap;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows a refused answer as the other screens do: "cikis" restarts at SplashScreen, "login"
     * logs out after the message, anything else is a toast. Returns whether sonuc was "1".
     */
    public boolean sonucKontrol(JSONObject cevap) {
        // Null covers both an unreadable answer and a nonzero request_hata from uyeIstegi.
        if (cevap == null) {
            Toast.makeText(getActivity().getApplicationContext(), "Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();
            return false;
        }
        String tab = cevap.optString("tab");
        // optString turns a numeric 1 in the JSON into "1" as well, so both {"sonuc":1} and
        // {"sonuc":"1"} pass; a missing key gives "", which fails.
        if (cevap.optString("sonuc").equals("1")) {
            return true;
        } else if (tab.matches("cikis")) {
            startActivity(new Intent(getActivity().getApplicationContext(), SplashScreen.class));
            getActivity().finish();
        } else if (tab.matches("login")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Uyarı");
            alertDialog.setMessage(cevap.optString("sonucmesaji"));
            alertDialog.setIcon(R.drawable.hata_icon);
            // The logout and the restart wait for the button, so the user reads the message before
            // the stored member is cleared.
            alertDialog.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    new UserFunctions().logoutUser(getActivity().getApplicationContext());
                    startActivity(new Intent(getActivity().getApplicationContext(), TabSliderMenu.class));
                    getActivity().finish();
                }
            });
            alertDialog.show();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), cevap.optString("sonucmesaji"), Toast.LENGTH_SHORT).show();
        }
        // Every answer except sonuc "1" ends here, so callers can use the result as a plain
        // success check.
        return false;
    }
}
