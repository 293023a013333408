/*
 * Robolectric tests of the tender search on the home screen. They cover the quick and detailed
 * forms, paging of the result list, and what happens when the service stub gives no answer or the
 * activity is turned or sent home mid-request. Each test has its own ServisStub rule, and @Before
 * logs in through Ekran.uyeGirisi, leaving the TabSliderMenu in menu. Every helper looks views up
 * inside the fragment Ekran.ekrandaki(menu) returns, so it acts on whichever screen is current.
 * listView() and liste() first hand Ekran.bekle the condition that the list fragment shows with a
 * view. Two tests compare ShadowDialog's shown-dialog count before and after a step to tell
 * whether another request was sent.
 */
package com.obvara.mobilekap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import NormeDex.SingleIhaleFragment;

import com.iangclifton.android.floatlabel.FloatLabel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AramaTest {

    /**
     * Tests call servis.kes(true) before steps whose names expect no answer and kes(false) to have
     * requests answered again.
     */
    @Rule
    public ServisStub servis = new ServisStub();

    /**
     * Every helper searches this activity, so it is reassigned wherever Ekran.donerken hands back
     * the activity to go on with.
     */
    private TabSliderMenu menu;

    /**
     * Each test starts on the screen Ekran.uyeGirisi leaves, where the search buttons and fields
     * are found without navigating first.
     */
    @Before
    public void anaSayfa() throws Exception {
        menu = Ekran.uyeGirisi(servis);
    }

    @Test
    public void quickSearchListsTheMatchingTendersOrShowsTheServiceMessage() throws Exception {
        // The toggles are exercised before searching. The rows expected at the end come from
        // Hizmet, this week and İzmir being the only filters still chosen.
        tikla(R.id.btn_mal_alimi);
        tikla(R.id.btn_hizmet);      // replaces Mal Alımı
        tikla(R.id.btn_bugun);
        tikla(R.id.btn_bugun);       // off again
        tikla(R.id.btn_hafta);
        sec(R.id.hizli_arama_spinner, "İzmir");
        yaz(R.id.genelarama, "yok böyle bir ihale");
        tikla(R.id.hizliarama_alt_button);
        // Nothing matches the first text, so the test waits for any toast at all and then checks
        // it holds the no-match message.
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("Aradığınız kriterlere uygun ihale bulunamadı.", ShadowToast.getTextOfLatestToast());

        // Only the text changes; the type, date and city chosen above stay, so this search
        // combines them with "personel".
        yaz(R.id.genelarama, "personel");
        tikla(R.id.hizliarama_alt_button);

        assertEquals(Arrays.asList("140", "130"), liste());   // by tender date
        // The action bar title reports the row count as "N İhale": two rows here, "2 İhale".
        assertEquals("2 İhale", Ekran.baslik(menu));
    }

    @Test
    public void detailedSearchSendsTheCodeOfEveryChosenEntry() throws Exception {
        // Every spinner of the detailed form gets a non-default choice, so each one's code must
        // reach the request for the single expected row to come back. sec fails at once if a label
        // is not offered.
        tikla(R.id.detayliarama_button);
        sec(R.id.spinner_ihale_tip, "Hizmet");
        sec(R.id.spinner_ihale_usul, "Belli İstekliler Arasında İhale Usulü");
        sec(R.id.spinner_kurum, "İzmir Büyükşehir Belediyesi");
        sec(R.id.spinner_sektor, "Taşıt ve Ulaşım");
        sec(R.id.spinner_ihale_il, "İzmir");
        sec(R.id.spinner_isin_il, "İzmir");
        sec(R.id.spinner_tarih, "Önümüzdeki 30 Gün");
        sec(R.id.spinner_tarih_filtreleme, "Bu Hafta Eklenenler");
        yaz(R.id.detayli_arama_edittext, "hizmet");
        tikla(R.id.arama_alt_detayli);

        // 104 differs from 140 only in its tender date (33 days ahead)
        assertEquals(Arrays.asList("140"), liste());
        assertEquals("1 İhale", Ekran.baslik(menu));
    }

    @Test
    public void scrollingToTheEndOfAFullPageLoadsTheNextUntilAShortPage() throws Exception {
        // An unfiltered search. The title reports 52 while the first page holds 20 rows, so two
        // more pages follow: 20 rows and then a short page of 12.
        tikla(R.id.hizliarama_alt_button);
        List<String> ilkSayfa = liste();
        assertEquals(20, ilkSayfa.size());
        assertEquals("52 İhale", Ekran.baslik(menu));

        // After the second page the first 20 ids must be unchanged, so a page is appended to the
        // rows already shown rather than replacing them.
        sonaKaydir();
        assertEquals(40, liste().size());
        assertEquals(ilkSayfa, liste().subList(0, 20));
        sonaKaydir();
        // 52 distinct ids after the third scroll shows the short page of 12 arrived and repeated
        // no earlier row.
        assertEquals(52, new HashSet<String>(liste()).size());

        // Dialogs shown so far stand in for requests made. Scrolling to the end of the short page
        // must add none, because a page under 20 rows ends the list.
        int istekler = ShadowDialog.getShownDialogs().size();
        sonundaBekle();
        assertEquals(istekler, ShadowDialog.getShownDialogs().size());   // no request after the short page
    }

    @Test
    public void backFromADetailTheListPagesOnAfterTheRowsItShows() throws Exception {
        // Two pages are loaded, 40 rows, before the first row opens its detail.
        tikla(R.id.hizliarama_alt_button);
        sonaKaydir();
        List<String> kirk = liste();
        ListView list = listView();
        // The row view is built from the adapter and passed to performItemClick, so the click goes
        // through the list's item click listener.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                return Ekran.ekrandaki(menu) instanceof SingleIhaleFragment;
            }
        });
        menu.onBackPressed();

        // the list shows the first page again; at its end the rows after it load
        final ListView geri = listView();
        geri.setSelection(geri.getAdapter().getCount() - 1);
        // The wait asks only for more than 20 rows. Comparing the first 21 rows with the saved 40
        // then proves the 21st row came from the second page rather than a reload of page one.
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                return geri.getAdapter().getCount() > 20;
            }
        });
        assertEquals(kirk.subList(0, 21), liste().subList(0, 21));   // on with the 21st
    }

    @Test
    public void aShortListAfterAFullOneAsksForNoMore() throws Exception {
        // A full first page is shown first, then the test goes back home and searches "personel",
        // which gives two rows.
        tikla(R.id.hizliarama_alt_button);
        assertEquals(20, liste().size());
        menu.onBackPressed();
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                return Ekran.ekrandaki(menu) instanceof AnaSayfaFragment && Ekran.ekrandaki(menu).getView() != null;
            }
        });
        yaz(R.id.genelarama, "personel");
        // The count is taken after typing but before tapping. The search itself then adds one
        // dialog, and a page request left over from the full list would add a second.
        int istekler = ShadowDialog.getShownDialogs().size();
        tikla(R.id.hizliarama_alt_button);
        List<String> kisa = liste();
        sonundaBekle();

        assertEquals(istekler + 1, ShadowDialog.getShownDialogs().size());   // the search, no page after it
        assertEquals(kisa, liste());
    }

    @Test
    public void aSearchWithNoAnswerShowsTheConnectionMessageFirstOrAfterAFoundOne() throws Exception {
        // The very first search gets no answer. The connection message shows and the home screen
        // stays current.
        servis.kes(true);
        tikla(R.id.detayliarama_button);
        tikla(R.id.arama_alt_detayli);
        Ekran.baglantiHatasi();
        assertTrue(Ekran.ekrandaki(menu) instanceof AnaSayfaFragment);

        // Next comes an answered search, back home, then another unanswered one, which must behave
        // the same after a successful search as before one.
        servis.kes(false);
        tikla(R.id.hizliarama_button);
        tikla(R.id.hizliarama_alt_button);
        listView();
        menu.onBackPressed();
        anaSayfaBekle();
        servis.kes(true);
        tikla(R.id.hizliarama_alt_button);
        Ekran.baglantiHatasi();
        assertTrue(Ekran.ekrandaki(menu) instanceof AnaSayfaFragment);
    }

    @Test
    public void aSearchAnsweredAfterTheScreenTurnedOrWasLeftDoesNotBreakIt() throws Exception {
        // The list from Ekran.arkaPlaniTut is handed on to donerken and to evdeyken, both
        // interruptions in this test.
        List<Runnable> arkaPlan = Ekran.arkaPlaniTut();
        tikla(R.id.hizliarama_alt_button);
        // donerken returns the activity the test must use from here on, so menu is replaced before
        // the next tap.
        menu = Ekran.donerken(menu, arkaPlan);  // turned while the search runs
        assertTrue(Ekran.ekrandaki(menu) instanceof AnaSayfaFragment);

        tikla(R.id.hizliarama_alt_button);
        Ekran.evdeyken(arkaPlan);               // Home while the search runs
        listView();
        assertEquals("52 İhale", Ekran.baslik(menu));
    }

    @Test
    public void aTypeChosenBeforeBackNoLongerFiltersOnceItShowsUnchosen() throws Exception {
        // Mal Alımı narrows the first result. Its title is kept to prove the second search, after
        // going back, is unfiltered again at 52.
        tikla(R.id.btn_mal_alimi);
        tikla(R.id.hizliarama_alt_button);
        listView();
        String secili = Ekran.baslik(menu);
        menu.onBackPressed();
        anaSayfaBekle();
        tikla(R.id.hizliarama_alt_button);
        listView();
        assertEquals("52 İhale", Ekran.baslik(menu));
        assertNotEquals(secili, Ekran.baslik(menu));
    }

    @Test
    public void aDetailWithNoAnswerOrAnsweredAfterHomeOrATurnDoesNotBreakTheList() throws Exception {
        // After a list is shown, opening row 0 without an answer must leave the list screen
        // current with the connection message.
        tikla(R.id.hizliarama_alt_button);
        ListView liste = listView();
        servis.kes(true);
        Ekran.tikla(liste, 0);
        Ekran.baglantiHatasi();
        assertTrue(Ekran.ekrandaki(menu) instanceof ListeleFragment);

        servis.kes(false);
        List<Runnable> arkaPlan = Ekran.arkaPlaniTut();
        // listView() is read again rather than reusing liste, so the row tapped is in the list
        // view currently shown.
        Ekran.tikla(listView(), 0);
        Ekran.evdeyken(arkaPlan);               // Home while the detail loads
        Ekran.ekranda(menu, SingleIhaleFragment.class);

        // Back to the list, then a detail is opened while the screen turns. The test has no
        // assertion here, so it passes as long as nothing throws.
        menu.onBackPressed();
        Ekran.tikla(listView(), 0);
        Ekran.donerken(menu, arkaPlan);         // turned while the detail loads
    }

    @Test
    public void aPageThatDidNotComeOfflineOrUnansweredLoadsAtTheNextEnd() throws Exception {
        tikla(R.id.hizliarama_alt_button);
        listView();
        // With the active network removed, scrolling to the end shows the internet message instead
        // of loading. The saved NetworkInfo is put back afterwards.
        ConnectivityManager ag = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo bagli = ag.getActiveNetworkInfo();
        shadowOf(ag).setActiveNetworkInfo(null);
        sonundaBekle();
        assertEquals(menu.getString(R.string.internet_hata), ShadowToast.getTextOfLatestToast());
        shadowOf(ag).setActiveNetworkInfo(bagli);
        // With the network back but the stub not answering, the end of the list gives the
        // connection message and the list stays shown.
        servis.kes(true);
        listView().setSelection(listView().getAdapter().getCount() - 1);
        Ekran.baglantiHatasi();
        assertTrue(Ekran.ekrandaki(menu) instanceof ListeleFragment);

        servis.kes(false);
        // The page that failed loads on the next scroll, giving 40 rows and then all 52 distinct
        // ids.
        sonaKaydir();
        assertEquals(40, liste().size());
        sonaKaydir();
        assertEquals(52, new HashSet<String>(liste()).size());
    }

    // ---------------------------------------------------------------- helpers

    private void anaSayfaBekle() throws Exception {
        // The view check matters: bul reads getView() of the current fragment, which is null until
        // the fragment's view is created.
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                return Ekran.ekrandaki(menu) instanceof AnaSayfaFragment && Ekran.ekrandaki(menu).getView() != null;
            }
        });
    }

    /**
     * It searches only the current fragment's view, so the caller must know which screen is
     * showing; a fragment without a view makes getView() null here.
     */
    private View bul(int id) {
        return Ekran.ekrandaki(menu).getView().findViewById(id);
    }

    private void tikla(int id) {
        bul(id).performClick();
    }

    /**
     * The id is a FloatLabel, so the text goes into the EditText it wraps.
     */
    private void yaz(int id, String metin) {
        ((FloatLabel) bul(id)).getEditText().setText(metin);
    }

    /**
     * It matches on the adapter item's toString(). The first matching position is selected, and a
     * label not offered fails the test at once.
     */
    private void sec(int id, String secenek) {
        Spinner spinner = (Spinner) bul(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (secenek.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(secenek + " is not offered");
    }

    private ListView listView() throws Exception {
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                return Ekran.ekrandaki(menu) instanceof ListeleFragment && Ekran.ekrandaki(menu).getView() != null;
            }
        });
        return (ListView) bul(R.id.ihale_listele);
    }

    /** The tender ids of the rows listed, in order. */
    private List<String> liste() throws Exception {
        // Each row is built with getView(i, null, list), so rows scrolled off screen are read as
        // well as visible ones.
        ListView list = listView();
        List<String> idler = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View satir = list.getAdapter().getView(i, null, list);
            idler.add(((TextView) satir.findViewById(R.id.ihale_id)).getText().toString());
        }
        return idler;
    }

    /** Scrolls the list to its last row and lets the screen run. */
    private void sonundaBekle() throws Exception {
        // The condition handed to Ekran.bekle holds immediately, so no change in rows is expected.
        // It is used where the test checks that nothing more loads.
        listView().setSelection(listView().getAdapter().getCount() - 1);
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
    }

    /** Scrolls the list to its last row and waits for the rows that loads. */
    private void sonaKaydir() throws Exception {
        // Only use this where a page should load. The wait ends on any change in row count, not on
        // a particular size.
        final ListView list = listView();
        final int once = list.getAdapter().getCount();
        list.setSelection(once - 1);
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() != once;
            }
        });
    }
}
