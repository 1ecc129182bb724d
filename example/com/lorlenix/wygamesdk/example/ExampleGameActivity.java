/*
 * A sample game activity that drives the SDK's entry points and prints each outcome to standard
 * output. onCreate registers the activity and a switch-account listener, then calls init with
 * APP_ID and APP_SECRET. login, commitRole, pay and exit are package-private so a test can call
 * them in order. The printer listeners keep any LoginInfo they receive in loginInfo, which
 * commitRole and pay read, so a successful login must come before either. Each lifecycle callback
 * calls the superclass first and then forwards to the matching WyGame method.
 */
package com.lorlenix.wygamesdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.result.IResult;

/**
 * An example game: it calls WyGame the way a game does and prints what each listener receives.
 */
public class ExampleGameActivity extends Activity {
    /**
     * These are package-private so ExampleRun can register the same id and secret with its server.
     */
    static final String APP_ID = "demo_app";
    static final String APP_SECRET = "demo_secret";

    /**
     * This is null until a login success arrives; commitRole and pay dereference it, so calling
     * them earlier throws a NullPointerException.
     */
    LoginInfo loginInfo;

    /**
     * This builds one listener per job label, and the type parameter lets the same factory serve
     * the init, login and pay listeners whatever result type each carries.
     */
    private <T> IResult<T> printer(final String job) {
        return new IResult<T>() {
            @Override
            public void onSuccess(T data) {
                // Any success whose data is a LoginInfo overwrites the field, so a second login,
                // such as after a switch account, replaces the uid that later role and pay calls
                // use.
                if (data instanceof LoginInfo) {
                    loginInfo = (LoginInfo) data;
                    System.out.println(job + " success: uid " + loginInfo.getUid());
                } else {
                    System.out.println(job + " success: " + data);
                }
            }

            @Override
            public void onFail(String msg) {
                System.out.println(job + " fail: " + msg);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WyGame.onCreate(this);
        WyGame.setSwitchAccountListener(() -> System.out.println("switch account: logged out"));
        WyGame.init(this, APP_ID, APP_SECRET, true, printer("init"));
    }

    void login() {
        WyGame.login(this, printer("login"));
    }

    void commitRole() {
        RoleInfo role = new RoleInfo();
        role.setUid(loginInfo.getUid());
        role.setGameServerId("1");
        role.setRoleId("1001");
        role.setRoleName("Ann");
        role.setRoleLev("3");
        WyGame.commitRoleInfo(role);
    }

    void pay() {
        PaymentInfo order = new PaymentInfo();
        order.setUid(loginInfo.getUid());
        order.setServerId("1");
        order.setRoleId("1001");
        order.setRoleName("Ann");
        order.setRoleLevel("3");
        order.setSubjectId("gem60");
        order.setSubject("60 gems");
        // The bill number is made from the current time in milliseconds, so orders made at least a
        // millisecond apart get different numbers.
        order.setCpBillNo("cp-" + System.currentTimeMillis());
        // The amount is in yuan as a string, so "6" means six yuan.
        order.setOrderAmount("6");
        WyGame.pay(this, order, printer("pay"));
    }

    void exit() {
        WyGame.exit(this, () -> System.out.println("exit: the game ends"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        WyGame.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WyGame.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WyGame.onNewIntent(this, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WyGame.onDestroy(this);
    }
}
