/*
 * Hosts the details page for one contact on a toolbar-backed screen whose up arrow simply closes
 * it.
 */
package zenbevel.plamen.com.freeNumbers.activity;

import android.os.Bundle;

import zenbevel.plamen.com.freeNumbers.R;
import zenbevel.plamen.com.freeNumbers.fragments.DetailsFragment;

/**
 * Shows one contact (extra "id") in DetailsFragment, under an action bar whose up arrow goes back.
 */
public class ContactDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        setupToolbar(R.id.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This runs only on first creation. After a rotation the fragment manager restores the
        // existing DetailsFragment, and replacing it here would build a second instance and lose
        // its restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.details_frame, new DetailsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing returns to whichever screen started this one instead of rebuilding a parent
        // activity.
        finish();
        return true;
    }
}
