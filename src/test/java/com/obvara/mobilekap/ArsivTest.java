/*
 * Robolectric tests of the archive search reached from drawer item 3. They cover filtered and
 * free-text searches, paging through the whole archive, and a past tender's detail with its
 * winners and its result or cancellation notice. They also cover no answer from the stub and
 * leaving or turning the screen mid-request. Expected values are not written into the tests: they
 * are fetched from the same stub through Ekran.uyeCagir, with the parameters the screen should
 * send. @Before keeps the search fragment in arama, which ara() fills and submits.
 */
package com.obvara.mobilekap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.iangclifton.android.floatlabel.FloatLabel;

import DalviLio.IhaleSonucFragment;
import NormeDex.IptalFragment;
import NormeDex.SingleIhaleFragment;
import NormeDex.SonucFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drawer item 3, "Arşiv & Sonuçlar": the archive search, its list and the past tender's notices. */
@RunWith(RobolectricTestRunner.class)
public class ArsivTest {

    @Rule
    public ServisStub servis = new ServisStub();

    private TabSliderMenu menu;
    /**
     * It is fetched again whenever a test comes back to the search screen, because ara() reads
     * this fragment's view.
     */
    private IhaleSonucFragment arama;

    @Before
    public void aramaEkrani() throws Exception {
        menu = Ekran.uyeGirisi(servis);
        Ekran.cekmece(menu, 3);
        arama = Ekran.ekranda(menu, IhaleSonucFragment.class);
    }

    @Test
    public void filtersAndTextListOnlyTheMatchingPastTendersAndARowShowsItsResultAndWinners() throws Exception {
        ((Spinner) arama.getView().findViewById(R.id.spinner_ihale_tip)).setSelection(1); // Mal Alımı
        ((Spinner) arama.getView().findViewById(R.id.spinner_ihale_ilan)).setSelection(1); // Sonuç İlanı Olanlar
        // Spinner position 1 of each filter is combined with the text "alım".
        ara("alım");

        // This is the query the screen should send for the filters above, starting at row 0. Its
        // ihaleler array is the expected list, in order.
        JSONArray beklenen = Ekran.uyeCagir(servis, menu, "servis", "ihaleler_arsiv", "tip", "M", "ihaleilani", "1",
                "arama", "alım", "limit_start", "0").getJSONArray("ihaleler");
        // The root view of ListeleFragmentForSonuc is the ListView itself, so getView() is cast
        // directly.
        ListView liste = (ListView) Ekran.ekranda(menu, ListeleFragmentForSonuc.class).getView();
        assertEquals(beklenen.length() + " İhale", Ekran.baslik(menu));
        assertEquals(beklenen.length(), liste.getCount());
        for (int i = 0; i < beklenen.length(); i++) {
            // Each row only has to contain its tender's ihaleno among its texts, so other texts in
            // the row do not affect the check.
            assertTrue(Ekran.satir(liste, i).contains(beklenen.getJSONObject(i).getString("ihaleno")));
        }

        Ekran.tikla(liste, 0);
        SingleIhaleFragment detay = Ekran.ekranda(menu, SingleIhaleFragment.class);
        // The detail of the first listed tender is fetched by its id to compare with the detail
        // screen.
        JSONObject ihale = Ekran.uyeCagir(servis, menu, "servis", "ihale", "id",
                beklenen.getJSONObject(0).getString("id")).getJSONObject("ihale");
        List<String> metinler = satirlar((ListView) detay.getView().findViewById(R.id.dinamik_listview));
        // The "Kazanan Firmalar" heading must come after the first text. The first winner's name
        // and price are the next two texts after it, e.g. heading at 5 puts them at 6 and 7.
        int baslikYeri = metinler.indexOf("Kazanan Firmalar");
        assertTrue(baslikYeri > 0);
        JSONObject kazanan = ihale.getJSONArray("kazanan_firmalar").getJSONObject(0);
        assertEquals(kazanan.getString("firma_adi"), metinler.get(baslikYeri + 1));
        assertEquals(kazanan.getString("ihale_bedeli"), metinler.get(baslikYeri + 2));

        dokuman(detay, "Sonuç");
        assertEquals(ihale.getString("sonuc_metni"), metin(Ekran.ekranda(menu, SonucFragment.class)));
    }

    @Test
    public void theWholeArchiveComesTwentyAtATimeAsTheListIsScrolled() throws Exception {
        ara("");

        final ListView liste = (ListView) Ekran.ekranda(menu, ListeleFragmentForSonuc.class).getView();
        // toplam_ihale_sayisi from an unfiltered query must be over 20, so the list cannot be
        // complete on its first page.
        final int toplam = Integer.parseInt(Ekran.uyeCagir(servis, menu, "servis", "ihaleler_arsiv", "limit_start", "0")
                .getString("toplam_ihale_sayisi"));
        assertTrue(toplam > 20);
        assertEquals(20, liste.getCount());
        // Row 19 is the last of the first page. The wait ends only once the row count equals the
        // service's total.
        liste.setSelection(19);
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                return liste.getCount() == toplam;
            }
        });
    }

    @Test
    public void theCancelledTenderOpensItsCancellationNotice() throws Exception {
        ((Spinner) arama.getView().findViewById(R.id.spinner_ihale_ilan)).setSelection(2); // İptal İlanı Olanlar
        ara("");

        ListView liste = (ListView) Ekran.ekranda(menu, ListeleFragmentForSonuc.class).getView();
        assertEquals(1, liste.getCount());
        Ekran.tikla(liste, 0);
        SingleIhaleFragment detay = Ekran.ekranda(menu, SingleIhaleFragment.class);
        dokuman(detay, "İptal");
        // Tender 205 is fetched by id; the notice screen must show its iptal_metni word for word.
        assertEquals(Ekran.uyeCagir(servis, menu, "servis", "ihale", "id", "205").getJSONObject("ihale")
                .getString("iptal_metni"), metin(Ekran.ekranda(menu, IptalFragment.class)));
    }

    @Test
    public void aSearchWithoutMatchShowsTheServiceMessage() throws Exception {
        ara("böyle bir ihale yok");

        // The no-match text comes from the stub's sonucmesaji. After it appears as a toast, the
        // search screen must still be in main_content.
        final String mesaj = Ekran.uyeCagir(servis, menu, "servis", "ihaleler_arsiv", "arama", "böyle bir ihale yok",
                "limit_start", "0").getString("sonucmesaji");
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                return mesaj.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof IhaleSonucFragment);
    }

    @Test
    public void aPageOrASearchWithNoAnswerShowsTheConnectionMessageAndPagingGoesOnAfter() throws Exception {
        ara("");
        final ListView liste = (ListView) Ekran.ekranda(menu, ListeleFragmentForSonuc.class).getView();
        // Ekran.sayfaGelmezse is given the list and the "ihaleler_arsiv" service for the page that
        // gets no answer.
        Ekran.sayfaGelmezse(servis, menu, liste, "ihaleler_arsiv");

        menu.onBackPressed();                   // a search after a found one
        arama = Ekran.ekranda(menu, IhaleSonucFragment.class);
        // A search after a found one, this time without an answer, must leave the search screen
        // current.
        servis.kes(true);
        ara("");
        Ekran.baglantiHatasi();
        assertTrue(Ekran.ekrandaki(menu) instanceof IhaleSonucFragment);
    }

    @Test
    public void aSearchAnsweredAfterTheScreenWasLeftOrTurnedDoesNotBreakIt() throws Exception {
        // The lambda is the step that searches again, with arama fetched anew on the screen then
        // shown; it returns null to satisfy Callable.
        Ekran.aramaSurerkenAyrilinca(menu, ListeleFragmentForSonuc.class, () -> {
            arama = Ekran.ekranda(menu, IhaleSonucFragment.class);
            ara("");
            return null;
        });
    }

    @Test
    public void aTenderOrAPageAnsweredAfterTheListWasLeftOrTurnedDoesNotBreakIt() throws Exception {
        ara("");
        Ekran.listedenAyrilinca(menu, ListeleFragmentForSonuc.class);
    }

    /**
     * It types into the FloatLabel's EditText and taps the search button, so arama must have a
     * view.
     */
    private void ara(String metin) {
        ((FloatLabel) arama.getView().findViewById(R.id.ihale_socuc_edittext)).getEditText().setText(metin);
        arama.getView().findViewById(R.id.ihale_sonuc_arama).performClick();
    }

    /** Opens the document menu of the detail and taps the entry with the given label. */
    private void dokuman(SingleIhaleFragment detay, String ad) {
        detay.getView().findViewById(R.id.button_dokuman_list).performClick();
        // The document menu opens as a dialog; the latest dialog's component_list holds its
        // entries.
        ListView liste = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.component_list);
        for (int i = 0; i < liste.getCount(); i++) {
            if (Ekran.satir(liste, i).contains(ad)) {
                Ekran.tikla(liste, i);
                return;
            }
        }
        // The failure message lists every entry text, so a renamed label shows what is offered.
        throw new AssertionError(ad + " not in the document menu: " + satirlar(liste));
    }

    /**
     * Both notice screens show their text in R.id.metin.
     */
    private static String metin(Fragment f) {
        return ((TextView) f.getView().findViewById(R.id.metin)).getText().toString();
    }

    /**
     * Ekran.satir gives several texts per row, and they are all added, so an index into the result
     * counts texts rather than rows.
     */
    private static List<String> satirlar(ListView liste) {
        List<String> metinler = new ArrayList<String>();
        for (int i = 0; i < liste.getCount(); i++) {
            metinler.addAll(Ekran.satir(liste, i));
        }
        return metinler;
    }
}
