/*
 * Shows call history entries in a list, one row per entry, reusing recycled rows through a
 * ViewHolder stored as the view tag. getView binds the entry's contact name, the dialed number, a
 * formatted call time, optional extra info, the image, dark theme colors and favorite styling. It
 * then wires the details button to log statistics and Firebase events and open the contact details
 * screen. The theme preference is read again on every row bind.
 */
package zenbevel.plamen.com.freeNumbers.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import zenbevel.plamen.com.freeNumbers.R;
import zenbevel.plamen.com.freeNumbers.activity.ContactDetailsActivity;
import zenbevel.plamen.com.freeNumbers.async.StatisticsSenderService;
import zenbevel.plamen.com.freeNumbers.model.CallHistoryEntry;
import zenbevel.plamen.com.freeNumbers.utils.FirebaseEventsUtil;

public class CallHistoryAdapter  extends ArrayAdapter<CallHistoryEntry> {

    public CallHistoryAdapter(@NonNull Context context, int resource, @NonNull List<CallHistoryEntry> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallHistoryEntry entry = getItem(position);
        final ViewHolder viewHolder;
        View rowView;

        // A recycled row keeps its views, and only the entry reference is replaced.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.call_history_row, parent, false);

            viewHolder.name = rowView.findViewById(R.id.contact_name);
            viewHolder.dialedPhone = rowView.findViewById(R.id.dialedPhone);
            viewHolder.dialedDate = rowView.findViewById(R.id.dialedDate);
            viewHolder.additionalInfo = rowView.findViewById(R.id.additionalPhoneInfo);
            viewHolder.image = rowView.findViewById(R.id.contact_image);
            viewHolder.darkThemeHolder = rowView.findViewById(R.id.darkThemeHolder);
            viewHolder.detailsButton = rowView.findViewById(R.id.details);
            viewHolder.row = rowView.findViewById(R.id.contactRow);
            viewHolder.favoriteIcon = rowView.findViewById(R.id.favorite);
            
            viewHolder.entry = entry;

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.entry = entry;
            rowView = convertView;
        }

        viewHolder.name.setText(entry.getContact().getName());
        // An alternative entry shows the contact's regular phone; any other entry shows the paid
        // number.
        if (entry.isAlternative()) {
            viewHolder.dialedPhone.setText(entry.getContact().getPhone());
        } else {
            viewHolder.dialedPhone.setText(entry.getContact().getPaidNumber());
        }
        // A new formatter is built on each bind, with Bulgarian month names, an unpadded day and
        // 24-hour time. The timestamp is taken as milliseconds since the epoch and shown in the
        // device's time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy HH:mm", new Locale("BG"));
        sdf.setTimeZone(TimeZone.getDefault());
        viewHolder.dialedDate.setText(sdf.format(new Date(entry.getTimestamp())));

        if (entry.getContact().getPhoneAdditionalInfo() != null && !entry.getContact().getPhoneAdditionalInfo().isEmpty()) {
            viewHolder.additionalInfo.setVisibility(View.VISIBLE);
            viewHolder.additionalInfo.setText(entry.getContact().getPhoneAdditionalInfo());
        } else {
            viewHolder.additionalInfo.setVisibility(View.GONE);
        }

        if (entry.getContact().getHostedImage() != null) {
            viewHolder.image.setImageDrawable(entry.getContact().getHostedImage());
        } else {
            viewHolder.image.setImageResource(R.drawable.blank);
        }

        // Read on every bind, so a preference change shows on the next rows bound. Only the string
        // "true", in any case, turns on dark colors.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean darkThemeToggleActive = Boolean.valueOf(sharedPref.getString("darkThemeToggleActive", "false"));


        if (darkThemeToggleActive) {
            if(!entry.getContact().isFavorite()) {
                viewHolder.darkThemeHolder.setBackgroundColor(getContext().getColor(R.color.black));
            } else {
                viewHolder.darkThemeHolder.setBackgroundColor(getContext().getColor(R.color.darkGray));
            }
            viewHolder.name.setTextColor(getContext().getColor(R.color.white));
            viewHolder.dialedPhone.setTextColor(getContext().getColor(R.color.whiteGray));
            viewHolder.dialedDate.setTextColor(getContext().getColor(R.color.whiteGray));
        }

        // Favorites get the visible icon and the tinted background. Others get white, so a
        // recycled row loses the old tint.
        if (entry.getContact().isFavorite()) {
            viewHolder.favoriteIcon.setVisibility(View.VISIBLE);
            viewHolder.row.setBackgroundResource(R.color.favoriteTint);
        } else {
            viewHolder.favoriteIcon.setVisibility(View.GONE);
            viewHolder.row.setBackgroundResource(R.color.white);
        }

        viewHolder.image.setTag(position);

        // Captures this bind's entry and opens details without a local database check, passing
        // only the id extra. The new task flag lets the adapter's context start the activity even
        // if that context is not an activity.
        viewHolder.detailsButton.setOnClickListener(v -> {
                new StatisticsSenderService().execute("contactDetailsOpened", String.valueOf(entry.getContact().getId()));

                new FirebaseEventsUtil(getContext()).logDetailsScreenOpened(entry.getContact().getId(), "Call history view");

                Intent i = new Intent(getContext(), ContactDetailsActivity.class);
                i.putExtra("id", entry.getContact().getId());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
        });

        return rowView;
    }

    /**
     * Holds a row's views and the entry it currently shows.
     */
    static class ViewHolder {
        TextView name;
        TextView dialedPhone;
        TextView dialedDate;
        TextView additionalInfo;

        ImageView image;

        ImageView detailsButton;
        RelativeLayout darkThemeHolder;
        RelativeLayout row;
        ImageView favoriteIcon;

        CallHistoryEntry entry;
    }
}
