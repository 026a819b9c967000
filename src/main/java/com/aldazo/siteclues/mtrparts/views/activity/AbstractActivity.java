/*
 * Base activity that keeps one fragment at a time in the R.id.frame_contents container, so
 * subclasses need a layout with that id. setFragment builds a fragment from its class and swaps it
 * in with slide animations, optionally adding it to the back stack. onNavigateUp first pops that
 * stack and otherwise asks the current fragment, through IFragmentInterface, for a parent class to
 * show. Activity results are passed on to the fragment in the container, and views are inflated
 * through a ViewPump-wrapped context.
 */
package com.aldazo.siteclues.mtrparts.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.views.fragment.IFragmentCallback;
import com.aldazo.siteclues.mtrparts.views.fragment.IFragmentInterface;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import timber.log.Timber;

/**
 * BaseActivity with some of the shared logic such as handling fragment pattern commitment.
 */
public abstract class AbstractActivity extends AppCompatActivity implements IFragmentCallback {
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here lets ViewPump intercept view inflation for this activity;
        // it has to happen in attachBaseContext, before any layout is inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * This method is called when the up button is pressed. Pops the back stack, or else
     * shows the parent fragment named by the current fragment.
     */
    @Override
    public boolean onNavigateUp() {
        Timber.d("onNavigateUp");
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            return true;
        } else {
            // With an empty back stack, up falls back to the parent class named by the shown
            // fragment; returning false leaves up handling to the framework.
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_contents);
            if (currentFragment != null && IFragmentInterface.class.isAssignableFrom(currentFragment.getClass())) {
                Class<? extends Fragment> parentClass = ((IFragmentInterface) currentFragment).getFragment();
                if (parentClass != null) {
                    Timber.d("Class is not null, set fragment ");
                    // No back stack entry is added, so the parent replaces the current fragment
                    // outright rather than stacking on top of it.
                    setFragment(parentClass, false, true, null);
                    return true;
                } else
                    Timber.d("class is null");
            }
            return false;
        }
    }

    @Override
    public final void setFragment(Class<? extends Fragment> clazz, boolean addToBackStack, boolean popCurrentFragmentOnBackStack, Bundle bundle) {
        Timber.d( "setFragment %s", clazz.getSimpleName());
        if (popCurrentFragmentOnBackStack) {
            getSupportFragmentManager().popBackStack();
        }
        Fragment temp = getSupportFragmentManager().findFragmentById(R.id.frame_contents);
        // Requesting the class that is already in the container returns without starting a
        // transaction.
        if ((temp == null && clazz == null) || (clazz.isInstance(temp))) {
            Timber.e("Error occur in initializing fragment");
            return;
        }


        try {
            // newInstance needs a public no-argument constructor; if it fails, the exception is
            // only printed and the container keeps its current fragment.
            temp = clazz.newInstance();
            if (bundle != null) {
                temp.setArguments(bundle);
            }
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit, R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
            if (addToBackStack) {
                // The back stack entry name and the fragment tag are both the class's simple name.
                mFragmentTransaction.addToBackStack(temp.getClass().getSimpleName());
            }
            mFragmentTransaction.replace(R.id.frame_contents, temp, temp.getClass().getSimpleName());
            mFragmentTransaction.commit();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Timber.d("onActivityResult");
        Fragment activeFragment = getSupportFragmentManager().findFragmentById(R.id.frame_contents);
        // The fragment shown in the container gets the result first; with an empty container only
        // super handles it.
        if (activeFragment != null)
            activeFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public final void setActionBarVisible(boolean isVisible) {
        Timber.d("setActionBarVisible");
        if (getSupportActionBar() == null)
            return;
        if (isVisible) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }
}
