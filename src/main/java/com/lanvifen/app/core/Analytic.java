/*
 * Reports request timings, errors and events to Google Analytics through the APP_TRACKER tracker
 * from TrackerHolder. Each public method does nothing when the context is null; otherwise it
 * fetches the tracker and builds a hit. Timing reports go through sendAnalytic, which can add a
 * non-fatal exception hit, and sendErrorTrace sends a stack trace formatted by parser.
 */
package com.lanvifen.app.core;

import android.content.Context;

import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanvifen.app.core.utils.TrackerHolder;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Analytic {

    /**
     * Ignores spanInfo and returns the whole printStackTrace text, cause chain included, so
     * exception hits carry the full trace and not a one-line summary.
     */
    private static ExceptionParser parser = new ExceptionParser() {
        @Override
        public String getDescription(String spanInfo, Throwable throwable) {
            StringWriter errors = new StringWriter();
            throwable.printStackTrace(new PrintWriter(errors));

            return errors.toString();
        }
    };

    public synchronized static void sendErrorTiming(Context context, String variable, int reasonRes, Long time) {
        if (context != null) {
            Tracker analyticTrack = TrackerHolder.get(context, TrackerHolder.TrackerName.APP_TRACKER);
            // The resource id is resolved before anything is sent, so an unknown id makes
            // getString throw and no hit goes out.
            String reason = context.getString(reasonRes);
            sendAnalytic(analyticTrack, variable, reason, time);
        }
    }


    public synchronized static void sendErrorTiming(Context context, String variable, String reason, Long time) {
        if (context != null) {
            Tracker analyticTrack = TrackerHolder.get(context, TrackerHolder.TrackerName.APP_TRACKER);
            sendAnalytic(analyticTrack, variable, reason, time);
        }
    }

    /**
     * Sends nothing unless both tracker and variable are non-null, and time is unboxed into the
     * timing value, so it must not be null. Example: variable "login" with reason "timeout" gives
     * a timing hit labelled "login" plus an exception hit described as "login:timeout".
     */
    private static void sendAnalytic(Tracker analyticTrack, String variable, String reason, Long time) {
        if (analyticTrack != null && variable != null) {
            analyticTrack.send(new HitBuilders.TimingBuilder()
                    .setCategory("Request")
                    .setValue(time)
                    .setVariable(variable)
                    .setLabel(variable)
                    .build());
            if (reason != null) {
                analyticTrack.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(variable + ":" + reason)
                        .setFatal(false)
                        .build());
            }
        }
    }

    public static void sendErrorTrace(Context context, Exception exception) {
        if (context != null) {
            Tracker analyticTrack = TrackerHolder.get(context, TrackerHolder.TrackerName.APP_TRACKER);
            sendErrorTrace(analyticTrack, exception);
        }
    }

    private static void sendErrorTrace(Tracker analyticTrack, Exception exception) {
        if (analyticTrack != null) {
            // The screen name is set before the exception hit so that hit is attributed to
            // "Exception". It is cleared after the send so later hits on this tracker do not
            // inherit it. Both steps run even when exception is null.
            analyticTrack.setScreenName("Exception");
            if (exception != null) {
                analyticTrack.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(parser.getDescription("Error", exception))
                        .setFatal(false)
                        .build());
            }
            analyticTrack.setScreenName(null);
        }
    }

    public synchronized static void sendEvent(Context context, String category, String action, String label) {
        if (context != null) {
            // Null category, action or label become empty strings before the event is built.
            category = category == null ? "" : category;
            action = action == null ? "" : action;
            label = label == null ? "" : label;
            Tracker analyticTrack = TrackerHolder.get(context, TrackerHolder.TrackerName.APP_TRACKER);
            analyticTrack.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }
}
