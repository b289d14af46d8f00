/*
 * Shows a list of strings as checkbox rows and keeps a caller-supplied selection list in step with
 * the boxes the user ticks. The selection list is held by reference and changed in place, so the
 * code that passed it in reads the result from its own list. Each bind sets the row label,
 * installs a click listener that adds or removes the row's string, and then sets the box from a
 * case-insensitive membership test.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.net.AppUtils2;

import com.draderio.R;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    private Context context;
    private ArrayList<String> items;
    private ArrayList<String> selected;

    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        CheckBox checkBox;

        public FilterViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.itemDropdownTextView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkboxFilter);
        }
    }

    /**
     * items and selected are stored, not copied; items may be null, which getItemCount reports as
     * an empty list.
     */
    public FilterAdapter(Context context, ArrayList<String> items, ArrayList<String> selected) {
        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_spinner1, parent, false);

        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder viewHolder, final int position) {
        final FilterViewHolder holder = viewHolder;

        holder.label.setText(items.get(position));

        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isChecked already holds the new state here, because a click toggles the box
                // before the listener runs.
                if (holder.checkBox.isChecked()) {
                    if (!selected.contains(items.get(position))) {
                        selected.add(items.get(position));
                    }
                } else {
                    // Removal matches ignoring case, as the checked state below does.
                    for (int i = selected.size() - 1; i >= 0; i--) {
                        // Walking backwards means remove(i) shifts only entries already visited;
                        // for selected ["Pune", "PUNE"] and item "pune", both are removed.
                        if (selected.get(i).equalsIgnoreCase(items.get(position))) {
                            selected.remove(i);
                        }
                    }
                }
            }
        });

        // setChecked does not fire the click listener, so restoring the box here leaves selected
        // untouched.
        holder.checkBox.setChecked(AppUtils2.containsIgnoreCase(items.get(position), selected));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

}
