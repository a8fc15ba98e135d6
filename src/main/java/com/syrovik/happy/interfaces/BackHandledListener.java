/*
 * Single-method callback that receives a BackHandledFragment through setSelectedFragment.
 */
package com.syrovik.happy.interfaces;

import com.syrovik.happy.ui.fragment.BackHandledFragment;

public interface BackHandledListener {
    void setSelectedFragment(BackHandledFragment selectedFragment);
}
