/*
 * Integer request codes 201 to 204 that tell apart camera, album, crop-image and one further
 * result.
 */
package kjkj.zhaocai.wealth.ui;

public class Constants {
	//相机
	public static final int REQUEST_CODE_CAMERA=201;
	//相册
	public static final int REQUEST_CODE_ALBUM=202;
	//剪切图片
	public static final int REQUEST_CODE_CROPIMG=203;
	public static final int REQEUST_CODE_204 = 204;
}
