package server;

/**
 * Stand-in backend: a business error, answered as {"result":code,"description":message} with HTTP 200.
 */
public class ApiException extends RuntimeException {

	/** The app's "会话失效": missing, unknown or expired token. */
	public static final int TOKEN_INVALID = 1006;
	/** A required parameter is missing or malformed. */
	public static final int BAD_PARAM = 1001;
	/** Any other refusal (wrong password, unknown user, ...). */
	public static final int FAILURE = 1;

	public final int code;

	public ApiException(int code, String description) {
		super(description);
		this.code = code;
	}

	public static ApiException fail(String description) {
		return new ApiException(FAILURE, description);
	}
}
