/*
 * Wraps a Google Play services Status as a checked exception whose message is "code: text", for
 * example "7: " when no message is set.
 */
package app.status;

import com.google.android.gms.common.api.Status;

public class ApiException extends Exception{

	public final Status status;

	public ApiException(Status status){
		super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage():""));
		this.status = status;
	}

	public Status getStatus(){
		return this.status;
	}

	public int getStatusCode(){
		return this.status.getStatusCode();
	}

}
