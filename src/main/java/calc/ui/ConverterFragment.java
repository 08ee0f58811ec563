/*
 * Fragment that only inflates a fixed layout, without attaching it to the container, and has no
 * state or logic of its own.
 */
package calc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.beltelio.supercalcfree.R;

public class ConverterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.h, null);
    }
}
