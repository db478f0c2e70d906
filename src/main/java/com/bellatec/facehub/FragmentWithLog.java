/*
 * Empty support-library Fragment subclass that adds no behavior of its own.
 */
package com.bellatec.facehub;

import android.support.v4.app.Fragment;

public class FragmentWithLog extends Fragment{
}
