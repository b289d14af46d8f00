package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import app.net.ApiEndpoints;

import com.squareup.picasso.Picasso;

import com.draderio.R;

import java.util.ArrayList;

/**
 * Full-screen photo pager; each page's image URL is the uploads base plus the stored path.
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> photoUrls;

    // constructor
    public PhotoPagerAdapter(Context context, ArrayList<String> photoUrls) {
        this.context = context;
        this.photoUrls = photoUrls;
    }

    @Override
    public int getCount() {
        return this.photoUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the RelativeLayout roots returned by instantiateItem, so identity comparison
        // matches them.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout params of the root are not applied until the
        // pager adds it.
        View view = layoutInflater.inflate(R.layout.custom_photoview, null);
        // get the image view from the above layout
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        // get close button and hide it
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.close);
        // The close button is hidden on every page and its click handler does nothing.
        closeButton.setVisibility(View.GONE);
        // get the progress bar and make it visible
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBarMedium);
        // The spinner stays visible until the success callback below hides it; on failure it keeps
        // spinning.
        progressBar.setVisibility(View.VISIBLE);
        // bring it to the front
        progressBar.bringToFront();
        // load the image from the url, hiding the progress bar once it is shown
        Picasso.with(context)
                .load(ApiEndpoints.uploadsUrl + photoUrls.get(position))
                .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // add the page view to the view pager
        container.addView(view);
        // The returned view is the key later given to isViewFromObject and destroyItem, so it must
        // be the page root.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }
}
