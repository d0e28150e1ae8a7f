/*
 * Receives the outcome of a call-scheduling form: the entered details, or a cancel.
 */
package co.lorbemex.android;

import java.util.Date;

public interface ScheduleCallListener {

    void onSchedule(String name, String phone, Date dateTime);

    void onCancel();
}
