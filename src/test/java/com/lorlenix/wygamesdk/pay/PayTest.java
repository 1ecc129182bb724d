/*
 * Tests the payment dialog against a Billing server whose charge result each test sets through the
 * pays flag. A visitor login runs before each test and the pay dialog is closed after it. Each
 * test calls WyGame.pay or coinPay, waits in shownOrder until the dialog's pay button is enabled,
 * then clicks it. It then checks the "ok:" or "fail:" strings a Recorder heard, the orders the
 * server recorded, and WyGameManager's isPaying and payExtraData.
 */
package com.lorlenix.wygamesdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.common.VisitorTestBase;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import wyserver.SdkServer;

public class PayTest extends VisitorTestBase {

    static final class Billing extends SdkServer {
        /**
         * volatile so a value set by the test thread is seen by charge, which the server may run
         * on another thread.
         */
        volatile boolean pays;

        @Override
        protected boolean charge(Order order) {
            // The paid result comes from the flag alone, whatever the order holds; false leaves
            // the order unpaid.
            return pays;
        }
    }

    private final Recorder<String> pay = new Recorder<>();

    @Override
    protected SdkServer newServer() {
        // Billing is returned here so tests can cast server to it and set pays.
        return new Billing();
    }

    @Before
    public void logIn() {
        visitorLogin();
    }

    @After
    public void closeDialog() {
        // Closing after each test keeps an open dialog and its paying state from reaching the next
        // test.
        WyGameManager.closePayDialog();
    }

    static PaymentInfo order(String amount) {
        PaymentInfo info = new PaymentInfo();
        info.setOrderAmount(amount);
        info.setSubject("60 gems");
        info.setCpBillNo("cp-1");
        return info;
    }

    private PayDialogFrame dialog() {
        // Looked up by fragment tag; null when no pay dialog is attached.
        return (PayDialogFrame) activity.getFragmentManager().findFragmentByTag("wy_pay_dialog");
    }

    private View dialogView(String id) {
        return dialog().getView().findViewById(ResourceUtils.getId(id, "id"));
    }

    private String shownOrder() {
        // Waits until the dialog exists, has its view and shows an enabled pay button, which the
        // tests take as ready to pay.
        await(() -> dialog() != null && dialog().getView() != null && dialogView("wy_pay_btn").isEnabled());
        // The shown text ends with the server's order id, as the first test checks with endsWith.
        return ((TextView) dialogView("wy_pay_order_id_tv")).getText().toString();
    }

    private void clickPayAndAwait(Recorder<String> listener, int answers) {
        dialogView("wy_pay_btn").performClick();
        // answers is the listener's running total, since heard keeps earlier answers.
        await(() -> listener.heard.size() == answers);
    }

    // pay: 6 while logged in creates the order and the unpaid answer reaches the game
    @Test
    public void payWhileLoggedInReportsUnpaid() {
        WyGame.pay(activity, order("6"), pay);
        String shown = shownOrder();
        // The first order the server recorded; fields holds the request parameters by name.
        SdkServer.Order created = server.orders().get(0);
        assertEquals("6", created.fields.get("amount"));
        assertEquals(AppConfig.uid, created.fields.get("uid"));
        assertEquals("cp-1", created.fields.get("cp_order_id"));
        assertTrue(shown.endsWith(created.orderId));
        clickPayAndAwait(pay, 1);
        // With pays false the answer is the unpaid failure, and the dialog stays open with
        // isPaying still set.
        assertEquals("fail:订单未支付", pay.heard.get(0));
        assertFalse(created.paid);
        assertTrue(WyGameManager.isPaying && dialog().isAdded());
    }

    // pay: the dialog opens at its layout's width, its buttons readable
    @Test
    @Config(qualifiers = "w800dp-h400dp-land")
    public void dialogOpensAtLayoutWidth() {
        WyGame.pay(activity, order("6"), pay);
        shownOrder();
        // Runs pending main-looper work so layout is done before widths and line counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        float density = activity.getResources().getDisplayMetrics().density;
        // The dialog's first child must be 300 dp wide in pixels, for example 600 at density 2,
        // and the pay label must fit on one line.
        assertEquals(Math.round(300 * density), ((ViewGroup) dialog().getView()).getChildAt(0).getWidth());
        assertEquals(1, ((TextView) dialogView("wy_pay_btn")).getLineCount());
    }

    // pay: a paid answer reaches onSuccess with the order id and closes the dialog
    @Test
    public void paidAnswerReachesOnSuccess() {
        ((Billing) server).pays = true;
        WyGame.pay(activity, order("6"), pay);
        shownOrder();
        clickPayAndAwait(pay, 1);
        String orderId = server.orders().get(0).orderId;
        // The success answer carries the server's order id; after it isPaying is cleared,
        // payExtraData is empty and the dialog is gone.
        assertEquals("ok:" + orderId, pay.heard.get(0));
        assertTrue(server.orders().get(0).paid);
        assertFalse(WyGameManager.isPaying);
        assertEquals("", WyGameManager.payExtraData);
        assertNull(dialog());
    }

    // coin pay: the answer goes to the coin listener only, even after a pay refused meanwhile
    @Test
    public void coinPayReachesCoinListener() {
        Recorder<String> coin = new Recorder<>();
        WyGame.coinPay(activity, order("6"), coin);
        shownOrder();
        // This pay comes while the coin dialog is open and is refused as a second pay, so pay
        // hears nothing and only coin gets the unpaid answer.
        WyGame.pay(activity, order("6"), pay);
        clickPayAndAwait(coin, 1);
        assertEquals("fail:订单未支付", coin.heard.get(0));
        assertTrue(pay.heard.isEmpty());
    }

    // retry: the kept order opens again without a new one, and can be paid again
    @Test
    public void retryReopensKeptOrder() {
        WyGame.pay(activity, order("6"), pay);
        String shown = shownOrder();
        PayDialogFrame first = dialog();
        clickPayAndAwait(pay, 1);
        // Reopens the dialog for the kept order.
        WyGameManager.retryPayDialog(activity, false);
        // Waits for a new dialog instance to replace the first.
        await(() -> dialog() != null && dialog() != first);
        assertEquals(shown, shownOrder());
        assertNotSame(first, dialog());
        assertFalse(first.isAdded());
        clickPayAndAwait(pay, 2);
        assertEquals("fail:订单未支付", pay.heard.get(1));
        // Still one order: the retry reused the kept order and created none.
        assertEquals(1, server.orders().size());
    }

    // pay: a second pay while one is open, and a non-numeric amount, open nothing; the open order keeps its listener
    @Test
    public void secondPayAndBadAmountAreRefused() {
        WyGame.pay(activity, order("6"), pay);
        shownOrder();
        PayDialogFrame open = dialog();
        Recorder<String> refused = new Recorder<>();
        WyGame.pay(activity, order("6"), refused);
        // A second pay while one is open shows the retry toast and leaves the open dialog in
        // place.
        assertEquals(str("wy_paying_please_retry"), ShadowToast.getTextOfLatestToast());
        assertEquals(open, dialog());
        // A non-numeric amount fails straight to the listener with the fill-in message; no await
        // is needed.
        WyGame.pay(activity, order("six"), refused);
        assertEquals(List.of("fail:" + str("wy_fill_in_completely")), refused.heard);
        clickPayAndAwait(pay, 1);
        assertEquals("fail:订单未支付", pay.heard.get(0));
        WyGameManager.closePayDialog();
        await(() -> dialog() == null);
        // With no dialog open the bad amount fails the same way, and after the looper idles no
        // dialog has appeared.
        WyGame.pay(activity, order("six"), pay);
        assertEquals("fail:" + str("wy_fill_in_completely"), pay.heard.get(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog());
        assertEquals(1, server.orders().size());
    }

    // pay: closing reports the cancel; an order the server refuses is reported and closes the dialog
    @Test
    public void closeAndRefusedOrderEndThePay() {
        WyGame.pay(activity, order("6"), pay);
        shownOrder();
        // Closing reports the cancel at once and clears isPaying.
        dialogView("wy_pay_close_btn").performClick();
        assertEquals("fail:" + str("wy_pay_cancel"), pay.heard.get(0));
        assertFalse(WyGameManager.isPaying);
        // Amount "0" goes to the server, whose refusal comes back as the second answer; no dialog
        // remains.
        WyGame.pay(activity, order("0"), pay);
        await(() -> pay.heard.size() == 2);
        assertEquals("fail:金额错误", pay.heard.get(1));
        assertFalse(WyGameManager.isPaying);
        assertNull(dialog());
    }
}
