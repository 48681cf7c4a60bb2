/*
 * Lists the contact categories, each bound to a string resource id. Its display name is looked up
 * through StringUtil with a Context supplied by the caller at call time. Constant names and
 * resource names do not always match, so code keyed on names must use the constants as written.
 */
package zenbevel.plamen.com.freeNumbers.model;

import android.content.Context;

import zenbevel.plamen.com.freeNumbers.R;
import zenbevel.plamen.com.freeNumbers.utils.StringUtil;

public enum ContactCategoryEnum {

    NewContacts(R.string.categoryNewContacts),
    UpdatedContacts(R.string.categoryUpdatedContacts),
    Bank(R.string.categoryBanks),
    Health(R.string.categoryMedicalInstitutions),
    Courier(R.string.categoryMedicalCouriers),
    ServiceProviders(R.string.categoryServiceProviders),
    FoodOrdering(R.string.categoryFoodOrdering),
    Travel(R.string.categoryTravel),
    OnlineShopping(R.string.categoryOnlineShopping),
    Insurance(R.string.categoryInsuranceCompanies),
    Utilities(R.string.categoryUtilities),
    Stores(R.string.categoryStores),
    RepairServices(R.string.categoryPhysicalServices),
    NationalInstituitons(R.string.categoryNationalInstitutions),
    Others(R.string.categoryOthers);

    /**
     * Holds a string resource id, not an ordinal or a storage key.
     */
    private final int id;
    ContactCategoryEnum(int id) {
        this.id = id;
    }
    /**
     * The text is fetched on every call with the given Context; the enum itself stores no text.
     */
    public String getName(Context context) { return StringUtil.getStringResource(context, id); }
}
