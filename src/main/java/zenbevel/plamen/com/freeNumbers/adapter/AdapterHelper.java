/*
 * Builds list rows for contacts and native ads on behalf of an adapter, reusing recycled rows
 * through a ViewHolder stored as the view tag. getContactRowView chooses among a freshly inflated
 * ad row, a new contact row and a recycled one, then binds text, image, theme colors and favorite
 * styling. The search flags and query ID set through the setters are read only when a row's
 * details button is clicked. There they choose the analytics labels and the Insights click event
 * before the details screen opens. Each contact holder listens for local favorite broadcasts while
 * its row is attached, so favorite toggles made elsewhere restyle the rows on screen.
 */
package zenbevel.plamen.com.freeNumbers.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.algolia.instantsearch.insights.Insights;
import com.algolia.instantsearch.insights.event.EventObjects;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Arrays;
import java.util.List;

import zenbevel.plamen.com.freeNumbers.R;
import zenbevel.plamen.com.freeNumbers.activity.ContactDetailsActivity;
import zenbevel.plamen.com.freeNumbers.async.StatisticsSenderService;
import zenbevel.plamen.com.freeNumbers.db.AppDatabase;
import zenbevel.plamen.com.freeNumbers.db.ContactEntity;
import zenbevel.plamen.com.freeNumbers.fragments.ContactsFragment;
import zenbevel.plamen.com.freeNumbers.model.Contact;
import zenbevel.plamen.com.freeNumbers.utils.ClickUtil;
import zenbevel.plamen.com.freeNumbers.utils.FirebaseEventsUtil;
import zenbevel.plamen.com.freeNumbers.utils.StringUtil;

class AdapterHelper {

    /**
     * Tag put on ad rows so that a recycled ad view is recognized and never cast to ViewHolder.
     */
    private static final String AD = "ad";

    private final Activity activity;

    private final SharedPreferences sharedPref;

    /**
     * Read once at construction. Boolean.valueOf is true only for "true" in any case, so a missing
     * preference or any other string means the light theme, and later preference changes are not
     * seen by this instance.
     */
    private final boolean darkThemeToggleActive;

    private FirebaseEventsUtil firebaseEventsUtil;

    private final boolean isCategory;

    /**
     * This flag and queryID are read inside each row's click listener at click time, so setting
     * them after rows are bound still changes what those existing buttons report.
     */
    private boolean extendedSearchInitiated;

    private String queryID;

    private boolean isSearchInitiated;

    public AdapterHelper(Activity activity, boolean isCategory) {
        this.activity = activity;
        this.isCategory = isCategory;
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        darkThemeToggleActive = Boolean.valueOf(sharedPref.getString("darkThemeToggleActive", "false"));
        this.firebaseEventsUtil = new FirebaseEventsUtil(activity);
    }

    private void applyColorsForTheme(Contact contact, ViewHolder viewHolder) {
        applyColorsForTheme(contact, viewHolder, false);
    }

    /**
     * Changes views only in dark mode, where favorites get dark gray instead of black so they
     * still stand out. With isAd true, paidPhone and additionalInfo are left untouched.
     */
    private void applyColorsForTheme(Contact contact, ViewHolder viewHolder, boolean isAd) {
        if (darkThemeToggleActive) {
            if (!contact.isFavorite()) {
                viewHolder.darkThemeHolder.setBackgroundColor(activity.getColor(R.color.black));
            } else {
                viewHolder.darkThemeHolder.setBackgroundColor(activity.getColor(R.color.darkGray));
            }
            viewHolder.name.setTextColor(activity.getColor(R.color.white));
            viewHolder.phone.setTextColor(activity.getColor(R.color.whiteGray));

            if (!isAd) {
                viewHolder.paidPhone.setTextColor(activity.getColor(R.color.whiteGray));
                viewHolder.additionalInfo.setTextColor(activity.getColor(R.color.additionalPhoneInfoDarkTheme));
            }
        }
    }

    /**
     * Static so the broadcast receiver inside ViewHolder can call it without an AdapterHelper. The
     * else branch sets white and hides the icon, so a recycled row loses the previous tint.
     */
    private static void applyIsFavorite(boolean isFavorite, ViewHolder viewHolder) {
        if (isFavorite) {
            viewHolder.favoriteIcon.setVisibility(View.VISIBLE);
            viewHolder.row.setBackgroundResource(R.color.favoriteTint);
        } else {
            viewHolder.favoriteIcon.setVisibility(View.GONE);
            viewHolder.row.setBackgroundResource(R.color.white);
        }
    }

    /**
     * Returns the row for one list position. An ad contact always gets a newly inflated view and
     * ignores convertView. A null or ad-tagged convertView gets a new contact row and holder. Any
     * other view is taken to carry a ViewHolder tag and is rebound to the new contact.
     */
    public View getContactRowView(View convertView, ViewGroup parent, final int position, final Context context, final Contact contact) {
        ViewHolder viewHolder;
        View rowView;
        NativeAd nativeAd = contact.getNativeAd();
        if (nativeAd != null) {
            viewHolder = new ViewHolder();

            rowView = LayoutInflater.from(context).inflate(R.layout.contact_row_ad, parent, false);
            rowView.setTag(AD);

            // Shared static counter: while it is positive, each ad row built consumes one and
            // shows as a favorite. Ad rows are rebuilt on every call, so a counter of 2 is spent
            // by the first two ad builds, whichever ads those are.
            if (ContactsFragment.adsToMarkAsFavorites > 0) {
                ContactsFragment.adsToMarkAsFavorites--;
                contact.setFavorite(true);
            }

            viewHolder.isAd = true;

            NativeAdView nativeAdView = rowView.findViewById(R.id.nativeAdView);
            // the whole row acts as the call-to-action view
            nativeAdView.setCallToActionView(rowView);

            nativeAdView.setNativeAd(contact.getNativeAd());

            // Set the text view.
            viewHolder.name = rowView.findViewById(R.id.ad_headline);
            viewHolder.name.setText(contact.getNativeAd().getHeadline());

            // The rating line is written only for a positive rating such as 4.5. A null or 0
            // rating leaves ad_body with its layout text.
            if (contact.getNativeAd().getStarRating() != null && contact.getNativeAd().getStarRating() > 0) {
                viewHolder.additionalInfo = rowView.findViewById(R.id.ad_body);
                viewHolder.additionalInfo.setText("Рейтинг " + contact.getNativeAd().getStarRating() + " от 5 в " + contact.getNativeAd().getStore());
            }

            viewHolder.image = rowView.findViewById(R.id.ad_app_icon);
            if (contact.getNativeAd().getIcon() != null) {
                viewHolder.image.setImageDrawable(contact.getNativeAd().getIcon().getDrawable());
            }

            viewHolder.phone = rowView.findViewById(R.id.call_to_action);
            viewHolder.phone.setText(contact.getNativeAd().getCallToAction());

            viewHolder.darkThemeHolder = rowView.findViewById(R.id.darkThemeHolder);

            viewHolder.favoriteIcon = rowView.findViewById(R.id.favorite);

            viewHolder.row = rowView.findViewById(R.id.contactRow);

            viewHolder.additionalInfo = rowView.findViewById(R.id.sponsored);
            viewHolder.additionalInfo.setText("Спонсорирано");

            // Passing isAd=true skips paidPhone and additionalInfo styling. The ad branch never
            // assigns paidPhone, and additionalInfo now points at the sponsored label.
            applyColorsForTheme(contact, viewHolder, true);
            applyIsFavorite(contact.isFavorite(), viewHolder);

            return rowView;
        } else if (convertView == null || (convertView.getTag() != null && convertView.getTag().equals(AD))) {
            viewHolder = new ViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.contact_row, parent, false);

            viewHolder.name = rowView.findViewById(R.id.contact_name);
            viewHolder.phone = rowView.findViewById(R.id.contact_phone);
            viewHolder.paidPhone = rowView.findViewById(R.id.paidPhone);
            viewHolder.additionalInfo = rowView.findViewById(R.id.additionalPhoneInfo);
            viewHolder.newlyAddedText = rowView.findViewById(R.id.newlyAddedText);
            viewHolder.image = rowView.findViewById(R.id.contact_image);
            viewHolder.darkThemeHolder = rowView.findViewById(R.id.darkThemeHolder);
            viewHolder.detailsButton = rowView.findViewById(R.id.details);
            viewHolder.newLabelImage = rowView.findViewById(R.id.newLabelImage);
            viewHolder.row = rowView.findViewById(R.id.contactRow);
            viewHolder.favoriteIcon = rowView.findViewById(R.id.favorite);

            viewHolder.margin = rowView.findViewById(R.id.marginBetweenPhones);

            viewHolder.context = context;
            viewHolder.inCategory = isCategory;
            viewHolder.contact = contact;

            // The receiver is registered while the holder's row is attached to the window.
            // Recycled holders keep it and match against their current contact.
            viewHolder.registerFavoriteReceiver(rowView);

            //need to use setTag for my convertView, because in getView() I use convertView.getTag()
            rowView.setTag(viewHolder);
        } else {
            // Recycled holders keep their views, context and attached receiver. Only the category
            // flag and the contact are swapped, so the receiver matches against the new row's
            // contact.
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.inCategory = isCategory;
            viewHolder.contact = contact;
            rowView = convertView;
        }

        viewHolder.name.setText(contact.getName());
        // Both a null and an empty phone hide the spacer and clear the text, so a recycled row
        // never keeps the previous contact's phone.
        if (contact.getPhone() != null && !contact.getPhone().isEmpty()) {
            viewHolder.margin.setVisibility(View.VISIBLE);
            viewHolder.phone.setText(contact.getPhone());
        } else {
            viewHolder.margin.setVisibility(View.GONE);
            viewHolder.phone.setText("");
        }

        if (contact.getPaidNumber() != null && !contact.getPaidNumber().isEmpty()) {
            viewHolder.paidPhone.setVisibility(View.VISIBLE);
            viewHolder.paidPhone.setText(contact.getPaidNumber());
        } else {
            viewHolder.paidPhone.setVisibility(View.GONE);
        }

        if (contact.getPhoneAdditionalInfo() != null && !contact.getPhoneAdditionalInfo().isEmpty()) {
            viewHolder.additionalInfo.setVisibility(View.VISIBLE);
            viewHolder.additionalInfo.setText(contact.getPhoneAdditionalInfo());
        } else {
            viewHolder.additionalInfo.setVisibility(View.GONE);
        }

        // Three cases: a creation message shows the text plus the new label image, any other
        // message shows the text only, and no message hides both.
        if (contact.getCreationOrUpdateMessage() != null && contact.isCreationMessage()) {
            viewHolder.newlyAddedText.setText(contact.getCreationOrUpdateMessage());
            viewHolder.newLabelImage.setVisibility(View.VISIBLE);
            viewHolder.newlyAddedText.setVisibility(View.VISIBLE);
        } else {
            if (contact.getCreationOrUpdateMessage() != null && !contact.isCreationMessage()) {
                viewHolder.newlyAddedText.setText(contact.getCreationOrUpdateMessage());
                viewHolder.newlyAddedText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newlyAddedText.setVisibility(View.GONE);
            }

            viewHolder.newLabelImage.setVisibility(View.GONE);
        }

        // A contact without a hosted image gets the blank drawable, so a recycled row doesn't keep
        // the old picture.
        if (contact.getHostedImage() != null) {
            viewHolder.image.setImageDrawable(contact.getHostedImage());
        } else {
            viewHolder.image.setImageResource(R.drawable.blank);
        }

        applyColorsForTheme(contact, viewHolder);
        applyIsFavorite(contact.isFavorite(), viewHolder);

        viewHolder.image.setTag(position);

        // The listener is replaced on every bind and captures this call's contact and position.
        viewHolder.detailsButton.setOnClickListener(v -> {
            AppDatabase db = AppDatabase.getDatabase(activity);
            List<ContactEntity> retreivedContacts = db.contactDao().getContact(contact.getId());
            // A contact not yet in the local database only gets a toast. No statistics, analytics
            // or navigation happen.
            if (retreivedContacts.size() == 0) {
                Toast.makeText(context, StringUtil.getStringResource(context, R.string.institutionNotDownloadedYetToast), Toast.LENGTH_LONG).show();
                return;
            }

            new StatisticsSenderService().execute("contactDetailsOpened", String.valueOf(contact.getId()));

            // A category without search logs "Category view", and a search outside a category logs
            // "Search view". Every other mix, for example a category with search active, logs
            // "List view".
            if (isCategory && !isSearchInitiated) {
                firebaseEventsUtil.logDetailsScreenOpened(contact.getId(), "Category view");
            } else if (!isCategory && isSearchInitiated) {
                firebaseEventsUtil.logDetailsScreenOpened(contact.getId(), "Search view");
            } else {
                firebaseEventsUtil.logDetailsScreenOpened(contact.getId(), "List view");
            }

            ClickUtil.prepareAlgoliaData(context);

            // With extended search on but no queryID, no Insights click is sent at all. Without
            // extended search, a plain click event is sent.
            if (extendedSearchInitiated) {
                if (queryID != null) {
                    // report the click together with its query and position
                    Insights.shared().clickedAfterSearch(
                            /* eventName = */ "contactDetailsOpened",
                            /* queryID =*/ queryID,
                            new EventObjects.IDs(String.valueOf(contact.getId())),
                            /* positions = */ Arrays.asList(position));
                }
            } else {
                Insights.shared().clicked("contactDetailsOpened", new EventObjects.IDs(String.valueOf(contact.getId())));
            }

            Intent i = new Intent(context, ContactDetailsActivity.class);
            i.putExtra("id", contact.getId());

            i.putExtra("envokedFromCategory", isCategory);
            // Starting an activity from a context that isn't an activity requires this flag, and
            // the context passed in may be of any kind.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        });
        return rowView;
    }

    public void setExtendedSearchInitiated(boolean extendedSearchInitiated) {
        this.extendedSearchInitiated = extendedSearchInitiated;
    }

    public void setQueryID(String queryID) {
        this.queryID = queryID;
    }

    public void setSearchInitiated(boolean searchInitiated) {
        isSearchInitiated = searchInitiated;
    }

    /**
     * Caches a contact row's views and the contact it currently shows. The ad branch fills only
     * the views its layout has, so margin, detailsButton and the other views stay null for ads.
     */
    static class ViewHolder {
        TextView name;
        TextView phone;
        TextView paidPhone;
        TextView additionalInfo;
        TextView newlyAddedText;
        ImageView image;
        ImageView detailsButton;
        RelativeLayout darkThemeHolder;
        RelativeLayout row;
        ImageView favoriteIcon;
        ImageView newLabelImage;
        View margin;
        boolean inCategory;
        Context context;
        Contact contact;

        boolean isAd;

        /**
         * There is one receiver per holder, kept across recycles, so it always checks the holder's
         * current contact.
         */
        BroadcastReceiver favoriteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing id reads as 0.
                long contactId = intent.getLongExtra("id", 0);
                boolean favoriteFromCategory = intent.getBooleanExtra("favoritedFromCategory", false);

                // Ignores broadcasts from the other kind of list. A category holder accepts only
                // broadcasts flagged as coming from a category, and a non-category holder accepts
                // only unflagged ones; for example, inCategory true with the flag false returns
                // here.
                if (inCategory && !favoriteFromCategory || !inCategory && favoriteFromCategory) {
                    return;
                }

                // Updates the Contact object as well as the view, so the next bind shows the same
                // favorite state.
                if (contact.getId() == contactId) {
                    boolean favoritedValue = intent.getBooleanExtra("favoritedValue", false);
                    contact.setFavorite(favoritedValue);
                    applyIsFavorite(favoritedValue, ViewHolder.this);
                }
            }
        };

        /**
         * Call once per holder. The listener registers on attach and unregisters on detach, which
         * keeps each registration paired with the row's time in the window.
         */
        void registerFavoriteReceiver(View rowView) {
            // A row that the list drops, or whose page is closed, is detached and stops receiving.
            rowView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    LocalBroadcastManager.getInstance(context).registerReceiver(favoriteReceiver, new IntentFilter("FAVORITE_BUTTON_PRESSED"));
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(favoriteReceiver);
                }
            });
        }
    }
}
