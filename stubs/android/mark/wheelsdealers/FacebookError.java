// Stand-in for the old Facebook SDK's FacebookError, written for this project (called members only).
package mark.wheelsdealers;

/**
 * Carries no message, type or code; the SDK's FacebookError is built with a message.
 */
public class FacebookError extends Exception {
	private static final long serialVersionUID = 1L;
}
