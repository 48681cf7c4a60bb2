/*
 * Lists the signed-in user's call history from Firestore's "dial-history" collection, newest
 * first, ten documents per page. Each document becomes an entry whose contact is read from the
 * local Room database. onCreateView shows a spinning loading view and starts the first query. It
 * then attaches the adapter, a scroll listener that requests later pages and a click handler that
 * redials. The entries list is shared with the adapter and grows as pages arrive. Paging depends
 * on lastVisible, which the first page sets and each later page advances, and on stopQueries,
 * which ends paging once a later page comes back empty.
 */
package zenbevel.plamen.com.freeNumbers.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;
import java.util.List;

import zenbevel.plamen.com.freeNumbers.R;
import zenbevel.plamen.com.freeNumbers.adapter.CallHistoryAdapter;
import zenbevel.plamen.com.freeNumbers.db.AppDatabase;
import zenbevel.plamen.com.freeNumbers.db.ContactEntity;
import zenbevel.plamen.com.freeNumbers.lazyloading.LazyLoader;
import zenbevel.plamen.com.freeNumbers.model.CallHistoryEntry;
import zenbevel.plamen.com.freeNumbers.model.Contact;
import zenbevel.plamen.com.freeNumbers.utils.ClickUtil;
import zenbevel.plamen.com.freeNumbers.utils.FireStoreUtil;
import zenbevel.plamen.com.freeNumbers.utils.FirebaseEventsUtil;

public class CallHistoryFragment extends BaseFragment {

    private final static String TAG = "CallHistoryFragment";


    private CallHistoryAdapter callHistoryAdapter;
    private List<CallHistoryEntry> callHistoryEntries;
    private AppDatabase database;

    private FirebaseFirestore firestoreDb;

    /**
     * Cursor passed to startAfter: the last document of the newest page loaded. It stays null
     * until a non-empty first page arrives.
     */
    private DocumentSnapshot lastVisible;
    private ListView listView;
    private ImageView noResultImage;
    private TextView noResultTextView;
    /**
     * Set only by initNthBatch when a page is empty and never reset here, so after that, scrolling
     * issues no more queries for this view.
     */
    private boolean stopQueries;

    /**
     * Builds the placeholder the ListView shows while its adapter is empty: a spinning refresh
     * icon with the loading text and no suggest button. initFirstBatch later reuses the same icon
     * and text view to show the no-history state.
     */
    private void initEmptyView() {
        ViewGroup parentLayout = (ViewGroup) listView.getParent();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View emptyView = inflater.inflate(R.layout.contact_empty_view, parentLayout, false);

        noResultTextView = emptyView.findViewById(R.id.noResultsLabel);
        // The preference is stored as a string, so Boolean.valueOf is true only for "true" in any
        // letter case and false for anything else, including the default.
        String darkModeOn = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("darkThemeToggleActive", "false");
        if (Boolean.valueOf(darkModeOn)) {
            noResultTextView.setTextColor(getContext().getColor(R.color.white));
        }

        MaterialButton suggestNumberButton = emptyView.findViewById(R.id.suggestNumberButton);
        suggestNumberButton.setVisibility(View.GONE);


        noResultImage = emptyView.findViewById(R.id.emptyViewImage);
        noResultImage.setImageDrawable(getContext().getDrawable(R.drawable.ic_baseline_refresh_24));
        noResultTextView.setText(getString(R.string.loading));


        // Spins about the icon's centre (0.5 of its own width and height) from 0 to 359 degrees,
        // 1.5 s per turn, repeating until clearAnimation is called.
        RotateAnimation rotateAnim = new RotateAnimation(0.0f, 359.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setInterpolator(PathInterpolatorCompat.create(.99f, .85f, .58f, -0.22f));
        rotateAnim.setDuration(1500);
        rotateAnim.setRepeatCount(Animation.INFINITE);

        noResultImage.startAnimation(rotateAnim);

        parentLayout.addView(emptyView);
        listView.setEmptyView(emptyView);


    }


    /**
     * Fetches the first ten entries and needs a signed-in user, since getCurrentUser() is
     * dereferenced directly. The listener runs on the main thread only after onCreateView has
     * returned, so callHistoryAdapter, which is assigned after this call, already exists when
     * results arrive.
     */
    private void initFirstBatch() {

        firestoreDb.collection("dial-history").whereEqualTo("user-id", AuthUI.getInstance().getAuth().getCurrentUser().getUid())
                .orderBy("action-date", Query.Direction.DESCENDING)
                .limit(10)
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {

                        // Empty first page: stop the spinner and show the no-history message.
                        // lastVisible stays null. The views' own context is used, since the user
                        // may have left the page and the fragment have none.
                        if (task.getResult().getDocuments().size() == 0) {
                            noResultImage.setImageDrawable(noResultImage.getContext().getDrawable(R.drawable.ic_baseline_call_end_24));
                            noResultImage.clearAnimation();
                            noResultTextView.setText(noResultTextView.getContext().getString(R.string.noCallHistory));
                            return;
                        }
                        // Each document must hold is-alternative, action-date and contact-id.
                        // Their values are read through toString() and parsed, and the contact is
                        // the first row Room returns for that id. The adapter is notified after
                        // every single addition.
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            CallHistoryEntry callHistoryEntry = new CallHistoryEntry();
                            callHistoryEntry.setAlternative(Boolean.valueOf(document.getData().get("is-alternative").toString()));
                            callHistoryEntry.setTimestamp(Long.valueOf(document.getData().get("action-date").toString()));
                            ContactEntity contactFromDb = database.contactDao().getContact(Long.valueOf(document.getData().get("contact-id").toString())).get(0);
                            callHistoryEntry.setContact(new Contact(contactFromDb));
                            callHistoryEntries.add(callHistoryEntry);
                            callHistoryAdapter.notifyDataSetChanged();
                        }
                        // Keeps the last document as the cursor: a full page of 10 stores index 9.
                        // A shorter page still sets it, and the next scroll query then finds
                        // nothing and sets stopQueries.
                        lastVisible = task.getResult().getDocuments().get(task.getResult().getDocuments().size() - 1);
                    } else {
                        Log.w(TAG, "Error getting documents.", task.getException());
                    }
                });

    }

    /**
     * Fetches the ten documents after lastVisible with the same filter and order as the first
     * batch, so pages follow on without overlap. It returns at once after an empty page has been
     * seen.
     */
    private void initNthBatch() {
        if (stopQueries) {
            return;
        }
        firestoreDb.collection("dial-history")
                .whereEqualTo("user-id", AuthUI.getInstance().getAuth().getCurrentUser().getUid())
                .orderBy("action-date", Query.Direction.DESCENDING)
                .startAfter(lastVisible)
                .limit(10)
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // An empty page stops paging, and the loop below then adds nothing.
                        // Otherwise the cursor moves to this page's last document before the
                        // entries are added.
                        if (task.getResult().getDocuments().size() == 0) {
                            stopQueries = true;
                        } else {
                            lastVisible = task.getResult().getDocuments().get(task.getResult().getDocuments().size() - 1);
                        }
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            CallHistoryEntry callHistoryEntry = new CallHistoryEntry();
                            callHistoryEntry.setAlternative(Boolean.valueOf(document.getData().get("is-alternative").toString()));
                            callHistoryEntry.setTimestamp(Long.valueOf(document.getData().get("action-date").toString()));
                            ContactEntity contactFromDb = database.contactDao().getContact(Long.valueOf(document.getData().get("contact-id").toString())).get(0);
                            callHistoryEntry.setContact(new Contact(contactFromDb));
                            callHistoryEntries.add(callHistoryEntry);
                            callHistoryAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Log.w(TAG, "Error getting documents.", task.getException());
                    }
                });
    }

    /**
     * Order matters here. listView must be found before initEmptyView reads its parent, and the
     * list and adapter must exist before any query result can be delivered.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.call_history_fragment, container, false);
        FirebaseEventsUtil firebaseEventsUtil = new FirebaseEventsUtil(getContext());
        firestoreDb = FirebaseFirestore.getInstance();
        callHistoryEntries = new ArrayList<>();
        database = AppDatabase.getDatabase(getContext());
        listView = rootView.findViewById(R.id.call_history_list);


        initEmptyView();
        initFirstBatch();
        callHistoryAdapter = new CallHistoryAdapter(getContext(), R.layout.call_history_row, callHistoryEntries);


        // The scroll listener's loadMore is the only caller of initNthBatch. Each call requests
        // one more page unless paging has stopped.
        listView.setOnScrollListener(new LazyLoader() {
            @Override
            public void loadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                initNthBatch();
            }
        });


        // Redials the tapped entry's contact, logs the dial with the source "Call history view"
        // and records it in Firestore through FireStoreUtil.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            CallHistoryEntry item = (CallHistoryEntry) adapterView.getItemAtPosition(i);
            Contact contactToDial = item.getContact();
            ClickUtil.dialContact(getContext(), contactToDial.getName(), contactToDial.getPhone(), contactToDial.getId());
            firebaseEventsUtil.logNumberDialled(contactToDial.getId(), "Call history view", true, contactToDial.isFavorite());
            FireStoreUtil.storeContactDialed(contactToDial.getId(), true);
        });


        listView.setAdapter(callHistoryAdapter);
        //init ads
        String areAdsRemoved = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("areAdsRemoved", "false");
        boolean areAdsRemovedBool = Boolean.valueOf(areAdsRemoved);
        AdView adView = rootView.findViewById(R.id.callHistoryAdView);
        if (!areAdsRemovedBool) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
        return rootView;

    }
}
