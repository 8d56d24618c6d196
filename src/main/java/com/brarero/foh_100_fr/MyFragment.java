/*
 * Plain Fragment subclass with no members, adding nothing to the base class.
 */
package com.brarero.foh_100_fr;

import androidx.fragment.app.Fragment;

public class MyFragment extends Fragment {

}
