/*
 * Runs an insurance claim page: each time the page gains focus and the network is up, it fetches a
 * page address for the insurance id from the "productid" extra and loads it in a WebView. Tapping
 * the photo box opens a popup to pick from the gallery or shoot with the camera. Each choice
 * returns through onActivityResult into a square crop request, and the cropped bitmap is previewed
 * and saved by storeInSD into the static files map. A confirmation dialog then builds the upload
 * task and sends that map with the member's id and token. Both tasks are rebuilt just before each
 * reloadList call.
 */
package kjkj.zhaocai.wealth.ui.insurance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageSingle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.MyTiXianZhuiHou;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.myzhaocai.ZhaoCaiTools;
import kjkj.zhaocai.wealth.utils.DensityUtil;
import kjkj.zhaocai.wealth.utils.ImageUtils;

import org.json.JSONException;

@SuppressLint({ "InflateParams", "SimpleDateFormat", "SetJavaScriptEnabled" })
public class MyClaimActivity extends PageSingle implements View.OnClickListener {
	// Request codes for the camera and crop steps; the gallery uses the literal 1 in both
	// doPickPhotoFromGallery and onActivityResult, so any new code must avoid 1, 2 and 3.
	private static final int CAMERA_WITH_DATA = 2; // 拍照请求码
	private static final int PHOTO_REQUEST_CUT = 3; // 裁剪请求码

	private ImageView top_layout_back; // 头部返回键
	private TextView top_layout_title; // 头部标题
	private ImageView claim_photo; // 上传图片容器
	private Button my_claim; // 我要理赔按钮
	private SharedPreferences mPrefs;
	private SharedPreferences sp;
	private String baoxianid; // 保险id
	private AppApplication mAppApplication;
	private ListTask<MyTiXianZhuiHou> claim_Task; // 异步任务类
	private ListTask<MyTiXianZhuiHou> claim_url_Task; // 异步任务类
	// Nothing in this class changes it, so both the page request and the claim upload send 0.
	private int SafeType = 0; // 保险类型标识

	private Button photo_btn; // 从相册选择
	private Button camera_btn; // 拍照
	private Button cancel_btn; // 取消
	// Static; cameraMethod sets it to the full path the camera is told to write, and
	// onActivityResult reads it back to start the crop.
	private static String strImgPath = ""; // 存储拍完照后的图片,缓存路径
	private PopupWindow popupWindow;
	private View popupWindowView;
	private static Bitmap photo; // 源图文件
	// Holds the single "uploadedfile" entry made by storeInSD and is passed as-is to the claim
	// upload; it is null until a crop is stored, and set back to null when writing fails.
	private static Map<String, File> files = null;
	private WebView claim_webview;

	@Override
	public void onBuild(Bundle bundle) {
		super.onBuild(bundle);
		mAppApplication = AppApplication.getInstance();
		setContentView(R.layout.my_claim_activity);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The same id is sent by both the page request and the claim upload.
		baoxianid = getExtras().getString("productid");
		init();
		setListener();
		sp = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	/**
	 * 基本初始化配置
	 */
	private void init() {
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		claim_photo = (ImageView) findViewById(R.id.claim_photo);
		claim_webview = (WebView) findViewById(R.id.claim_webview);
		my_claim = (Button) findViewById(R.id.my_claim);
	}

	/**
	 * 设置相关监听事件
	 */
	private void setListener() {
		top_layout_title.setText(R.string.my_claim);
		top_layout_back.setOnClickListener(this);
		claim_photo.setOnClickListener(this);
		my_claim.setOnClickListener(this);
		// Submission stays off until setPicToView has a stored photo.
		my_claim.setClickable(false);
	}

	@Override
	public void onFocus() {
		super.onFocus();
		// A fresh task is built on every focus before reloadList, so the page is fetched again
		// each time the user returns.
		if (mAppApplication.isNetworkConnected(activity)) {
			initClaimURL(); // 加载后台的网页
			claim_url_Task.reloadList();
		} else {
			Toast.makeText(activity, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 处理实物返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first steps through the WebView's history; only when there is none does the page
		// close.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& claim_webview.canGoBack())// 当webview不是处于第一页面时，返回上一个页面
		{
			claim_webview.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			close(17, 7);

			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back: // 点击左上角返回键
			close(17, 7);
			break;
		case R.id.claim_photo: // 上传图片相关处理
			/* 使用PopupWindow重新给定自定义布局（从手机上选择、获取个人拍照和取消） */
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The popup is inflated again on each tap, and its three buttons route back into this
			// same onClick.
			popupWindowView = inflater.inflate(R.layout.register_head_popwindow,
					null);
			popupWindow = new PopupWindow(popupWindowView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			photo_btn = (Button) popupWindowView.findViewById(R.id.btn_photo);
			camera_btn = (Button) popupWindowView.findViewById(R.id.btn_camera);
			cancel_btn = (Button) popupWindowView.findViewById(R.id.btn_cancel);
			photo_btn.setOnClickListener(this);
			camera_btn.setOnClickListener(this);
			cancel_btn.setOnClickListener(this);
			popupWindow.showAtLocation(photo_btn, Gravity.CENTER, 0, 0);
			break;

		case R.id.my_claim: // 我要理赔
			final Dialog gprsDialog = new Dialog(activity, R.style.app_Dialog);
			gprsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			gprsDialog
					.setContentView(R.layout.app_update_message_dialog);
			gprsDialog.setCanceledOnTouchOutside(false);
			gprsDialog.getWindow().setLayout(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			((TextView) gprsDialog.findViewById(R.id.dialog_title)).setText("我要理赔");
			((TextView) gprsDialog.findViewById(R.id.dialog_message)).setText("申请理赔资料上传成功后，\n将无法进行修改及查看，\n请务必确认无误！\n是否确认提交？");
			((Button)gprsDialog.findViewById(R.id.ok)).setText("提交");
			((Button)gprsDialog.findViewById(R.id.cancel)).setText("我再想想");
			((Button)gprsDialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gprsDialog.dismiss();
				}
			});
			((Button)gprsDialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The task is built at tap time, so it captures whatever files and baoxianid
					// hold at that moment.
					initClaim();
		            claim_Task.reloadList();
					gprsDialog.dismiss();
				}
			});
			gprsDialog.show();
			break;
		case R.id.btn_photo: // 从相册获取
			popupWindow.dismiss();
			doPickPhotoFromGallery();
			break;

		case R.id.btn_camera: // 拍照获取
			popupWindow.dismiss();
			cameraMethod();
			break;

		case R.id.btn_cancel: // 取消
			popupWindow.dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// The gallery returns null data when the user backs out, so the crop starts only when an
		// image was chosen.
		case 1:// 从相册里选择
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;

		case CAMERA_WITH_DATA://拍完照时将照片进行剪切压缩处理
			// The camera writes to the EXTRA_OUTPUT file, so the file is found through strImgPath
			// rather than the result data.
			if (resultCode == Activity.RESULT_OK) {
				File temp = new File(strImgPath);
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;

		case PHOTO_REQUEST_CUT:// 显示剪切后的图像
			// Because return-data is true, the crop result carries the bitmap itself in its extras
			// under "data".
			if (data != null) {
				setPicToView(data);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 从相册获取
	 */
	protected void doPickPhotoFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				null);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * 拍照获取
	 */
	private void cameraMethod() {
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The file is named by the time to the second, giving 14 digits plus ".jpg" inside this
		// folder.
		strImgPath = Environment.getExternalStorageDirectory().toString()
				+ "/CONSDCGMPIC/";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = sdf.format(new Date()) + ".jpg";
		File out = new File(strImgPath);
		if (!out.exists()) {
			out.mkdirs();
		}
		out = new File(strImgPath, fileName);
		// The directory was needed alone for mkdirs; from here strImgPath holds the full file
		// path.
		strImgPath = strImgPath + fileName;
		Uri uri = Uri.fromFile(out);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		activity.startActivityForResult(imageCaptureIntent,
				CAMERA_WITH_DATA);
	}

	// 裁剪图片
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", DensityUtil.dip2px(activity, 90));
		intent.putExtra("outputY", DensityUtil.dip2px(activity, 90));
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 显示裁剪后的图片并保存
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photo = (Bitmap) extras.getParcelable("data");
			storeInSD(photo);

			// The preview is scaled to the size of the placeholder drawable so it fills the same
			// box.
			Bitmap bmp1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.my_claim_photo);
			Bitmap bmp = ImageUtils.scaleImg(photo, bmp1.getWidth(),
					bmp1.getHeight());
			claim_photo.setImageBitmap(bmp);
			// The button is enabled only when storeInSD kept its file map, so a failed write keeps
			// the claim from being sent.
			my_claim.setClickable(files != null);
			my_claim.setBackgroundResource(R.drawable.my_add_bankid);
		}
	}

	/**
	 * 存储在SD卡上
	 */
	private void storeInSD(Bitmap bitmap) {
		File file = new File("/mnt/sdcard/CONSDCGMPIC/");
		if (!file.exists())
			file.mkdir();
		// Every crop overwrites the same file, so only the latest photo is uploaded.
		File imageFile = new File(file, "register.png");
		files = new HashMap<String, File>();
		files.put("uploadedfile", imageFile);
		try {
			imageFile.createNewFile();
			// The stored copy is scaled down to a 73dp square before compressing at quality 100.
			Bitmap newbmp = ImageUtils.scaleImg(bitmap,
					DensityUtil.dip2px(activity, 73),
					DensityUtil.dip2px(activity, 73));
			FileOutputStream fos = new FileOutputStream(imageFile);
			newbmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Clearing the map on failure keeps setPicToView from enabling submission.
			files = null;
			Toast.makeText(activity, "图片保存失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 我要理赔上传图片
	 */
	private void initClaim() {
		// The upload task shows loading around the request, and resetData reports the outcome.
		claim_Task = new ListTask<MyTiXianZhuiHou>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void combineData(MyTiXianZhuiHou result) {
			}

			@Override
			protected MyTiXianZhuiHou getDataFromTask(int page)
					throws WealthException, WealthParseException {
				// IO and JSON errors are printed and leave this null, which resetData reports with
				// the "没有权限" toast.
				MyTiXianZhuiHou result = null;
				WealthHttpApi wealthHttpApi = new WealthHttpApi(
						"api.example/", "");
				Wealth wealth = new Wealth(wealthHttpApi);
				try {
					AppApplication app = (AppApplication) getApplication();
					User user = app.getLoginUser();
					result = wealth.getMyClaim(user.getMemberid(),
							user.getToken(), baoxianid, files, SafeType);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void resetData(MyTiXianZhuiHou result) {
				if (result != null) {
					// Status 0 closes the page and shows the server's reason, and status 1 only
					// shows the reason so the user can retry; other statuses do nothing.
					if (result.getStatu() == 0) {
						close(17, 7);
						ZhaoCaiTools
								.ToastShow(activity, result.getReason());
					} else if (result.getStatu() == 1) {
						ZhaoCaiTools
								.ToastShow(activity, result.getReason());
					}
				} else {
					Toast.makeText(activity, "没有权限", Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}
	/**
	 * 加载保险后台相关的HTML
	 */
	private void initClaimURL() {
		// Same task shape as initClaim, but the result's getWebview value is the page address to
		// load.
		claim_url_Task = new ListTask<MyTiXianZhuiHou>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void combineData(MyTiXianZhuiHou result) {
			}

			@Override
			protected MyTiXianZhuiHou getDataFromTask(int page)
					throws WealthException, WealthParseException {
				MyTiXianZhuiHou result = null;
				WealthHttpApi wealthHttpApi = new WealthHttpApi(
						"api.example/", "");
				Wealth wealth = new Wealth(wealthHttpApi);
				try {
					AppApplication app = (AppApplication) getApplication();
					User user = app.getLoginUser();
					result = wealth.getMyClaimURL(baoxianid, user.getMemberid(),
							user.getToken(), SafeType);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void resetData(MyTiXianZhuiHou result) {
				if (result != null) {
					// JavaScript is on, local file access off, and zoom controls shown for the
					// loaded page.
					WebSettings webSettings = claim_webview.getSettings();
					webSettings.setJavaScriptEnabled(true);
					webSettings.setAllowFileAccess(false);
					webSettings.setBuiltInZoomControls(true);
					claim_webview.loadUrl(result.getWebview());
					// The client is set so that following links stays in this view.
					claim_webview.setWebViewClient(new webViewClient());
				} else {
					Toast.makeText(activity, "没有权限", Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}
	
    // Web视图
    private class webViewClient extends WebViewClient {
        /**
         * Each clicked link is loaded into the same WebView and true is returned, which builds the
         * history that onKeyDown steps back through.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
