/*
 * Holds one request's outcome as returned by IHttpConnection: the status code, the body in the
 * form named by dataType, and an error code and throwable for failures.
 */
package ro.zenvetia.android.connectivity.http;

public class HttpResponse<Data> {
	
	public enum DataType {
		STRING,
		BYTE_ARRAY,
		STREAM;
	}

	public int errorCode;
	public DataType dataType;
	public int statusCode;
	public Data data;
	public Throwable throwable;

	public HttpResponse(DataType dataType) {
		this.dataType = dataType;
	}
	
	@Override
	public String toString() {
		return new StringBuilder()
		.append("HttpResponse [errorCode=")
		.append(errorCode)
		.append(", statusCode=")
		.append(statusCode)
		.append(", data=")
		.append(data==null?"null":data)
		.append(", throwable=")
		.append(throwable)
		.append("]").toString();
	}
}
