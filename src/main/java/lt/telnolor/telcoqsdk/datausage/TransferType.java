package lt.telnolor.telcoqsdk.datausage;

/**
 * Direction of a transfer: which byte count a reading came from and which session it belongs to.
 */
public enum TransferType {
    DOWNLOAD, UPLOAD
}
