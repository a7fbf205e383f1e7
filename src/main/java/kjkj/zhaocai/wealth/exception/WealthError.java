/*
 * Checked WealthException subtype that is built from a message alone.
 */
package kjkj.zhaocai.wealth.exception;

public class WealthError extends WealthException {

	public WealthError(String message) {
		super(message);
	}
}
