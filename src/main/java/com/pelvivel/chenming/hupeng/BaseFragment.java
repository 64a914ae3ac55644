/*
 * Empty subclass of GeekFragment that adds no fields or methods of its own.
 */
package com.pelvivel.chenming.hupeng;

import com.eldetec.android.geek.GeekFragment;

public class BaseFragment extends GeekFragment {
}
