package ro.zenvetia.android.connectivity.http;

/**
 * Error handed to HttpRequestListener.onError when a request fails or its answer cannot be used.
 */
public class HttpRequestError {

	public final int code;
	public final String message;

	public HttpRequestError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "HttpRequestError [code=" + code + ", message=" + message + "]";
	}
}
