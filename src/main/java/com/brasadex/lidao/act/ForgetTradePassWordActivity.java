/*
 * Walks the user through resetting the trade password in four on-screen steps: pick a bound bank
 * card, confirm the holder's name and ID number for it, enter a new 6-digit password twice with an
 * SMS code, then see a success page. On creation it requests the bound card list. Whichever step
 * layout is visible decides what the single main button does, and the response tag in onSucess
 * decides which step comes next. The pos field ties together the card list, the adapter's
 * selection marker and the later card check. The has* flags gate the button, and TimeCount locks
 * the resend control for 60 seconds after the card check succeeds.
 */
package com.brasadex.lidao.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brasadex.lidao.util.IDCardUtil;
import com.brasadex.lidao.util.LogUtil;
import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.util.UserInfo;

import framework.app.BaseActivity;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig;
import framework.znet.ZZAllService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @content 忘记支付密码
 */
public class ForgetTradePassWordActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView forgetTradePasswordImageViewBack, forgetTradePasswordImageViewStep1, forgetTradePasswordImageViewStep2,
			forgetTradePasswordImageViewStep3, forgetTradePasswordImageViewStep4, forgetTradePasswordImageViewSuccess;
	private LinearLayout forgetTradePasswordLinearLayoutStep1, forgetTradePasswordLinearLayoutStep2,
			forgetTradePasswordLinearLayoutStep3, forgetTradePasswordLinearLayoutStep4;
	private ListView forgetTradePasswordListView;
	private EditText forgetTradePasswordEditTextCardHolder, forgetTradePasswordEditTextCardHolderId, forgetTradePasswordEditTextCardNum,
			forgetTradePasswordEditTextPassword, forgetTradePasswordEditTextRePassword, forgetTradePasswordEditTextVerificationCode;
	private TextView forgetTradePasswordTextViewSend, forgetTradePasswordTextViewSuccess;
	private Button forgetTradePasswordButton;

	/**
	 * Feeds cardList into the list view; it has to exist before doListen attaches it.
	 */
	private MyAdapter myAdapter = null;
	/**
	 * Rows from the bound-card query; each map is read for "payMethod" (display text) and "payId"
	 * (sent in the card check).
	 */
	private List<Map<String, String>> cardList = null;
	/**
	 * Index of the chosen card in cardList; -1 means none yet, which step 1 rejects.
	 */
	private int pos = -1;
	/**
	 * Non-empty flags per input field: hasName and hasId gate the button in step 2, and
	 * hasPassWord, hasRePass and hasCode gate it in step 3.
	 */
	private boolean hasName = false, hasId = false, hasPassWord = false, hasRePass = false, hasCode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int contentId = ResUtil.getLayoutID(this,
				"brasadex_forget_trade_password");
		setContentView(contentId);

		// Views must be bound before doListen registers listeners on them.
		findViewById();

		myAdapter = new MyAdapter();
		cardList = new ArrayList<Map<String, String>>();
		doListen();
		// Result arrives in onSucess under QUERYBINDCARDTHREEDES, which fills the card list.
		queryBindCardThreeDes();
		// The button starts disabled and is enabled only once a card row is tapped.
		forgetTradePasswordButton.setClickable(false);
		forgetTradePasswordButton.setBackgroundColor(ResUtil.getColor(this,
				"brasadex_bt_color_enable"));
	}

	private void doListen() {
		forgetTradePasswordImageViewBack.setOnClickListener(this);
		forgetTradePasswordListView.setAdapter(myAdapter);
		forgetTradePasswordListView.setOnItemClickListener(this);
		forgetTradePasswordButton.setOnClickListener(this);
		forgetTradePasswordTextViewSend.setOnClickListener(this);
		
		forgetTradePasswordEditTextCardHolder
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Step 2 needs both name and ID, so the button is enabled only when the
						// other flag is already set. Clearing this field disables it at once.
						if (s.toString().length() > 0) {
							hasName = true;
							if (hasId) {
								forgetTradePasswordButton.setClickable(true);
								forgetTradePasswordButton
										.setBackgroundColor(ResUtil.getColor(
												ForgetTradePassWordActivity.this,
												"brasadex_bt_color"));
							}
						} else {
							hasName = false;
							forgetTradePasswordButton.setClickable(false);
							forgetTradePasswordButton
									.setBackgroundColor(ResUtil.getColor(
											ForgetTradePassWordActivity.this,
											"brasadex_bt_color_enable"));
						}
					}
				});

		forgetTradePasswordEditTextCardHolderId
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

						// Mirror of the name watcher: typing an ID enables the button only if a
						// name is present, e.g. name "A" then ID "1" enables it.
						if (s.toString().length() > 0) {
							hasId = true;
							if (hasName) {
								forgetTradePasswordButton.setClickable(true);
								forgetTradePasswordButton
										.setBackgroundColor(ResUtil.getColor(
												ForgetTradePassWordActivity.this,
												"brasadex_bt_color"));
							}
						} else {
							hasId = false;
							forgetTradePasswordButton.setClickable(false);
							forgetTradePasswordButton
									.setBackgroundColor(ResUtil.getColor(
											ForgetTradePassWordActivity.this,
											"brasadex_bt_color_enable"));
						}
					}
				});

		forgetTradePasswordEditTextPassword
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Step 3 needs all three fields non-empty, so the button turns on only
						// when the last of them gets text; emptying any one turns it off.
						if (s.toString().length() > 0) {
							hasPassWord = true;
							if (hasRePass && hasCode) {
								forgetTradePasswordButton.setClickable(true);
								forgetTradePasswordButton
										.setBackgroundColor(ResUtil.getColor(
												ForgetTradePassWordActivity.this,
												"brasadex_bt_color"));
							}
						} else {
							hasPassWord = false;
							forgetTradePasswordButton.setClickable(false);
							forgetTradePasswordButton
									.setBackgroundColor(ResUtil.getColor(
											ForgetTradePassWordActivity.this,
											"brasadex_bt_color_enable"));
						}
					}
				});
		forgetTradePasswordEditTextRePassword
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Same three-way check as the password watcher, from the confirmation
						// field's side.
						if (s.toString().length() > 0) {
							hasRePass = true;
							if (hasPassWord && hasCode) {
								forgetTradePasswordButton.setClickable(true);
								forgetTradePasswordButton
										.setBackgroundColor(ResUtil.getColor(
												ForgetTradePassWordActivity.this,
												"brasadex_bt_color"));
							}
						} else {
							hasRePass = false;
							forgetTradePasswordButton.setClickable(false);
							forgetTradePasswordButton
									.setBackgroundColor(ResUtil.getColor(
											ForgetTradePassWordActivity.this,
											"brasadex_bt_color_enable"));
						}
					}
				});
		forgetTradePasswordEditTextVerificationCode
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Same three-way check, from the SMS code field's side.
						if (s.toString().length() > 0) {
							hasCode = true;
							if (hasPassWord && hasRePass) {
								forgetTradePasswordButton.setClickable(true);
								forgetTradePasswordButton
										.setBackgroundColor(ResUtil.getColor(
												ForgetTradePassWordActivity.this,
												"brasadex_bt_color"));
							}
						} else {
							hasCode = false;
							forgetTradePasswordButton.setClickable(false);
							forgetTradePasswordButton
									.setBackgroundColor(ResUtil.getColor(
											ForgetTradePassWordActivity.this,
											"brasadex_bt_color_enable"));
						}
					}
				});
	}

	/**
	 * Asks the service for the user's bound cards; the token comes from the UserInfo singleton,
	 * and a blocking loading indicator is shown until the service replies.
	 */
	private void queryBindCardThreeDes() {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("merId", HttpConfig.MERID);
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("cardType", "");
		request.put("isAcctBalPay", "N");
		request.put("token", UserInfo.getInstance().getToken());

		showLoading("正在发送请求，请稍候", false);
		ZZAllService
				.sharedInstance()
				.toService("queryBindCardThreeDes", request, serviceHelperDelegate,
						InterfaceConfig.HttpHelperTag.QUERYBINDCARDTHREEDES);
	}

	@Override
	public void onSucess(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		super.onSucess(tag, responseObj);
		LogUtil.w(response.toString());
		// Each branch reads the inherited response map, treats transStat "S" as success, and
		// otherwise shows respMsg in a dialog.
		switch (tag) {
		case QUERYBINDCARDTHREEDES:
			if ("S".equals(response.get("transStat"))) {
				initCards();
			} else {
				showDialogOK(response.get("respMsg") + "");
			}
			break;
		
		case FORGETTRANSPWDTHREEDES:
			if ("S".equals(response.get("transStat"))) {
				// Password reset accepted: swap to the success layout, move the step highlight to
				// step 4 and hide back, so the button's next press (step 4 branch in onClick) just
				// closes the screen.
				forgetTradePasswordLinearLayoutStep3.setVisibility(View.GONE);
				forgetTradePasswordLinearLayoutStep4.setVisibility(View.VISIBLE);
				forgetTradePasswordImageViewStep3.setBackgroundColor(Color.parseColor("#E9E9E9"));
				forgetTradePasswordImageViewStep4.setBackgroundColor(Color.parseColor("#E34D18"));
				forgetTradePasswordTextViewSuccess.setText("交易密码修改成功！");
				forgetTradePasswordImageViewBack.setVisibility(View.GONE);
				forgetTradePasswordButton.setText("确定");
			} else {
				showDialogOK(response.get("respMsg") + "");
			}
			break;
		case CHECKBINDCARDTHREEDES:
			if ("S".equals(response.get("transStat"))) {
				// Card check passed: the button is disabled again because the step 3 fields are
				// still empty, and their watchers re-enable it.
				forgetTradePasswordButton.setClickable(false);
				forgetTradePasswordButton.setBackgroundColor(ResUtil.getColor(
						this, "brasadex_bt_color_enable"));
				forgetTradePasswordLinearLayoutStep2.setVisibility(View.GONE);
				forgetTradePasswordLinearLayoutStep3.setVisibility(View.VISIBLE);
				forgetTradePasswordImageViewStep2.setBackgroundColor(Color.parseColor("#E9E9E9"));
				forgetTradePasswordImageViewStep3.setBackgroundColor(Color.parseColor("#E34D18"));
				// 60 000 ms total with a tick every 1000 ms, which locks the resend control while
				// the SMS code is pending.
				timeCount = new TimeCount(60 * 1000, 1000);// 构造CountDownTimer对象
				timeCount.start();
			} else {
				showDialogOK(response.get("respMsg") + "");
			}
			break;
		
		default:
			break;
		}

	}

	@Override
	public void onFailed(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		super.onFailed(tag, responseObj);
	}

	/**
	 * Rebuilds cardList from the "queryBindCardResults" entry of the latest response; clearing
	 * first keeps a repeat query from doubling the rows.
	 */
	private void initCards() {
		cardList.clear();
		try {
			@SuppressWarnings("unchecked")
			ArrayList<Map<String, String>> queryBindCardResults = (ArrayList<Map<String, String>>) response
					.get("queryBindCardResults");
			// An empty result calls showAddBankCard(2), and the empty list is still kept.
			if (queryBindCardResults.size() == 0) {
				showAddBankCard(2);
			}
			cardList.addAll(queryBindCardResults);
		} catch (Exception e) {
			LogUtil.w(e);
		}
		// Runs on both paths so the list view matches cardList even after a failure.
		myAdapter.notifyDataSetChanged();
	}

	private void findViewById() {

		// IDs are looked up by name through ResUtil at run time rather than through generated R
		// constants.
		forgetTradePasswordImageViewBack = (ImageView) findViewById(ResUtil.getWidgetID(this, "forgetTradePasswordImageViewBack"));
		forgetTradePasswordImageViewStep1 = (ImageView) findViewById(ResUtil.getWidgetID(this, "forgetTradePasswordImageViewStep1"));
		forgetTradePasswordImageViewStep2 = (ImageView) findViewById(ResUtil.getWidgetID(this, "forgetTradePasswordImageViewStep2"));
		forgetTradePasswordImageViewStep3 = (ImageView) findViewById(ResUtil.getWidgetID(this, "forgetTradePasswordImageViewStep3"));
		forgetTradePasswordImageViewStep4 = (ImageView) findViewById(ResUtil.getWidgetID(this, "forgetTradePasswordImageViewStep4"));
		forgetTradePasswordLinearLayoutStep1 = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "forgetTradePasswordLinearLayoutStep1"));
		forgetTradePasswordLinearLayoutStep2 = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "forgetTradePasswordLinearLayoutStep2"));
		forgetTradePasswordLinearLayoutStep3 = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "forgetTradePasswordLinearLayoutStep3"));
		forgetTradePasswordLinearLayoutStep4 = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "forgetTradePasswordLinearLayoutStep4"));
		forgetTradePasswordListView = (ListView) findViewById(ResUtil.getWidgetID(this, "forgetTradePasswordListView"));
		forgetTradePasswordEditTextCardHolder = (EditText) findViewById(ResUtil.getWidgetID(this, "forgetTradePasswordEditTextCardHolder"));
		forgetTradePasswordEditTextCardHolderId = (EditText) findViewById(ResUtil.getWidgetID(this, "forgetTradePasswordEditTextCardHolderId"));
		forgetTradePasswordEditTextCardNum = (EditText) findViewById(ResUtil.getWidgetID(this, "forgetTradePasswordEditTextCardNum"));
		forgetTradePasswordEditTextPassword = (EditText) findViewById(ResUtil.getWidgetID(this, "forgetTradePasswordEditTextPassword"));
		forgetTradePasswordEditTextRePassword = (EditText) findViewById(ResUtil.getWidgetID(this, "forgetTradePasswordEditTextRePassword"));
		forgetTradePasswordEditTextVerificationCode = (EditText) findViewById(ResUtil.getWidgetID(this, "forgetTradePasswordEditTextVerificationCode"));
		forgetTradePasswordTextViewSend = (TextView) findViewById(ResUtil.getWidgetID(this, "forgetTradePasswordTextViewSend"));
		forgetTradePasswordImageViewSuccess = (ImageView) findViewById(ResUtil.getWidgetID(this, "forgetTradePasswordImageViewSuccess"));
		forgetTradePasswordTextViewSuccess = (TextView) findViewById(ResUtil.getWidgetID(this, "forgetTradePasswordTextViewSuccess"));
		forgetTradePasswordButton = (Button) findViewById(ResUtil.getWidgetID(this, "forgetTradePasswordButton"));
		// Long-press on an EditText opens text selection and paste actions; turning it off for the
		// password and code fields blocks those actions there.
		forgetTradePasswordEditTextPassword.setLongClickable(false);
		forgetTradePasswordEditTextRePassword.setLongClickable(false);
		forgetTradePasswordEditTextVerificationCode.setLongClickable(false);
	}

	@Override
	public void onClick(View v) {

		// Back hides the keyboard before closing so it does not stay up over the previous screen.
		if (v == forgetTradePasswordImageViewBack) {
			hideInputFromwindow();
			ForgetTradePassWordActivity.this.finish();
		} else if (v == forgetTradePasswordButton) {
			// The step is told apart by which layout is visible, checked from step 1 to 4; exactly
			// one is expected to be visible at a time.
			if (forgetTradePasswordLinearLayoutStep1.getVisibility() == View.VISIBLE){
				hideInputFromwindow();
				if (pos < 0) {
					showDialogOK("请先选择银行卡");
				} else {
					forgetTradePasswordLinearLayoutStep1.setVisibility(View.GONE);
					forgetTradePasswordImageViewStep1.setBackgroundColor(Color.parseColor("#E9E9E9"));
					forgetTradePasswordImageViewStep2.setBackgroundColor(Color.parseColor("#E34D18"));
					
					// Entering step 2 disables the button until both name and ID watchers report
					// text.
					forgetTradePasswordButton.setClickable(false);
					forgetTradePasswordButton.setBackgroundColor(ResUtil.getColor(this, "brasadex_bt_color_enable"));
					forgetTradePasswordLinearLayoutStep2.setVisibility(View.VISIBLE);
					// Shows the chosen card's display text in the step 2 card field; pos is known
					// to be valid here because of the check above.
					forgetTradePasswordEditTextCardNum.setText(cardList.get(pos).get("payMethod"));
					
				}
			}else if (forgetTradePasswordLinearLayoutStep2.getVisibility() == View.VISIBLE) {
				hideInputFromwindow();
				checkBindCardThreeDes();
			}else if (forgetTradePasswordLinearLayoutStep3.getVisibility() == View.VISIBLE) {
				hideInputFromwindow();
				forgetTransPwdThreeDes();
			}else if (forgetTradePasswordLinearLayoutStep4.getVisibility() == View.VISIBLE) {
				hideInputFromwindow();
				finish();
			}

		}else {
			// Any other click target, here the SMS resend text view, repeats the card check, and a
			// successful repeat restarts the countdown.
			checkBindCardThreeDes();
		}
	}

	/**
	 * Validates step 3 input in order (empty password, empty confirmation, empty code, lengths,
	 * match) and stops at the first failure. For example "12345" fails on length, and "123456"
	 * against "123465" fails on match.
	 */
	private void forgetTransPwdThreeDes() {
		String password = forgetTradePasswordEditTextPassword.getText().toString().trim();
		String repass = forgetTradePasswordEditTextRePassword.getText().toString().trim();
		String code = forgetTradePasswordEditTextVerificationCode.getText().toString().trim();
		if (password == null || "".equals(password)) {
			showDialogOK("请输入密码");
		} else if (repass == null || "".equals(repass)) {
			showDialogOK("请确认密码");
		} else if (code == null || "".equals(code)) {
			showDialogOK("请短信验证码");
		} else if (password.length() != 6) {
			showDialogOK("密码长度不正确");
		} else if (repass.length() != 6) {
			showDialogOK("密码长度不正确");
		} else if (code.length() != 6) {
			showDialogOK("短信验证码长度不正确");
		} else if (!password.equals(repass)) {
			showDialogOK("两次输入的密码不一致，请重新输入");
		} else {
			// Only the new password and SMS code are sent; the account is identified by usrMp and
			// the session token.
			Map<String, Object> request = new HashMap<String, Object>();
			request.put("usrMp", HttpConfig.UsrMp);
			request.put("transPwd", password);
			request.put("authCode", code);
			request.put("token", UserInfo.getInstance().getToken());
			

			showLoading("正在发送请求，请稍候", false);
			ZZAllService.sharedInstance().toService("forgetTransPwdThreeDes", request, 
					serviceHelperDelegate, InterfaceConfig.HttpHelperTag.FORGETTRANSPWDTHREEDES);
		}
		
	}

	/**
	 * Checks holder name and ID number against the card at pos. It reads cardList.get(pos) before
	 * any validation, so pos must already index a card from step 1.
	 */
	private void checkBindCardThreeDes() {
		String name = forgetTradePasswordEditTextCardHolder.getText().toString().trim();
		String id = forgetTradePasswordEditTextCardHolderId.getText().toString().trim();
		String payId = cardList.get(pos).get("payId");
		if (name == null || "".equals(name)) {
			showDialogOK("请输入姓名");
			return;
		}
		if (id == null || "".equals(id)) {
			showDialogOK("请输入身份证号");
			return;
		}
		// The ID number must pass IDCardUtil.isIDCard before the card's payId is even checked.
		if (!IDCardUtil.isIDCard(id)) {
			showDialogOK("输入的身份证号不正确，请重新输入");
		}else {
			if (payId == null || "".equals(payId)) {
				showDialogOK("错误");
			} else {
				Map<String, Object> request = new HashMap<String, Object>();
				request.put("usrMp", HttpConfig.UsrMp);
				request.put("cardName", name);
				// Uppercasing sends an ID ending in a lowercase x with a capital X.
				request.put("certId", id.toUpperCase());
				request.put("payId", payId);
				request.put("token", UserInfo.getInstance().getToken());

				showLoading("正在发送请求，请稍候", false);
				ZZAllService.sharedInstance().toService("checkBindCardThreeDes", request, 
						serviceHelperDelegate, InterfaceConfig.HttpHelperTag.CHECKBINDCARDTHREEDES);
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stores the tapped row so step 1 can proceed and getView can mark it.
		pos = position;
		if (pos >= 0){
			forgetTradePasswordButton.setClickable(true);
			forgetTradePasswordButton.setBackgroundColor(ResUtil.getColor(this, "brasadex_bt_color"));
			
		}else {
			forgetTradePasswordButton.setClickable(false);
			forgetTradePasswordButton.setBackgroundColor(ResUtil.getColor(this, "brasadex_bt_color_enable"));
		}
		// Redraw so the check mark moves from the old row to the new one.
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Renders cardList rows and marks the one at pos; it reads the outer cardList and pos
	 * directly, so it reflects changes after notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cardList.size();
		}

		@Override
		public Object getItem(int position) {
			return cardList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflate and cache child views only for new rows; recycled rows reuse their
			// ViewHolder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				int contentID = ResUtil.getLayoutID(ForgetTradePassWordActivity.this, "brasadex_forget_trade_password_item");
				convertView = View.inflate(ForgetTradePassWordActivity.this, contentID, null);
				holder.forgetTradePasswordItemTextView = (TextView) convertView.findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this, "forgetTradePasswordItemTextView"));
				holder.forgetTradePasswordItemImageView = (ImageView) convertView.findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this, "forgetTradePasswordItemImageView"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.forgetTradePasswordItemTextView.setText(cardList.get(position).get("payMethod"));
			// Reset first, since a recycled row may still show the marker from the row it
			// displayed before.
			holder.forgetTradePasswordItemImageView.setVisibility(View.GONE);

			if (pos >= 0 && pos == position)
				holder.forgetTradePasswordItemImageView.setVisibility(View.VISIBLE);
			return convertView;
		}

		class ViewHolder {
			TextView forgetTradePasswordItemTextView;
			ImageView forgetTradePasswordItemImageView;

		}
	}

	public static final int DEFAULTCOUNTDOWN = 60;
	private TimeCount timeCount;

	/**
	 * Drives the resend control: each tick shows the whole seconds left and blocks clicks, and
	 * finishing restores it as a resend button.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			forgetTradePasswordTextViewSend.setClickable(true);
			forgetTradePasswordTextViewSend.setText("重发验证码");
			forgetTradePasswordTextViewSend.setTextColor(Color.WHITE);
			forgetTradePasswordTextViewSend.setBackgroundColor(Color.parseColor("#F08337"));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			forgetTradePasswordTextViewSend.setClickable(false);
			forgetTradePasswordTextViewSend.setTextColor(Color.WHITE);
			forgetTradePasswordTextViewSend.setBackgroundColor(Color.parseColor("#cccccc"));
			// Integer division truncates, e.g. 59 400 ms left shows "59秒后重发".
			forgetTradePasswordTextViewSend.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}
	/**
	 * Created with the no-argument Handler constructor during field setup, so it binds to the
	 * looper of the thread building the activity and runs its updates there.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message code 1 carries new text for the resend control in msg.obj.
				if (msg.obj.toString() != null)
					forgetTradePasswordTextViewSend.setText(msg.obj.toString());
				break;
			}
		}
	};
	/**
	 * Wraps a code and text into a Message and queues it on myHandler, so the text change is
	 * applied on the handler's thread.
	 */
	private void msgSend(int what, String obg){
		Message msg = new Message();
		msg.what = what;
		msg.obj = obg;
		myHandler.sendMessage(msg);
	}
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Reloads the card list after any returning activity result, whatever the request or
		// result codes.
		queryBindCardThreeDes();
	}
}
