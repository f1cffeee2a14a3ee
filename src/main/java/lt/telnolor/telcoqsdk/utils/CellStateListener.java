/*
 * Receives phone state callbacks from the telephony service and forwards cell location and signal
 * strength changes to one optional CellSignalListener. NetworkInfoHelper registers it with the
 * telephony manager, and SignalCollector sets itself as its listener.
 */
package lt.telnolor.telcoqsdk.utils;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.util.Log;

/**
 * Cell information collecting service
 */

public final class CellStateListener extends PhoneStateListener {

  private static final String TAG = CellStateListener.class.getSimpleName();
  private Context context;
  private CellSignalListener listener;

  public CellStateListener(Context context) {
    this.context = context;
  }

  public void setListener(CellSignalListener listener) {
    this.listener = listener;
  }

  @Override
  public void onCellLocationChanged(CellLocation location) {
    super.onCellLocationChanged(location);
    // Only location changes are logged; signal strength changes pass through silently.
    Log.i(TAG, "onCellLocationChanged");
    // Events that arrive before setListener are dropped, not queued.
    if (listener != null) {
      listener.onCellLocation(location);
    }
  }

  @Override
  public void onSignalStrengthsChanged(SignalStrength signalStrength) {
    super.onSignalStrengthsChanged(signalStrength);
    if (listener != null) {
      listener.onSignalStrength(signalStrength);
    }
  }

}
