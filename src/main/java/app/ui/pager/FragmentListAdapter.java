/*
 * Pager adapter over a fixed list of fragment instances, where each position maps straight to the
 * list index. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the shown page is resumed while the
 * others stay started.
 */
package app.ui.pager;

import android.view.View;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = list;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((Fragment) object).getView();
    }
}
