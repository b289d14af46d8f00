/*
 * Shows string options in a list inside a dialog and copies the tapped option into the target
 * EditText, then dismisses the dialog. An option equal to "Other" or "Others", ignoring case, is
 * not copied; the EditText is passed to AppUtils2.showOtherOptionDialog instead. The dialog and
 * EditText are given at construction and shared by all rows.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.net.AppUtils2;

import com.draderio.R;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.DropdownViewHolder> {
    
    private ArrayList<String> items;
    private Context context;
    private EditText editText;
    /**
     * The dialog that hosts this list; every tap closes it.
     */
    AlertDialog dialog;
    
    public SearchResultAdapter(Context context, ArrayList<String> items, AlertDialog dialog,EditText editText) {
        this.context = context;
        this.items = items;
        this.dialog = dialog;
        this.editText = editText;
    }
    
    @Override
    public SearchResultAdapter.DropdownViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_spinner, viewGroup, false);
        return new SearchResultAdapter.DropdownViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(final SearchResultAdapter.DropdownViewHolder holder, final int position) {
        // Each row shows the option text exactly as stored in the list.
        holder.itemText.setText(items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Matching is on the whole string ignoring case, so "OTHERS" matches but "Other
                // caste" is copied as plain text.
                if (items.get(position).equalsIgnoreCase("Other")||items.get(position).equalsIgnoreCase("Others"))
                    AppUtils2.showOtherOptionDialog(context, editText);
                else
                    editText.setText(items.get(position));
                // Runs on both branches, so the list dialog always closes after a tap.
                dialog.dismiss();
            }
        });
        
    }
    
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null == items ? 0 : items.size());
    }
    
    public static class DropdownViewHolder extends RecyclerView.ViewHolder {
        TextView itemText;
        
        public DropdownViewHolder(View view) {
            super(view);
            itemText = (TextView) view.findViewById(R.id.itemDropdownTextView);
        }
    }
    
}
