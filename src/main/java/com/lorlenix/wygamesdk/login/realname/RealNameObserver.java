/*
 * Handles the reply of a real-name request for a given RealNameFragment, in the same way as the
 * fragment's inline observer. It keeps the submitted name and ID-card number so they can be
 * returned in a RealNameInfo when the status is "ok". Any other status, a null body, an exception
 * or a transport error is reported to WyGame.sIResultRealName when one is set.
 */
package com.lorlenix.wygamesdk.login.realname;

import okhttp3.ResponseBody;

import android.util.Log;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.cp.RealNameInfo;
import com.lorlenix.wygamesdk.bean.result.ResultRealName.ResultRealNameBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ToastUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtil;

class RealNameObserver extends WyObserver {

	final RealNameFragment fragment;
	final String realName;
	final String idCard;

	/**
	 * The url is only passed on to the WyObserver constructor. The fragment is kept so its toast,
	 * finishRealName and activity can be used when the reply arrives.
	 */
	RealNameObserver(RealNameFragment activity, String url, String realName, String idCard) {
		super(url);
		this.fragment = activity;
		this.realName = realName;
		this.idCard = idCard;
	}

	@Override
	public void onSubscribe(@NonNull Disposable d) {

	}

	/**
	 * The response is passed to the base class's onNext first, and getBody is read only after
	 * that.
	 */
	public void handleResponse(@NonNull ResponseBody response) {
		super.onNext(response);

		try {

			ResultRealNameBody resultRealNameBody = getBody(ResultRealNameBody.class);

			if (resultRealNameBody != null) {
				if (resultRealNameBody.getStatus().equals("ok")) {
					RealNameInfo realNameInfo = new RealNameInfo(realName, idCard);
					if (WyGame.sIResultRealName != null) {
						WyGame.sIResultRealName.onSuccess(realNameInfo);
					}
					fragment.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("wy_real_name_success", "string")));
					// Uses the fragment's current accountInfo field, so the fragment must still be
					// attached for the getActivity call on the next line.
					fragment.finishRealName(true, fragment.accountInfo, "");
					fragment.getActivity().overridePendingTransition(0, 0);

				} else {
					if (WyGame.sIResultRealName != null) {
						WyGame.sIResultRealName.onFail(resultRealNameBody.getErrmsg());
					}
					LogUtil.info(resultRealNameBody.getErrmsg());
					fragment.showToast(resultRealNameBody.getErrmsg());
				}
			} else {
				if (WyGame.sIResultRealName != null) {
					WyGame.sIResultRealName.onFail(ResourceUtils.getString(ResourceUtils.getResourceId("wy_net_work_error", "string")));
				}
				fragment.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("wy_net_work_error", "string")));
			}

		} catch (Exception e) {
			// An exception is reported to onFail and printed, but unlike the null-body case it
			// shows no toast.
			if (WyGame.sIResultRealName != null) {
				WyGame.sIResultRealName.onFail(ResourceUtils.getString(ResourceUtils.getResourceId("wy_net_work_error", "string")));
			}
			e.printStackTrace();
		}
	}

	@Override
	public void onNext(@NonNull Object o) {
		handleResponse((ResponseBody) o);
	}

	@Override
	public void onError(@NonNull Throwable e) {
		super.onError(e);
		if (WyGame.sIResultRealName != null) {
			WyGame.sIResultRealName.onFail(ResourceUtils.getString(ResourceUtils.getResourceId("wy_net_work_error", "string")));
		}
		Log.e("DDDD", "实名认证错误，请检查");
		ToastUtil.show("实名认证错误，请检查");
	}

	@Override
	public void onComplete() {
		super.onComplete();
	}
}
