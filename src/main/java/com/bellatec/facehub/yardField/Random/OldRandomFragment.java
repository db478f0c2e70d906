/*
 * Declares an empty support-library Fragment subclass that has no members and no behaviour.
 */
package com.bellatec.facehub.yardField.Random;

import android.support.v4.app.Fragment;

public final class OldRandomFragment extends Fragment {
}
