/*
 * Base for record settings pages that wires the planning switch and start-time row of an inflated
 * page to PlanningSettingsManager. A subclass sets mRecordState, then calls initPlanningViews with
 * a root holding planningSwitch, planningTimeValue and planningTimeLayout. The switch writes the
 * on flag, and the time picker stores the chosen time and refreshes the shown value; each write
 * reschedules or cancels that state's alarm.
 */
package com.lorvevik.functions.settings.record.planning.view;

import android.app.TimePickerDialog;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorvevik.functions.R;
import com.lorvevik.functions.settings.record.planning.PlanningSettingsManager;

import java.util.Locale;

/**
 * A record settings page with the planning views: a switch for the planned recording and a row
 * with its start time.
 */
public class RecordSettingsPlanningFragment extends Fragment {

    /**
     * Keys every read and write below; it stays 0 unless the subclass sets it before
     * initPlanningViews.
     */
    protected int mRecordState;

    private TextView mPlanningTimeValueText;

    protected void initPlanningViews(View rootView) {
        Switch planningSwitch = rootView.findViewById(R.id.planningSwitch);
        mPlanningTimeValueText = rootView.findViewById(R.id.planningTimeValue);
        // Checked before the listener is attached, so showing the stored value does not call
        // setPlanningOn again.
        planningSwitch.setChecked(PlanningSettingsManager.isPlanningOn(mRecordState));
        // Needs mPlanningTimeValueText, found just above.
        showPlanningTime();
        planningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enable) {
                PlanningSettingsManager.setPlanningOn(mRecordState, enable);
            }
        });
        rootView.findViewById(R.id.planningTimeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the stored time, defaulting to 12:00, in the device's 12 or
                // 24 hour style.
                new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        PlanningSettingsManager.setPlanningTime(mRecordState, hour, minute);
                        // The switch is left as it is: a time picked while planning is off is
                        // stored without an alarm.
                        showPlanningTime();
                    }
                }, PlanningSettingsManager.getPlanningHour(mRecordState),
                        PlanningSettingsManager.getPlanningMinute(mRecordState),
                        DateFormat.is24HourFormat(getContext())).show();
            }
        });
    }

    private void showPlanningTime() {
        // Always shown as 24-hour HH:mm whatever the picker style; for example 9 and 5 show as
        // 09:05.
        mPlanningTimeValueText.setText(String.format(Locale.US, "%02d:%02d",
                PlanningSettingsManager.getPlanningHour(mRecordState),
                PlanningSettingsManager.getPlanningMinute(mRecordState)));
    }
}
