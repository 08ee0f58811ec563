/*
 * Supplies a two-page pager: position 0 builds an info fragment and position 1 a converter
 * fragment, each created fresh when asked.
 */
package calc.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager with the info page and the converter page.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    int pageCount = 2;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }


    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 fall through and return null; pageCount keeps the pager
        // from asking for them.
        Fragment page = null;
        switch (position) {
            case 0:
                page = new InfoFragment();
                break;
            case 1:
                page = new ConverterFragment();
                break;
        }
        return page;
    }
}
