/*
 * Stores and checks a lock pattern as the SHA-1 digest of its cell sequence in one file under the
 * app's files directory, so every instance in the app sees the same saved pattern. saveLockPattern
 * overwrites the file, checkPattern compares digests byte for byte, and clearLock deletes the
 * file.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * 保存和校验手势密码。只保存图案的 SHA-1 摘要（文件 gesture.key，在应用的 files 目录下），
 * 所以每次 new 出来的实例看到的都是同一个密码。
 */
public class LockPatternUtils {

	private static final String LOCK_PATTERN_FILE = "gesture.key";

	private final File mLockFile;

	public LockPatternUtils(Context context) {
		mLockFile = new File(context.getFilesDir(), LOCK_PATTERN_FILE);
	}

	/**
	 * 保存手势密码（覆盖旧的）。
	 */
	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		// A null pattern hashes to an empty array, so an empty file is written.
		byte[] hash = patternToHash(pattern);
		FileOutputStream out = null;
		try {
			File dir = mLockFile.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			// false opens the file for overwrite, so a shorter digest never leaves old bytes
			// behind.
			out = new FileOutputStream(mLockFile, false);
			out.write(hash);
		} catch (IOException e) {
			// Write failures are printed and otherwise ignored.
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 图案与保存的手势密码一致时返回 true；没有保存过密码时返回 false。
	 */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		if (!mLockFile.exists()) {
			return false;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(mLockFile);
			// The buffer is sized from the file length, which is 20 bytes after a save that used
			// SHA-1.
			byte[] stored = new byte[(int) mLockFile.length()];
			int read = 0;
			// Loops because read may return fewer bytes than asked for; -1 ends early and leaves
			// the rest zero.
			while (read < stored.length) {
				int n = in.read(stored, read, stored.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			// An empty file counts as no saved pattern.
			if (read == 0) {
				return false;
			}
			return Arrays.equals(stored, patternToHash(pattern));
		} catch (IOException e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 清除手势密码。
	 */
	public void clearLock() {
		if (mLockFile.exists()) {
			mLockFile.delete();
		}
	}

	/**
	 * 每个点记为一个字节 row*3+column，按绘制顺序排列后取 SHA-1。
	 */
	private static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
		if (pattern == null) {
			return new byte[0];
		}
		byte[] res = new byte[pattern.size()];
		for (int i = 0; i < pattern.size(); i++) {
			LockPatternView.Cell cell = pattern.get(i);
			// Cell (1, 2) becomes byte 5, so each cell maps into 0-8 and the drawing order is
			// kept; the top row, left to right, gives bytes 0, 1, 2.
			res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		try {
			return MessageDigest.getInstance("SHA-1").digest(res);
		} catch (NoSuchAlgorithmException e) {
			// Without SHA-1, the raw cell bytes are used for both saving and checking.
			return res;
		}
	}
}
