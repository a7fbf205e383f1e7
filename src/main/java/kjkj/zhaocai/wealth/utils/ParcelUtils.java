/*
 * Writes nullable strings and Parcelables behind an int marker: 1 followed by the value, or 0
 * alone for null. Each read method consumes that marker first, so reads must mirror the writes in
 * type and order or the parcel goes out of step.
 */
package kjkj.zhaocai.wealth.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtils {
	
	public static void writeStringToParcel(Parcel out, String value) {
		if (value != null) {
			out.writeInt(1);
			out.writeString(value);
		} else {
			out.writeInt(0);
		}
	}

	public static void writeObjectToParcel(Parcel out, Parcelable parcelable, int flags) {
		if (parcelable != null) {
			out.writeInt(1);
			out.writeParcelable(parcelable, flags);
		} else {
			out.writeInt(0);
		}
	}
	
	public static String readStringFromParcel(Parcel in) {
		int id = in.readInt();
		if (id == 1) {
			return in.readString();
		} else {
			return null;
		}
	}
	
	public static Object readObjectFromParcel(Parcel in, ClassLoader classLoader) {
		int id = in.readInt();
		if (id == 1) {
			return in.readParcelable(classLoader);
		} else {
			return null;
		}
	}
}
