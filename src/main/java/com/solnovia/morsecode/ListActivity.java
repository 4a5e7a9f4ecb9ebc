/*
 * Shows a ListFragment: onCreate sets the layout, then replaces the main_content container with a
 * new fragment in a single committed transaction.
 */
package com.solnovia.morsecode;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import com.solnovia.morsecode.fragments.ListFragment;

public class ListActivity extends AppCompatActivity {

    static {
        // Same process-wide AppCompat vector switch as the other activities, run once when the
        // class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ListFragment listFragment = new ListFragment();

        fragmentTransaction.replace(R.id.main_content, listFragment);
        fragmentTransaction.commit();
    }
}
