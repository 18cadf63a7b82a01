/*
 * Hosts one fragment whose class name comes from the FRAGMENT_CLASS meta-data on this activity's
 * own manifest entry. On a fresh start, onCreate passes the launch intent to handleIntent.
 * handleIntent looks up the name, loads the class and has createFragment instantiate it. It then
 * sets the intent extras as the fragment's arguments and adds the fragment to R.id.fragment_frame.
 * Because getComponentName resolves to the concrete subclass, each subclass declared in the
 * manifest can name a different fragment.
 */
package com.amazon.frameworksettings;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Activity that hosts the fragment named by its FRAGMENT_CLASS meta-data.
 */
public class SettingsActivity extends BaseActionBarActivity {
    private static final String TAG = SettingsActivity.class.getSimpleName();
    private static final String META_DATA_FRAGMENT_CLASS = "FRAGMENT_CLASS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Check if there's a previous state to restore. If there is then don't do anything else
        if (savedInstanceState != null) {
            Log.d(TAG, "Returning since activity is being restored from previous state");
            return;
        } else {
            handleIntent(getIntent());
        }
    }

    private String getFragmentToBeLoaded() {
        String fragmentToLoad = null;
        try {
            // Meta-data is filled in only when GET_META_DATA is requested. Without meta-data or
            // the key, null is returned, and handleIntent logs an error instead of loading
            // anything.
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(
                    this.getComponentName(), PackageManager.GET_META_DATA);
            if (activityInfo != null && activityInfo.metaData != null) {
                fragmentToLoad =
                        activityInfo.metaData.getString(META_DATA_FRAGMENT_CLASS, null);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Fragment cannot be found", e);
        }

        return fragmentToLoad;
    }

    /**
     * Handles the incoming intent object.
     *
     * @param intent intent whose extras become the fragment arguments
     */
    @SuppressWarnings("unchecked")
    protected void handleIntent(Intent intent) {
        // This is null when the intent has no extras, and the fragment then gets null arguments.
        Bundle bundle = intent.getExtras();
        String fragmentToBeLoaded = getFragmentToBeLoaded();
        if (fragmentToBeLoaded != null) {
            try {
                // Class.forName does not check the type, so the name must denote a Fragment
                // subclass with a public no-argument constructor for createFragment to build it.
                Class<? extends Fragment> fragmentTobeCreatedClazz =
                        (Class<? extends Fragment>) Class.forName(fragmentToBeLoaded);
                loadFragment(fragmentTobeCreatedClazz, bundle);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "FragmentClass cannot be found", e);
            }
        } else {
            Log.e(TAG, "No fragment found");
        }
    }

    private void loadFragment(Class<? extends Fragment> clazzToBeCreated, Bundle arguments) {
        Fragment fragmentToBeLoaded = createFragment(clazzToBeCreated);
        fragmentToBeLoaded.setArguments(arguments);
        // Display the fragment as the activity content
        getFragmentManager().beginTransaction().add(R.id.fragment_frame, fragmentToBeLoaded)
                .commit();
    }

    /**
     * Creates an instance of the fragment.
     *
     * @param clazzToCreate
     *            fragment class to instantiate
     * @return fragment instance
     */
    protected Fragment createFragment(Class<? extends Fragment> clazzToCreate) {
        Fragment fragment = null;

        try {
            // newInstance needs an accessible no-argument constructor. On either reflective
            // exception the error is logged and null is returned.
            fragment = clazzToCreate.newInstance();
        } catch (IllegalAccessException iae) {
            Log.e(TAG, "Caught IllegalAccessException when trying to createFragment.", iae);
        } catch (InstantiationException ie) {
            Log.e(TAG, "Caught InstantiationException when trying to createFragment.", ie);
        }

        return fragment;
    }
}
