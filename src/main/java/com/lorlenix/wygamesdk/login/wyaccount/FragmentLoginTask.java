/*
 * Runnable that asks the fragment's presenter to log in or register when run. It reads the
 * fragment's isLogin flag at run time, not when the task is created.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

class FragmentLoginTask implements Runnable {
    final com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment fragment;

    FragmentLoginTask(com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        WyAccountRegisterOrLoginFragment.getPresenter(this.fragment).submitLoginOrRegister(this.fragment.isLogin);
    }
}
