/*
 * Shows each Play Games achievement in a list row built from the achievement_row layout. For every
 * position getView inflates a row, picks an icon from the achievement's state, and builds a title
 * from the name, an optional progress suffix and a score looked up through UtilAchievements. The
 * description goes into the second text view.
 */
package com.fenvolia.achievements.activity;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.achievement.Achievement;
import com.fenvolia.achievements.UtilAchievements;
import com.fenvolia.common.R;

public class ArrayAdapterAchievements extends ArrayAdapter<Achievement> {
  private final Context context;
  private final Achievement[] values;

  /**
   * The same array is handed to ArrayAdapter and kept here, so getView indexes exactly the items
   * the adapter counts.
   */
  public ArrayAdapterAchievements(Context context, Achievement[] values) {
    super(context, R.layout.achievement_row, values);
    this.context = context;
    this.values = values;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Passing parent with false gives the row the parent's layout params without attaching it, as
    // a list view requires.
    View rowView = inflater.inflate(R.layout.achievement_row, parent, false);
    TextView textViewName = (TextView) rowView.findViewById(R.id.text_achievement_name);
    TextView textViewDescription = (TextView) rowView.findViewById(R.id.text_achievement_description);
    ImageView imageView =  (ImageView) rowView.findViewById(R.id.image_achievement_icon);
    
    
    final Achievement achievement = values[position];
    // Hidden achievements match neither branch, so the URI stays null.
    Uri imageUri = null;
    if(achievement.getState() == Achievement.STATE_REVEALED) {
    	imageUri = achievement.getRevealedImageUri();
    } else if(achievement.getState() == Achievement.STATE_UNLOCKED) {
    	imageUri = achievement.getUnlockedImageUri();
    }
    ImageManager.create(context).loadImage(imageView, imageUri);
    String achievementName = achievement.getName();
    // Only incremental achievements get progress. For example, "Collector" at 3 of 10 steps
    // becomes "Collector (progress: 3/10)". Formatted current steps can be null, which is shown as
    // "0".
    if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
      String currentSteps =
          achievement.getFormattedCurrentSteps();
      String totalSteps =
    		  achievement.getFormattedTotalSteps();
      if (currentSteps == null) {
        currentSteps = "0";
      }
      achievementName += String.format(" (progress: %s/%s)", currentSteps, totalSteps);
    }
    
    // Every row gets a score, so with a score of 50 the example ends as "Collector (progress:
    // 3/10): 50 points".
    int score = UtilAchievements.getAchievementScore(context, achievement.getAchievementId());
    achievementName+=(": " + score + " points");
    textViewName.setText(achievementName);
    textViewDescription.setText(achievement.getDescription());
    return rowView;
  }
}
