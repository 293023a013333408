package com.obvara.mobilekap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import controlStatements.UserFunctions;

import DalviVel.FragmentAjandam;
import NormeDex.SingleIhaleFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TakipTest {

    @Rule
    public ServisStub servis = new ServisStub();

    /**
     * Set inside each test, as the first test calls the service before logging in.
     */
    private TabSliderMenu menu;

    @Before
    public void sifirla() {
        // -1 and false are the no-selection and no-change values, set again so one test's clicks
        // do not steer the next.
        IhaleListeleAjandaFragment.ihale_position = -1;
        SingleIhaleFragment.ajanda_degistimi = false;
    }

    private ListView liste() {
        // Reads ajanda_listele from the fragment on screen; its view must exist, so callers wait
        // for the fragment first.
        return (ListView) Ekran.ekrandaki(menu).getView().findViewById(R.id.ajanda_listele);
    }

    private List<String> idler(ListView lv) {
        // Rows are built through the adapter with a null convertView, so ids come for every row,
        // even those not laid out.
        List<String> idler = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            idler.add(Ekran.metinler(lv.getAdapter().getView(i, null, lv)).get(5));
        }
        return idler;
    }

    @Test
    public void followedTendersShowTheirCountsListsAndDropAnUnfollowedRow() throws Exception {
        // the member follows one past tender: unfollow it first so that count is zero
        String sifre = UserFunctions.sha1(Ekran.SIFRE);
        // The password is sent as its SHA-1, taken from UserFunctions.sha1.
        JSONObject giris = servis.cagir("servis", "giris", "mail", Ekran.MAIL, "sifre", sifre);
        // The ajanda call with ihale_id 202 and this session drops that past tender, so
        // gunugecen_sayisi below is 0.
        servis.cagir("servis", "ajanda", "ihale_id", "202", "uye_id", "1001", "sifre", sifre,
                "mobil_session", giris.getString("mobil_session"), "uye_turu", "uye");
        menu = Ekran.uyeGirisi(servis);
        Ekran.cekmece(menu, 1);
        // Fetched after login with the member's session, so the counts match what the screen
        // loads.
        final JSONObject ajandam = Ekran.uyeCagir(servis, menu, "servis", "ajandam");
        Ekran.bekle(() -> Ekran.ekrandaki(menu) instanceof FragmentAjandam);
        final Button aktif = (Button) menu.findViewById(R.id.ajandam_aktif);
        // Waits until the active button's text ends with its count, e.g. "(3)".
        Ekran.bekle(() -> aktif.getText().toString().endsWith("(" + ajandam.getString("aktif_sayisi") + ")"));
        assertEquals("0", ajandam.getString("gunugecen_sayisi"));
        int[] dugmeler = {R.id.ajandam_aktif, R.id.ajandam_iptal, R.id.ajandam_sonuc, R.id.ajandam_gecmis};
        String[] gruplar = {"aktif", "iptal", "sonuc", "gunugecen"};
        // The past group's title is null; with its count asserted 0 it takes the empty branch and
        // the title is never compared.
        String[] basliklar = {"Aktif İhalelerim", "İptal İlanı Olanlar", "Sonuç İlanı Olanlar", null};
        for (int d = 0; d < dugmeler.length; d++) {
            Button dugme = (Button) menu.findViewById(dugmeler[d]);
            assertTrue(dugme.getText().toString().endsWith("(" + ajandam.getString(gruplar[d] + "_sayisi") + ")"));
            dugme.performClick();
            Ekran.bekle(() -> true);
            JSONArray beklenen = ajandam.getJSONObject("ajandam").getJSONArray("ajanda_" + gruplar[d]);
            // An empty group shows the ihale_hata toast and opens no list, so there is no back
            // press.
            if (beklenen.length() == 0) {
                assertEquals(menu.getString(R.string.ihale_hata), ShadowToast.getTextOfLatestToast());
                continue;
            }
            assertEquals(basliklar[d], ((TextView) menu.findViewById(R.id.actionBar_centered)).getText().toString());
            ListView lv = liste();
            assertEquals(beklenen.length(), lv.getAdapter().getCount());
            for (int i = 0; i < beklenen.length(); i++) {
                List<String> satir = Ekran.metinler(lv.getAdapter().getView(i, null, lv));
                assertEquals(beklenen.getJSONObject(i).getString("id"), satir.get(5));
                assertEquals(beklenen.getJSONObject(i).getString("durum_metni"), satir.get(4));
            }
            // Back to the buttons screen before the next group is tried.
            menu.onBackPressed();
            Ekran.bekle(() -> Ekran.ekrandaki(menu) instanceof FragmentAjandam);
        }

        // open the first active tender, unfollow it there, and come back to the list
        menu.findViewById(R.id.ajandam_aktif).performClick();
        Ekran.bekle(() -> Ekran.ekrandaki(menu) instanceof IhaleListeleAjandaFragment);
        ListView lv = liste();
        // Ids before the unfollow, to compare with after.
        List<String> once = idler(lv);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Ekran.bekle(() -> Ekran.ekrandaki(menu) instanceof SingleIhaleFragment);
        Ekran.ekrandaki(menu).getView().findViewById(R.id.ajanda).performClick();
        // Confirms the unfollow in the dialog the follow button opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ekran.bekle(() -> "Takip Ettikleriniz Güncellendi".equals(ShadowToast.getTextOfLatestToast()));
        menu.onBackPressed();
        // Also waits for the view, as liste() reads it.
        Ekran.bekle(() -> Ekran.ekrandaki(menu) instanceof IhaleListeleAjandaFragment
                && Ekran.ekrandaki(menu).getView() != null);

        // The unfollowed first row is gone and the rest keep their order, e.g. [a, b, c] becomes
        // [b, c].
        assertEquals(once.subList(1, once.size()), idler(liste()));
        // The service must also list one active tender fewer.
        assertEquals(once.size() - 1, Ekran.uyeCagir(servis, menu, "servis", "ajandam").getJSONObject("ajandam")
                .getJSONArray("ajanda_aktif").length());
    }

    @Test
    public void countsThatDoNotComeShowTheConnectionMessageAndNoListAndATurnWhileTheyLoadBreaksNothing() throws Exception {
        menu = Ekran.uyeGirisi(servis);
        // Cut after login, so only the counts fail.
        servis.kes(true);
        Ekran.cekmece(menu, 1);
        Ekran.baglantiHatasi();
        menu.findViewById(R.id.ajandam_aktif).performClick();
        // With no counts the active button shows the ihale_hata toast.
        assertEquals(menu.getString(R.string.ihale_hata), ShadowToast.getTextOfLatestToast());

        servis.kes(false);
        menu.onBackPressed();
        Ekran.ekranda(menu, AnaSayfaFragment.class);
        // The list the helper returns is waited on until it has at least one Runnable, then given
        // to donerken.
        List<Runnable> arkaPlan = Ekran.arkaPlaniTut();
        Ekran.cekmece(menu, 1);
        Ekran.bekle(() -> !arkaPlan.isEmpty());
        Ekran.donerken(menu, arkaPlan);         // turned while the counts load
    }

    @Test
    public void aDetailThatDoesNotComeOrComesAfterHomeOrATurnKeepsTheListWhole() throws Exception {
        menu = Ekran.uyeGirisi(servis);
        aktifListe();
        servis.kes(true);
        // The detail request fails; the list must stay on screen.
        Ekran.tikla(liste(), 0);
        Ekran.baglantiHatasi();
        assertTrue(Ekran.ekrandaki(menu) instanceof IhaleListeleAjandaFragment);

        servis.kes(false);
        List<Runnable> arkaPlan = Ekran.arkaPlaniTut();
        Ekran.tikla(liste(), 0);
        // The same arkaPlan list is used again for the turn below.
        Ekran.evdeyken(arkaPlan);               // Home while the detail loads
        Ekran.ekranda(menu, SingleIhaleFragment.class);
        menu.onBackPressed();
        Ekran.ekranda(menu, IhaleListeleAjandaFragment.class);
        // Back from the detail the list still has all three active rows.
        assertEquals(3, liste().getAdapter().getCount());

        Ekran.tikla(liste(), 0);
        Ekran.donerken(menu, arkaPlan);         // turned while the detail loads
    }

    @Test
    public void twoTendersUnfollowedInTurnBothLeaveTheListAlsoPastADocumentScreen() throws Exception {
        menu = Ekran.uyeGirisi(servis);
        aktifListe();
        List<String> once = idler(liste());
        // Row 2, the third, is unfollowed with a visit to its documents; the first two rows stay.
        takiptenCikar(2, true);
        assertEquals(once.subList(0, 2), idler(liste()));
        // Then row 1 is unfollowed, leaving only the first.
        takiptenCikar(1, false);
        assertEquals(Arrays.asList(once.get(0)), idler(liste()));
    }

    /** Opens "Takip Ettiklerim" and its active tenders. */
    private void aktifListe() throws Exception {
        Ekran.cekmece(menu, 1);
        Ekran.bekle(() -> Ekran.ekrandaki(menu) instanceof FragmentAjandam
                && ((Button) menu.findViewById(R.id.ajandam_aktif)).getText().toString().endsWith("(3)"));
        menu.findViewById(R.id.ajandam_aktif).performClick();
        Ekran.ekranda(menu, IhaleListeleAjandaFragment.class);
    }

    /** Opens the row's detail, unfollows it (looking at its documents after, if asked) and goes back. */
    private void takiptenCikar(int satir, boolean dokuman) throws Exception {
        Ekran.tikla(liste(), satir);
        Ekran.ekranda(menu, SingleIhaleFragment.class).getView().findViewById(R.id.ajanda).performClick();
        // Reset so the wait below cannot match the toast from an earlier unfollow.
        ShadowToast.reset();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ekran.bekle(() -> "Takip Ettikleriniz Güncellendi".equals(ShadowToast.getTextOfLatestToast()));
        if (dokuman) {
            // The download button opens the documents screen; one back returns to the detail.
            Ekran.ekrandaki(menu).getView().findViewById(R.id.download).performClick();
            Ekran.ekranda(menu, NormeDex.DokumanFragment.class);
            menu.onBackPressed();
            Ekran.ekranda(menu, SingleIhaleFragment.class);
        }
        // Back from the detail to the list, which must show the change.
        menu.onBackPressed();
        Ekran.ekranda(menu, IhaleListeleAjandaFragment.class);
    }
}
