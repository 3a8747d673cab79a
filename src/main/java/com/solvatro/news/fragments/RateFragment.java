/*
 * Shows a rating prompt inside ArticleDetailsActivity. The star rating sets one of two messages
 * and button labels. The button's current label then decides whether a click opens a feedback
 * email, opens the store listing or moves on. The underlined "don't ask" text also advances
 * through moveToNextFragment.
 */
package com.solvatro.news.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvatro.news.Application;
import com.solvatro.news.R;
import com.solvatro.news.activities.ArticleDetailsActivity;

public class RateFragment extends Fragment {

    ArticleDetailsActivity activity;
    SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.rate_fragment,container,false);

        final Button button=(Button)view.findViewById(R.id.button);
        final RatingBar ratingBar=(RatingBar)view.findViewById(R.id.ratingBar);
        final TextView dontAskme=(TextView)view.findViewById(R.id.textview22);
        final TextView textView=(TextView)view.findViewById(R.id.textview);

        // The host must be an ArticleDetailsActivity; any other activity makes this cast throw
        // ClassCastException.
        activity=(ArticleDetailsActivity)getActivity();

        sharedPreferences=PreferenceManager.getDefaultSharedPreferences(getActivity());

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // The rating is truncated to an int, so 2.5 becomes 2 and gets the feedback
                // message, while 3.0 or more gets the store prompt.
                int stars=(int)rating;
                if(stars >= 3){
                    textView.setText("Thanks for rating us");
                    button.setText("rate us on playStore");
                    button.setBackgroundColor(Color.parseColor("#00B8D4"));
                }else{
                    textView.setText("Give us your feedback to serve you better");
                    button.setBackgroundColor(Color.parseColor("#00C853"));
                    button.setText("send an email");
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The label set by the rating listener serves as the state, and these exact string
                // comparisons pick the action, so any change to the label text must be made in
                // both places.
                if(button.getText().equals("send an email")){

                    // The email branch, the store branch and the "don't ask" link each write false
                    // to "rate_fragment_no_remind" before acting.
                    sharedPreferences.edit().putBoolean("rate_fragment_no_remind",false).apply();
                    Intent mail=new Intent(android.content.Intent.ACTION_SEND);
                    mail.setType("message/rfc822");
                    mail.putExtra(android.content.Intent.EXTRA_TEXT,"");
                    mail.putExtra(Intent.EXTRA_SUBJECT,"Feedback from user");
                    mail.putExtra(Intent.EXTRA_EMAIL,new String[]{"feedback@news.example"});
                    startActivity(Intent.createChooser(mail,"Send Email"));
                }else if(button.getText().equals("rate us on playStore")){
                    sharedPreferences.edit().putBoolean("rate_fragment_no_remind",false).apply();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solvatro.news")));

                }else{

                    // Reached when the label matches neither string from the rating listener; it
                    // advances the activity and sets the shared Application.ratingFlag.
                    activity.moveToNextFragment();
                    Application.ratingFlag=true;
                }
            }
        });

        // ORs in the underline flag so the text keeps its other paint flags.
        dontAskme.setPaintFlags(dontAskme.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        dontAskme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPreferences.edit().putBoolean("rate_fragment_no_remind",false).apply();
                activity.moveToNextFragment();
            }
        });
      return view;
    }
}
