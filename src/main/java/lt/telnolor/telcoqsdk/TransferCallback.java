package lt.telnolor.telcoqsdk;

/**
 * Shared by download and upload measurement. onSpeed receives bits per second.
 */
public interface TransferCallback {
  int getDurationSeconds();

  void onSpeed(long bitsPerSecond);

  void onElapsedMillis(long elapsedMillis);
}
