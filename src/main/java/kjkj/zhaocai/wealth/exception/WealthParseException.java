/*
 * Checked WealthException subtype that takes only a message and can be caught on its own.
 */
package kjkj.zhaocai.wealth.exception;

public class WealthParseException extends WealthException {

	private static final long serialVersionUID = 1L;

	public WealthParseException(String message) {
		super(message);
	}
}
