/*
 * Checked WealthException subtype holding just a message, so it can be caught apart from its
 * sibling types.
 */
package kjkj.zhaocai.wealth.exception;

public class WealthCredentialsException extends WealthException {

	private static final long serialVersionUID = 1L;

	public WealthCredentialsException(String message) {
		super(message);
	}
}
