/*
 * Runs one payment in a dialog. show stores its inputs, sets WyGameManager.isPaying and adds the
 * dialog immediately. onCreateView then either shows an order parsed from payExtraData or creates
 * a new one on the server. After an order exists, the pay button sends the billing request. Both
 * request callbacks return early when the dialog is no longer added. The end state is reported
 * through WyGameManager.payCallback, and the dialog is closed through
 * WyGameManager.closePayDialog.
 */
package com.lorlenix.wygamesdk.pay;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultOrder;
import com.lorlenix.wygamesdk.bean.result.ResultPay.ResultPayBody;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.RealNameParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

/**
 * The pay dialog. Given an order it creates it on the server and keeps the server's order in
 * WyGameManager.payExtraData; given none it shows that kept order again. Its pay button asks the
 * server's billing and reports the answer to WyGameManager.payCallback; the dialog stays open
 * after an unpaid answer. WyGameManager.isPaying is true while it is open.
 */
public class PayDialogFrame extends DialogFragment {

    private PaymentInfo orderInfo;
    /**
     * Null until it is parsed from payExtraData or returned by createOrder; the pay button stays
     * disabled while it is null.
     */
    private ResultOrder order;
    private boolean hideLoading;

    private TextView subjectView;
    private TextView amountView;
    private TextView orderIdView;
    private Button payButton;
    private ProgressBar loadingView;

    public static PayDialogFrame newInstance() {
        return new PayDialogFrame();
    }

    /**
     * @param orderInfo   the game's order, or null to show the order kept in payExtraData
     * @param hideLoading true to pay without the loading indicator
     */
    public void show(Activity activity, PaymentInfo orderInfo, String payExtraData, boolean hideLoading) {
        this.orderInfo = orderInfo;
        this.hideLoading = hideLoading;
        if (orderInfo == null) {
            // Reads back the JSON that createOrder stored in payExtraData.
            order = new Gson().fromJson(payExtraData, ResultOrder.class);
        }
        // Set before the add. close clears it even when the dialog is no longer added.
        WyGameManager.isPaying = true;
        setStyle(STYLE_NO_TITLE, 0);
        // The back key and taps outside cannot dismiss the dialog, so it ends only through the
        // close button, fail or a paid answer.
        setCancelable(false);
        // commitAllowingStateLoss lets the add go through even after the activity saved its state.
        // executePendingTransactions applies it before show returns.
        activity.getFragmentManager().beginTransaction().add(this, "wy_pay_dialog").commitAllowingStateLoss();
        activity.getFragmentManager().executePendingTransactions();
    }

    /**
     * close clears isPaying first, then dismisses only when the dialog is added.
     */
    public void close() {
        WyGameManager.isPaying = false;
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getId("wy_dialog_pay", "layout"), container, false);
        subjectView = (TextView) root.findViewById(ResourceUtils.getId("wy_pay_subject_tv", "id"));
        amountView = (TextView) root.findViewById(ResourceUtils.getId("wy_pay_amount_tv", "id"));
        orderIdView = (TextView) root.findViewById(ResourceUtils.getId("wy_pay_order_id_tv", "id"));
        loadingView = (ProgressBar) root.findViewById(ResourceUtils.getId("wy_pay_loading_pb", "id"));
        payButton = (Button) root.findViewById(ResourceUtils.getId("wy_pay_btn", "id"));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        root.findViewById(ResourceUtils.getId("wy_pay_close_btn", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by hand reaches the game as a failure carrying the cancel message.
                WyGameManager.payCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("wy_pay_cancel", "string")));
                WyGameManager.closePayDialog();
            }
        });
        // An order is present only when show received no orderInfo; otherwise the game's order
        // must be created first.
        if (order != null) {
            showOrder();
        } else {
            createOrder();
        }
        return root;
    }

    private void setLoading(boolean loading) {
        // The button is enabled only when nothing is loading and an order exists. During
        // createOrder, order is null, so it stays off; after showOrder it turns on. With
        // hideLoading true the indicator never shows, but the button still locks.
        payButton.setEnabled(!loading && order != null);
        loadingView.setVisibility(loading && !hideLoading ? View.VISIBLE : View.GONE);
    }

    private void showOrder() {
        subjectView.setText(order.getSubject());
        amountView.setText(String.format(ResourceUtils.getString(ResourceUtils.getId("wy_pay_amount", "string")), order.getAmount()));
        orderIdView.setText(String.format(ResourceUtils.getString(ResourceUtils.getId("wy_pay_order_id", "string")), order.getOrderId()));
        setLoading(false);
    }

    private void createOrder() {
        subjectView.setText(orderInfo.getSubject());
        // Shows the game's subject and amount at once. The order id view is filled only when the
        // server order arrives in showOrder.
        amountView.setText(String.format(ResourceUtils.getString(ResourceUtils.getId("wy_pay_amount", "string")), orderInfo.getOrderAmount()));
        setLoading(true);
        RetrofitUtils.getInstance().createOrder(RealNameParamsBuilder.getInstance().buildCreateOrderParams(orderInfo),
                new WyObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // super.onNext keeps the response text; getBody reads that text, so it has
                        // to run first.
                        super.onNext(responseBody);
                        // The dialog is already gone, so the answer is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        ResultCreateOrderBody body = getBody(ResultCreateOrderBody.class);
                        // Success needs status "ok" and an order. The order is kept as JSON so
                        // that a later show with no orderInfo can show it again.
                        if (body != null && "ok".equals(body.getStatus()) && body.getOrder() != null) {
                            order = body.getOrder();
                            WyGameManager.payExtraData = new Gson().toJson(order);
                            showOrder();
                        } else {
                            // Uses the server's error message when a body was parsed, otherwise
                            // the generic pay failure message. fail also closes the dialog.
                            fail(body != null ? body.getErrmsg() : ResourceUtils.getString(ResourceUtils.getId("wy_pay_fail", "string")));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isAdded()) {
                            fail(ResourceUtils.getString(ResourceUtils.getId("wy_net_work_error", "string")));
                        }
                    }
                });
    }

    /**
     * No order: the game hears the failure and the dialog closes.
     */
    private void fail(String msg) {
        WyGameManager.payCallback.onFail(msg);
        WyGameManager.closePayDialog();
    }

    /**
     * Only reachable with a non-null order, since setLoading keeps the button disabled without
     * one.
     */
    private void pay() {
        setLoading(true);
        RetrofitUtils.getInstance().pay(RealNameParamsBuilder.getInstance().buildPayParams(order.getOrderId()),
                new WyObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        super.onNext(responseBody);
                        if (!isAdded()) {
                            return;
                        }
                        ResultPayBody body = getBody(ResultPayBody.class);
                        if (body != null && "ok".equals(body.getStatus())) {
                            // Cleared on success so that a paid order is not shown again.
                            WyGameManager.payExtraData = "";
                            WyGameManager.payCallback.onSuccess(body.getOrderId());
                            WyGameManager.closePayDialog();
                        } else {
                            // On a refused payment the button is enabled again and the dialog
                            // stays open for another try.
                            setLoading(false);
                            WyGameManager.payCallback.onFail(body != null ? body.getErrmsg() : ResourceUtils.getString(ResourceUtils.getId("wy_pay_fail", "string")));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isAdded()) {
                            // A network error also leaves the dialog open and re-enables the
                            // button.
                            setLoading(false);
                            WyGameManager.payCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("wy_net_work_error", "string")));
                        }
                    }
                });
    }
}
