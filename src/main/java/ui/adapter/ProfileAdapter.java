/*
 * Binds Profile records to rows showing name, qualification and age, city, photo and a favourite
 * checkbox, and handles two kinds of taps. Tapping a row stores a "callFrom" value in shared
 * preferences and replaces the fragment container with a ProfileFragment carrying that profile, on
 * the back stack. Tapping the checkbox opens a confirmation dialog. Confirming hands the profile,
 * endpoint and action to the FavouriteListener, which makes the change, while cancelling puts the
 * box back. Rows whose profile has pk 0 get no text, image or listeners from this adapter.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.fragments.ProfileFragment;
import app.fragments.ProfileListFragment;
import app.model.Profile;
import app.net.ApiEndpoints;
import app.net.AppUtils;

import com.bumptech.glide.Glide;
import com.draderio.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {

    /**
     * Receives confirmed favourite changes; the constructor fills it with the list fragment that
     * created the adapter.
     */
    FavouriteListener favouriteListener;
    private Context context;
    private ArrayList<Profile> profiles;

    public static class ProfileViewHolder extends RecyclerView.ViewHolder {
        TextView occupationView;
        TextView placeView;
        TextView nameView;
        CircleImageView photoView;
        CheckBox favouriteBox;

        public ProfileViewHolder(View itemView) {
            super(itemView);
            occupationView = (TextView) itemView.findViewById(R.id.occupationTextView);
            placeView = (TextView) itemView.findViewById(R.id.placeTextView);
            nameView = (TextView) itemView.findViewById(R.id.nameTextView);
            photoView = (CircleImageView) itemView.findViewById(R.id.profile_image);
            favouriteBox = (CheckBox) itemView.findViewById(R.id.favourite);
        }
    }

    /**
     * Replaced with a fresh transaction on every row click, so the one passed to the constructor
     * is only a starting value.
     */
    FragmentTransaction transaction;

    public ProfileAdapter(Context context, ArrayList<Profile> profiles, FragmentTransaction transaction, ProfileListFragment favouriteListener) {
        this.context = context;
        this.profiles = profiles;
        this.transaction = transaction;
        this.favouriteListener = favouriteListener;
    }

    /**
     * Swaps in a new list and redraws every row; existing listeners read the profiles field when
     * clicked, so they see the new list too.
     */
    public void setProfiles(ArrayList<Profile> profiles) {
        this.profiles = profiles;
        notifyDataSetChanged();
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_profiles, parent, false);

        return new ProfileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder viewHolder, final int position) {
        final ProfileViewHolder holder = viewHolder;

        // A pk of 0 makes this method set nothing for the row.
        if (profiles.get(position).getPk() != 0) {
            holder.nameView.setText(profiles.get(position).getFirstName());

            if (!AppUtils.isNullOrEmpty(profiles.get(position).getHighestQualification())) {
                // With qualification "BSc" and age 27 this reads "BSc , 27 yrs."; without a
                // qualification it is just "27 yrs.".
                holder.occupationView.setText(profiles.get(position).getHighestQualification() + " , " + profiles.get(position).getAge() + " yrs.");
            } else {
                holder.occupationView.setText(profiles.get(position).getAge() + " yrs.");
            }

            String url = profiles.get(position).getProfileUrl();
            if (!url.isEmpty()) {
                Glide.with(context).load(ApiEndpoints.uploadsUrl + url).error(R.drawable.ic_person_blank).placeholder(R.drawable.ic_person_blank).into(holder.photoView);
            } else {
                // Clearing cancels any Glide request still aimed at this view before the blank
                // person image is set.
                Glide.with(context).clear(holder.photoView);
                holder.photoView.setImageResource(R.drawable.ic_person_blank);
            }

            holder.placeView.setText(profiles.get(position).getCity());

            // open the selected profile
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor prefs = context.getSharedPreferences("Gsb_Soirika_Pai", 0).edit();
                    prefs.putString("callFrom", "cancel");
                    prefs.commit();

                    Fragment fragment = new ProfileFragment();
                    Bundle arguments = new Bundle();
                    // The profile is passed as a Serializable, so Profile must implement
                    // Serializable or this cast throws.
                    arguments.putSerializable("selectedProfile", (Serializable) profiles.get(position));
                    // Each click begins its own transaction, as a committed one cannot be
                    // committed again.
                    fragment.setArguments(arguments);
                    // Casting context to FragmentActivity requires the adapter to be built with an
                    // activity context.
                    transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    transaction.replace(R.id.fragment_container, fragment, "ContentValues");
                    transaction.addToBackStack("ContentValues");
                    transaction.commit();
                }
            });

            // setChecked does not call the click listener, so binding shows the stored state
            // without opening a dialog.
            holder.favouriteBox.setChecked(profiles.get(position).isFavourite());

            holder.favouriteBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click has already toggled the box, so checked means the user wants to
                    // add and unchecked means remove.
                    if (holder.favouriteBox.isChecked()) {
                        showFavouriteDialog(context, profiles.get(position), ApiEndpoints.addFvtUrl, "add", holder.favouriteBox);
                    } else {
                        showFavouriteDialog(context, profiles.get(position), ApiEndpoints.removeFvtUrl, "remove", holder.favouriteBox);
                    }
                }
            });
        }
    }

    /**
     * Asks the user to confirm a favourite change. The box has already been toggled, so the dialog
     * either lets the listener act or undoes the toggle. Any action other than "add" (compared
     * ignoring case) gets the removal wording.
     */
    public void showFavouriteDialog(final Context context, final Profile profile, final String url, final String action, final CheckBox box) {
        final AlertDialog.Builder builder;
        // The Material alert theme is only available from Lollipop on, so older devices use the
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        String remove = "Are you sure you want to remove " + profile.getFirstName() + " from favourites ?";
        String add = "Are you sure you want to add " + profile.getFirstName() + " to favourites ?";

        final String message = action.equalsIgnoreCase("add") ? add : remove;

        builder.setIcon(R.drawable.ic_star_selected);
        builder.setTitle("Favourites")
                .setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener gets the same message shown in the dialog, and the box
                        // stays in its toggled state.
                        favouriteListener.onFavouriteToggled(profile, url, message, action);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling restores the state from before the click: unchecked after an
                        // add, checked after a remove.
                        if (action.equalsIgnoreCase("add")) {
                            box.setChecked(false);
                        } else {
                            box.setChecked(true);
                        }
                        dialog.cancel();
                    }
                })
                .show();
    }


    @Override
    public int getItemCount() {
        return profiles == null ? 0 : profiles.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // every position gets its own view type
    @Override
    public int getItemViewType(int position) {
        // RecyclerView pools holders by view type, so a holder is only reused for the same
        // position.
        return position;
    }


    /**
     * Implemented by the code that performs favourite changes; action is "add" or "remove" as
     * passed from the checkbox listener, and url is the matching endpoint.
     */
    public interface FavouriteListener {
        void onFavouriteToggled(Profile profile, String url, String message, String action);
    }

}
