/*
 * Copies a region database bundled in assets to the app's files once and reads province, city and
 * district rows from it. Every read goes through query, which asks for name and code, filters by
 * an optional parent code and sorts by code. Each row becomes a SQLiteBean of name and code.
 */
package kjkj.zhaocai.wealth.ui.myzhaocai.wheelview;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.bean.SQLiteBean;

/**
 * 地区信息（省、市、区县）数据库工具。数据库随应用放在 assets 下，
 * copyDB 把它复制到应用的 files 目录（已复制过就不再复制），调用方再用
 * openOrCreateDatabase(getFilesDir() + "/" + 文件名) 打开。
 * 三张表的列相同：code 为地区编号，name 为名称，parent 为上一级的编号（省为 0）。
 */
public class DqxxUtils {

	private static final String COLUMN_CODE = "code";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_PARENT = "parent";

	/**
	 * 把 assets 中的数据库 dbName 复制到 files 目录；目标已存在时什么也不做。
	 */
	public static void copyDB(Context context, String dbName) throws IOException {
		File target = new File(context.getFilesDir(), dbName);
		// An existing file of length 0 counts as missing and is copied again.
		if (target.exists() && target.length() > 0) {
			return;
		}
		File dir = target.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		// 先写临时文件再改名，复制一半失败时不会留下残缺的数据库
		File tmp = new File(target.getPath() + ".tmp");
		InputStream in = context.getAssets().open(dbName);
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			byte[] buffer = new byte[8 * 1024];
			int len;
			// read returns -1 at the end of the stream; the loop also stops on 0, which
			// InputStream returns only for an empty buffer.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Both streams are closed even when the copy fails; a temp file left behind is
			// overwritten on the next copy.
			in.close();
			out.close();
		}
		if (!tmp.renameTo(target)) {
			// When the rename fails, the temp file is deleted and the IOException names the target
			// path.
			tmp.delete();
			throw new IOException("cannot create " + target);
		}
	}

	/** 全部省份，按编号排序。 */
	public static List<SQLiteBean> getProvinceIn(SQLiteDatabase db, String tableName) {
		// No filter is used, so every row of the given table comes back; the table name decides
		// the level.
		return query(db, tableName, null, null);
	}

	/** 编号为 provinceCode 的省下的城市。 */
	public static List<SQLiteBean> getCityIn(SQLiteDatabase db, String tableName, int provinceCode) {
		// The parent code is passed as a bound argument; for a provinceCode of 11, the selection
		// is parent=? with the argument "11".
		return query(db, tableName, COLUMN_PARENT + "=?", new String[] { String.valueOf(provinceCode) });
	}

	/** 编号为 cityCode 的市下的区县，可能为空。 */
	public static List<SQLiteBean> getAreaIn(SQLiteDatabase db, String tableName, int cityCode) {
		return query(db, tableName, COLUMN_PARENT + "=?", new String[] { String.valueOf(cityCode) });
	}

	private static List<SQLiteBean> query(SQLiteDatabase db, String tableName, String selection,
			String[] selectionArgs) {
		List<SQLiteBean> list = new ArrayList<SQLiteBean>();
		Cursor cursor = db.query(tableName, new String[] { COLUMN_NAME, COLUMN_CODE }, selection,
				selectionArgs, null, null, COLUMN_CODE);
		try {
			while (cursor.moveToNext()) {
				// Columns come in the order of the projection: index 0 is name and index 1 is
				// code.
				list.add(new SQLiteBean(cursor.getString(0), cursor.getInt(1)));
			}
		} finally {
			// The cursor is closed even if reading a row throws; an empty result gives an empty
			// list, never null.
			cursor.close();
		}
		return list;
	}
}
