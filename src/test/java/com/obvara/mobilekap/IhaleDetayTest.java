/*
 * Checks the detail screen of one active tender, reached through the main screen's quick search
 * for its IKN. The @Before clears SingleIhaleFragment's static ajanda_guncelleme_varmi and logs
 * the member in, so each test starts on the main screen. detayiAc opens the detail, and yildiz
 * reads which drawable the star was made from. yildizaBas confirms the follow question and waits
 * for the update toast, and takipSayisi reads the count on the followed-tenders screen. The tests
 * cover the detail rows, the document screens, following and unfollowing, and mailing the tender.
 * They also cover the star and the mail when the service gives no answer or the screen is
 * recreated.
 */
package com.obvara.mobilekap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.iangclifton.android.floatlabel.FloatLabel;

import NormeDex.DokumanFragment;
import NormeDex.DuzeltmeFragment;
import NormeDex.IlanFragment;
import NormeDex.SingleIhaleFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IhaleDetayTest {

    /** Active tender 106: a correction notice and two documents, not followed by the member. */
    private static final String ID = "106", IKN = "2025/531412";

    @Rule
    public ServisStub servis = new ServisStub();

    private TabSliderMenu menu;

    @Before
    public void anaSayfa() throws Exception {
        // The field is static and outlives a single test in the same process, so it is cleared to
        // give each test the same start.
        SingleIhaleFragment.ajanda_guncelleme_varmi = false;
        menu = Ekran.uyeGirisi(servis);
    }

    @Test
    public void detailShowsTheServedRowsAndEachDocumentScreen() throws Exception {
        detayiAc();
        // The expected rows are built from the service's own ihale answer as "key: value", the
        // same shape that detaySatirlari builds from each shown row.
        JSONObject ihale = Ekran.uyeCagir(servis, menu, "servis", "ihale", "id", ID).getJSONObject("ihale");
        List<String> satirlar = new ArrayList<String>();
        JSONArray dinamik = ihale.getJSONArray("dinamikveri");
        for (int i = 0; i < dinamik.length(); i++) {
            satirlar.add(dinamik.getJSONObject(i).getString("key") + ": " + dinamik.getJSONObject(i).getString("value"));
        }
        assertEquals(satirlar, detaySatirlari());   // no "Kazanan Firmalar": no result yet

        // The document menu lists only these two entries, and each entry opens a screen that shows
        // the service's matching text.
        assertEquals(Arrays.asList("İlan Detayı", "Düzeltme"), Ekran.metinler(dokumanMenusu()));
        assertEquals(ihale.getString("ilan_metni"), menudenAc("İlan Detayı", IlanFragment.class));
        // Back returns to the detail, which the next menu tap and the download button both need.
        menu.onBackPressed();
        assertEquals(ihale.getString("duzeltme_metni"), menudenAc("Düzeltme", DuzeltmeFragment.class));
        menu.onBackPressed();

        // The download button opens DokumanFragment, whose list names the tender's two documents.
        Ekran.ekranda(menu, SingleIhaleFragment.class).getView().findViewById(R.id.download).performClick();
        ListView dokumanlar = (ListView) Ekran.ekranda(menu, DokumanFragment.class).getView()
                .findViewById(R.id.dokuman_listview);
        assertEquals(Arrays.asList("İdari Şartname", "Teknik Şartname"), Ekran.metinler(dokumanlar));
    }

    @Test
    public void theStarFollowsAndUnfollowsAsTheServiceAnswers() throws Exception {
        detayiAc();
        // Not followed at first, so the star is empty. Confirming the question turns it full once
        // the update toast arrives.
        assertEquals(R.drawable.yildiz_bos, yildiz());
        yildizaBas("İhale Takip Ettiklerinize Ekleniyor\nOnaylıyor musunuz?");
        assertEquals(R.drawable.yildiz_dolu, yildiz());

        // the "Takip Ettiklerim" screen counts it, and the detail opened anew shows it followed
        assertEquals("4", takipSayisi());
        // Back from the followed-tenders screen has to land on the main screen, because detayiAc
        // waits for AnaSayfaFragment before searching.
        menu.onBackPressed();
        detayiAc();
        assertEquals(R.drawable.yildiz_dolu, yildiz());
        yildizaBas("İhale Takip Ettiklerinizden Çıkarılıyor\nOnaylıyor musunuz?");
        assertEquals(R.drawable.yildiz_bos, yildiz());
        // The count goes from 4 while followed back to 3, so the member follows three other
        // tenders.
        assertEquals("3", takipSayisi());
    }

    @Test
    public void mailingATenderSendsItOnlyToAWellFormedAddress() throws Exception {
        detayiAc();
        Ekran.ekranda(menu, SingleIhaleFragment.class).getView().findViewById(R.id.send_mail).performClick();
        SendMailActivity mail = Ekran.sonraki(menu, SendMailActivity.class);
        FloatLabel adres = (FloatLabel) mail.findViewById(R.id.sending_email);

        // A refused address shows the format toast and sends nothing. The later, fuller address
        // goes through.
        adres.getEditText().setText("ali@firma");
        mail.findViewById(R.id.btnMailGonder).performClick();
        assertEquals("Lütfen email formatını düzgün bir şekilde giriniz.", ShadowToast.getTextOfLatestToast());

        adres.getEditText().setText("ali@firma.com.tr");
        mail.findViewById(R.id.btnMailGonder).performClick();
        final SendMailActivity ekran = mail;
        // A well-formed address finishes the screen. The outbox then holds one mail to that
        // address carrying this tender's id.
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                return ekran.isFinishing();
            }
        });
        assertEquals("İhale bilgileri ali@firma.com.tr adresine gönderildi.", ShadowToast.getTextOfLatestToast());
        JSONArray outbox = servis.outbox();
        assertEquals(1, outbox.length());
        assertEquals("ali@firma.com.tr", outbox.getJSONObject(0).getString("to"));
        assertEquals(ID, outbox.getJSONObject(0).getString("ihale_id"));
    }

    @Test
    public void theStarKeepsItsAnswerPastADocumentScreenAndAToggleWithNoAnswerOrAfterATurnChangesNothing() throws Exception {
        detayiAc();
        // Follows first, so the later taps ask to unfollow.
        yildizaBas("İhale Takip Ettiklerinize Ekleniyor\nOnaylıyor musunuz?");
        Ekran.ekranda(menu, SingleIhaleFragment.class).getView().findViewById(R.id.download).performClick();
        Ekran.ekranda(menu, DokumanFragment.class);
        // Back from the document screen, the star must still be full from the earlier answer.
        menu.onBackPressed();
        assertEquals(R.drawable.yildiz_dolu, yildiz());

        // With calls unanswered, confirming the unfollow shows the connection toast and the star
        // stays full.
        servis.kes(true);
        Ekran.ekranda(menu, SingleIhaleFragment.class).getView().findViewById(R.id.ajanda).performClick();
        AlertDialog soru = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("İhale Takip Ettiklerinizden Çıkarılıyor\nOnaylıyor musunuz?", shadowOf(soru).getMessage().toString());
        // Pressed directly rather than through yildizaBas, which would wait for an update toast
        // that never comes.
        soru.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ekran.baglantiHatasi();
        assertEquals(R.drawable.yildiz_dolu, yildiz());

        servis.kes(false);
        // Background work is held from here, so the star's call runs only after the screen is
        // recreated. donerken then runs it, and the test passes if nothing throws.
        List<Runnable> arkaPlan = Ekran.arkaPlaniTut();
        Ekran.ekranda(menu, SingleIhaleFragment.class).getView().findViewById(R.id.ajanda).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ekran.donerken(menu, arkaPlan);         // turned while the star's answer comes
    }

    @Test
    public void aMailWithNoAnswerShowsTheConnectionMessage() throws Exception {
        detayiAc();
        Ekran.ekranda(menu, SingleIhaleFragment.class).getView().findViewById(R.id.send_mail).performClick();
        final SendMailActivity mail = Ekran.sonraki(menu, SendMailActivity.class);
        ((FloatLabel) mail.findViewById(R.id.sending_email)).getEditText().setText("ali@firma.com.tr");
        // With no answer to the send, the mail screen still finishes and the connection toast
        // shows.
        servis.kes(true);
        mail.findViewById(R.id.btnMailGonder).performClick();
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                return mail.isFinishing();
            }
        });
        assertEquals(Ekran.BAGLANTI, ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- helpers

    /** Quick search on the main screen for the tender's number, then a tap on its row. */
    private void detayiAc() throws Exception {
        // The quick search by IKN must list exactly one row, and tapping that row opens the
        // detail.
        View anaSayfa = Ekran.ekranda(menu, AnaSayfaFragment.class).getView();
        ((FloatLabel) anaSayfa.findViewById(R.id.genelarama)).getEditText().setText(IKN);
        anaSayfa.findViewById(R.id.hizliarama_alt_button).performClick();
        ListView liste = (ListView) Ekran.ekranda(menu, ListeleFragment.class).getView()
                .findViewById(R.id.ihale_listele);
        assertEquals(1, liste.getAdapter().getCount());
        liste.performItemClick(liste.getAdapter().getView(0, null, liste), 0, 0);
        Ekran.ekranda(menu, SingleIhaleFragment.class);
    }

    private List<String> detaySatirlari() throws Exception {
        ListView liste = (ListView) Ekran.ekranda(menu, SingleIhaleFragment.class).getView()
                .findViewById(R.id.dinamik_listview);
        List<String> satirlar = new ArrayList<String>();
        for (int i = 0; i < liste.getAdapter().getCount(); i++) {
            List<String> metin = Ekran.metinler(liste.getAdapter().getView(i, null, liste));
            // A row with two texts such as ["a", "b"] becomes "a: b" to match the service data.
            // Any other row stays as its whole text list, so an unexpected shape fails the
            // comparison.
            satirlar.add(metin.size() == 2 ? metin.get(0) + ": " + metin.get(1) : metin.toString());
        }
        return satirlar;
    }

    /** Opens the document menu; returns its list. */
    private ListView dokumanMenusu() throws Exception {
        Ekran.ekranda(menu, SingleIhaleFragment.class).getView().findViewById(R.id.button_dokuman_list).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView liste = (ListView) dialog.findViewById(R.id.component_list);
        // The dialog's list is filled from its adapter before metinler reads the row texts.
        shadowOf(liste).populateItems();
        return liste;
    }

    /** Taps the menu entry; returns the text of the screen it opens. */
    private String menudenAc(String secenek, Class<? extends Fragment> ekran) throws Exception {
        ListView liste = dokumanMenusu();
        for (int i = 0; i < liste.getAdapter().getCount(); i++) {
            // Entries are matched by their adapter item. A label that is not in the list taps
            // nothing, and the wait below then fails after five seconds.
            if (secenek.equals(liste.getAdapter().getItem(i))) {
                shadowOf(liste).performItemClick(i);
            }
        }
        return ((TextView) Ekran.ekranda(menu, ekran).getView().findViewById(R.id.metin)).getText().toString();
    }

    private int yildiz() throws Exception {
        View yildiz = Ekran.ekranda(menu, SingleIhaleFragment.class).getView().findViewById(R.id.ajanda);
        // The star's state is read as the resource id its background drawable was created from,
        // either yildiz_bos or yildiz_dolu.
        return shadowOf(yildiz.getBackground()).getCreatedFromResId();
    }

    /** Taps the star, checks the question, answers "Evet" and waits for the service's answer. */
    private void yildizaBas(String soru) throws Exception {
        Ekran.ekranda(menu, SingleIhaleFragment.class).getView().findViewById(R.id.ajanda).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(soru, shadowOf(dialog).getMessage().toString());
        // Toasts are cleared before the yes, so an update toast from an earlier follow cannot
        // satisfy the wait.
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                return "Takip Ettikleriniz Güncellendi".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Opens "Takip Ettiklerim" from the drawer; returns the count on its active tenders button. */
    private String takipSayisi() throws Exception {
        Ekran.cekmece(menu, 1);
        final Button aktif = (Button) Ekran.ekranda(menu, DalviVel.FragmentAjandam.class).getView()
                .findViewById(R.id.ajandam_aktif);
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                // The label counts as loaded once it ends in a bracketed number, and (?s) lets the
                // text before it span lines. For a label ending in "(4)", the substring taken
                // between the last '(' and the final character gives "4".
                return aktif.getText().toString().matches("(?s).*\\(\\d+\\)");
            }
        });
        String metin = aktif.getText().toString();
        return metin.substring(metin.lastIndexOf('(') + 1, metin.length() - 1);
    }
}
