/*
 * Lets the user replace their avatar. A gallery pick (request 201) and a camera shot (request 202)
 * both go to a square crop activity (request 203). The cropped bitmap comes back in the result
 * extras; it is written to a file named after the user id, uploaded with the user's id and token,
 * and shown scaled in the round image. The static fields carry the camera path, the bitmap, the
 * upload map and the saved path across these separate activity results. On a success reply the new
 * picture URL goes to the app, and the page closes, returning the local file path.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.utils.ImagePool;
import kjkj.zhaocai.wealth.utils.ImageUtils;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.utils.RegHelper;
import kjkj.zhaocai.wealth.widget.CircleImage;

import org.json.JSONObject;

/**
 * 用户头像选择
 */
public class PhotoPicPage extends PageSingle {
	ImageView appBack = null;
	CircleImage photoImage = null;
	FrameLayout photoFrame = null;
	FrameLayout cameraFrame = null;
	LoadingDialog loadDialog = null;

	/**
	 * Fixed directory for the cropped avatar file; cameraMethod builds its own path under the
	 * external storage root with the same subfolder name.
	 */
	private static final String TEMP_SAVE_FILE = "/mnt/sdcard/CONSDCGMPIC/";
	/**
	 * Holds the full path of the pending camera photo from cameraMethod until the 202 result,
	 * which reads the photo from this path instead of from the result Intent.
	 */
	private static String strImgPath = "";
	private static Bitmap photo = null;
	/**
	 * Maps the upload form field to the avatar file; storeInSD sets it to null when writing fails,
	 * and setPicToView checks that before uploading.
	 */
	private static Map<String, File> files = null;
	
	
	/**
	 * Local path of the saved avatar, handed back to the caller as "filepath" after a successful
	 * upload.
	 */
	private static String fileUrl = null;

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.photo_pic_page);

		loadDialog = new LoadingDialog(this);

		appBack = (ImageView) findViewById(R.id.appBack);
		photoImage = (CircleImage) findViewById(R.id.photoImage);
		photoFrame = (FrameLayout) findViewById(R.id.photoFrame);
		cameraFrame = (FrameLayout) findViewById(R.id.cameraFrame);

		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		App app = (App) getApplication();
		// 显示用户头像
		ImagePool.getInstance().displayCloudImage(photoImage,
				app.getUserData().getUserPicurl(),
				R.drawable.user_photo_selected);

		photoFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoMethod();
			}
		});

		cameraFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraMethod();
			}
		});
	}

	/**
	 * 相册选取图片
	 */
	protected void photoMethod() {
		Intent i = new Intent(Intent.ACTION_PICK, null);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(i, 201);
	}

	/**
	 * 拍照选取图片
	 */
	private void cameraMethod() {

		Intent startCmaeraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// The file name is the current time to the second plus ".jpg", so two shots within the
		// same second would use the same file.
		strImgPath = Environment.getExternalStorageDirectory().toString()
				+ "/CONSDCGMPIC/";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		String fileName = simpleDateFormat.format(new Date()) + ".jpg";
		File out = new File(strImgPath);
		if (!out.exists()) {
			out.mkdirs();
		}
		out = new File(strImgPath, fileName);
		// From here strImgPath is the full file path, not the directory, and the 202 branch opens
		// exactly this file.
		strImgPath = strImgPath + fileName;// 该照片的绝对路径
		Uri uri = Uri.fromFile(out);
		startCmaeraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startCmaeraIntent.putExtra("android.intent.extra.videoQuality", 1);
		startActivityForResult(startCmaeraIntent, 202);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the 201 and 202 branches lead into startPhotoZoom, whose 203 result carries the
		// cropped bitmap; only the camera branch checks resultCode, while the others just need a
		// non-null Intent.
		switch (requestCode) {
		case 201:
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case 202:
			if (resultCode == Activity.RESULT_OK) {
				File temp = new File(strImgPath);
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case 203:
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 裁剪图片方法实现
	 */
	public void startPhotoZoom(Uri uri) {
		// Aspect 1:1 forces a square crop, the output side is 66.5dp converted to pixels, and
		// return-data asks for the bitmap in the result extras under "data", which setPicToView
		// reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", RegHelper.dip2px(this.getApplicationContext(), 66.5f));
		intent.putExtra("outputY", RegHelper.dip2px(this.getApplicationContext(), 66.5f));
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 203);
	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// storeInSD must run before uploadheadFile, because it is what fills the files map
			// that the upload sends.
			photo = extras.getParcelable("data");
			storeInSD(photo);
			if (files == null) {
				doToast("保存头像失败");
				return;
			}
			// 将图片上传至服务器上
			uploadheadFile();
			// The cropped bitmap is scaled to the placeholder drawable's size, so the new avatar
			// shows at the same size as the default one.
			Bitmap placeholderBmp = BitmapFactory.decodeResource(
					this.getResources(), R.drawable.user_photo_selected);
			Bitmap bmp = ImageUtils.scaleImg(photo,
					placeholderBmp.getWidth(), placeholderBmp.getHeight());

			photoImage.setImageBitmap(bmp);
		}
	}

	private void storeInSD(Bitmap bitmap) {
		File file = new File(TEMP_SAVE_FILE);
		if (!file.exists()) {
			file.mkdir(); // 如果不存在，则创建目录CONSDCGMPIC
		}
		App app = (App) getApplication();
		UserData user = app.getUserData();
		String userid = user.getUserId();
		// Naming the file by user id means each new avatar overwrites the previous file rather
		// than piling up.
		File imageFile = new File(file, userid + ".png");

		fileUrl = TEMP_SAVE_FILE + userid +".png";

		// The map is rebuilt on every call, so a failure in an earlier call does not keep files
		// null for a later try.
		files = new HashMap<String, File>();
		files.put("uploadedfile", imageFile);
		try {
			imageFile.createNewFile();

			// The bitmap is scaled again to 66.5dp square before JPEG compression at quality 100.
			Bitmap newbmp = ImageUtils
					.scaleImg(bitmap,  RegHelper.dip2px(this.getApplicationContext(), 66.5f),
							 RegHelper.dip2px(this.getApplicationContext(), 66.5f));

			FileOutputStream fos = new FileOutputStream(imageFile);
			// 图片压缩后再上传到服务器上
			newbmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
			files = null;
		}

	}

	private void uploadheadFile() {
		// Without a network the dialog is never shown and only a toast appears.
		if (RegHelper.isNetworkConnected(getActivity())) {

			loadDialog.show();

			Map<String, String> uploadStr = new HashMap<String, String>();
			App app = (App) getApplication();
			UserData user = app.getUserData();

			uploadStr.put("userid", user.getUserId());
			uploadStr.put("token", user.getUserToken());

			// Both callbacks go through onUploadResult, and an error passes null so the parser can
			// tell a network failure from a bad reply.
			HttpRequest.getInstance().uploadFile(
					"https://app.example/index.php?m=newmember&a=changepic",
					uploadStr, files, new HttpRequest.ResultListener() {

						@Override
						public void onRightResult(String response) {
							onUploadResult(response);
						}

						@Override
						public void onErrorResult(String errorMsg) {
							onUploadResult(null);
						}
					});

		} else {
			doToast("无网络连接，请设置网络");
		}
	}

	public void onUploadResult(String response) {
		loadDialog.hide();

		// statu starts at -1, so a parse failure falls into the final else branch and shows the
		// network or JSON message chosen in the catch.
		int statu = -1;
		String message = null;
		String newpic = "";
		try {
			JSONObject json = new JSONObject(response);

			statu = JSONUtils.getJSONInt(json, "statu");
			message = JSONUtils.getJSONString(json, "reason");
			newpic = JSONUtils.getJSONString(json, "newpic");

		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(
					response == null ? R.string.network_falied
							: R.string.json_falied);
		}

		// Status 0 is success, 1 shows a fixed failure text, and any other value shows the
		// server's "reason".
		if (statu == 0) {

			// 将新的图片url加入到全局变量中
			App app = (App) getApplication();
			app.updateUserImage(newpic);

			Bundle data = new Bundle();
			data.putString("filepath", fileUrl);
			setResult(RESULT_OK, data);

			close();
		} else if (statu == 1) {
			doToast("更改失败");
		} else {
			doToast(message);
		}

	}

}
