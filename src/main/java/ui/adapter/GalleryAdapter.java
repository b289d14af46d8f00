/*
 * Shows photo paths as thumbnails loaded through Glide from the uploads base URL, and opens the
 * full image viewer on tap. The adapter reads the list it was given and never changes it. An empty
 * path shows the upload drawable instead of an image, and a null list counts as empty.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.net.ApiEndpoints;
import app.net.AppUtils2;

import com.bumptech.glide.Glide;
import com.draderio.R;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    private Context context;
    private ArrayList<String> photoUrls;
    FragmentTransaction fragmentManager;
    String extraText;

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.album);
        }
    }

    public GalleryAdapter(Context context, ArrayList<String> photoUrls) {
        this.context = context;
        this.photoUrls = photoUrls;
        this.extraText = extraText;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_gallery, parent, false);

        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder viewHolder, final int position) {
        final GalleryViewHolder holder = viewHolder;
        String url = photoUrls.get(position);
        // Empty paths skip loading and show the upload drawable, not the image a recycled holder
        // last showed.
        if (!url.isEmpty()) {
            // The upload drawable also stands in while loading and on failure, so a recycled
            // holder never keeps showing its previous photo.
            Glide.with(context).load(ApiEndpoints.uploadsUrl+url).centerCrop().placeholder(R.drawable.ic_upload).error(R.drawable.ic_upload).into(holder.imageView);
        } else {
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.ic_upload);
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The viewer gets the whole list and the tapped index, so it can start at that photo;
            // position is the value captured when this row was bound.
            AppUtils2.showImageViewer(context, photoUrls, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return photoUrls == null ? 0 : photoUrls.size();
    }

}
