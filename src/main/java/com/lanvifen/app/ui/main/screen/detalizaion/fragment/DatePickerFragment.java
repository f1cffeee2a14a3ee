package com.lanvifen.app.ui.main.screen.detalizaion.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import com.lanvifen.app.R;
import com.lanvifen.app.core.utils.PhoneUtils;

import java.util.Calendar;

/**
 * Date picker dialog. The listener and calendar are plain fields, not arguments, so they are set
 * only through the two-argument constructor; when the system rebuilds the picker, the listener is
 * its target fragment.
 */
public class DatePickerFragment extends DialogFragment {
    private OnDateSetListener dateSetListener;
    private Calendar calendar;

    public DatePickerFragment() {

    }

    /**
     * Suppresses the lint rule against fragment constructors that take arguments.
     */
    @SuppressLint("ValidFragment")
    public DatePickerFragment(OnDateSetListener dateSetListener, Calendar calendar) {
        this.dateSetListener = dateSetListener;
        this.calendar = calendar;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (calendar == null) {
            // Rebuilt by the system: the dialog restores the date shown, and the fragment that
            // showed the picker hears the pick.
            calendar = Calendar.getInstance();
            dateSetListener = (OnDateSetListener) getTargetFragment();
        }
        // Use the given date as the default date in the picker
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, which is the same convention DatePickerDialog expects.
        final int day = calendar.get(Calendar.DATE);

        // Max date for selection
        Calendar dateCalendar = Calendar.getInstance();
        // The upper bound is the last millisecond of the current day.
        dateCalendar.set(Calendar.HOUR_OF_DAY, 23);
        dateCalendar.set(Calendar.MINUTE, 59);
        dateCalendar.set(Calendar.SECOND, 59);
        dateCalendar.set(Calendar.MILLISECOND, 999);
        Long maxDate = dateCalendar.getTimeInMillis();

        // Min date for selection
        dateCalendar.set(Calendar.HOUR_OF_DAY, 0);
        dateCalendar.set(Calendar.MINUTE, 0);
        dateCalendar.set(Calendar.SECOND, 0);
        dateCalendar.set(Calendar.MILLISECOND, 0);
        // The lower bound is midnight of the current day, moved back four calendar months. For
        // example, day 15 of month 6 becomes day 15 of month 2 at 00:00.
        dateCalendar.add(Calendar.MONTH, -4);
        Long minDate = dateCalendar.getTimeInMillis();

        Context context = getActivity();

        // The manufacturer match ignores case and applies only between API 21 and 22.
        if (isBrokenSamsungDevice()) {
            context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        }

        // Use the app's dialog theme above Android 6.0 (API 23)
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // Applies from API 24 because the check is strictly greater than M. It replaces any
            // wrapper chosen above.
            context = new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme);
        }

        // Create a new instance of DatePickerDialog

        DatePickerDialog dpd = new DatePickerDialog(context, dateSetListener, year, month, day);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            dpd.getDatePicker().setMinDate(0);
            dpd.getDatePicker().setMinDate(minDate);
            dpd.getDatePicker().setMaxDate(maxDate);
        }

        return dpd;
    }

    private static boolean isBrokenSamsungDevice() {
        return (Build.MANUFACTURER.equalsIgnoreCase("samsung") && PhoneUtils.isBetweenAndroidVersions(
                Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1));
    }

}
