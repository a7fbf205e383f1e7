/*
 * Shows the logged-in user's avatar, display name and QR code image. Both images are downloaded
 * with ImageDownLoader, and a bundled default image is used when an address is missing. With no
 * logged-in user, only the default QR image is set and the other views stay as laid out.
 */
package kjkj.zhaocai.wealth.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.page.PageSingle;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;

/**
 * 我的二维码：登录用户的头像、昵称和服务器给的二维码图片（User.getErweima() 是图片地址）。
 */
public class UserTwoCodeActivity extends PageSingle {

	private TextView top_layout_title;
	private ImageView top_layout_back;
	private ImageView user_head_iv;
	private TextView user_name_tv;
	private ImageView user_twocode_iv;
	private ImageDownLoader mImageDownLoader;

	@Override
	public void onBuild(Bundle bundle) {
		setContentView(R.layout.user_two_code_activity);
		mImageDownLoader = new ImageDownLoader(activity);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText("我的二维码");
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(17, 7);
			}
		});
		user_head_iv = (ImageView) findViewById(R.id.user_head_iv);
		user_name_tv = (TextView) findViewById(R.id.user_name_tv);
		user_twocode_iv = (ImageView) findViewById(R.id.user_twocode_iv);

		User user = ((AppApplication) getApplication()).getLoginUser();
		if (user == null) {
			user_twocode_iv.setBackgroundResource(R.drawable.user_deafault_dentify_code);
			return;
		}
		user_name_tv.setText(showName(user.getNicheng(), user.getPhone()));
		String pic = user.getPicUrl();
		if (pic != null && !pic.isEmpty()) {
			mImageDownLoader.downloadImage(1, getResources(), R.drawable.user_head_deafault, pic,
					user_head_iv, 1);
		} else {
			user_head_iv.setBackgroundResource(R.drawable.user_head_deafault);
		}
		String erweima = user.getErweima();
		if (erweima != null && !erweima.isEmpty()) {
			mImageDownLoader.downloadImage(0, getResources(),
					R.drawable.user_deafault_dentify_code, erweima, user_twocode_iv, 1);
		} else {
			user_twocode_iv.setBackgroundResource(R.drawable.user_deafault_dentify_code);
		}
	}

	/**
	 * 昵称就是手机号（或没有昵称）时显示打码的手机号，如 123****8901。
	 */
	static String showName(String nickname, String phone) {
		// Masking needs at least 11 characters, the highest index used below. When nickname and
		// phone are both "13812345678", the result is "138****5678". A nickname that differs from
		// the phone is shown as it is, and a missing nickname with a short phone gives empty text.
		if (phone != null && phone.length() >= 11
				&& (nickname == null || nickname.isEmpty() || nickname.equals(phone))) {
			// Only the first 11 characters are used, so any characters after the eleventh are
			// dropped.
			return phone.substring(0, 3) + "****" + phone.substring(7, 11);
		}
		return nickname == null ? "" : nickname;
	}
}
