/*
 * Runs the contact list screen. It fills one shared contactList from the local database, downloads
 * the whole contact set on a first run or only the changes since the last update otherwise, and
 * shows the list through either a plain ArrayAdapter or a ContactAdapter, chosen by a preference.
 * The loaders add to contactList in place, and their callers then call notifyDataSetChanged, so
 * the adapter and the search, lazy-loading and ad code all work on the same list object. Typing in
 * the search view filters the local database first and falls back to an Algolia search whose
 * results come back as local broadcasts; an empty query rebuilds the favourites, the remaining
 * contacts and the native ad rows. The search listener and the receivers use the footer, database,
 * adapter and empty-view widgets that onCreateView sets up, and onDestroyView unregisters the
 * receivers.
 */
package zenbevel.plamen.com.freeNumbers.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zenbevel.plamen.com.freeNumbers.DataObjectHelper;
import zenbevel.plamen.com.freeNumbers.R;
import zenbevel.plamen.com.freeNumbers.activity.MainActivity;
import zenbevel.plamen.com.freeNumbers.adapter.ContactAdapter;
import zenbevel.plamen.com.freeNumbers.async.AlgoliaAsyncSearch;
import zenbevel.plamen.com.freeNumbers.async.ContactDialedEmailSenderService;
import zenbevel.plamen.com.freeNumbers.async.JsonContactFeeder;
import zenbevel.plamen.com.freeNumbers.async.SaveInitalContactsToDb;
import zenbevel.plamen.com.freeNumbers.async.SyncFavoritesWithOnlineDB;
import zenbevel.plamen.com.freeNumbers.async.UpdateContactsToDb;
import zenbevel.plamen.com.freeNumbers.db.AppDatabase;
import zenbevel.plamen.com.freeNumbers.db.ContactEntity;
import zenbevel.plamen.com.freeNumbers.lazyloading.LazyLoader;
import zenbevel.plamen.com.freeNumbers.model.Contact;
import zenbevel.plamen.com.freeNumbers.utils.ClickUtil;
import zenbevel.plamen.com.freeNumbers.utils.FireStoreUtil;
import zenbevel.plamen.com.freeNumbers.utils.FirebaseEventsUtil;
import zenbevel.plamen.com.freeNumbers.utils.IntentUtils;
import zenbevel.plamen.com.freeNumbers.utils.RemoveViewHelper;
import zenbevel.plamen.com.freeNumbers.utils.ServerSettings;
import zenbevel.plamen.com.freeNumbers.utils.StringUtil;

public class ContactsFragment extends BaseFragment {
    /**
     * Number shown in the search hint. It starts as the database count; on a first run it grows by
     * one for each visible downloaded contact, and it becomes the row count of contactList if that
     * download fails.
     */
    private long contactsSize;
    /**
     * Either a plain ArrayAdapter or a ContactAdapter, depending on the "oldViewActive"
     * preference, so each ContactAdapter-only call is guarded by an instanceof check.
     */
    private ArrayAdapter contactAdapter;
    /**
     * Backing list of the adapter. It is cleared and refilled in place rather than replaced,
     * because the adapter keeps the reference it was given.
     */
    private List<Contact> contactList;
    /**
     * Contacts that each wrap one loaded native ad. They are kept here so that the ads can be put
     * back after every rebuild of contactList.
     */
    private List<Contact> nativeAds = new ArrayList<>();
    /**
     * Number of favourites that loadFavorites put at the top of the list; the lazy loader
     * subtracts it from its database offset.
     */
    private int favoritesOnTop;
    /**
     * Number of downloaded contacts that the update path added because they were not yet in the
     * database; loadFavorites resets it to 0.
     */
    private int newContactsFromUpdate;
    private ListView listView;
    private SearchView searchView;
    private FirebaseEventsUtil firebaseEventsUtil;
    private boolean darkThemeToggleActive;
    private View view;
    private TextView noResultTextView;
    private ImageView noResultImageView;
    private boolean useOldView;
    /**
     * Selects the label "Search view" or "List view" for the dial event that is logged on an item
     * click.
     */
    private boolean isSearchInitiated;
    private View footer;
    private View header;
    private AppDatabase database;
    /**
     * Next insert position for an arriving ad. It advances by 5, so the ads land at positions 0, 5
     * and 10.
     */
    private int nativeAdCounterIndex = 0;
    /**
     * Set by loadFavorites from the favourite count: 0 favourites give 0, 1 to 4 give 1, and more
     * give count / 4 + 2, for example 8 gives 4 and 5 gives 3.
     */
    public static int adsToMarkAsFavorites;
    private boolean userLoggedIn;
    private ActivityResultLauncher<Intent> signInLauncher;
    /**
     * Set from outside through setNoInternet and read once, when onCreateView builds the empty
     * view.
     */
    private boolean noInternet;
    /**
     * True while the refresh icon is spinning during an extended search. It stops further
     * keystrokes from starting a second animation, and showNoResultsFromAlgolia resets it.
     */
    private boolean interpolatorSet;
    /**
     * The four receivers are kept in fields so that unregisterReceivers can remove them later.
     */
    private BroadcastReceiver imageSavedReceiver;
    private BroadcastReceiver progressReceiver;
    private BroadcastReceiver algoliaResultsReceiver;
    private BroadcastReceiver algoliaFailedReceiver;

    public ContactsFragment() {
        // The launcher is registered in the constructor because an activity result launcher has to
        // be registered before the fragment is created.
        signInLauncher = registerForActivityResult(
                new FirebaseAuthUIActivityResultContract(),
                (result) -> {
                    // A signed-in user whose email is not verified is sent a verification email.
                    if (AuthUI.getInstance().getAuth().getCurrentUser() != null && !AuthUI.getInstance().getAuth().getCurrentUser().isEmailVerified()) {
                        AuthUI.getInstance().getAuth().getCurrentUser().sendEmailVerification();
                    }
                    if (AuthUI.getInstance().getAuth().getCurrentUser() != null) {
                        // After a successful sign-in the login header is taken off the list, and
                        // the user's display name is appended to the current action bar title.
                        listView.removeHeaderView(header);
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(((AppCompatActivity) getActivity()).getSupportActionBar().getTitle() + " - " + AuthUI.getInstance().getAuth().getCurrentUser().getDisplayName());
                    }

                }
        );
    }

    /**
     * Set to true only by removeAds; addAdFlavour and onCreateView check it before adding any ad.
     */
    private boolean adsRemoved;
    private AdView mAdView;

    /**
     * Mixes the stored ads into contactList itself.
     */
    private void addAdFlavour() {
        addAdFlavour(null);
    }
    /**
     * Puts the first two stored ads at the top of the given list and the others at its end. With
     * three ads and the list [A, B], the result is [ad0, ad1, A, B, ad2].
     */
    private void addAdFlavour(List<Contact> list) {
        if (!adsRemoved) {
            try {
                if (list == null) {
                    list = contactList;
                }
                // subList(0, 2) needs at least two loaded ads. With fewer, the
                // IndexOutOfBoundsException comes before any ad is added and is handled by the
                // catch block, which appends the ads at the end instead.
                if (list.size() > 0 && nativeAds.size() > 0) {
                    list.addAll(0, nativeAds.subList(0, 2));
                    for (int index = 2; index < nativeAds.size(); index++) {
                        list.add(nativeAds.get(index));
                    }
                    contactAdapter.notifyDataSetChanged();
                }
            } catch (IndexOutOfBoundsException e) {
                list.addAll(nativeAds);
                contactAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Reflects the sign-in state read in onCreateView or set through setUserLoggedIn; the sign-in
     * callback in the constructor does not change it.
     */
    public boolean isUserLoggedIn() {
        return userLoggedIn;
    }

    /**
     * Query id from the last Algolia response. It is passed to ContactAdapter and to the dial call
     * made while the Algolia attribution is visible.
     */
    private String queryID;

    /**
     * Sends the current query text to the remote search. The answer comes back as an
     * "ALGOLIA_RESULTS_FETCHED" or an "ALGOLIA_RESULTS_FAILED" local broadcast.
     */
    private void initAlgoliaSearch() {
        AlgoliaAsyncSearch algoliaAsyncSearch = new AlgoliaAsyncSearch(getContext());
        algoliaAsyncSearch.execute(searchView.getQuery().toString());
        // The previous search's receivers are replaced, so one pair answers each broadcast.
        unregisterReceivers(algoliaResultsReceiver, algoliaFailedReceiver);
        LocalBroadcastManager.getInstance(getContext()).
                registerReceiver(algoliaResultsReceiver = new BroadcastReceiver() {
                                     @Override
                                     public void onReceive(Context context, Intent intent) {
                                         try {
                                             // The "result" extra is a JSON string that holds the
                                             // queryID and the array of hits.
                                             JSONObject jsonObject = new JSONObject(intent.getStringExtra("result"));
                                             queryID = jsonObject.getString("queryID");
                                             if (contactAdapter instanceof ContactAdapter) {
                                                 ((ContactAdapter) contactAdapter).setQueryID(queryID);
                                             }
                                             JSONArray jsonArray = new JSONArray(jsonObject.get("hits").toString());
                                             List<Contact> algoliaQueryResultList = new ArrayList<>();
                                             // Reads every returned hit. nbHits counts all matches,
                                             // which may be more than one page of hits holds.
                                             for (int i = 0; i < jsonArray.length(); i++) {
                                                 JSONObject result = new JSONObject(jsonArray.get(i).toString());
                                                 // The attribution row in the footer becomes visible
                                                 // once there is a hit. Its visibility later decides
                                                 // which dial call an item click makes.
                                                 footer.findViewById(R.id.algoliaView).setVisibility(View.VISIBLE);
                                                 footer.findViewById(R.id.algoliaView).
                                                         setOnClickListener(view -> {
                                                             IntentUtils.openWebsite(getContext(), "https://www.algolia.com/");
                                                         });
                                                 // The objectID is looked up as a local contact id. A
                                                 // stored row is preferred; otherwise a contact is
                                                 // built from four fields of the hit only, and no id
                                                 // is set on it here.
                                                 List<ContactEntity> contactFromDB = database.contactDao().getContact(Long.valueOf(result.getString("objectID")));
                                                 if (contactFromDB.size() > 0) {
                                                     algoliaQueryResultList.add(new Contact(contactFromDB.get(0)));
                                                 } else {
                                                     Contact contact = new Contact();
                                                     contact.setName(result.getString("name"));
                                                     contact.setPhone(result.getString("phone"));
                                                     contact.setPaidNumber(result.getString("paidNumber"));
                                                     contact.setPhoneAdditionalInfo(result.getString("phoneAdditionalInfo"));
                                                     algoliaQueryResultList.add(contact);
                                                 }
                                             }

                                             // Ads are mixed into the hit list before it is copied
                                             // into contactList, so an empty result shows no ad
                                             // rows.
                                             if (algoliaQueryResultList.size() == 0) {
                                                 showNoResultsFromAlgolia();
                                             } else {
                                                 addAdFlavour(algoliaQueryResultList);
                                             }
                                             // contactList is refilled in place, so the adapter
                                             // shows the hits without being replaced.
                                             contactList.clear();
                                             contactList.addAll(algoliaQueryResultList);
                                             contactAdapter.notifyDataSetChanged();
                                         } catch (JSONException e) {
                                             e.printStackTrace();
                                             showNoResultsFromAlgolia();
                                         }
                                     }
                                 }
                        , new IntentFilter("ALGOLIA_RESULTS_FETCHED"));

        LocalBroadcastManager.getInstance(getContext()).
                registerReceiver(algoliaFailedReceiver = new BroadcastReceiver() {
                                     @Override
                                     public void onReceive(Context context, Intent intent) {
                                         // A failed search shows the no-results state and leaves
                                         // contactList as the local search left it.
                                         showNoResultsFromAlgolia();
                                     }
                                 }
                        , new IntentFilter("ALGOLIA_RESULTS_FAILED"));
    }

    /**
     * Inflates the empty view into the list's parent and registers it with the ListView, which
     * shows it whenever the adapter has no rows. Offline, its button restarts the app; otherwise
     * the button asks for the current query to be added.
     */
    private void initEmptyView(boolean noInternet) {
        ViewGroup parent = (ViewGroup) listView.getParent();
        View view = getActivity().getLayoutInflater().inflate(R.layout.contact_empty_view, parent, false);
        noResultTextView = view.findViewById(R.id.noResultsLabel);
        noResultImageView = view.findViewById(R.id.emptyViewImage);
        if (darkThemeToggleActive) {
            noResultTextView.setTextColor(getContext().getColor(R.color.white));
        }
        MaterialButton button = view.findViewById(R.id.suggestNumberButton);
        if (noInternet) {
            noResultImageView.setImageDrawable(getActivity().getDrawable(R.drawable.ic_baseline_signal_wifi_off_24));
            button.setOnClickListener(btnView -> {
                Intent intent = new Intent(getContext(), MainActivity.class);
                // The combined flags start MainActivity in a fresh task and clear the existing
                // one, which restarts the app's screen stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            });
            button.setText(getString(R.string.restart));
            noResultTextView.setText(getString(R.string.noInternet));
        } else
            button.setOnClickListener(btnView -> {
                // The query is read when the button is clicked, so it is the text the user typed
                // last.
                IntentUtils.requestAddition(getContext(), searchView.getQuery());
            });

        parent.addView(view);
        listView.setEmptyView(view);

    }

    /**
     * The footer holds the donate and share buttons and the hidden Algolia attribution. It is a
     * ListView footer, so it scrolls with the rows but is not part of contactList.
     */
    private void initFooterView() {
        footer = getActivity().getLayoutInflater().inflate(R.layout.contact_footer_view, null, false);
        footer.findViewById(R.id.footerDonateButton).setOnClickListener(v -> {
            ((MainActivity) getActivity()).openMoreNavigation();
        });
        footer.findViewById(R.id.footerShareButton).setOnClickListener(v -> {
            IntentUtils.createShareIntent(getContext(), StringUtil.getStringResource(getContext(), R.string.shareToAFriendContact));
        });
        if (darkThemeToggleActive) {
            ((TextView) footer.findViewById(R.id.algoliaText)).setTextColor(getContext().getColor(R.color.white));
            ((TextView) footer.findViewById(R.id.textSaveMoneyToAFriend)).setTextColor(getContext().getColor(R.color.white));
            ((TextView) footer.findViewById(R.id.supportUsPaypalAndPatreonText)).setTextColor(getContext().getColor(R.color.white));
        }
        listView.addFooterView(footer);
        listView.setFooterDividersEnabled(false);
    }

    /**
     * Added only when no user is signed in. The login button starts the sign-in flow, and the
     * constructor's callback removes this header once sign-in succeeds.
     */
    private void initHeaderView() {
        header = getActivity().getLayoutInflater().inflate(R.layout.login_header_view, null, false);
        header.findViewById(R.id.loginButton).setOnClickListener(v -> {
            Intent signInIntent = createSignInIntent();
            signInLauncher.launch(signInIntent);
        });
        listView.addHeaderView(header);
        listView.setHeaderDividersEnabled(false);
    }

    private void initImageSavedBroadcastReceiver() {
        imageSavedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Sets the image saved at the broadcast's file path on each contact whose id
                // matches. A broadcast without an id reads 0 and so matches only a contact whose
                // id is 0.
                for (Contact contact : contactList) {
                    long id = intent.getLongExtra("id", 0L);
                    if (contact.getId() == id) {
                        Drawable drawableFromPath = Drawable.createFromPath(intent.getStringExtra("imageFileName"));
                        contact.setHostedImage(drawableFromPath);
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(getContext()).
                registerReceiver(imageSavedReceiver
                        , new IntentFilter("CONTACT_SAVED"));
    }

    /**
     * Installs a new scroll listener on each call; it is called at the end of onCreateView and
     * again whenever the search text is cleared.
     */
    private void initLazyLoader() {
        listView.setOnScrollListener(new LazyLoader(){
            @Override
            public void loadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Appends the next page of visible contacts, starting after those already paged in:
                // the sponsored rows, the favourites at the top and the new contacts that the update
                // appended to the first page are not counted, nor are the header and footer, which
                // contactList does not hold.
                int offset = -favoritesOnTop - newContactsFromUpdate;
                // Example: 3 favourites, 20 other contacts, 2 ad rows and no new ones give -3 + 23
                // = 20, so the next page is read from database offset 20.
                for (Contact contact : contactList) {
                    if (contact.getNativeAd() == null) {
                        offset++;
                    }
                }
                // The visible contacts from the offset onwards are added to the end of
                // contactList.
                List<ContactEntity> entities = database.contactDao().getAllContactsByVisiblityByOffset(Boolean.TRUE, offset);
                DataObjectHelper.transformContacts(contactList,entities, getContext());
                contactAdapter.notifyDataSetChanged();
                }
        });
    }

    private void initProgressAsTextBroadcastReceiver() {
        progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The label is looked up again on each broadcast and checked for null, because it
                // may no longer be in the layout.
                if (view.findViewById(R.id.progressLabel) != null) {
                    TextView progress = view.findViewById(R.id.progressLabel);
                    progress.setText(intent.getStringExtra("progress"));
                }
            }
        };
        LocalBroadcastManager.getInstance(getContext()).
                registerReceiver(progressReceiver
                        , new IntentFilter("PROGRESS_AS_TEXT"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The hint shows contactsSize, which onCreateView computes before the menu is built.
        inflater.inflate(R.menu.search_menu, menu);
        MenuItem myActionMenuItem = menu.findItem(R.id.phone_search);
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.searchingInContacts, String.valueOf(contactsSize)));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves a submit to the default handling; all filtering happens
                // in onQueryTextChange on every keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change first hides the attribution and clears the extended-search flag, so
                // a click is not treated as a click on a remote result left over from the previous
                // query.
                footer.findViewById(R.id.algoliaView).setVisibility(View.GONE);
                safeSetExtendedSearchInitiated(false);
                if (!newText.equals("")) {
                    // keywords that list the recently added contacts
                    if (newText.equals("new!") || newText.equals("novo!") || newText.equals("ново!") || newText.equals("nova!") || newText.equals("нова!")) {
                        contactList.clear();
                        loadNewContacts();
                        contactAdapter.notifyDataSetChanged();
                        if (contactAdapter instanceof ContactAdapter) {
                            safeSetExtendedSearchInitiated(false);
                            isSearchInitiated = false;
                        }
                    } else {
                        isSearchInitiated = true;
                        safeSetExtendedSearchInitiated(true);
                        // A query that starts with a digit loses its spaces, so "0800 123"
                        // searches for "0800123"; a text query keeps its spaces.
                        newText = newText.isEmpty() || !Character.isDigit(newText.charAt(0)) ? newText : newText.replaceAll(" ", "");
                        // The surrounding % signs make the pattern match the text anywhere in a
                        // contact's searched fields.
                        List<ContactEntity> contactEntityList = database.contactDao().findContactsByString("%" + newText + "%");
                        contactList.clear();
                        DataObjectHelper.transformContacts(contactList, contactEntityList, getContext());
                        contactAdapter.notifyDataSetChanged();
                        // No local match switches the empty view to a refresh icon and an
                        // extended-search message, then starts the remote search.
                        if (contactEntityList.size() == 0) {
                            noResultImageView.setImageDrawable(getContext().getDrawable(R.drawable.ic_baseline_refresh_24));
                            noResultTextView.setText(getResources().getString(R.string.extendedSearch, searchView.getQuery()));
                            if (!interpolatorSet) {
                                // Spins the icon from 0 to 359 degrees around its own centre, for
                                // 1.5 seconds per turn and without end, until
                                // showNoResultsFromAlgolia clears it.
                                RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 359.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                        RotateAnimation.RELATIVE_TO_SELF, 0.5F);
                                rotateAnimation.setInterpolator(PathInterpolatorCompat.create(0.99f, 0.85f, 0.58f, -0.22f));
                                interpolatorSet = true;
                                rotateAnimation.setDuration(1500);
                                rotateAnimation.setRepeatCount(Animation.INFINITE);
                                noResultImageView.startAnimation(rotateAnimation);
                            }
                            safeSetExtendedSearchInitiated(true);
                            initAlgoliaSearch();
                        } else {
                            // Only a non-empty local result gets ads mixed in.
                            addAdFlavour();
                        }
                    }
                } else {
                    // An empty query rebuilds the full list: favourites, then the other visible
                    // contacts, then one ad at every fifth position.
                    contactList.clear();
                    loadFavorites();
                    loadRest();
                    nativeAdCounterIndex = 0;
                    for (Contact nativeAd : nativeAds) {
                        // With three ads they are inserted at positions 0, 5 and 10, counted after
                        // the earlier inserts.
                        contactList.add(nativeAdCounterIndex, nativeAd);
                        nativeAdCounterIndex += 5;
                    }
                    contactAdapter.notifyDataSetChanged();
                    if (contactAdapter instanceof ContactAdapter) {
                        safeSetExtendedSearchInitiated(false);
                        isSearchInitiated = false;
                    }
                    // The lazy loader is installed again so that paging starts from the rebuilt
                    // list.
                    initLazyLoader();
                }
                return true;

            }
        });

    }

    /**
     * Does nothing when the plain ArrayAdapter is in use.
     */
    private void safeSetExtendedSearchInitiated(boolean flag) {
        if (contactAdapter instanceof ContactAdapter) {
            ((ContactAdapter) this.contactAdapter).setExtendedSearchInitiated(flag);
        }
    }

    /**
     * Takes effect only if called before onCreateView builds the empty view.
     */
    public void setNoInternet(boolean noInternet) {
        this.noInternet = noInternet;
    }

    private void showNoResultsFromAlgolia() {
        // Shows the no-results message and icon and stops the spin, so the next extended search
        // can start it again.
        noResultTextView.setText(getResources().getString(R.string.noResults, searchView.getQuery()));
        noResultImageView.setImageDrawable(getContext().getDrawable(R.drawable.ic_baseline_search_off_24));
        noResultImageView.clearAnimation();
        interpolatorSet = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.contact_fragment, container, false);
        firebaseEventsUtil = new FirebaseEventsUtil(getContext());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Preferences are stored as strings, and Boolean.valueOf gives true only for "true" in any
        // letter case.
        darkThemeToggleActive = Boolean.valueOf(preferences.getString("darkThemeToggleActive", "false"));
        userLoggedIn = AuthUI.getInstance().getAuth().getCurrentUser() != null;
        setHasOptionsMenu(true);
        useOldView = Boolean.valueOf(preferences.getString("oldViewActive", "false"));
        initImageSavedBroadcastReceiver();
        initProgressAsTextBroadcastReceiver();
        // adsRemoved is true here only if removeAds ran earlier; otherwise the banner in the
        // layout loads an ad.
        if (adsRemoved) {
            removeAds();
        } else {
            MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            AdView adView = new AdView(getActivity());
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            mAdView = view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        listView = view.findViewById(R.id.contactsList);
        contactList = new ArrayList<>();
        database = AppDatabase.getDatabase(getContext());
        // All visible stored contacts. An empty result selects the first-run download; otherwise
        // the update download is merged into these entities.
        List<ContactEntity> contactListEntities = database.contactDao().getAllContactsByVisiblity(Boolean.TRUE);
        // Favourites are added to contactList first, so they stay at the top.
        loadFavorites();
        listView.setOnItemClickListener((parent, view, position, id) -> {

            Contact contact = (Contact) parent.getItemAtPosition(position);
            // A null item or an empty phone number shows a toast instead of dialling.
            if (contact == null || contact.getPhone().isEmpty()) {
                Toast.makeText(getContext(), StringUtil.getStringResource(getContext(), R.string.weAreLookingForTheAlternativeNumber) , Toast.LENGTH_LONG).show();
            } else {
                // While the attribution is visible the rows are remote search results, so the
                // query id and the clicked position go with the dial.
                if (footer.findViewById(R.id.algoliaView).getVisibility() == View.VISIBLE) {
                    ClickUtil.dialContact(getContext(), contact.getName(), contact.getPhone(), contact.getId(), false, true, queryID, position);
                } else {
                    ClickUtil.dialContact(getContext(), contact.getName(), contact.getPhone(), contact.getId());
                }
                if (isSearchInitiated) {
                    firebaseEventsUtil.logNumberDialled(contact.getId(), "Search view", true, contact.isFavorite());
                } else {
                    firebaseEventsUtil.logNumberDialled(contact.getId(), "List view", true, contact.isFavorite());
                }
                FireStoreUtil.storeContactDialed(contact.getId(), true);
            }
        });
        // The old view uses a one-line list item, and ArrayAdapter fills it from each Contact's
        // toString.
        if (useOldView) {
            if (darkThemeToggleActive) {
                contactAdapter = new ArrayAdapter<Contact>(getContext().getApplicationContext(), R.layout.simple_list_item_dark_layout, contactList);
            } else {
                contactAdapter = new ArrayAdapter<Contact>(getContext().getApplicationContext(), android.R.layout.simple_list_item_1, contactList);
            }

            listView.setAdapter(contactAdapter);
        } else {

            contactAdapter = new ContactAdapter(contactList, getContext().getApplicationContext(), getActivity());
            listView.setAdapter(contactAdapter);

        }


        initFooterView();

        if (!userLoggedIn) {
            initHeaderView();
        }
        // contactsSize counts the stored rows before any download changes them.
        contactsSize = database.contactDao().countAllContacts();
        if (contactListEntities.size() == 0) {
            boolean retrievalSuccess = false;
            try {
                String url = ServerSettings.backendUrl() + "/api/contact/getContacts";
                // get() waits for the download task to return its result before parsing goes on.
                String contactsFetched = new JsonContactFeeder().execute(url).get();
                JSONArray contactsJson = new JSONArray(contactsFetched);
                for (int index = 0; index < contactsJson.length(); index++) {
                    JSONObject contactJson = contactsJson.getJSONObject(index);

                    // Only contacts whose visibility is not "false" are counted and shown, while
                    // the whole JSON array goes to the save task.
                    if (!contactJson.getString("visibility").equals("false")) {
                        contactsSize++;
                        HashSet<String> aliasesSet = new HashSet<String>();
                        aliasesSet.add(contactJson.getString("aliases"));
                        Contact contact = new Contact(null,
                                contactJson.getString("name"),
                                contactJson.getString("phone")
                                , contactJson.getString("paidPhone"));
                        contact.setId(contactJson.getInt("id"));
                        contact.setPhoneAdditionalInfo(contactJson.getString("phoneAdditionalInfo"));
                        contactList.add(contact);
                    }

                }
                // Reached only when the download and every row parsed without an exception.
                retrievalSuccess = true;
                // The save task receives the parsed contacts, the raw JSON array and the
                // fragment's view.
                SaveInitalContactsToDb saveToDb = new SaveInitalContactsToDb(getContext(), getActivity(), contactList, contactsJson, view);

                saveToDb.execute();
            } catch (Exception exception) {
                // Any failure in the download or the parsing removes the progress indicator.
                RemoveViewHelper.removeProgressIndicator(view);
            }
            if (!retrievalSuccess) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // MainActivity handles the offline state; contactsSize then counts only the rows
                // that reached contactList.
                mainActivity.noInternet();
                contactsSize = contactList.size();
            }

        } else {
            JSONArray backendContacts = null;
            try {
                // A missing timestamp reads 0, which asks for the changes since time 0.
                long lastUpdateTimestamp = preferences.getLong("lastUpdateTimestamp", 0);
                String url = ServerSettings.backendUrl() + "/api/contact/getUpdatedContacts/" + lastUpdateTimestamp;
                String contactsFetched = new JsonContactFeeder().execute(url).get();
                backendContacts = new JSONArray(contactsFetched);
                UpdateContactsToDb updateToDb = new UpdateContactsToDb(getContext(), getActivity(), contactList, backendContacts, view);

                updateToDb.execute();
            } catch (Exception exception) {
                RemoveViewHelper.removeProgressIndicator(view);
            }
            // Merges the changes into the in-memory entities: ids not yet stored are appended, and
            // stored ones are updated in place.
            if (backendContacts != null)
                for (int index = 0; index < backendContacts.length(); index++) {
                    try {
                        JSONObject contactJson = backendContacts.getJSONObject(index);
                        if (contactJson.getString("visibility").equals("false")) {
                            continue;
                        }

                        HashSet<String> aliasesSet = new HashSet<String>();
                        aliasesSet.add(contactJson.getString("aliases"));
                        // The database, not the in-memory list, decides whether a downloaded
                        // contact is new.
                        int contactDbSize = database.contactDao().getContact(contactJson.getInt("id")).size();
                        if (contactDbSize == 0) {
                            ContactEntity contactEntity = new ContactEntity(contactJson.getInt("id"),
                                    null,
                                    contactJson.getString("name"),
                                    contactJson.getString("phone")
                                    , contactJson.getString("paidPhone")
                                    , contactJson.getString("website")
                                    , contactJson.getString("category")
                                    , contactJson.getString("aliases")
                                    , contactJson.getBoolean("visibility"));

                            contactEntity.setCreationDateTimestamp(contactJson.getLong("creationDate"));
                            contactEntity.setModifiedDateTimestamp(contactJson.getLong("modifiedDate"));
                            contactEntity.setPhoneAdditionalInfo(contactJson.getString("phoneAdditionalInfo"));
                            contactEntity.setEmail(contactJson.getString("email"));
                            contactEntity.setProvidedBy(contactJson.getString("providedBy"));
                            contactEntity.setNotes(contactJson.getString("externalNotes"));
                            contactListEntities.add(contactEntity);
                            // Counted so that the lazy loader does not skip rows because of these
                            // appended contacts.
                            newContactsFromUpdate++;


                        } else {
                            ContactEntity contactToUpdate = null;
                            // The matching visible entity is found by id; when several match, the
                            // last one is used.
                            for (ContactEntity contactEntity : contactListEntities) {
                                if (contactEntity.getId() == contactJson.getInt("id")) {
                                    contactToUpdate = contactEntity;

                                }
                            }
                            contactToUpdate.setName(contactJson.getString("name"));
                            contactToUpdate.setPhone(contactJson.getString("phone"));
                            contactToUpdate.setPaidNumber(contactJson.getString("paidPhone"));
                            contactToUpdate.setWebsite(contactJson.getString("website"));
                            contactToUpdate.setCategory(contactJson.getString("category"));
                            contactToUpdate.setAliases(contactJson.getString("aliases"));
                            contactToUpdate.setVisible(contactJson.getBoolean("visibility"));
                            contactToUpdate.setCreationDateTimestamp(contactJson.getLong("creationDate"));
                            contactToUpdate.setModifiedDateTimestamp(contactJson.getLong("modifiedDate"));
                            contactToUpdate.setPhoneAdditionalInfo(contactJson.getString("phoneAdditionalInfo"));
                            contactToUpdate.setEmail(contactJson.getString("email"));
                            contactToUpdate.setProvidedBy(contactJson.getString("providedBy"));
                            contactToUpdate.setNotes(contactJson.getString("externalNotes"));


                        }

                    } catch (Exception exception) {
                        // A failing row is logged and the loop goes on with the next row.
                        Log.e(exception.toString(), "issues with updating contacts with newly downloaded");
                    }

                }
            // Favourites are synchronised only for a signed-in user while the device is online.
            if (AuthUI.getInstance().getAuth().getCurrentUser() != null && ContactDialedEmailSenderService.isOnline(getActivity())) {
                SyncFavoritesWithOnlineDB syncFavoritesWithOnlineDB = new SyncFavoritesWithOnlineDB(getContext());
                syncFavoritesWithOnlineDB.execute(AuthUI.getInstance().getAuth().getCurrentUser().getUid());
            }

            boolean areAdsRemoved = Boolean.valueOf(preferences.getString("areAdsRemoved", "false"));
            if (!areAdsRemoved) {
                // Native ads are requested only on the update path, up to three per request. Each
                // ad that arrives is wrapped in a Contact, kept in nativeAds and inserted at the
                // next ad position.
                AdLoader adLoader = new AdLoader.Builder(getContext(), "YOUR_NATIVE_AD_UNIT_ID")
                        .forNativeAd(nativeAdEntity -> {
                            Contact contact = new Contact();
                            contact.setNativeAd(nativeAdEntity);
                            nativeAds.add(contact);
                            // The ad is stored even when the list is still empty, so a later
                            // rebuild can add it.
                            if (contactList.size() > 0) {
                                try {
                                    contactList.add(nativeAdCounterIndex, contact);
                                    nativeAdCounterIndex += 5;
                                    contactAdapter.notifyDataSetChanged();
                                } catch (IndexOutOfBoundsException e) {
                                    addAdFlavour();
                                }
                            }
                        })
                        .build();
                AdRequest adLoaderRequest = new AdRequest.Builder().build();
                adLoader.loadAds(adLoaderRequest, 3);
            }

            // The merged entities become Contacts after the favourites.
            DataObjectHelper.transformContacts(contactList, contactListEntities, getContext());
        }
        // Built after the download, which tells whether the device is offline.
        initEmptyView(noInternet);
        // Both paths filled contactList after the adapter was set, so the list is told of the
        // new rows before the scroll listener is attached.
        contactAdapter.notifyDataSetChanged();
        initLazyLoader();

        return view;

    }

    /**
     * The receivers hold this page's views; onCreateView registers them again when the page is
     * shown again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceivers(imageSavedReceiver, progressReceiver, algoliaResultsReceiver, algoliaFailedReceiver);
    }

    /**
     * Removes each given receiver from the local broadcast manager.
     */
    private void unregisterReceivers(BroadcastReceiver... receivers) {
        // A receiver that is not registered, or null, is ignored.
        for (BroadcastReceiver receiver : receivers) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        }
    }

    private void loadFavorites() {
        List<ContactEntity> entities = database.contactDao().getAllFavoriteContacts();
        // Example: 10 favourites give 10 / 4 + 2 = 4, and 3 favourites give 1.
        adsToMarkAsFavorites = entities.size() > 0 ? (entities.size() > 4 ? (entities.size() / 4) + 2 : 1) : 0;
        favoritesOnTop = entities.size();
        // Each rebuilt list starts here, without the new contacts that an update appends.
        newContactsFromUpdate = 0;
        DataObjectHelper.transformContacts(contactList, entities, getContext());
    }

    /**
     * Adds the visible contacts newer than 40 days before now.
     */
    private void loadNewContacts() {
        long time = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // A day of month below 1 rolls back into earlier months on a lenient Calendar, so on the
        // 10th this gives 30 days into the previous month, 40 days earlier.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 40);
        Date before40d = cal.getTime();
        List<ContactEntity> newEntities = database.contactDao().getAllNewContactsByVisibility(Boolean.TRUE, before40d.getTime());

        DataObjectHelper.transformContacts(contactList, newEntities, getContext());
    }

    /**
     * Adds every visible contact after whatever contactList already holds.
     */
    private void loadRest() {
        List<ContactEntity> entities = database.contactDao().getAllContactsByVisiblity(Boolean.TRUE);
        DataObjectHelper.transformContacts(contactList, entities, getContext());
    }

    /**
     * Requires the fragment's view. It stops further ads through adsRemoved and takes the ad
     * footer layout out of the holder layout and the banner out of that footer.
     */
    public void removeAds() {
        adsRemoved = true;
        RelativeLayout holderLayout = view.findViewById(R.id.contacts_holder_layout);
        LinearLayout adLayout = view.findViewById(R.id.contactsFooterLayout);

        holderLayout.removeView(adLayout);

        if (adLayout != null) {
            adLayout.removeView(mAdView);
        }
    }

    /**
     * Lets the activity update the flag that isUserLoggedIn reports.
     */
    public void setUserLoggedIn(boolean userLoggedIn) {
        this.userLoggedIn = userLoggedIn;
    }
}
