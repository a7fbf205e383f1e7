/*
 * Lets the logged-in user replace their avatar by picking a gallery image or taking a camera
 * photo, cropping it square, saving it and uploading it. Clicks on the two rows start the pick or
 * the capture. onActivityResult passes codes 201 and 202 into startPhotoZoom, and passes 203, the
 * crop, into setPicToView. setPicToView writes the bitmap through storeInSD, which fills the
 * static files map, then uploadheadFile runs a ListTask that posts that map and, on status 0,
 * stores the new picture URL and closes with the local file path. cameraMethod must set the static
 * strImgPath before the 202 result arrives.
 */
package kjkj.zhaocai.wealth.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import kjkj.zhaocai.wealth.bean.Result;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.utils.DensityUtil;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;
import kjkj.zhaocai.wealth.utils.ImageUtils;

import org.json.JSONException;

/** 更改用户头像界面
 */
public class UserHeadAlterActivity extends PageSingle implements View.OnClickListener{
	
	
	private TextView top_layout_title;
	private ImageDownLoader mImageDownLoader;
	private ImageView top_layout_back;
	private ImageView user_head_iv;
	private RelativeLayout head_photo_rl;
	private RelativeLayout head_camera_rl;
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;
	private AppApplication mAppApplication;
	/**
	 * Holds the directory, then the full path, of the camera's output file; cameraMethod sets it
	 * and the 202 result branch reads it.
	 */
	private static String strImgPath = "";
	/**
	 * Local path of the last saved avatar, handed back under "filepath" after a successful upload.
	 */
	private static String fileUrl;
	private static Bitmap photo = null;
	/**
	 * Multipart file map sent by the upload task; null means no saved image, which stops
	 * setPicToView before uploading.
	 */
	private static Map<String, File> files = null;
	/**
	 * Default avatar drawable, used both as the fallback when the user has no picture and as the
	 * download placeholder.
	 */
	private int res_id;
	
	private ListTask<Result> uploadfile_task;

	@Override
	public void onBuild(Bundle data) {
		setContentView(R.layout.user_head_activity);
		mAppApplication = (AppApplication) this.getApplication();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mEditor = mPrefs.edit();
		mImageDownLoader = new ImageDownLoader(activity);
		res_id = R.drawable.user_head_deafault;
		initView();
	}
	
	private void initView() {
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText(R.string.user_head);
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserHeadAlterActivity.this.close(17, 7);
			}
		});
		
		user_head_iv  = (ImageView) findViewById(R.id.user_head_iv);
		AppApplication app = (AppApplication) getApplication();
		User user = app.getLoginUser();
		String imageurl = user.getPicUrl();
		// An empty picture URL means no avatar is set, so the default drawable is shown without
		// any download.
		if(imageurl.equals("")){
			user_head_iv.setBackgroundResource(res_id);
		}
		else{
			mImageDownLoader.downloadImage(1, getResources(), 
					res_id, imageurl, user_head_iv, 1);
		}
		
		head_photo_rl = (RelativeLayout) findViewById(R.id.head_photo_rl);
		head_camera_rl = (RelativeLayout) findViewById(R.id.head_camera_rl);
		head_photo_rl.setOnClickListener(this);
		head_camera_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//从相册获取
			case R.id.head_photo_rl:
				doPickPhotoFromGallery();
				break;
			//从相机获取
			case R.id.head_camera_rl:
				cameraMethod();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code pairs with its starter: 201 is the gallery pick, 202 the camera
		// capture, 203 the crop.
		switch (requestCode) {
			case 201:
				// Gallery results carry the chosen image's URI in data; only its presence is
				// checked, not resultCode.
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			case 202:
				// The camera writes to the file named in EXTRA_OUTPUT rather than returning it in
				// data, so the path kept in strImgPath is cropped instead.
				if (resultCode != Activity.RESULT_OK) {
					break;
				}
				File temp = new File(strImgPath);
				/* 启动gallery去剪切这个照片 */
				startPhotoZoom(Uri.fromFile(temp));
				break;
			/*读取出裁切后的图片 */
			case 203:
				if (data != null) {
					setPicToView(data);
				}
				break;
			default:
				break;
		}
	}
    
    private void cameraMethod() {
		/* android.provider.MediaStore.ACTION_IMAGE_CAPTURE */
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// strImgPath first names only the folder so it can be created, and the file name is
		// appended to it below.
		strImgPath = Environment.getExternalStorageDirectory().toString()
				+ "/CONSDCGMPIC/";
		
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");// 格式化时间
		// The pattern yields a 14-digit timestamp name, so captures in different seconds get
		// distinct files.
		String filename = dateFormat.format(new Date()) + ".jpg";// 照片命名
		File out = new File(strImgPath);
		if (!out.exists()) {
			out.mkdirs();
		}
		out = new File(strImgPath, filename);
		strImgPath = strImgPath + filename;// 该照片的绝对路径
		Uri uri = Uri.fromFile(out);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		activity.startActivityForResult(intent, 202);
	}
	
	/** 从相册获取
	 */
	protected void doPickPhotoFromGallery() {
		final Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		activity.startActivityForResult(intent, 201);
	}

	/** 裁切照片
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪切
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪切图片的宽高
		intent.putExtra("outputX", DensityUtil.dip2px(activity, 66.5f));
		intent.putExtra("outputY", DensityUtil.dip2px(activity, 66.5f));
		// return-data asks the crop screen to put the bitmap in the result's "data" extra, which
		// setPicToView reads.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 203);
	}
	
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			storeInSD(photo);
			// storeInSD sets files to null when the write fails, so in that case neither the
			// upload nor the preview happens.
			if (files == null) {
				return;
			}
			// The upload starts before the preview is set; the preview uses the in-memory bitmap,
			// scaled to the default avatar's size and rounded.
			uploadheadFile();
			Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_head_deafault);
			Bitmap bmp = ImageUtils.scaleImg(photo, defaultBitmap.getWidth(), defaultBitmap.getHeight());
			user_head_iv.setImageBitmap(mImageDownLoader.toRoundBitmap(bmp));
		}
		
	}
	
	/** 保存头像图片到SD卡
	 * @param bitmap
	 */
	private void storeInSD(Bitmap bitmap) {
		File file = new File("/mnt/sdcard/CONSDCGMPIC/");
		if(!file.exists()){
			file.mkdir();
		}
		AppApplication app = (AppApplication) getApplication();
		User user = app.getLoginUser();
		String userid = user.getMemberid();
		// The file is named by member id, so each save for the same user overwrites the previous
		// image.
		File imageFile = new File(file, userid+".png");
		fileUrl = "/mnt/sdcard/CONSDCGMPIC/"+userid+".png";
		// The map is rebuilt on every save, and its one "uploadedfile" entry points at this user's
		// file; a failed write below sets it back to null.
		files = new HashMap<String,File>();  
		files.put("uploadedfile", imageFile);  
		try {
			imageFile.createNewFile();
			Bitmap newbmp = ImageUtils.scaleImg(bitmap, DensityUtil.dip2px(activity, 66.5f) 
					, DensityUtil.dip2px(activity, 66.5f));
			FileOutputStream fos = new FileOutputStream(imageFile);
			newbmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			files = null;
			Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/** 上传头像图片到服务器
	 */
	private void uploadheadFile() {
		// Without a connection nothing is uploaded, though setPicToView still shows the new
		// preview.
		boolean isNetworkConnected = mAppApplication
				.isNetworkConnected(activity);
		if (isNetworkConnected) {
			// A new task is built for each upload; it reads the static files map and the login
			// user when it runs.
			initUploadFileTask();
			uploadfile_task.reloadList();
		} else
			Toast.makeText(activity, "无网络连接，请设置网络", Toast.LENGTH_SHORT)
					.show();
	}
	
	private void initUploadFileTask() {
		uploadfile_task = new ListTask<Result>(activity){

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void beforeReloadBegine(int method) {
				UserHeadAlterActivity.this.showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				UserHeadAlterActivity.this.hideLoading();
			}

			@Override
			protected Result getDataFromTask(int page)
					throws WealthException, WealthParseException {
				String path = "upload.example/";
				String boundary = "";
				WealthHttpApi wealthHttpApi = new WealthHttpApi(path, boundary);
				Wealth wealth = new Wealth(wealthHttpApi);
				try {
					AppApplication app = (AppApplication) UserHeadAlterActivity.this.getApplication();
					User user = app.getLoginUser();
					// Sends the member id, token and files map; I/O or JSON failures are printed
					// and become a null Result, which resetData ignores.
					return wealth.altUserHead(user.getMemberid(), user
							.getToken(), files);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void combineData(Result result) {
				
			}

			@Override
			protected void resetData(Result result) {
				if (result != null){
					// Status 0 means success: the server's new picture URL replaces the user's, is
					// saved through updateUser, and the activity closes returning fileUrl. Status
					// 1 shows a failure toast, and any other status does nothing.
					if (result.getStatu() == 0) {
						AppApplication app = (AppApplication) UserHeadAlterActivity.this.getApplication();
						User user = app.getLoginUser();
						user.setPicUrl(result.getNewpic());
						app.updateUser(user);
						Bundle data = new Bundle();
						data.putString("filepath", fileUrl);
						UserHeadAlterActivity.this.setResult(data);
						UserHeadAlterActivity.this.close(17, 7);
					}else if(result.getStatu() == 1) {
						Toast.makeText(UserHeadAlterActivity.this.activity, "失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		};
	}
}
