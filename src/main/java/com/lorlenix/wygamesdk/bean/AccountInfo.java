/*
 * A Parcelable record of one signed-in account. writeToParcel and the Parcel constructor handle
 * the seven fields in the same order, six strings and then the long login time. The two must
 * change together, or the fields are read back shifted. CREATOR lets Android rebuild instances
 * from a parcel, for example from fragment arguments. Only uid, token and phone have setters.
 */
package com.lorlenix.wygamesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A signed-in account as the login screens pass it between them and the device keeps it.
 */
public class AccountInfo implements Parcelable {

    private String uid;
    private String account;
    private String pwd;
    private String token;
    /** How it signed in: one of the wy_login_type_* strings. */
    private String loginType;
    /** The bound phone number, "" when none. */
    private String phone;
    /**
     * This holds the time given by the caller; the sidebar passes System.currentTimeMillis().
     */
    private long loginTime;

    public AccountInfo(String uid, String account, String pwd, String token, String loginType,
                       String phone, long loginTime) {
        this.uid = uid;
        this.account = account;
        this.pwd = pwd;
        this.token = token;
        this.loginType = loginType;
        this.phone = phone;
        this.loginTime = loginTime;
    }

    /**
     * The fields are read in exactly the order writeToParcel writes them.
     */
    protected AccountInfo(Parcel in) {
        uid = in.readString();
        account = in.readString();
        pwd = in.readString();
        token = in.readString();
        loginType = in.readString();
        phone = in.readString();
        loginTime = in.readLong();
    }

    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order of the Parcel constructor.
        dest.writeString(uid);
        dest.writeString(account);
        dest.writeString(pwd);
        dest.writeString(token);
        dest.writeString(loginType);
        dest.writeString(phone);
        dest.writeLong(loginTime);
    }

    @Override
    public int describeContents() {
        // Zero means that no file descriptors are among the parcelled contents.
        return 0;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public String getPwd() {
        return pwd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
