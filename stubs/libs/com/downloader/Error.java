// Stand-in for PRDownloader (not served here): why a download failed: an HTTP status outside 2xx
// (server error) or an I/O failure (connection error).
package com.downloader;

public class Error {
    private final boolean serverError;
    private final boolean connectionError;
    private final int responseCode;
    private final String message;

    public Error(boolean serverError, boolean connectionError, int responseCode, String message) {
        this.serverError = serverError;
        this.connectionError = connectionError;
        this.responseCode = responseCode;
        this.message = message;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Error{serverError=" + serverError + ", connectionError=" + connectionError
                + ", responseCode=" + responseCode + ", message=" + message + '}';
    }
}
