/*
 * Shows the app's settings and keeps them in step with the shared preferences held by
 * variableBase. On creation it sets the two toggles and two spinners from the stored values, then
 * attaches listeners that write each change back at once. Turning persist on or changing the
 * update spinner also schedules a one-time alarm through AlarmManagerBroadcastReceiver, while
 * turning persist off removes the notification.
 */
package com.JaldeRo.interpals;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.ToggleButton;

public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Final so the listeners below can still reach its context after this method returns.
        final View view = inflater.inflate(R.layout.settings_layout, null);

        ToggleButton youTubeBtn = (ToggleButton)view.findViewById
                (R.id.youtubeToggle);
        ToggleButton persistBtn = (ToggleButton)view.findViewById
                (R.id.persistToggle);
        Spinner updateSpin = (Spinner)view.findViewById(R.id.updateSpinner);
        Spinner cacheSpin = (Spinner)view.findViewById(R.id.cacheSpinner);
        Button clearCache = (Button)view.findViewById(R.id.cacheClearButton);

        int time;

        if (variableBase.getSharedValuesBoolean("youTube")) {
            youTubeBtn.setChecked(true);
        }
        else {
            youTubeBtn.setChecked(false);
        }

        if (variableBase.getSharedValuesBoolean("persist")) {
            persistBtn.setChecked(true);

        }
        else {
            persistBtn.setChecked(false);
        }

        // The spinners store and restore the selected position, not a time; -1 counts as no stored
        // choice and leaves the spinner's default selection.
        time = variableBase.getSharedValuesInteger("updateTime");
        if (time != -1) {
            updateSpin.setSelection(time);
        }

        time = variableBase.getSharedValuesInteger("cacheTime");
        if (time != -1) {
            cacheSpin.setSelection(time);
        }

        youTubeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ToggleButton TB = (ToggleButton) v;
                // Each listener keeps the same order: a fresh editor goes into
                // variableBase.editor, the value is stored, then that editor is committed.
                variableBase.editor = variableBase.preference.edit();
                if (TB.isChecked()) {
                    variableBase.putSharedValuesBoolean("youTube", true);
                }
                else {
                    variableBase.putSharedValuesBoolean("youTube", false);
                }
                variableBase.editor.commit();
            }
        });

        persistBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ToggleButton TB = (ToggleButton) v;
                variableBase.editor = variableBase.preference.edit();
                if (TB.isChecked()) {
                    variableBase.putSharedValuesBoolean("persist", true);

                    AlarmManagerBroadcastReceiver ambr = new
                            AlarmManagerBroadcastReceiver();
                    // getActivity is read at tap time, so the fragment must still be attached when
                    // the toggle is pressed.
                    ambr.setOneTimeAlarm(getActivity()
                            .getApplicationContext(), getActivity());
                }
                else {
                    variableBase.putSharedValuesBoolean("persist", false);
                    NotificationSet.destroyNotification(getActivity()
                            .getApplicationContext());
                }
                variableBase.editor.commit();
            }
        });

        updateSpin.setOnItemSelectedListener(new AdapterView
                .OnItemSelectedListener() {
            // Android also calls this for the spinner's first selection after layout, so opening
            // settings stores the restored position again and reschedules the alarm.
            public void onItemSelected(AdapterView<?> arg0, View v,
                                       int pos, long arg3) {
                variableBase.editor = variableBase.preference.edit();
                variableBase.putSharedValuesInteger("updateTime", pos);
                variableBase.editor.commit();

                AlarmManagerBroadcastReceiver ambr = new
                        AlarmManagerBroadcastReceiver();
                // The view's context is cast to BaseActivity, so this screen must be hosted by a
                // BaseActivity or the cast throws ClassCastException.
                ambr.setOneTimeAlarm(view.getContext()
                        .getApplicationContext(), (BaseActivity) view
                        .getContext());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        cacheSpin.setOnItemSelectedListener(new AdapterView
                .OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View v,
                                       int pos, long arg3) {
                // Just the position is stored; nothing is rescheduled or trimmed here.
                variableBase.editor = variableBase.preference.edit();
                variableBase.putSharedValuesInteger("cacheTime", pos);
                variableBase.editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        clearCache.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                variableBase.trimCache(view.getContext());
            }
        });

        return view;
    }
}
