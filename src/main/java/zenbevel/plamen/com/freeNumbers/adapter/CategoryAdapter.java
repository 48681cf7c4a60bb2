/*
 * Feeds an ExpandableListView with categories as groups and each category's contacts as children.
 * Child rows are drawn through an AdapterHelper. Child counts are read live from each Category, so
 * a group whose contact list is still null reports zero children. Such a group expands empty until
 * its list is filled and the view is refreshed.
 */
package zenbevel.plamen.com.freeNumbers.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import zenbevel.plamen.com.freeNumbers.R;
import zenbevel.plamen.com.freeNumbers.model.Category;
import zenbevel.plamen.com.freeNumbers.model.Contact;

/**
 * Category groups with their contacts as children. A group has no children until its contacts
 * are set, which the page does when the group is clicked.
 */
public class CategoryAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<Category> categories;
    private final AdapterHelper adapterHelper;

    public CategoryAdapter(Context context, Activity activity, List<Category> categories,
                           ExpandableListView expandableListView) {
        this.context = context;
        this.categories = categories;
        // Passes true where the plain contacts list passes false to its helper.
        this.adapterHelper = new AdapterHelper(activity, true);
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Contact> contacts = categories.get(groupPosition).getContacts();
        // A null contact list means the group is not loaded yet. It counts as zero children
        // instead of throwing.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<Contact> contacts = categories.get(groupPosition).getContacts();
        // This returns null only for an unloaded group. The list does not request children of a
        // group that reports zero.
        return contacts == null ? null : contacts.get(childPosition);
    }

    /**
     * Ids are plain positions and hasStableIds is false, so the list cannot follow rows by id
     * across data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses a recycled group row when one is given. Both the name and the image are rewritten
        // each time, so nothing from an earlier category shows through.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.category_group_row, parent, false);
        Category category = categories.get(groupPosition);
        ((TextView) view.findViewById(R.id.categoryName)).setText(category.getName());
        ((ImageView) view.findViewById(R.id.categoryImage)).setImageResource(category.getImage());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        return adapterHelper.getContactRowView(convertView, parent, childPosition, context,
                (Contact) getChild(groupPosition, childPosition));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable, or the list's child-click events never fire.
        return true;
    }
}
