/*
 * Maps numeric screen codes to the fragment class that shows them, plus two navigation hints: the
 * tab index to select when the class is a pager screen, and whether the screen needs an element id
 * to open. FragmentTransition.makeTransition reads these hints to build the fragment's arguments,
 * and getById turns an incoming code back into a constant.
 */
package com.lanvifen.app.core.type;

import com.lanvifen.app.ui.main.Fragment;
import com.lanvifen.app.ui.main.screen.faq.fragment.LoadableFaqFragment;
import com.lanvifen.app.ui.main.screen.offer.fragment.LoadableOfferDetailsFragment;
import com.lanvifen.app.ui.main.screen.pager.fragment.DashboardFragment;
import com.lanvifen.app.ui.main.screen.pager.fragment.NewsFragment;
import com.lanvifen.app.ui.main.screen.payment.PaymentFragment;
import com.lanvifen.app.ui.main.screen.radio.RadioFragment;

public enum FragmentType {
    /**
     * TARIFFS and SERVICE open the same DashboardFragment class and differ only by the pager
     * position passed to it, 2 versus 1.
     */
    TARIFFS(0L, DashboardFragment.class, 2, true),
    NEWS(1L, NewsFragment.class, 0, true),
    FAQ(2L, LoadableFaqFragment.class, true),
    OFFERS(3L, LoadableOfferDetailsFragment.class, true),
    RADIO(4L, RadioFragment.class),
    ONLINE_PAYMENT(5L, PaymentFragment.class),
    SERVICE(6L, DashboardFragment.class, 1, true);

    private Long code;
    private Class<? extends Fragment> fragment;
    private Integer fragmentPositionInPager;
    private boolean isElementOpenable;

    /**
     * The shorter constructors default the pager position to null and openability to false. A null
     * position is only usable for classes that FragmentTransition does not treat as pager
     * fragments, because it unboxes the value with putInt.
     */
    FragmentType(Long code, Class<? extends Fragment> fragment){
        this(code, fragment, null, false);
    }

    FragmentType(Long code, Class<? extends Fragment> fragment, boolean isElementOpenable){
        this(code, fragment, null, isElementOpenable);
    }

    FragmentType(Long code, Class<? extends Fragment> fragment, Integer fragmentPositionInPager, boolean isElementOpenable) {
        this.code = code;
        this.fragment = fragment;
        this.fragmentPositionInPager = fragmentPositionInPager;
        this.isElementOpenable = isElementOpenable;
    }

    public Long getCode() {
        return code;
    }

    public Class<? extends Fragment> getFragment() {
        return fragment;
    }

    public Integer getFragmentPositionInPager() {
        return fragmentPositionInPager;
    }

    public boolean isElementOpenable() {
        return isElementOpenable;
    }

    /**
     * Linear scan comparing codes with equals; a null id or an unmatched code such as 7 returns
     * null, so callers must handle a missing type.
     */
    public static FragmentType getById(Long id){
        if (id == null)
            return null;

        for (FragmentType type : values()) {
            if(type.getCode().equals(id))
                return type;
        }
        return null;
    }
}
