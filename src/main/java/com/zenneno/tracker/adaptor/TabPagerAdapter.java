package com.zenneno.tracker.adaptor;

/**
 * HomeTabActivity declares a field of this type and never uses it; ViewPagerAdapter serves its
 * tabs.
 */
public class TabPagerAdapter {
}
