/*
 * Shows one locally stored contact in full and lets the user act on it. onCreateView loads the
 * contact using the id extra from the hosting activity's intent. It fills each row, hides rows
 * whose data is null or empty, and wires click handlers that dial, email, open sites or file a
 * complaint while logging statistics and analytics events; it then applies dark-theme colours and
 * loads or hides the banner ad. The options menu adds share and a favourite star, and toggling the
 * star saves the new state and its time locally, mirrors it to a Firestore "favorites" collection
 * when a user is signed in, and broadcasts the change. The detailedContact field is the shared
 * state: loaded once in onCreateView, changed by the favourite toggle, and read by the click
 * handlers when they fire.
 */
package zenbevel.plamen.com.freeNumbers.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import zenbevel.plamen.com.freeNumbers.R;
import zenbevel.plamen.com.freeNumbers.async.FavoriteContactEmailSenderService;
import zenbevel.plamen.com.freeNumbers.async.StatisticsSenderService;
import zenbevel.plamen.com.freeNumbers.db.AppDatabase;
import zenbevel.plamen.com.freeNumbers.db.ContactEntity;
import zenbevel.plamen.com.freeNumbers.model.ContactCategoryEnum;
import zenbevel.plamen.com.freeNumbers.utils.ClickUtil;
import zenbevel.plamen.com.freeNumbers.utils.FireStoreUtil;
import zenbevel.plamen.com.freeNumbers.utils.FirebaseEventsUtil;
import zenbevel.plamen.com.freeNumbers.utils.IntentUtils;
import zenbevel.plamen.com.freeNumbers.utils.RateUtil;

public class DetailsFragment extends Fragment {
    /**
     * Log tag used by the Firestore success and failure log lines in the favourite sync.
     */
    private final static String TAG = "DetailsFragment";
    /**
     * Search prefix; the vsichkiFirmi row appends the contact's website, reduced to a bare domain,
     * to this string.
     */
    private static final String VSICHKI_FIRMI_SEARCH_URL = "https://vsichkifirmi.com/find:";

    /**
     * Loaded in onCreateView and kept for the fragment's life; the lambdas read it when clicked,
     * not when created, so they see the favourite flag as changed by the star toggle.
     */
    private ContactEntity detailedContact;
    private AppDatabase database;
    /**
     * Firestore instance, assigned only when a signed-in user toggles the favourite;
     * createNewOnlineDbEntry relies on it having been set first.
     */
    private FirebaseFirestore db;
    /**
     * Star menu item, captured when the options menu is inflated.
     */
    private MenuItem favoriteButton;
    private FirebaseEventsUtil firebaseEventsUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.contact_details, container, false);

        firebaseEventsUtil = new FirebaseEventsUtil(getContext());

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The preference is stored as a string, so Boolean.valueOf yields true only for "true" in
        // any letter case; a missing key falls back to "false".
        boolean isDarkTheme = Boolean.valueOf(sharedPreferences.getString("darkThemeToggleActive", "false"));

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
        // A missing extra gives id 0.
        long contactId = getActivity().getIntent().getLongExtra("id", 0);
        database = AppDatabase.getDatabase(getActivity());
        // Uses the first row of the lookup, so the id must match at least one stored contact.
        this.detailedContact = database.contactDao().getContact(contactId).get(0);

        TextView name = view.findViewById(R.id.contactDetailsName);
        ImageView image = view.findViewById(R.id.contactDetailsImage);
        TextView phone = view.findViewById(R.id.contactPhone);
        TextView website = view.findViewById(R.id.webText);

        LinearLayout phoneBundle = view.findViewById(R.id.phoneRow);
        LinearLayout websiteBundle = view.findViewById(R.id.webRow);
        LinearLayout paidNumberBundle = view.findViewById(R.id.paidPhoneRow);
        TextView paidNumber = view.findViewById(R.id.paidPhone);
        ImageView paidPhoneImage = view.findViewById(R.id.paidPhoneImage);

        LinearLayout emailBundle = view.findViewById(R.id.emailBundle);

        LinearLayout notesBundle = view.findViewById(R.id.notesRow);
        TextView notesText = view.findViewById(R.id.notesText);

        LinearLayout warnBundle = view.findViewById(R.id.signalWarningRow);

        TextView honorText = view.findViewById(R.id.honorText);
        LinearLayout honorBundle = view.findViewById(R.id.honorRow);

        TextView category = view.findViewById(R.id.categoryText);

        LinearLayout vsichkiFirmiBundle = view.findViewById(R.id.vsichkiFirmiRow);

        LinearLayout addedOnBundle = view.findViewById(R.id.addedOnRow);
        TextView addedOnText = view.findViewById(R.id.addedOnText);

        LinearLayout modifiedOnBundle = view.findViewById(R.id.modifiedOnRow);
        TextView modifiedOnText = view.findViewById(R.id.modifiedOnText);

        LinearLayout phoneAdditionalInfoBundle = view.findViewById(R.id.phoneAdditionalInfoRow);
        TextView phoneAdditionalInfoText = view.findViewById(R.id.phoneAdditionalInfo);

        name.setText(this.detailedContact.getName());
        // Drawable.createFromPath returns null when the file cannot be read or decoded, which
        // leaves the image view empty.
        image.setImageDrawable(Drawable.createFromPath(this.detailedContact.getImageFileName()));
        phone.setText(this.detailedContact.getPhone());

        try {
            // Websites are kept URL-encoded; decoding turns, for example, "a%20b" into "a b" for
            // display, while the click handlers below still use the raw stored value.
            website.setText(URLDecoder.decode(this.detailedContact.getWebsite(), StandardCharsets.UTF_8.name()));
        } catch(UnsupportedEncodingException e) {
            // Fallback shows the stored text undecoded.
            website.setText(this.detailedContact.getWebsite());
        }

        // The stored category string must equal an enum constant name exactly, or valueOf throws
        // IllegalArgumentException.
        ContactCategoryEnum contactCategoryEnum = ContactCategoryEnum.valueOf(this.detailedContact.getCategory());
        category.setText(contactCategoryEnum.getName(getContext()));

        // Multiple addresses are stored comma-separated: a value "first, second" yields two rows,
        // with " second" trimmed to "second". An empty string splits into one empty element, which
        // the next check catches and hides the whole email block.
        final String[] emails = this.detailedContact.getEmail().split(",");
        if (emails.length == 0 || emails[0].isEmpty()) {
            emailBundle.setVisibility(View.GONE);
        } else {
            for (String currentEmail : emails) {
                currentEmail = currentEmail.trim();

                // Each address gets its own inflated row appended to emailBundle. With a null
                // parent, the row root's layout attributes are not applied.
                View emailRow = getLayoutInflater().inflate(R.layout.email_row, null);

                LinearLayout emailLayout = emailRow.findViewById(R.id.emailRow);
                // currentEmail is reassigned by the trim above, so it is not effectively final and
                // the lambda needs this copy.
                final String finalCurrentEmail = currentEmail;
                emailLayout.setOnClickListener(v -> {
                    // Sends the event name and contact id, as strings, to the statistics sender.
                    new StatisticsSenderService().execute("contactEmailed", String.valueOf(detailedContact.getId()));
                    ClickUtil.sendEmailToInstitution(getContext(), detailedContact.getName(), finalCurrentEmail);
                    // A null favourite flag is reported as false, here and in every other
                    // analytics call.
                    firebaseEventsUtil.logContactEmailed(detailedContact.getId(), detailedContact.getIsFavorite() != null ? detailedContact.getIsFavorite() : false);
                });

                TextView emailText = emailRow.findViewById(R.id.emailText);
                // Only the email label and address need recolouring here; the dark-theme block
                // further down cannot reach these per-row views.
                if (isDarkTheme) {
                    TextView emailLabel = emailRow.findViewById(R.id.emailLabel);
                    emailLabel.setTextColor(getActivity().getColor(R.color.white));

                    emailText.setTextColor(getActivity().getColor(R.color.additionalPhoneInfoDarkTheme));
                }
                emailText.setText(currentEmail);

                emailBundle.addView(emailRow);
            }
        }

        // Paid number row is hidden when there is nothing to show.
        if (this.detailedContact.getPaidNumber() == null || this.detailedContact.getPaidNumber().isEmpty()) {
            paidNumberBundle.setVisibility(View.GONE);
        } else {
            paidNumber.setText(this.detailedContact.getPaidNumber());
        }

        // With no free number, the free row is hidden and the paid row becomes the dial target,
        // marked with a tinted coins icon. In the other branch the paid row gets no click listener
        // and only has its foreground removed.
        if (this.detailedContact.getPhone() == null || this.detailedContact.getPhone().isEmpty()) {
            phoneBundle.setVisibility(View.GONE);
            paidPhoneImage.setImageResource(R.drawable.coins);
            paidPhoneImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.paidPhoneWarning), PorterDuff.Mode.MULTIPLY);

            paidNumberBundle.setOnClickListener(v -> {
                new StatisticsSenderService().execute("contactDialed", String.valueOf(detailedContact.getId()));
                // The false flag marks this dial as the paid number, both in analytics and in the
                // Firestore dial record.
                firebaseEventsUtil.logNumberDialled(detailedContact.getId(), "Details view", false, this.detailedContact.getIsFavorite() != null ? this.detailedContact.getIsFavorite() : false);
                FireStoreUtil.storeContactDialed(detailedContact.getId(), false);

                // Dials the full stored paid number string.
                ClickUtil.dialContact(getContext(), detailedContact.getName(), detailedContact.getPaidNumber(), detailedContact.getId());
            });
        } else {
            paidNumberBundle.setForeground(null);
        }

        if (this.detailedContact.getNotes() == null || this.detailedContact.getNotes().isEmpty()) {
            notesBundle.setVisibility(View.GONE);
        } else {
            notesBundle.setVisibility(View.VISIBLE);
            // Notes row is explicitly made visible as well as filled, so the layout's default
            // visibility does not matter.
            notesText.setText(this.detailedContact.getNotes());
        }

        if (this.detailedContact.getProvidedBy() == null || this.detailedContact.getProvidedBy().isEmpty()) {
            honorBundle.setVisibility(View.GONE);
        } else {
            honorBundle.setVisibility(View.VISIBLE);
            // Appends to the label text already in the layout, separated by one space, rather than
            // replacing it.
            honorText.append(" " + this.detailedContact.getProvidedBy());

        }

        phoneBundle.setOnClickListener(v -> {
            // Uses the free number when present, otherwise the first space-separated token of the
            // paid number; for example "123 456" dials "123".
            String phoneNumber = this.detailedContact.getPhone() != null && !this.detailedContact.getPhone().isEmpty() ? this.detailedContact.getPhone() : this.detailedContact.getPaidNumber().split(" ")[0];
            // The true flag marks this as a free-number dial, both in analytics and in the
            // Firestore dial record.
            firebaseEventsUtil.logNumberDialled(detailedContact.getId(), "Details view", true, this.detailedContact.getIsFavorite() != null ? this.detailedContact.getIsFavorite() : false);
            FireStoreUtil.storeContactDialed(detailedContact.getId(), true);
            ClickUtil.dialContact(getContext(), detailedContact.getName(), phoneNumber, detailedContact.getId());
        });

        warnBundle.setOnClickListener(v -> {
            new StatisticsSenderService().execute("contactComplaint", String.valueOf(detailedContact.getId()));
            // The complaint email is built from the whole contact entity.
            ClickUtil.sendEmailWarning(getContext(), detailedContact);
            firebaseEventsUtil.logContactComplaintFiled(detailedContact.getId(), detailedContact.getIsFavorite() != null && detailedContact.getIsFavorite());
        });

        websiteBundle.setOnClickListener(v -> {
            new StatisticsSenderService().execute("websiteOpened", String.valueOf(detailedContact.getId()));
            // Opens the stored website value as is, without the decoding used for display.
            IntentUtils.openWebsite(getContext(), this.detailedContact.getWebsite());
            firebaseEventsUtil.logContactWebsiteOpened(detailedContact.getId(), this.detailedContact.getIsFavorite() != null ? this.detailedContact.getIsFavorite() : false);
        });

        vsichkiFirmiBundle.setOnClickListener(v -> {
            // strip the scheme and "www." prefix so only the domain is searched
            String processedUrl = detailedContact.getWebsite().replaceFirst("^(http[s]?://www\\.|http[s]?://|www\\.)","");

            if (processedUrl.endsWith("/")) {
                processedUrl = processedUrl.substring(0, processedUrl.length() - 1);
            }

            IntentUtils.openWebsite(getContext(), VSICHKI_FIRMI_SEARCH_URL + processedUrl);
            firebaseEventsUtil.logVsichkiFirmiEvent(detailedContact.getId(), detailedContact.getIsFavorite() != null ? detailedContact.getIsFavorite() : false);
        });

        // Null or zero timestamps mean no creation date and hide the row.
        if (detailedContact.getCreationDateTimestamp() == null || detailedContact.getCreationDateTimestamp() == 0) {
            addedOnBundle.setVisibility(View.GONE);
        } else {
            // Formats as an unpadded day, the full Bulgarian month name and a four-digit year; the
            // timestamp is read as milliseconds since the epoch.
            SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy", new Locale("BG"));
            Date resultdate = new Date(detailedContact.getCreationDateTimestamp());

            addedOnText.setText(sdf.format(resultdate));
        }

        // Same rule and format as the creation date, applied to the modification timestamp.
        if (detailedContact.getModifiedDateTimestamp() == null || detailedContact.getModifiedDateTimestamp() == 0) {
            modifiedOnBundle.setVisibility(View.GONE);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy", new Locale("BG"));
            Date resultdate = new Date(detailedContact.getModifiedDateTimestamp());

            modifiedOnText.setText(sdf.format(resultdate));
        }

        // Extra phone info row is shown only when the text is non-null and non-empty.
        if (detailedContact.getPhoneAdditionalInfo() != null && !detailedContact.getPhoneAdditionalInfo().isEmpty()) {
            phoneAdditionalInfoText.setText(detailedContact.getPhoneAdditionalInfo());
        } else {
            phoneAdditionalInfoBundle.setVisibility(View.GONE);
        }

        // Recolours the header, backgrounds, labels and value texts that the layout styles for the
        // light theme.
        if (isDarkTheme) {
            View header = view.findViewById(R.id.detailsHeader);
            header.setBackgroundColor(getActivity().getColor(R.color.darkGray));

            name.setTextColor(getActivity().getColor(R.color.whiteGray));

            View scrollViewHolder = view.findViewById(R.id.scrollViewHolder);
            scrollViewHolder.setBackgroundColor(getActivity().getColor(R.color.black));

            honorText.setTextColor(getActivity().getColor(R.color.white));

            View detailsScrollView = view.findViewById(R.id.detailsScrollView);
            detailsScrollView.setBackgroundColor(getActivity().getColor(R.color.black));

            TextView freeNumberLabelText = view.findViewById(R.id.freeNumberLabel);
            freeNumberLabelText.setTextColor(getActivity().getColor(R.color.white));

            TextView paidNumberLabelText = view.findViewById(R.id.paidNumberLabel);
            paidNumberLabelText.setTextColor(getActivity().getColor(R.color.white));

            TextView noteToNumberLabelText = view.findViewById(R.id.noteToNumberLabel);
            noteToNumberLabelText.setTextColor(getActivity().getColor(R.color.white));

            TextView websiteText = view.findViewById(R.id.websiteLabel);
            websiteText.setTextColor(getActivity().getColor(R.color.white));

            TextView vsichkiFirmiText = view.findViewById(R.id.vsichkiFirmiLabel);
            vsichkiFirmiText.setTextColor(getActivity().getColor(R.color.white));

            TextView signalText = view.findViewById(R.id.signalLabel);
            signalText.setTextColor(getActivity().getColor(R.color.white));

            TextView categoryText = view.findViewById(R.id.categoryLabel);
            categoryText.setTextColor(getActivity().getColor(R.color.white));

            TextView addedOnDarkTheme = view.findViewById(R.id.addedOnLabel);
            addedOnDarkTheme.setTextColor(getActivity().getColor(R.color.white));

            TextView modifiedOnDarkTheme = view.findViewById(R.id.modifiedOnLabel);
            modifiedOnDarkTheme.setTextColor(getActivity().getColor(R.color.white));

            TextView notesLabelText = view.findViewById(R.id.notesLabel);
            notesLabelText.setTextColor(getActivity().getColor(R.color.white));

            addedOnText.setTextColor(getActivity().getColor(R.color.white));

            modifiedOnText.setTextColor(getActivity().getColor(R.color.white));

            category.setTextColor(getActivity().getColor(R.color.white));

            notesText.setTextColor(getActivity().getColor(R.color.white));

            phoneAdditionalInfoText.setTextColor(getActivity().getColor(R.color.white));

            website.setTextColor(getActivity().getColor(R.color.additionalPhoneInfoDarkTheme));
        }

        // Stored as a string like the theme flag; only "true" in any case removes ads.
        boolean areAdsRemoved = Boolean.valueOf(sharedPreferences.getString("areAdsRemoved",  "false"));

        AdView adView = view.findViewById(R.id.detailsAdView);
        // Builds a default ad request and loads it into the banner; when ads are removed the
        // banner is hidden instead.
        if (!areAdsRemoved) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Hands the activity to RateUtil to start the rating request; called only when a contact
     * becomes a favourite.
     */
    private void showRatePopup() {
        RateUtil.initRateRequest(getActivity());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Share builds its intent from the in-memory contact.
            case R.id.share_button:
                IntentUtils.createShareContactIntent(getContext(), this.detailedContact);
                return true;
            case R.id.favoriteButton:
                // Re-reads the stored row so the new value is the inverse of the saved favourite
                // state; a null flag counts as not favourite.
                ContactEntity contact = database.contactDao().getContact(detailedContact.getId()).get(0);
                boolean isFavorite = contact.getIsFavorite() != null ? contact.getIsFavorite() : false;

                // The branch depends on the in-memory flag. A non-null flag is flipped to the
                // inverse of the stored state and the rate prompt shows only when the contact
                // becomes a favourite. A null flag means never set, so the contact becomes a
                // favourite and the prompt is always shown.
                if (this.detailedContact.getIsFavorite() != null) {
                    this.detailedContact.setIsFavorite(!isFavorite);
                    applyStarStatus(!isFavorite, item);
                    if (!isFavorite) {
                        showRatePopup();
                    }
                } else {
                    showRatePopup();
                    this.detailedContact.setIsFavorite(true);
                    item.setIcon(getActivity().getDrawable(R.drawable.ic_star_filled));
                }
                // The contact is marked unsynced before any remote write. Only a successful
                // Firestore write sets the flag back to true.
                this.detailedContact.setIsFavoritedSyncWithOnlineDb(false);

                // One timestamp is shared by the local record and every Firestore write, so both
                // carry the same action time.
                Date dateOfFavoriting = new Date();
                long dateTimestamp = dateOfFavoriting.getTime();
                this.detailedContact.setFavoritedActionTimestamp(dateTimestamp);

                // Without a signed-in user nothing is sent to Firestore, and the contact stays
                // unsynced locally.
                if (AuthUI.getInstance().getAuth().getCurrentUser() != null) {
                    db = FirebaseFirestore.getInstance();
                    // Looks up this user's favourite records for this contact. No match creates a
                    // new document; each match is updated with the new state and time.
                    db.collection("favorites").whereEqualTo("user-id", AuthUI.getInstance().getAuth().getCurrentUser().getUid()).whereEqualTo("contact-id", Long.valueOf(this.detailedContact.getId())).get().addOnCompleteListener(
                            task -> {
                                if (task.isSuccessful()) {
                                    if (task.getResult().size() == 0) {
                                        createNewOnlineDbEntry(dateTimestamp);
                                    }

                                    for (QueryDocumentSnapshot document : task.getResult()) {
                                        final Map<String, Object> favoriteRecord = new HashMap<>();
                                        // Reads the flag when the query completes; it is already
                                        // set above, so unboxing it cannot see null.
                                        favoriteRecord.put("is-favorited", this.detailedContact.getIsFavorite().booleanValue());
                                        favoriteRecord.put("action-date", dateTimestamp);

                                        db.collection("favorites").document(document.getId()).update(favoriteRecord).addOnSuccessListener(
                                                updated -> {
                                                    // Firestore listeners without an executor run on the
                                                    // main thread after this handler returns. This save
                                                    // therefore lands after the one at the end of the
                                                    // handler and records synced=true. A failed update
                                                    // leaves the contact unsynced.
                                                    this.detailedContact.setIsFavoritedSyncWithOnlineDb(true);
                                                    database.contactDao().addContact(this.detailedContact);
                                                }
                                        );
                                        // Logged as soon as the update is started, before its
                                        // result is known.
                                        Log.d(TAG, document.getId() + " => " + document.getData());
                                    }
                                } else {
                                    // A failed query writes nothing remotely and leaves the
                                    // contact unsynced.
                                    Log.w(TAG, "Error getting documents.", task.getException());
                                }

                            }
                    );
                }

                // Analytics gets the new favourite state.
                firebaseEventsUtil.logContactFavouriteStatusChanged(this.detailedContact.getId(), this.detailedContact.getIsFavorite() != null ? this.detailedContact.getIsFavorite() : false);

                // Sends the new state, name and id as strings; String.valueOf turns the flag into
                // "true" or "false".
                new FavoriteContactEmailSenderService().execute(String.valueOf(this.detailedContact.getIsFavorite()), this.detailedContact.getName(), String.valueOf(this.detailedContact.getId()));

                // Lets other screens update their lists for this contact; the extra records
                // whether the details screen was opened from a category, defaulting to false.
                Intent intent = new Intent("FAVORITE_BUTTON_PRESSED")
                        .putExtra("id", this.detailedContact.getId())
                        .putExtra("favoritedValue", this.detailedContact.getIsFavorite())
                        .putExtra("favoritedFromCategory", getActivity().getIntent().getBooleanExtra("envokedFromCategory", false));

                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                // Saves the new favourite state, time and unsynced flag; the Firestore callbacks
                // run later and re-save the contact with the synced flag set.
                database.contactDao().addContact(detailedContact);
                return true;
            default:
                // Other menu items go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Adds a new favourites document for the signed-in user and this contact. It needs a current
     * user and an assigned db, which hold because it is only called from the query callback in the
     * signed-in branch.
     */
    private void createNewOnlineDbEntry(long dateTimestamp) {
        Map<String, Object> favorite = new HashMap<>();
        favorite.put("contact-id", this.detailedContact.getId());
        favorite.put("user-id", AuthUI.getInstance().getAuth().getCurrentUser().getUid());
        // The flag is always set before this runs, so booleanValue cannot hit null.
        favorite.put("is-favorited", this.detailedContact.getIsFavorite().booleanValue());
        favorite.put("action-date", dateTimestamp);

        db.collection("favorites")
                .add(favorite)
                .addOnSuccessListener(documentReference -> {
                            Log.d(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
                            // Only a successful add marks the contact synced and saves it again; a
                            // failure is only logged.
                            this.detailedContact.setIsFavoritedSyncWithOnlineDb(true);
                            database.contactDao().addContact(this.detailedContact);
                        }
                )
                .addOnFailureListener(e -> Log.w(TAG, "Error adding document", e));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Runs after the view is created, so detailedContact is loaded and can set the starting
        // star icon.
        inflater.inflate(R.menu.details_header_menu, menu);
        this.favoriteButton = menu.findItem(R.id.favoriteButton);

        // A null favourite flag shows the outline star.
        boolean isFavorited = detailedContact.getIsFavorite() == null ? false : detailedContact.getIsFavorite();
        applyStarStatus(isFavorited, this.favoriteButton);
    }

    /**
     * Shows a filled star for a favourite and an outline star otherwise.
     */
    private void applyStarStatus(boolean isFavorited, MenuItem item) {
        if (isFavorited) {
            item.setIcon(getActivity().getDrawable(R.drawable.ic_star_filled));
        } else {
            item.setIcon(getActivity().getDrawable(R.drawable.ic_star));
        }
    }
}
