package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.ro.gameassistant.R;

import settings.AppSettingKeys;
import settings.SettingsStore;

/**
 * The mapping of one stick (0 left, 1 right): its dead-zone radius, in percent of the stick's
 * travel, kept in the stick's own setting that the mapping server reads.
 */
public class MappingDialog extends AlertDialog {

    public MappingDialog(Context context, int stickType) {
        super(context);
        SettingsStore.FloatSetting deadZone = stickType == 0
                ? AppSettingKeys.leftJoystickDeadZoneRadius : AppSettingKeys.rightJoystickDeadZoneRadius;
        View view = LayoutInflater.from(context).inflate(R.layout.view_seekbar_popup, null);
        SeekBar seekBar = view.findViewById(R.id.title);
        // The setting is a fraction of the bar's max: 0.15 with a max of 100 shows 15.
        seekBar.setProgress(Math.round(deadZone.getValue() * seekBar.getMax()));
        setTitle(stickType == 0 ? R.string.left_stick_dead_zone : R.string.right_stick_dead_zone);
        setView(view);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok),
                (dialog, which) -> deadZone.setValue((float) seekBar.getProgress() / seekBar.getMax()));
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
    }
}
