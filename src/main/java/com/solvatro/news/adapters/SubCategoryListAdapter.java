/*
 * Binds a category's sub-category names to a RecyclerView. Each row shows the name and an image
 * loaded through Glide from the URL stored under that name in the CATEGORY_IMAGE_URL preferences
 * file. A tap starts SectionActivity with the whole sub-category list, the parent category and the
 * tapped row's position. The no-argument form leaves every field null, so only the three-argument
 * form can be bound or counted.
 */
package com.solvatro.news.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvatro.news.R;
import com.solvatro.news.activities.SectionActivity;
import com.solvatro.news.utils.Constants;

import java.util.ArrayList;

/**
 * The sub-category strip: each sub-category with the image stored under its name in the
 * "category_image_url" preferences. A tap opens SectionActivity at that sub-category. The
 * no-argument form only marks the strip's place in CategoryAdapter's list.
 */
public class SubCategoryListAdapter extends RecyclerView.Adapter<SubCategoryListAdapter.Holder> {

    private Context context;
    /**
     * Every tap's intent carries this same list, so its order defines the positions
     * SectionActivity receives.
     */
    private ArrayList<String> subCategories;
    private String category;

    public SubCategoryListAdapter() {
    }

    public SubCategoryListAdapter(Context context, ArrayList<String> subCategories, String category) {
        this.context = context;
        this.subCategories = subCategories;
        this.category = category;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_subcategory, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String subCategory = subCategories.get(position);
        holder.title.setText(subCategory);
        // The preferences file is read on each bind. A name with no stored URL, or an empty one,
        // gets the placeholder drawable.
        SharedPreferences images = context.getSharedPreferences(Constants.CATEGORY_IMAGE_URL, Context.MODE_PRIVATE);
        String imageUrl = images.getString(subCategory, null);
        if (TextUtils.isEmpty(imageUrl)) {
            // setImageResource also replaces any image a recycled row still showed.
            holder.image.setImageResource(R.drawable.placeholder);
        } else {
            Glide.with(context)
                    .load(imageUrl.replace("original", "w150X150"))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder)
                    .centerCrop()
                    .into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return subCategories.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        Holder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), SectionActivity.class);
                    intent.putStringArrayListExtra("sub_categories_list", subCategories);
                    intent.putExtra("category", category);
                    // getAdapterPosition gives the row's position at tap time. It can be
                    // NO_POSITION (-1) while the list is being changed.
                    intent.putExtra("position", getAdapterPosition());
                    view.getContext().startActivity(intent);
                }
            });
        }
    }
}
