/*
 * Inflates a fixed layout and returns it as the fragment's view, with no data loading or listeners
 * attached.
 */
package fenlavo.stormcancerdoctor.fragment.mypatient;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fenlavo.stormcancerdoctor.R;

public class NoFollowUpPatientFragment extends Fragment{
    private View inflate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.activity_no_follow_patient, null);
        return inflate;
    }
}
