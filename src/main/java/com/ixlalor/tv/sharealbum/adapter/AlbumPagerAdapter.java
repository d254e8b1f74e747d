/*
 * Feeds a ViewPager from a list of album list fragments that the caller supplies, one page per
 * fragment, with empty page titles; replacing the list triggers a page refresh.
 */
package com.ixlalor.tv.sharealbum.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ixlalor.tv.sharealbum.ui.fragment.ShareAlbumListFragment;

import java.util.ArrayList;
import java.util.List;

public class AlbumPagerAdapter extends FragmentStatePagerAdapter {
    public AlbumPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    private List<ShareAlbumListFragment> fragments = new ArrayList<>();

    public void setFragments(List<ShareAlbumListFragment> fragments) {
        // The list is held by reference, not copied; notifyDataSetChanged makes the pager query
        // getCount again and rebuild its pages.
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Position must be below getCount, otherwise List.get throws.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
