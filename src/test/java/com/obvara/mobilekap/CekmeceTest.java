/*
 * Robolectric tests of the navigation drawer. Each item must open its screen with its action bar
 * title, and the last item must ask to exit. Tapping the current item must only close the drawer,
 * and back or the toolbar's first menu item must return home. setUp clears two static flags of
 * TabSliderMenu before logging in, so values left by an earlier test do not change how this one
 * starts. The acik helper is the shared wait: screen type, title, and no loading dialog showing.
 */
package com.obvara.mobilekap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import DalviLio.HakkimizdaFragment;
import DalviLio.IhaleSonucFragment;
import DalviLio.KazananFirmaFragment;
import DalviLio.KikKararlariFragment;
import DalviVel.FragmentAjandam;
import DalviVel.FragmentRaporlarim;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CekmeceTest {

    @Rule
    public ServisStub servis = new ServisStub();

    private TabSliderMenu menu;

    @Before
    public void setUp() throws Exception {
        TabSliderMenu.isClickNo = false;
        TabSliderMenu.controlunity = false;
        menu = Ekran.uyeGirisi(servis);
    }

    private void sec(int position) {
        Ekran.cekmece(menu, position);
    }

    /**
     * Waits until the given screen shows in the main content with the given action bar title and
     * its loading dialog, which keeps the user's taps off the screen, is gone.
     */
    private void acik(final Class<? extends Fragment> tur, final String baslik) throws Exception {
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                Dialog yukleniyor = ShadowDialog.getLatestDialog();
                return tur.isInstance(Ekran.ekrandaki(menu)) && baslik.equals(Ekran.baslik(menu))
                        && (yukleniyor == null || !yukleniyor.isShowing());
            }
        });
    }

    /** Plays the drawer's slide as drawing would (Robolectric draws no frames) until it is closed. */
    private static void kareler(DrawerLayout cekmece, View panel) {
        // The loop is capped at 100 frames of 16 ms. Each frame idles the main looper and calls
        // computeScroll to advance the drawer's slide; a drawer still open afterwards fails the
        // assertion below.
        for (int i = 0; i < 100 && cekmece.isDrawerOpen(panel); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            cekmece.computeScroll();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachDrawerItemOpensItsScreenWithItsTitle() throws Exception {
        // Each entry is drawer position, screen class and title. Position 0 comes last so home is
        // also reached from another screen, and position 8 is handled after the loop.
        Object[][] ekranlar = {
                {1, FragmentAjandam.class, "Takip Ettiklerim"},
                {2, FragmentRaporlarim.class, "İhale Alarmı"},
                {3, IhaleSonucFragment.class, "Arşiv & Sonuçlar"},
                {4, KazananFirmaFragment.class, "Kazanan Firmalar"},
                {5, KikKararlariFragment.class, "KİK Kararları"},
                {6, UyeBilgilerFragment.class, "Bilgilerim"},
                {7, HakkimizdaFragment.class, "Hakkımızda"},
                {0, AnaSayfaFragment.class, "Ekap İhaleleri"}};
        for (Object[] e : ekranlar) {
            sec((Integer) e[0]);
            acik((Class<? extends Fragment>) e[1], (String) e[2]);
        }

        sec(8);
        // Only the start of the message is compared, so any text after the question does not
        // matter.
        AlertDialog soru = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(soru.isShowing());
        assertTrue(shadowOf(soru).getMessage().toString().startsWith("Çıkış Yapmak İstediğinize Emin Misiniz?"));
    }

    @Test
    public void aboutShowsTheAboutText() throws Exception {
        sec(7);
        acik(HakkimizdaFragment.class, "Hakkımızda");
        assertEquals(menu.getString(R.string.hakkimizda_metni),
                ((TextView) menu.findViewById(R.id.metin)).getText().toString());
    }

    @Test
    public void tappingTheCurrentItemAgainOnlyClosesTheDrawer() throws Exception {
        sec(7);
        acik(HakkimizdaFragment.class, "Hakkımızda");
        Fragment hakkimizda = Ekran.ekrandaki(menu);
        DrawerLayout cekmece = (DrawerLayout) menu.findViewById(R.id.drawer_layout);
        View panel = menu.findViewById(R.id.drawer_pane);
        // Opening without animation makes isDrawerOpen true at once, with no frames to play.
        cekmece.openDrawer(panel, false);
        assertTrue(cekmece.isDrawerOpen(panel));

        sec(7);
        kareler(cekmece, panel);
        // assertSame shows the fragment was not replaced: tapping the item already shown only
        // closes the drawer.
        assertSame(hakkimizda, Ekran.ekrandaki(menu));
        assertFalse(cekmece.isDrawerOpen(panel));
    }

    @Test
    public void backReturnsHomeFromAScreenAndAsksToExitOnHome() throws Exception {
        sec(3);
        acik(IhaleSonucFragment.class, "Arşiv & Sonuçlar");
        menu.onBackPressed();
        acik(AnaSayfaFragment.class, "Ekap İhaleleri");

        // A second back on home asks to exit and leaves the home screen current.
        menu.onBackPressed();
        AlertDialog soru = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(soru.isShowing());
        assertEquals("Çıkış Yapmak İstediğinize Emin misiniz?", shadowOf(soru).getMessage().toString());
        assertTrue(AnaSayfaFragment.class.isInstance(Ekran.ekrandaki(menu)));
    }

    @Test
    public void theMenuItemReturnsHome() throws Exception {
        sec(7);
        acik(HakkimizdaFragment.class, "Hakkımızda");
        // The toolbar is found by appcompat's action_bar id. Its menu is cast to MenuBuilder so
        // item 0, "Ana Sayfa", can be performed directly.
        Toolbar bar = (Toolbar) menu.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuBuilder secenekler = (MenuBuilder) bar.getMenu();
        assertEquals("Ana Sayfa", secenekler.getItem(0).getTitle().toString());
        secenekler.performItemAction(secenekler.getItem(0), 0);
        acik(AnaSayfaFragment.class, "Ekap İhaleleri");
    }
}
