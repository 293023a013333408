package com.obvara.mobilekap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class BaseFragment extends Fragment{

    public TabSliderMenu tabSliderMenu;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This fragment can only attach to a TabSliderMenu. Any other host activity makes the cast
        // throw ClassCastException.
        tabSliderMenu = (TabSliderMenu) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    public void hideKeyboard(View view) {
        // Needs an attached fragment, because getActivity() is null after detach.
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The given view must be in a window, since its window token identifies the keyboard to
        // close.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    public void changeFontType(TextView rightheadertext)
    {

        // Uses the same asset path as BaseActivity, so both change together.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Avenir.ttc");
        rightheadertext.setTypeface(tf);
    }
}
