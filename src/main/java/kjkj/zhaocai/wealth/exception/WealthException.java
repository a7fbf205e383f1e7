/*
 * Base checked exception for these types; it holds a message and an optional extra string, which
 * getExtra returns as null when no extra was given.
 */
package kjkj.zhaocai.wealth.exception;

public class WealthException extends Exception {

	private static final long serialVersionUID = 1L;

	private String mExtra;

	public WealthException(String message) {
		super(message);
	}

	public WealthException(String message, String extra) {
		super(message);
		this.mExtra = extra;
	}

	public String getExtra() {
		return this.mExtra;
	}
}
