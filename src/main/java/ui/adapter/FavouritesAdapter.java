/*
 * Shows a list of saved profiles as cards with photo, first name, a qualification-and-age line and
 * city. Tapping a card builds a ProfileFragment that carries the tapped Profile in a Bundle under
 * "selectedProfile", then begins a new FragmentTransaction on the activity's fragment manager and
 * commits it to show it in fragment_container. Tapping the remove icon opens a yes/cancel dialog,
 * and only the yes button hands the Profile to the FavouriteListener. The list is held by
 * reference and swapped wholesale through setProfiles, which redraws every row.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.fragments.FavouritesFragment;
import app.fragments.ProfileFragment;

import app.model.Profile;
import app.net.ApiEndpoints;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.draderio.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;

public class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.ProfileViewHolder> {
    
    /**
     * Backing list, kept as the reference given; a null list is shown as empty through
     * getItemCount.
     */
    private ArrayList<Profile> profiles;
    /**
     * Supplied at construction; each card click replaces it with a transaction begun for that
     * click, because a transaction can be committed only once.
     */
    FragmentTransaction transaction;
    /**
     * Receives the profile the user confirmed for removal; the constructor assigns a
     * FavouritesFragment here, which compiles only because that fragment is a FavouriteListener.
     */
    FavouriteListener listener;
    private Context context;
    
    /**
     * Looks each row's subviews up once per inflated view, so rebinding a recycled row needs no
     * further findViewById calls.
     */
    public static class ProfileViewHolder extends RecyclerView.ViewHolder {
        
        TextView occupationText;
        TextView placeText ;
        TextView nameText ;
        CircleImageView profileImage;
        ImageView removeButton;
        
        
        public ProfileViewHolder(View view) {
            super(view);
            occupationText = (TextView) view.findViewById(R.id.occupationTextView);
            placeText = (TextView) view.findViewById(R.id.placeTextView);
            nameText = (TextView) view.findViewById(R.id.nameTextView);
            profileImage = (CircleImageView) view.findViewById(R.id.profile_image);
            removeButton = (ImageView) view.findViewById(R.id.removeTextView);
        }
        
    }
    
    public FavouritesAdapter(Context context, ArrayList<Profile> profiles, FragmentTransaction transaction, FavouritesFragment listener) {
        this.context = context;
        this.profiles = profiles;
        this.transaction = transaction;
        this.listener = listener;
    }
    
    @Override
    public FavouritesAdapter.ProfileViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView attaches it to the list
        // itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_profiles1, viewGroup, false);
        return new FavouritesAdapter.ProfileViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(final FavouritesAdapter.ProfileViewHolder holder, final int position) {
        // Only profiles with a non-zero pk are filled in and given click handlers; for pk 0 the
        // holder's views and listeners are left as they were.
        if(profiles.get(position).getPk()!=0)
        
        {
            String profileUrl = profiles.get(position).getProfileUrl();
            // An empty path skips the image request and shows the blank person drawable instead
            // of the image a recycled row last showed.
            if (!profileUrl.isEmpty()) {
                // The request URL is the uploads base joined to the profile's relative path, and
                // the blank person drawable is passed to the builder for both of its drawable
                // calls.
                RequestBuilder<Drawable> request = Glide.with(this.context)
                        .load(ApiEndpoints.uploadsUrl + profileUrl)
                        .centerCrop()
                        .placeholder(R.drawable.ic_person_blank)
                        .error(R.drawable.ic_person_blank);
                request.into(holder.profileImage);
            } else {
                Glide.with(this.context).clear(holder.profileImage);
                holder.profileImage.setImageResource(R.drawable.ic_person_blank);
            }
            
            holder.nameText.setText(profiles.get(position).getFirstName());
            // Joins qualification and age, for example "B.E" and 27 give "B.E , 27 yrs.".
            holder.occupationText.setText(profiles.get(position).getHighestQualification() + " , " + profiles.get(position).getAge()
                    + " yrs.");
            holder.placeText.setText(profiles.get(position).getCity());
            
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileFragment profileFragment = new ProfileFragment();
                    Bundle argsProfile = new Bundle();
                    // The cast throws ClassCastException at runtime unless Profile implements
                    // Serializable.
                    argsProfile.putSerializable("selectedProfile", (Serializable) profiles.get(position));
                    profileFragment.setArguments(argsProfile);
                    transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                    // Animations are set first so they apply to the operations added to this
                    // transaction after them.
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                            R.anim.enter_from_left, R.anim.exit_to_right);
                    transaction.replace(R.id.fragment_container,
                            profileFragment, "ContentValues");
                    transaction.addToBackStack("ContentValues");
                    transaction.commit();
                }
            });
            
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only opens the confirmation; nothing is removed until the dialog's yes
                    // button is pressed.
                    confirmRemove(context, profiles.get(position));
                }
            });
        }
    }
    
    
    /**
     * Replaces the list reference and redraws all rows; passing null empties the list.
     */
    public void setProfiles(ArrayList<Profile> profiles) {
        this.profiles = profiles;
        notifyDataSetChanged();
    }
    
    public void confirmRemove(Context context, final Profile profile) {
        AlertDialog.Builder builder;
        // API 21 and later get the Material light alert theme; older devices get the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setIcon(R.drawable.ic_exit);
        
        builder.setTitle("Favorites")
                .setMessage(R.string.are_you_sure_remove)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Removal is left to the listener; the adapter's own list is unchanged
                        // here, so the listener must update the data, for example through
                        // setProfiles.
                        listener.onRemove(profile);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog without calling the listener.
                        dialog.cancel();
                    }
                })
                .show();
        
    }
    
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return null == profiles ? 0 : profiles.size();
    }
    
    /**
     * Implemented by the host so it can remove the chosen profile from its own data.
     */
    public interface FavouriteListener {
        void onRemove(Profile profile);
    }
}
