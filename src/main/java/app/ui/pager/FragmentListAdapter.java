package app.ui.pager;

import android.view.View;

import androidx.fragment.app.Fragment;

import d.m.a.i_2;
import d.m.a.l_2;

import java.util.List;

/**
 * Pager over a fixed fragment list; each index returns the stored fragment as it is.
 */
public class FragmentListAdapter extends l_2 {
    public List<Fragment> fragments;

    public FragmentListAdapter(i_2 fm, List<Fragment> list) {
        // 1: only the current fragment is resumed
        super(fm, 1);
        this.fragments = list;
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches a view when that view is the fragment's root view.
        return view == ((Fragment) object).getView();
    }
}
