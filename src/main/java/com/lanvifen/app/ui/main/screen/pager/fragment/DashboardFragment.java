/*
 * A pager of three tabs: account info, services and tariff detail, in that order. Each child is
 * marked nested by the base postCreate and then given the user under "user".
 */
package com.lanvifen.app.ui.main.screen.pager.fragment;

import android.os.Bundle;

import com.lanvifen.app.ui.main.Fragment;
import com.lanvifen.app.ui.main.screen.account.fragment.AccountInfoFragment;
import com.lanvifen.app.ui.main.screen.service.fragment.ServiceFragment;
import com.lanvifen.app.ui.main.screen.tariff.fragment.TariffDetailFragment;

import java.util.Arrays;
import java.util.List;

public class DashboardFragment extends PagerFragment {

    @Override
    protected List<Class<? extends Fragment>> getFragments() {
        return Arrays.asList(AccountInfoFragment.class, ServiceFragment.class, TariffDetailFragment.class);
    }

    @Override
    protected void postCreate(int index, Fragment fragment, Bundle fragmentArguments) {
        super.postCreate(index, fragment, fragmentArguments);
        fragmentArguments.putParcelable("user", user);
    }

}
