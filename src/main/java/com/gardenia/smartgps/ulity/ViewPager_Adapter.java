/*
 * Serves pages straight from a list the caller owns: a position indexes the list, and the page
 * count is its size.
 */
package com.gardenia.smartgps.ulity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages through the fragments it is given, handing out those same instances, so the caller can
 * refresh a page through getItem.
 */
public class ViewPager_Adapter extends FragmentPagerAdapter
{
	private List<Fragment> fragments;

	public ViewPager_Adapter( FragmentManager fm , List<Fragment> fragments )
	{
		super( fm );
		// The caller's list is stored as given, so its size drives getCount. The pager sees a
		// change to the list only after notifyDataSetChanged.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem( int position )
	{
		return fragments.get(position);
	}

	@Override
	public int getCount()
	{
		return fragments.size();
	}
}
