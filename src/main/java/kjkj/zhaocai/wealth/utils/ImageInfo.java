/*
 * Holds one entry of the ImagePool cache, keyed by source kind and location. It also holds the
 * decoded bitmap, the number of views using it, and a deleted flag that pending loads check.
 */
package kjkj.zhaocai.wealth.utils;

import android.graphics.Bitmap;

public class ImageInfo {
	/**
	 * 图片源是云端的
	 */
	boolean cloudImg;
	/**
	 * 云端是URL；本地图片是FilePath
	 */
	String imgWhere;
	/**
	 * 解码后的位图
	 */
	Bitmap imageBmp;
	/**
	 * 使用计数
	 */
	int usecount;
	/**
	 * 是否已经删除
	 */
	boolean isDelete;
	
	public ImageInfo(boolean cloudImg, String imgWhere) {
		this.cloudImg = cloudImg;
		this.imgWhere = imgWhere;
		this.usecount = 0;
		this.isDelete = false;
	}

	/**
	 * Two entries are equal when both the source kind and the location string match. The bitmap
	 * and the use count are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof ImageInfo) {
			ImageInfo other = (ImageInfo)o;
			result = (other.cloudImg==this.cloudImg) && (other.imgWhere.equals(this.imgWhere));
		}
		return result;
	}

	/**
	 * The flag is set before the bitmap is recycled, so a load task that checks it can stop.
	 */
	public void delete() {
		isDelete = true;
		if (imageBmp != null) {
			imageBmp.recycle();
			imageBmp = null;
		}
	}

}
