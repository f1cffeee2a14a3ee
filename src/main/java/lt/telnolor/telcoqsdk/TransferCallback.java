package lt.telnolor.telcoqsdk;

/**
 * Shared by download and upload measurement. onBytesTransferred receives bits per second, not
 * bytes.
 */
public interface TransferCallback {
  int getDurationSeconds();

  void onBytesTransferred(long bytesTransferred);

  void onElapsedMillis(long elapsedMillis);
}
