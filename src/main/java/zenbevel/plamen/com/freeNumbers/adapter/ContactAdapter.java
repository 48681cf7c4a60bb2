package zenbevel.plamen.com.freeNumbers.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import zenbevel.plamen.com.freeNumbers.model.Contact;

/**
 * The contacts page's list: contact and ad rows built by AdapterHelper.
 */
public class ContactAdapter extends ArrayAdapter<Contact> {

    private final AdapterHelper adapterHelper;

    public ContactAdapter(List<Contact> contacts, Context context, Activity activity) {
        super(context, 0, contacts);
        adapterHelper = new AdapterHelper(activity, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapterHelper.getContactRowView(convertView, parent, position, getContext(), getItem(position));
    }

    public void setQueryID(String queryID) {
        adapterHelper.setQueryID(queryID);
    }

    /**
     * Set while a search lists its results, so taps are reported as taps on search results.
     */
    public void setExtendedSearchInitiated(boolean extendedSearchInitiated) {
        adapterHelper.setExtendedSearchInitiated(extendedSearchInitiated);
        adapterHelper.setSearchInitiated(extendedSearchInitiated);
    }
}
