/*
 * Supplies the three tab fragments of a pager: index 0 builds FragmentUpdateDocumentItemIB, index
 * 1 FragmentDocumentItemsListIB and index 2 FragmentDocumentDataIB.
 */
package helper.Itemsbatch;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import lorralia.Itemsbatch.FragmentDocumentDataIB;
import lorralia.Itemsbatch.FragmentDocumentItemsListIB;
import lorralia.Itemsbatch.FragmentUpdateDocumentItemIB;

public class TabsPagerAdapterItemsBatch extends FragmentPagerAdapter {
    Context contx;
    public TabsPagerAdapterItemsBatch(FragmentManager fm) {
        super(fm);
    }
    @Override
    public Fragment getItem(int index) {
        switch (index) {
            case 0:
                return new FragmentUpdateDocumentItemIB();
            case 1:
                return new FragmentDocumentItemsListIB();
            case 2:
                return new FragmentDocumentDataIB();
        }
        // The pager asks only for indexes below getCount, so this is reached only for an index
        // outside 0 to 2.
        return null;
    }
    /**
     * Must stay equal to the number of cases in getItem.
     */
    @Override
    public int getCount() {
        // get item count - equal to number of tabs
        return 3;
    }
}
