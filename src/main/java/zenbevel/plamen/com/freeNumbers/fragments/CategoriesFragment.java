/*
 * Builds the expandable category list: up to two leading groups for recent contacts, then thirteen
 * fixed category groups, each with an icon and a name from its enum. Groups start without
 * contacts. The group-click listener fills a group's contacts when it is tapped, using the two
 * lists loaded at creation for the leading groups and a Room query by category name for the rest.
 * Tapping a contact dials it. A banner ad loads unless the "areAdsRemoved" preference is "true".
 */
package zenbevel.plamen.com.freeNumbers.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import zenbevel.plamen.com.freeNumbers.DataObjectHelper;
import zenbevel.plamen.com.freeNumbers.R;
import zenbevel.plamen.com.freeNumbers.adapter.CategoryAdapter;
import zenbevel.plamen.com.freeNumbers.db.AppDatabase;
import zenbevel.plamen.com.freeNumbers.db.ContactEntity;
import zenbevel.plamen.com.freeNumbers.model.Category;
import zenbevel.plamen.com.freeNumbers.model.Contact;
import zenbevel.plamen.com.freeNumbers.model.ContactCategoryEnum;
import zenbevel.plamen.com.freeNumbers.utils.ClickUtil;
import zenbevel.plamen.com.freeNumbers.utils.FirebaseEventsUtil;
import zenbevel.plamen.com.freeNumbers.utils.StringUtil;

public class CategoriesFragment extends Fragment {

    private AppDatabase database;
    private FirebaseEventsUtil firebaseEventsUtil;
    private ExpandableListView expandableListView;
    private AdView mAdView;
    private View view;

    public ExpandableListView getExpandableListView() {
        return expandableListView;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.categories_fragment, container, false);
        firebaseEventsUtil=new FirebaseEventsUtil(getContext());

        // expandableListView is null the first time. When the view is rebuilt on the same
        // instance, the previous list's groups are collapsed before the field is replaced below.
        if(expandableListView!=null){
            for(int i=0;i<expandableListView.getCount();i++){
                expandableListView.collapseGroup(i);
            }
        }

        // init ads

        String areAdsRemoved = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("areAdsRemoved", "false");
        boolean areAdsRemovedBool = Boolean.valueOf(areAdsRemoved);
        if (!areAdsRemovedBool) {
            MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            AdView bannerAdView = new AdView(getActivity());
            bannerAdView.setAdSize(AdSize.SMART_BANNER);
            bannerAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            // The ad shown is the one declared in the layout, and it gets a fresh request each
            // time the view is created.
            mAdView =
                    view.findViewById(R.id.categoriesAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            // With ads removed, the whole footer holding the banner is taken out of the holder
            // layout.
            RelativeLayout holderLayout =
                    view.findViewById(R.id.categories_layout_holder);
            LinearLayout footerLayout = view.findViewById(R.id.categoriesFooterLayout);
            holderLayout.removeView(footerLayout);
            footerLayout.removeView(mAdView);
        }



        database = AppDatabase.getDatabase(getContext());
        expandableListView = view.findViewById(R.id.expandableListView);



        final List<Category> categories = new ArrayList<>();

        // The cutoff is now minus 40 days, with the time of day kept. Calendar normalizes a
        // non-positive day, so 10 March becomes 29 January in a non-leap year. The cutoff is
        // passed to both DAO queries in milliseconds.
        long currentTimestamp = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimestamp);
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 40);
        final Date finalDate = calendar.getTime();

        List<ContactEntity> allNewContacts = database.contactDao().getAllNewContactsByVisibility(true, finalDate.getTime());
        List<ContactEntity> allRecentlyUpdatedContacts = database.contactDao().getAllUpdatedContactsByVisibility(true, finalDate.getTime());
        allRecentlyUpdatedContacts.removeAll(allNewContacts);


        // The two recent groups appear only when they have contacts, and always ahead of the fixed
        // groups. The order of the calls below is the order of the groups on screen.
        if(allNewContacts.size()>0){
            loadCategoryFromDb(categories, R.drawable.ic_baseline_fiber_new_24, ContactCategoryEnum.NewContacts);

        }
        if(allRecentlyUpdatedContacts.size()>0){
            loadCategoryFromDb(categories, R.drawable.ic_baseline_system_update_alt_24, ContactCategoryEnum.UpdatedContacts);
        }

        loadCategoryFromDb(categories, R.drawable.cash, ContactCategoryEnum.Bank);
        loadCategoryFromDb(categories, R.drawable.health, ContactCategoryEnum.Health);
        loadCategoryFromDb(categories, R.drawable.courier, ContactCategoryEnum.Courier);
        loadCategoryFromDb(categories, R.drawable.celluar, ContactCategoryEnum.ServiceProviders);
        loadCategoryFromDb(categories, R.drawable.food, ContactCategoryEnum.FoodOrdering);
        loadCategoryFromDb(categories, R.drawable.travel, ContactCategoryEnum.Travel);
        loadCategoryFromDb(categories, R.drawable.onlineshopping, ContactCategoryEnum.OnlineShopping);
        loadCategoryFromDb(categories, R.drawable.insurance, ContactCategoryEnum.Insurance);
        loadCategoryFromDb(categories, R.drawable.utilities, ContactCategoryEnum.Utilities);
        loadCategoryFromDb(categories, R.drawable.store, ContactCategoryEnum.Stores);
        loadCategoryFromDb(categories, R.drawable.repair, ContactCategoryEnum.RepairServices);
        loadCategoryFromDb(categories, R.drawable.institution, ContactCategoryEnum.NationalInstituitons);
        loadCategoryFromDb(categories, R.drawable.others, ContactCategoryEnum.Others);

        final CategoryAdapter adapter = new CategoryAdapter(getContext(),getActivity(), categories, expandableListView);
        expandableListView.setAdapter(adapter);
        // Runs on every group tap, including a collapse, and rebuilds the group's contacts each
        // time. The New and Updated groups reuse the lists loaded when the view was created. Any
        // other group queries Room with its enum name and a true flag. Returning false lets the
        // list expand or collapse as usual.
        expandableListView.setOnGroupClickListener((expandableListView, view, groupPosition, l) -> {

            Category group = (Category) adapter.getGroup(groupPosition);
            List<Contact> contactHolder = new ArrayList<>();
            List<ContactEntity> contactEntities;
            if (group.getType().name().equals(ContactCategoryEnum.NewContacts.name())) {

                contactEntities = allNewContacts;
            } else if (group.getType().name().equals(ContactCategoryEnum.UpdatedContacts.name())) {
                contactEntities = allRecentlyUpdatedContacts;
            } else {
                contactEntities = database.contactDao().getContactsFromCategory(group.getType().name(), true);
            }
            DataObjectHelper.transformContacts(contactHolder, contactEntities, getContext());
            group.setContacts(contactHolder);
            firebaseEventsUtil.logCategoryExpanded(group.getName());
            return false;

        });

        // Children that are not Contact objects are ignored. A contact with an empty phone shows a
        // toast instead of being dialed. Every path returns false.
        expandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {

            Object contact = adapter.getChild(groupPosition, childPosition);
            if (!(contact instanceof Contact)) {
                return false;
            }
            Contact actualItem=(Contact)contact;
            if (actualItem == null || actualItem.getPhone().isEmpty()) {
                Toast.makeText(getContext(), StringUtil.getStringResource(getContext(), R.string.weAreLookingForTheAlternativeNumber), Toast.LENGTH_LONG).show();
                return false;
            }
            ClickUtil.dialContact(getContext(), actualItem.getName(), actualItem.getPhone(), actualItem.getId(), true);
            firebaseEventsUtil.logNumberDialled(actualItem.getId(),"Category view",true, actualItem.isFavorite());
            return false;
        });


        return view;

    }



    /**
     * Makes no database call. It only appends a Category with the enum's name, the given icon and
     * its type, and leaves the contacts for the group-click listener to fill.
     */
    private void loadCategoryFromDb(List<Category> categories, int drawable, ContactCategoryEnum contactCategoryEnum) {
        Category category = new Category();
        category.setName(contactCategoryEnum.getName(getContext()));
        category.setImage(drawable);
        category.setType(contactCategoryEnum);
        categories.add(category);
    }





}
