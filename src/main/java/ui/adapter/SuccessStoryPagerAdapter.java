/*
 * Supplies ViewPager pages for a list of success stories, each inflated fresh from a layout and
 * showing an image, a caption and a date. instantiateItem adds the page to the container and
 * returns the page view itself as the key. isViewFromObject compares that key by identity, and
 * destroyItem removes it. The casts in both need the layout's root to be a LinearLayout.
 */
package ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.model.SuccessStory;
import app.net.ApiEndpoints;

import com.bumptech.glide.Glide;
import com.draderio.R;

import java.util.ArrayList;

public class SuccessStoryPagerAdapter extends PagerAdapter {

    Context context;
    LayoutInflater inflater;
    ArrayList<SuccessStory> items = null;

    public SuccessStoryPagerAdapter(Context context, ArrayList<SuccessStory> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflating with attachToRoot false lets the page be added explicitly below, once it is
        // filled.
        View itemView = inflater.inflate(R.layout.success_item, container,
                false);

        // Get the ImageView
        ImageView imgDisplay = (ImageView) itemView
                .findViewById(R.id.successStoryDetailsImageView);

        String imgURL = items.get(position).getImageUrl();
        // An empty image path skips loading and leaves the image the layout defines, since each
        // page is a new view.
        if (!imgURL.isEmpty()) {
            Glide.with(context).load(ApiEndpoints.uploadsUrl + imgURL).centerCrop().placeholder(R.drawable.ic_upload).error(R.drawable.ic_upload).into(imgDisplay);
        }

        TextView name = (TextView) itemView.findViewById(R.id.successStoryNameTextView);
        name.setText(items.get(position).getTitle());

        if (!TextUtils.isEmpty(items.get(position).getDescription())) {
            // With a description, the caption joins both: title "A" and description "B" give "A &
            // B".
            name.setText(items.get(position).getTitle()+" & "+items.get(position).getDescription());
        }

        TextView date = (TextView) itemView.findViewById(R.id.successStoryDetailsTextView);
        date.setText(items.get(position).getDate());

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
