/*
 * Callback for cell location and signal strength changes; CellStateListener forwards them and
 * SignalCollector implements them.
 */
package lt.telnolor.telcoqsdk.utils;

import android.telephony.CellLocation;
import android.telephony.SignalStrength;

public interface CellSignalListener {

  public void onCellLocation(CellLocation location);

  public void onSignalStrength(SignalStrength signalStrength);

}
