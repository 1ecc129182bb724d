/*
 * Collects a user's name and ID-card number, checks them locally, and submits them to the
 * real-name endpoint through RetrofitUtils with an inline observer. The observer reports the
 * outcome to the global WyGame.sIResultRealName callback when one is set, and shows a toast. On
 * success it hands control to finishRealName. finishRealName either opens the user-agreement
 * screen or reports the login result to WyGameManager, depending on a stored preference flag. The
 * account and the forced flag come from the fragment arguments and are read in onCreateView before
 * the views are set up.
 */
package com.lorlenix.wygamesdk.login.realname;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.RealNameInfo;
import com.lorlenix.wygamesdk.bean.result.ResultRealName.ResultRealNameBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.LogUtil;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.RealNameParamsBuilder;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtil;

import okhttp3.ResponseBody;

public class RealNameFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout nameFormLayout;
	private EditText nameEdit;
	private EditText idCardEdit;
	private Button finishButton;
	private ImageView closeButton;

	AccountInfo accountInfo;
	/**
	 * When true, the close button is hidden, so the dialog can only be left by submitting valid
	 * data; it is set from the "wy_is_coerce" argument.
	 */
	private boolean forcedMode = false;

	private void initViews(View view) {
		nameFormLayout = (LinearLayout) view.findViewById(ResourceUtils.getResourceId("wy_real_name_ll", "id"));
		nameEdit = (EditText) view.findViewById(ResourceUtils.getResourceId("wy_real_name_et", "id"));
		idCardEdit = (EditText) view.findViewById(ResourceUtils.getResourceId("wy_real_id_card_et", "id"));
		finishButton = (Button) view.findViewById(ResourceUtils.getResourceId("wy_finish_btn", "id"));
		closeButton = (ImageView) view.findViewById(ResourceUtils.getResourceId("wy_close_real_name_btn", "id"));

		// Depends on onCreateView having read forcedMode from the arguments before calling
		// initViews.
		if (this.forcedMode) {
			closeButton.setVisibility(View.GONE);
		}

		MarqueTextView.applyTo(idCardEdit);

		finishButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		RequestUtils.adaptLayout(this.nameFormLayout);
		RequestUtils.adaptView(this.finishButton);
	}

	/**
	 * Both values are trimmed before they are checked, so input made only of spaces counts as
	 * empty. Empty input and an ID that fails ResourceUtils.isValidIdCard both show the same toast
	 * and send no request.
	 */
	private void submitRealName(AccountInfo accountInfo) {

		String str_id_card = getIdCard();
		String str_name = getName();

		if (!TextUtils.isEmpty(str_id_card) && !TextUtils.isEmpty(str_name)) {
			if (!ResourceUtils.isValidIdCard(str_id_card)) {
				showToast(ResourceUtils.getString(ResourceUtils.getResourceId("wy_please_enter_the_correct_id_card_number", "string")));
				return;
			} else {
				requestRealName(str_id_card, str_name, accountInfo);
			}

		} else {
			showToast(ResourceUtils.getString(ResourceUtils.getResourceId("wy_please_enter_the_correct_id_card_number", "string")));
		}
	}

	void showToast(String toastText) {
		ToastUtil.show(toastText);
	}

	/**
	 * Does nothing if the "wy_user_privacy_is_show" preference is already true. Otherwise it
	 * replaces the content container with a UserAgreementFragment that gets the account and
	 * isUserPrivacy=true.
	 */
	public void showPrivacyDialog(AccountInfo accountInfo) {
		boolean isShow = SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false);
		if (!isShow) {
			UserAgreementFragment yp = UserAgreementFragment.newInstance();
			Bundle bundle = new Bundle();
			bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResourceId("wy_key_account_info", "string")), accountInfo);
			bundle.putBoolean("isUserPrivacy", true);
			yp.setArguments(bundle);
			FragmentUtils.showFragment(getFragmentManager(), yp, ResourceUtils.getResourceId("wy_content_fl", "id"));
		}
	}

	/**
	 * Sends the built parameters and handles the reply in an anonymous WyObserver whose onNext
	 * forwards to handleResponse. name and id_card are captured so they can be wrapped into the
	 * RealNameInfo on success.
	 */
	public void requestRealName(String id_card, String name, AccountInfo accountInfo) {
		RetrofitUtils.getInstance().realName(RealNameParamsBuilder.getInstance().build(id_card, name, accountInfo), new WyObserver("") {
			public void handleResponse(ResponseBody value) {
				super.onNext(value);

				try {

					ResultRealNameBody resultRealNameBody = getBody(ResultRealNameBody.class);

					if (resultRealNameBody != null) {
						// Only the exact status "ok" counts as success. Any other status passes
						// the server's errmsg to onFail, logs it and shows it as a toast.
						if (resultRealNameBody.getStatus().equals("ok")) {
							RealNameInfo realNameInfo = new RealNameInfo(name, id_card);
							if (WyGame.sIResultRealName != null) {
								WyGame.sIResultRealName.onSuccess(realNameInfo);
							}
							showToast(ResourceUtils.getString(ResourceUtils.getResourceId("wy_real_name_success", "string")));
							// Reports with the fragment's own accountInfo field, not the
							// accountInfo argument passed to requestRealName.
							finishRealName(true, RealNameFragment.this.accountInfo, "");
							// Passing 0 and 0 turns off the activity's enter and exit transition
							// animations.
							getActivity().overridePendingTransition(0, 0);

						} else {
							if (WyGame.sIResultRealName != null) {
								WyGame.sIResultRealName.onFail(resultRealNameBody.getErrmsg());
							}
							LogUtil.info(resultRealNameBody.getErrmsg());
							showToast(resultRealNameBody.getErrmsg());
						}
					} else {
						if (WyGame.sIResultRealName != null) {
							WyGame.sIResultRealName.onFail(ResourceUtils.getString(ResourceUtils.getResourceId("wy_net_work_error", "string")));
						}
						showToast(ResourceUtils.getString(ResourceUtils.getResourceId("wy_net_work_error", "string")));
					}

				} catch (Exception e) {
					// A parse or callback exception reports the network-error text to onFail and
					// prints the trace, but shows no toast.
					if (WyGame.sIResultRealName != null) {
						WyGame.sIResultRealName.onFail(ResourceUtils.getString(ResourceUtils.getResourceId("wy_net_work_error", "string")));
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onNext(Object value) {
				handleResponse((ResponseBody) value);
			}

			// Overridden without calling super, so the base WyObserver's subscribe handling does
			// not run for this request.
			@Override
			public void onSubscribe(io.reactivex.disposables.Disposable d) {

			}

			@Override
			public void onError(Throwable e) {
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
		});
	}

	/**
	 * When the privacy flag is still false, only the agreement screen is shown, and isSuccess and
	 * msg are not reported at this point. Once the flag is true, the result goes straight to
	 * WyGameManager.onLoginViewResult.
	 */
	public void finishRealName(boolean isSuccess, AccountInfo accountInfo, String msg) {
		boolean isShow = SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false);
		if (!isShow) {
			showPrivacyDialog(accountInfo);
		} else {
			WyGameManager.onLoginViewResult(isSuccess, accountInfo, msg);
		}
	}

	public String getName() {
		return nameEdit.getText().toString().trim();
	}

	public String getIdCard() {
		return idCardEdit.getText().toString().trim();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		// Closing is reported through finishRealName as a success with an empty message, the same
		// as a completed verification.
		if (view.getId() == ResourceUtils.getResourceId("wy_close_real_name_btn", "id")) {
			finishRealName(true, accountInfo, "");
		} else if (view.getId() == ResourceUtils.getResourceId("wy_finish_btn", "id")) {
			submitRealName(accountInfo);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtils.getResourceId("wy_fragment_real_name", "layout"), container, false);
		view.setOnTouchListener(this);

		// The arguments must be read before initViews, because initViews decides whether to hide
		// the close button from forcedMode.
		Bundle bundle = getArguments();
		if (bundle != null) {
			this.accountInfo = (AccountInfo) bundle.getParcelable(ResourceUtils.getString(ResourceUtils.getResourceId("wy_key_account_info", "string")));
			this.forcedMode = bundle.getBoolean(ResourceUtils.getString(ResourceUtils.getResourceId("wy_is_coerce", "string")));
		}

		initViews(view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		this.getView().setFocusableInTouchMode(true);
		this.getView().requestFocus();
		this.getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returns true only for the key-up of Back, so the Back release is consumed. The
				// key-down and all other keys go on as normal.
				return (KeyEvent.ACTION_UP == event.getAction()) && (KeyEvent.KEYCODE_BACK == keyCode);
			}
		});
	}

}
