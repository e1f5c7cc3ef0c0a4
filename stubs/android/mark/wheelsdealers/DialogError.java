// Stand-in for the old Facebook SDK's DialogError, written for this project (called members only).
package mark.wheelsdealers;

public class DialogError extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Takes only a message; the SDK's DialogError also takes an error code and the failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
