/*
 * Shows the logged-in user's payment code in three forms: a CODE_128 barcode, a QR image and
 * grouped digits. It refreshes the code from the server and polls for the payment result. onCreate
 * requests the first code, and the success response, routed through onSucess by tag, fills the
 * views; on the first success only it starts two timers whose tasks post messages to mHandler, so
 * the 60-second code refresh and the 5-second result query run on the UI thread. Tapping the
 * pay-method row loads bound cards into a dialog, and choosing one sends updateScp, committing the
 * choice once confirmed. A successful result query opens the result screen and finishes this
 * activity, whose onDestroy stops both timers.
 */
package com.brasadex.lidao.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.brasadex.lidao.util.DisplayUtil;
import com.brasadex.lidao.util.LogUtil;
import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.util.UserInfo;

import framework.app.BaseActivity;
import framework.util.JsonUtil;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig.HttpHelperTag;
import framework.znet.ZZAllService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BarCodePayActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private LinearLayout barcodepay_exchangepayway_linear, barcodepay_contentLinear;
	private TextView barcodepay_paywayTextview, barcodepay_code;
	private ImageView barcodepay_paywayImg, barcodepay_Back, barcodepay_barcodeImageView,
			barcodepay_inviteImageView;
	/**
	 * code holds the current transaction code; payId, bankId and payMethod describe the pay method
	 * the code is currently shown with.
	 */
	private String code = "", payId, bankId, payMethod;
	/**
	 * Backs the pay-method dialog, and its last entry is always the add-new-card row appended in
	 * dearWithQueryBindCard.
	 */
	private List<Map<String, String>> cardlist = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> queryBindCardResults = null;
	/**
	 * The card picked in the dialog, held apart from the current fields until the server accepts
	 * the change in dearWithUpdatescp.
	 */
	private String select_payId, select_payMethod, select_bankId;

	/**
	 * The code refresh timer; its task only posts message 1 while iscodeTimeropen is true, so
	 * clearing the flag stops further refreshes even before cancel takes effect.
	 */
	private Timer code_timer = new Timer();
	private TimerTask code_tmerTask;
	private boolean iscodeTimeropen = true;

	/**
	 * The result polling timer, driving message 2 in the same way through payquery_timeropen.
	 */
	private Timer payquery_timer = new Timer();
	private TimerTask payquery_timerTask;
	private boolean payquery_timeropen = true;

	/**
	 * Pixel size of the QR bitmap; createQRImage also uses these values as the pixel-array stride.
	 */
	private static final int QR_WIDTH = 200, QR_HEIGHT = 200;
	private static final int BLACK = 0xff000000;

	private Map<String, Object> data;
	/**
	 * False until the first successful code; while false, genScpTransCode shows a loading dialog
	 * and a success starts the timers.
	 */
	private boolean isNotGenScpTransCodeFirst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutID(this, "brasadex_activity_bar_code_pay"));
		init();
		genScpTransCode();

		// Raises the window brightness to full for as long as this activity's window is shown.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.screenBrightness = 1.0f;
		this.getWindow().setAttributes(lp);
	}

	private void init() {
		barcodepay_Back = (ImageView) findViewById(ResUtil.getWidgetID(this, "barcodepay_Back"));
		barcodepay_barcodeImageView = (ImageView) findViewById(ResUtil.getWidgetID(this,
				"barcodepay_barcodeImageView"));
		barcodepay_inviteImageView = (ImageView) findViewById(ResUtil.getWidgetID(this,
				"barcodepay_inviteImageView"));
		barcodepay_code = (TextView) findViewById(ResUtil.getWidgetID(this, "barcodepay_code"));
		barcodepay_exchangepayway_linear = (LinearLayout) findViewById(ResUtil.getWidgetID(this,
				"barcodepay_exchangepayway_linear"));
		barcodepay_paywayImg = (ImageView) findViewById(ResUtil.getWidgetID(this,
				"barcodepay_paywayImg"));
		barcodepay_paywayTextview = (TextView) findViewById(ResUtil.getWidgetID(this,
				"barcodepay_paywayTextview"));
		barcodepay_contentLinear = (LinearLayout) findViewById(ResUtil.getWidgetID(this,
				"barcodepay_contentLinear"));

		barcodepay_exchangepayway_linear.setOnClickListener(this);
		barcodepay_Back.setOnClickListener(this);

		// Both tasks run on the Timer's own thread, so they only post a message and leave the
		// network call and view work to mHandler.
		code_tmerTask = new TimerTask() {
			@Override
			public void run() {
				if (iscodeTimeropen) {
					Message message = Message.obtain();
					message.what = 1;
					mHandler.sendMessage(message);
				}
			}
		};
		payquery_timerTask = new TimerTask() {
			@Override
			public void run() {
				if (payquery_timeropen) {
					Message message = Message.obtain();
					message.what = 2;
					mHandler.sendMessage(message);
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the flags before cancelling, so a task already running does not post another
		// request to a destroyed activity.
		if (null != code_timer) {
			iscodeTimeropen = false;
			code_timer.cancel(); // 退出计时器
			code_tmerTask.cancel();
		}
		if (null != payquery_timer) {
			payquery_timeropen = false;
			payquery_timer.cancel(); // 退出计时器
			payquery_timerTask.cancel();
		}
	}

	/**
	 * Created on the thread that builds the activity, so every timer message is handled on the
	 * main thread; message 1 regenerates the code and message 2 queries the result.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				genScpTransCode();
				break;
			case 2:
				queryScpResult();
				break;
			}
		};
	};

	/**
	 * Asks the server whether the current code has been paid; the answer arrives in onSucess under
	 * QUERYSCPRESULTTHREEDES.
	 */
	private void queryScpResult() {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("pictureSize", "");
		request.put("token", UserInfo.getInstance().getToken());
		LogUtil.w(JsonUtil.objetcToJson(request));
		ZZAllService.sharedInstance().toService("queryScpResultThreeDes", request,
				serviceHelperDelegate, HttpHelperTag.QUERYSCPRESULTTHREEDES);
	}

	private void genScpTransCode() {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("token", UserInfo.getInstance().getToken());
		LogUtil.w(JsonUtil.objetcToJson(request));
		// Only the first request shows a loading dialog, so the silent 60-second refreshes do not
		// interrupt the screen.
		if (!isNotGenScpTransCodeFirst) {
			showLoading("正在获取数据，请稍候", false);
		}
		ZZAllService.sharedInstance().toService("genScpTransCodeThreeDes", request,
				serviceHelperDelegate, HttpHelperTag.GENSCPTRANSCODETHREEDES);
	}

	@Override
	public void onSucess(HttpHelperTag tag, Object responseObj) {
		LogUtil.w(response.toString());
		super.onSucess(tag, responseObj);
		// Dispatches each response by the tag its request was sent with; the handlers read the
		// parsed response map rather than responseObj.
		switch (tag) {
		case QUERYBINDCARDTHREEDES:// 查询绑卡信息
			dearWithQueryBindCard();
			break;
		case GENSCPTRANSCODETHREEDES:
			dealWithGenscptranscode();
			break;
		case UPDATESCPTHREEDESS:
			dearWithUpdatescp();
			break;
		case QUERYSCPRESULTTHREEDES:
			dearWithQueryscpresult();
			break;
		default:
			break;
		}
	}

	private void dearWithQueryscpresult() {
		// Only status S leaves the screen; any other status does nothing here, and the 5-second
		// poll asks again.
		if ("S".equals(response.get("transStat"))) {
			Intent intent = new Intent();
			LogUtil.w(response.toString());
			Map<String, String> scpResultLogMap = (Map<String, String>) response.get("scpResultLog");
			intent.putExtra("oppSide", scpResultLogMap.get("oppSide"));
			intent.putExtra("tradeDesc", scpResultLogMap.get("tradeDesc"));
			intent.putExtra("transAmt", scpResultLogMap.get("transAmt"));
			intent.putExtra("transStat", scpResultLogMap.get("transStat"));
			intent.putExtra("transStatDesc", scpResultLogMap.get("transStatDesc"));
			intent.putExtra("disAmt", scpResultLogMap.get("disAmt"));
			intent.putExtra("transDate", scpResultLogMap.get("transDate"));
			intent.putExtra("transSeqId", scpResultLogMap.get("transSeqId"));
			intent.putExtra("advName", scpResultLogMap.get("advName"));
			intent.putExtra("subsidyAmt", scpResultLogMap.get("subsidyAmt"));
			intent.putExtra("advImageUrl2", scpResultLogMap.get("advImageUrl2"));
			intent.putExtra("advImageHref2", scpResultLogMap.get("advImageHref2"));
			// Finishing after the start runs onDestroy, which stops both timers so polling ends
			// with the payment.
			intent.setClass(this, BarCodePayResultActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void dearWithUpdatescp() {
		// On success the pending selection becomes current and the label and icon are redrawn; the
		// code itself is not regenerated here.
		if ("S".equals(response.get("transStat"))) {
			payId = select_payId;
			bankId = select_bankId;
			payMethod = select_payMethod;
			changeViewInfo();
		} else {
			showDialogOK("" + response.get("respMsg"));
		}
	}

	private void dearWithQueryBindCard() {
		// A response lacking either key is treated as a network or system failure instead of a
		// server refusal.
		if (response.containsKey("transStat") && response.containsKey("respMsg")) {
			if ("S".equals(response.get("transStat"))) {
				// Removing the list from itself empties it, so repeated opens of the dialog do not
				// stack old cards.
				cardlist.removeAll(cardlist);
				data = response;
				queryBindCardResults = (List<Map<String, String>>) data.get("queryBindCardResults");
				for (int i = 0; i < queryBindCardResults.size(); i++) {
					// Entries with a null or empty bankId are rewritten to "wallet" so the dialog
					// can pick an icon for them.
					queryBindCardResults.get(i).put(
							"bankId",
							queryBindCardResults.get(i).get("bankId") == null
									|| queryBindCardResults.get(i).get("bankId").length() == 0 ? "wallet"
									: queryBindCardResults.get(i).get("bankId"));
				}
				cardlist.addAll(queryBindCardResults);
				// Appended after the cards so it is always the last position, which onItemClick
				// treats as adding a new card.
				HashMap<String, String> addNewCardHash = new HashMap<String, String>();
				addNewCardHash.put("payMethod", "添加新卡支付");
				cardlist.add(addNewCardHash);
				showExchangePayMethodDialg("更换支付方式", cardlist, this, this);
			} else {
				showDialogOK("" + response.get("respMsg"));
			}
		} else {
			showDialogOK("网络或系统错误");
		}
	}

	private void dealWithGenscptranscode() {
		if ("S".equals(response.get("transStat"))) {
			barcodepay_contentLinear.setVisibility(View.VISIBLE);
			// Concatenating with "" turns each response value into a string before it is stored.
			code = "" + response.get("transCode");
			payId = "" + response.get("payId");
			bankId = "" + response.get("bankId");
			payMethod = "" + response.get("payMethod");
			barcodepay_code.setText(dealWithCode(code));
			createOneDemCode();
			createQRImage(code);
			changeViewInfo();
			// A Timer task may be scheduled only once, so the timers start on the first success
			// only; later refreshes just redraw the views. The code refreshes every 60 seconds
			// after a 60-second delay, and the result is polled every 5 seconds after 5.
			if (!isNotGenScpTransCodeFirst) {
				code_timer.schedule(code_tmerTask, 60 * 1000, 60 * 1000);// 启动计时器
																					// 60s
				payquery_timer.schedule(payquery_timerTask, 5 * 1000, 5 * 1000);// 查询结果计时器
			}
			isNotGenScpTransCodeFirst = true;
		} else {
			showDialogOK("" + response.get("respMsg"));
		}
	}

	private void changeViewInfo() {
		barcodepay_paywayTextview.setText(payMethod);
		// With no bank id, the icon falls back to the wallet image.
		if (null == bankId || bankId.length() == 0) {
			findBankicon(barcodepay_paywayImg, "wallet");
		} else {
			findBankicon(barcodepay_paywayImg, bankId);
		}
	}

	/**
	 * Splits codes of at least 18 characters into three groups of four, separated by two spaces,
	 * followed by the remainder; for example "123456789012345678" becomes "1234  5678  9012
	 * 345678". Shorter or null codes give an empty string.
	 */
	private String dealWithCode(String code_s) {
		String result_code = "";
		if (null != code_s && code_s.length() >= 18) {
			result_code = result_code + code_s.substring(0, 4) + "  ";
			result_code = result_code + code_s.substring(4, 8) + "  ";
			result_code = result_code + code_s.substring(8, 12) + "  ";
			result_code = result_code + code_s.substring(12, code_s.length());
		}
		return result_code;
	}

	private void createOneDemCode() {
		try {
			if (null != code && code.length() > 0) {
				// Draws a CODE_128 barcode as wide as the screen and 300 pixels high.
				Bitmap qrCodeBitmap = createQRCode(code, BarcodeFormat.CODE_128,
						(Integer) DisplayUtil.getPhoneResolution(this).get("screenWidth"), 300);
				barcodepay_barcodeImageView.setImageBitmap(qrCodeBitmap);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == barcodepay_Back) {
			finish();
		} else if (v.getId() == ResUtil.getWidgetID(this, "exchangepaymetholddialog_closeimg")) {
			viewDialogDissmiss();
		} else if (v == barcodepay_exchangepayway_linear) {
			reqQueryBindCard();
		}
	}

	private void updateScp() {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("payId", payId);
		request.put("token", UserInfo.getInstance().getToken());
		showLoading("正在提交数据，请稍候", false);
		LogUtil.w(JsonUtil.objetcToJson(request));
		ZZAllService.sharedInstance().toService("updateScpThreeDes", request,
				serviceHelperDelegate, HttpHelperTag.UPDATESCPTHREEDESS);
	}

	private void reqQueryBindCard() {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("cardType", "");
		request.put("isAcctBalPay", "Y");
		request.put("isTbPay", "N");
		request.put("token", UserInfo.getInstance().getToken());
		showLoading("正在获取数据，请稍候", false);
		LogUtil.w(JsonUtil.objetcToJson(request));
		ZZAllService.sharedInstance().toService("queryBindCardThreeDes", request,
				serviceHelperDelegate, HttpHelperTag.QUERYBINDCARDTHREEDES);
	}

	/**
	 * Only dark modules are written; the other pixels keep the array default of 0, which is fully
	 * transparent in ARGB_8888.
	 */
	private Bitmap createQRCode(String content, BarcodeFormat format, int qrWidth, int qrHeight)
			throws WriterException {
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new MultiFormatWriter().encode(content, format, qrWidth, qrHeight);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = BLACK;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	public void createQRImage(String url) {
		try {
			// Stops early for a null or empty string, so nothing is encoded and the image view
			// keeps its previous bitmap.
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH,
					QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						// Unlike createQRCode, this fills light modules with opaque white, so the
						// QR stays readable on any background.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			barcodepay_inviteImageView.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		viewDialogDissmiss();
		// Every position except the last is a bound card, and its values are kept as the pending
		// selection until the server confirms the change.
		if (position != cardlist.size() - 1) {
			select_payId = cardlist.get(position).get("payId");
			select_payMethod = cardlist.get(position).get("payMethod");
			select_bankId = cardlist.get(position).get("bankId");
			payId = cardlist.get(position).get("payId");
			updateScp();
		} else {// 添加新卡支付
			Intent intent = new Intent();
			intent.setClass(this, AddBankCardActivity.class);
			// Request code 12 is the one onActivityResult checks.
			startActivityForResult(intent, 12);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A fresh code is requested on any return from the card screen, whatever the result code.
		if (requestCode == 12) {
			genScpTransCode();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
