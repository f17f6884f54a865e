/*
 * Lets the user choose one of four photo sizes with a RadioGroup bound to the EasyLogPhotoSize
 * value in the shared Configuration. The current value is read and its radio button checked first,
 * and only then is the change listener attached. Because of that order, the initial selection is
 * not written back, while each later selection is saved right away. OK sends
 * MainActionsTypeInputBack to the host, and onResume logs an analytics screen view and reports the
 * page as loaded.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.utility.Configuration;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SettingsPhotoSize4 extends Fragment {

    static final XLogger log = XLoggerFactory.getXLogger(SettingsPhotoSize4.class);
    private FirebaseAnalytics firebaseAnalytics;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log.entry("onCreateView");

        View win = inflater.inflate(R.layout.settings_photo_size4, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(win.getContext());

        RadioGroup rgp = win.findViewById(R.id.settings_photo_size_radio);

        // Small, Medium, Large and ActualSize map to radio buttons 1 to 4. Any other value shows
        // Small as checked without changing the stored setting.
        Configuration.EasyLogPhotoSize photoSize = SingletoneHolder.getInstance(win.getContext()).getConfiguration().getPhotoSize();
        switch (photoSize) {
            case EasyLogPhotoSizeSmall:
                rgp.check(R.id.settings_photo_size_radio_1);
                break;
            case EasyLogPhotoSizeMedium:
                rgp.check(R.id.settings_photo_size_radio_2);
                break;
            case EasyLogPhotoSizeLarge:
                rgp.check(R.id.settings_photo_size_radio_3);
                break;
            case EasyLogPhotoSizeActualSize:
                rgp.check(R.id.settings_photo_size_radio_4);
                break;
            default:
                rgp.check(R.id.settings_photo_size_radio_1);
                break;
        }
        // Attached after the check call above. Attaching it first would let that programmatic
        // check fire the listener and save back the value just read.
        rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Selections that arrive while the fragment is detached are dropped and not saved.
                Activity parent = getActivity();
                if (parent == null) {
                    return;
                }

                // The radio ID maps back to the same four sizes. An unrecognized ID, such as -1
                // when the group is cleared, saves Small.
                if (checkedId == R.id.settings_photo_size_radio_1) {
                    SingletoneHolder.getInstance(parent.getApplicationContext()).getConfiguration().setPhotoSize(Configuration.EasyLogPhotoSize.EasyLogPhotoSizeSmall);
                } else if (checkedId == R.id.settings_photo_size_radio_2) {
                    SingletoneHolder.getInstance(parent.getApplicationContext()).getConfiguration().setPhotoSize(Configuration.EasyLogPhotoSize.EasyLogPhotoSizeMedium);
                } else if (checkedId == R.id.settings_photo_size_radio_3) {
                    SingletoneHolder.getInstance(parent.getApplicationContext()).getConfiguration().setPhotoSize(Configuration.EasyLogPhotoSize.EasyLogPhotoSizeLarge);
                } else if (checkedId == R.id.settings_photo_size_radio_4) {
                    SingletoneHolder.getInstance(parent.getApplicationContext()).getConfiguration().setPhotoSize(Configuration.EasyLogPhotoSize.EasyLogPhotoSizeActualSize);
                } else {
                    SingletoneHolder.getInstance(parent.getApplicationContext()).getConfiguration().setPhotoSize(Configuration.EasyLogPhotoSize.EasyLogPhotoSizeSmall);
                }
            }
        });

        Button btn = win.findViewById(R.id.input_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // OK only navigates back, because the listener has already saved the size.
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
            }
        });

        return win;
    }

    @Override
    public void onResume() {
        super.onResume();
        log.entry("onResume");

        // firebaseAnalytics was set in onCreateView, which the fragment lifecycle runs before
        // onResume.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Settings Photo Size");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
    }
}
