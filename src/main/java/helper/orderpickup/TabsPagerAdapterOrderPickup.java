package helper.orderpickup;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import lorralia.orderpickup.FragmentDocumentDataOP;
import lorralia.orderpickup.FragmentDocumentItemsListOP;
import lorralia.orderpickup.FragmentUpdateDocumentItemOP;

/**
 * Pager for the three order-pickup tabs: 0 picks an item, 1 lists the order's lines and 2 shows
 * the order's totals.
 */
public class TabsPagerAdapterOrderPickup extends FragmentPagerAdapter {

    public TabsPagerAdapterOrderPickup(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {

        switch (index) {
            case 0:
                return new FragmentUpdateDocumentItemOP();
            case 1:
                return new FragmentDocumentItemsListOP();
            case 2:
                return new FragmentDocumentDataOP();

        }
        return null;
    }

    @Override
    public int getCount() {
        // get item count - equal to number of tabs
        return 3;
    }

}
