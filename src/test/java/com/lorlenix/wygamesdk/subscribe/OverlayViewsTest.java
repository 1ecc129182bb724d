package com.lorlenix.wygamesdk.subscribe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorlenix.wygamesdk.OverlayTestBase;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.utils.AdUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class OverlayViewsTest extends OverlayTestBase {

    private void loadInPopup(String url) {
        WebView web = (WebView) onActivity("wy_popup_web");
        // Hands the link to the popup's WebViewClient as if the page had navigated to it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private void marquee(String text, String second, String r, String msg, String action, String index) {
        // The other arguments are fixed to empty strings, "0" and false; msg, text, second, r,
        // action and index are the ones tests vary.
        WyGameManager.showMarquee(activity, "", "", msg, text, second, r, "0", "0", false, action, index);
    }

    // A popup URI with a bad width opens full width; the page's close link hides it, and remove frees it.
    @Test
    public void popupUriWithBadWidthAndItsCloseAndRemove() {
        // width=wide is not a number, so the popup falls back to full width; close_button=0 hides
        // the close icon, and the url is percent-decoded.
        WyGameManager.openPopupFromUri("wygame://popup?url=http%3A%2F%2F127.0.0.1%2Fa&width=wide&close_button=0");
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, onActivity("wy_popup_box_fl").getLayoutParams().width);
        assertEquals(View.GONE, onActivity("wy_popup_close_iv").getVisibility());
        assertEquals("http://127.0.0.1/a", shadowOf((WebView) onActivity("wy_popup_web")).getLastLoadedUrl());
        // Kept to check that later popups reuse this container until it is removed.
        View root = (View) onActivity("wy_popup_box_fl").getParent();

        WyGameManager.openPopupFromUri("wygame://popup?url=127.0.0.1%2Fb&width=300&height=tall&landscape=1&action=buy&shade_close=1");
        assertSame(root, onActivity("wy_popup_box_fl").getParent());
        assertEquals(AdUtil.dp2px(300), onActivity("wy_popup_box_fl").getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, onActivity("wy_popup_box_fl").getLayoutParams().height);
        assertEquals("http://127.0.0.1/b?action=buy", shadowOf((WebView) onActivity("wy_popup_web")).getLastLoadedUrl());

        // The page's close link hides the popup: its web view is gone, but the container stays for
        // reuse.
        loadInPopup("wygame://popup?action=close");
        assertNull(onActivity("wy_popup_web"));
        WyGameManager.openPopupFromUri("wygame://popup?url=127.0.0.1%2Fc&shade_close=1");
        assertSame(root, onActivity("wy_popup_box_fl").getParent());
        // With shade_close=1, a tap on the container closes the popup.
        root.performClick();
        assertNull(onActivity("wy_popup_web"));

        // A uri without url opens nothing.
        WyGameManager.openPopupFromUri("wygame://popup?width=100");
        assertNull(onActivity("wy_popup_web"));

        WyGameManager.openPopupFromUri("wygame://popup?url=127.0.0.1%2Fe");
        // hidePopup(true) removes the container, so the next popup gets a new parent.
        WyGameManager.hidePopup(true);
        assertNull(onActivity("wy_popup_web"));
        WyGameManager.openPopupFromUri("wygame://popup?url=127.0.0.1%2Ff");
        assertNotSame(root, onActivity("wy_popup_box_fl").getParent());
        WyGameManager.hidePopup(true);
    }

    // Rules: marquee rows sort by index, one per index, leave after their seconds; a tap opens the action or shows msg; hide and remove.
    @Test
    public void marqueeRowsTimesTapsAndHiding() {
        // The index 2 row is added first, yet the index 1 row ends up at position 0. An r of 255
        // shows red, and the non-numeric "x" leaves the text white.
        marquee("row two", "0", "255", "", "", "2");
        marquee("row one", "2", "x", "", "", "1");
        TextView one = textOnActivity("row one");
        // Each text sits in its own row view, and the rows share the grandparent.
        ViewGroup rows = (ViewGroup) one.getParent().getParent();
        assertEquals(2, rows.getChildCount());
        assertSame(one.getParent(), rows.getChildAt(0));
        assertEquals(Color.WHITE, one.getCurrentTextColor());
        assertEquals(Color.RED, textOnActivity("row two").getCurrentTextColor());
        // A second marquee with index 2 replaces that row rather than adding a third.
        marquee("replaced", "0", "0", "", "", "2");
        assertNull(textOnActivity("row two"));
        assertEquals(2, rows.getChildCount());

        // Running the looper 2.1 s takes row one past its 2 seconds; rows with "0" seconds stay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull(textOnActivity("row one"));
        assertEquals(1, rows.getChildCount());

        ((View) textOnActivity("replaced").getParent()).performClick();
        // A row with neither msg nor action shows no toast when tapped.
        assertNull(ShadowToast.getTextOfLatestToast());
        marquee("tap me", "0", "0", "see the mail", "", "3");
        ((View) textOnActivity("tap me").getParent()).performClick();
        assertEquals("see the mail", ShadowToast.getTextOfLatestToast());
        marquee("to event", "0", "0", "", "wygame://popup?url=127.0.0.1%2Fevent", "4");
        ((View) textOnActivity("to event").getParent()).performClick();
        assertEquals("http://127.0.0.1/event", shadowOf((WebView) onActivity("wy_popup_web")).getLastLoadedUrl());
        WyGameManager.hidePopup(true);

        // Both hideMarquee(false) and hideMarquee(true) clear the rows, and a marquee shown after
        // the first starts a one-row list.
        WyGameManager.hideMarquee(false);
        assertNull(textOnActivity("tap me"));
        marquee("back", "0", "0", "", "", "1");
        assertEquals(1, ((ViewGroup) textOnActivity("back").getParent().getParent()).getChildCount());
        WyGameManager.hideMarquee(true);
        assertNull(textOnActivity("back"));
    }

    // Rules: the popup dialog answers its caller once: the page's result, or closed by its button, the back key or a newer dialog.
    @Test
    public void popupDialogAnswersOnce() {
        Recorder<String> first = new Recorder<>();
        // Width and height are 0 and the url has no scheme; first is the listener that should hear
        // exactly one answer.
        WyGameManager.showPopupDialog(activity, 0, 0, "127.0.0.1/shop", false, false, true, "", "", first);
        await(() -> dialog("wy_popup_dialog") != null && dialog("wy_popup_dialog").getView() != null);
        DialogFragment old = dialog("wy_popup_dialog");
        Recorder<String> second = new Recorder<>();
        // Opening a newer dialog answers the old listener with the closed failure straight away,
        // before any wait.
        WyGameManager.showPopupDialog(activity, 0, 0, "127.0.0.1/shop2", false, false, true, "", "", second);
        assertEquals("[fail:" + str("wy_popup_closed") + "]", first.heard.toString());
        await(() -> dialog("wy_popup_dialog") != old && dialog("wy_popup_dialog").getView() != null);
        DialogFragment shop = dialog("wy_popup_dialog");
        WebView web = shop.getView().findViewById(id("wy_popup_web"));
        // The result link answers ok:bought. The close click after it adds no second answer, so
        // the list holds one entry.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "wygame://popup_dialog?result=bought");
        shop.getView().findViewById(id("wy_popup_close_iv")).performClick();
        await(() -> dialog("wy_popup_dialog") == null);
        assertEquals("[ok:bought]", second.heard.toString());

        Recorder<String> third = new Recorder<>();
        WyGameManager.showPopupDialog(activity, 0, 0, "127.0.0.1/shop3", false, false, true, "", "", third);
        await(() -> dialog("wy_popup_dialog") != null && dialog("wy_popup_dialog").getDialog() != null);
        // The back key closes the dialog and reports the closed failure once.
        dialog("wy_popup_dialog").getDialog().onBackPressed();
        await(() -> dialog("wy_popup_dialog") == null);
        assertEquals("[fail:" + str("wy_popup_closed") + "]", third.heard.toString());
    }
}
