/*
 * Pager adapter over a caller-owned list of fragments, with getItem and getCount read straight
 * from the list. After the caller edits the list and calls notifyDataSetChanged, getItemPosition
 * tells the pager where each existing fragment now sits.
 */
package transformer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 按列表显示碎片；列表变了之后 notifyDataSetChanged 重建不在原位置的碎片。
 */
public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Kept by reference, so the caller's edits are seen on the next query.
     */
    private final List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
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
    public int getItemPosition(Object object) {
        // A fragment removed from the list gets POSITION_NONE, which makes the pager drop it; one
        // still present reports its current index.
        int position = fragments.indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }
}
