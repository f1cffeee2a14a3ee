/*
 * Says which direction's settled speed a session notification carries.
 */
package lt.telnolor.telcoqsdk.datausage;

public enum SessionType {
    DOWNLOAD_SESSION, UPLOAD_SESSION
}
