/*
 * A serializable holder of public status flags and an error message that callers set and read
 * directly.
 */
package com.cytario.paloaltoinspectionrequest;

import java.io.Serializable;

public class ErrorReport implements Serializable{

	private static final long serialVersionUID = 1L;
	public boolean parsingError;
    public boolean internetWorking;
    public boolean invalidRequest;

    public boolean serverWorking;
    public boolean signedIn;
    public boolean postedSuccessfully;
    public boolean timeout;
    public boolean tokenExpired;
    public boolean unAuthorized;
    public boolean scheduled;
    public boolean recordsFound;
    public boolean downloading;
    public String errorMessage;

	/**
	 * internetWorking and serverWorking start true. Every other flag starts false, and
	 * errorMessage starts as an empty string rather than null.
	 */
	public ErrorReport() {
		parsingError = false;
        internetWorking = true;
        serverWorking = true;
		signedIn = false;
		postedSuccessfully = false;
		timeout = false;
		errorMessage = "";
		tokenExpired = false;
		unAuthorized = false;
		scheduled = false;
        recordsFound = false;
		downloading = false;
		invalidRequest = false;
	}
	

}
