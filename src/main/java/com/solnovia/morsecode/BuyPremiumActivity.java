/*
 * Shows the premium screen; its store button sends a view intent for the premium package's market
 * details page and hands it to one store app.
 */
package com.solnovia.morsecode;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Tells what premium gives, the app without ads, and opens the premium app's store listing.
 */
public class BuyPremiumActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_premium);
        setTitle(R.string.buy_premium_title);

        // The listener is set once in onCreate, so each tap builds and starts a new intent.
        Button openStoreButton = findViewById(R.id.open_store_button);
        openStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.solnovia.morsecode.premium"));
                // Setting the package makes only that store app handle the intent, so no app
                // chooser appears.
                intent.setPackage("com.android.vending");
                startActivity(intent);
            }
        });
    }
}
