package com.sellalix.srttracking;

// Stand-in for the ad banner: ad services are not part of this build, so the fragment that
// MainActivity puts in ads_frame shows nothing.

import android.app.Fragment;

/**
 * Empty fragment in the ad frame; it has no view, so the frame takes no room.
 */
public class AdsFragment extends Fragment
{
}
