/*
 * Inflates a container, starts BilgilerimGetir when a connection exists, and after a good answer
 * stores it in the static donus and adds FirmaBilgilerFragment to the container as a child.
 * Offline, only a toast is shown and the container stays empty. The order matters: donus is set
 * before the child is added, since the child fills its form from it.
 */
package com.obvara.mobilekap;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import controlStatements.ConnectionDetector;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * "Bilgilerim": loads the member's company info ("bilgilerim") into donus, then shows
 * FirmaBilgilerFragment's form, which is filled from it.
 */
public class UyeBilgilerFragment extends BaseFragment {

    /**
     * Static, so it outlives this fragment; a failed load leaves the previous answer in place.
     */
    public static JSONObject donus;

    public UyeBilgilerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        ((TabSliderMenu) getActivity()).changeActionBarText("Bilgilerim");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_uye_bilgiler, container, false);
        // Runs on every view creation, so each return to this screen loads the info again.
        if (new ConnectionDetector(getActivity().getApplicationContext()).isConnectingToInternet()) {
            new BilgilerimGetir().execute();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
        }
        return v;
    }

    class BilgilerimGetir extends AsyncTask<Void, Void, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = ilerlemeGoster("Bilgileriniz Açılıyor..");
        }

        @Override
        protected JSONObject doInBackground(Void... unused) {
            // No extra form fields; uyeIstegi posts the "bilgilerim" request by itself.
            return uyeIstegi("bilgilerim", new ArrayList<NameValuePair>());
        }

        @Override
        protected void onPostExecute(JSONObject cevap) {
            // Left or rotated while the call ran: the dialog and the screen went with the old
            // window.
            if (getActivity() == null)
                return;
            pDialog.dismiss();
            if (sonucKontrol(cevap)) {
                donus = cevap;
                // The child manager ties the form to this fragment's lifecycle, and replace drops
                // an earlier form when the info is loaded again.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.uye_bilgiler_content, new FirmaBilgilerFragment()).commit();
            }
        }
    }
}
