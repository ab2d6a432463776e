/*
 * Shows a list of categories and records which one the user picked. On creation it loads every
 * category from the database and attaches an adapter. It then clicks the first row, so there is a
 * selection from the start. The adapter binds each row: the title, a cloud icon for unsynced
 * changes, and, depending on the game mode, an average-score ring, a learn-box ring or a "new"
 * badge. Item clicks store selectedCategory and forward it to the delegate. setCategories swaps
 * the contents and clicks the first row again.
 */
package com.dalvarel.geoarena.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.echo.holographlibrary.PieGraph;
import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.data.models.Account;
import com.dalvarel.geoarena.data.models.Category;
import com.dalvarel.geoarena.data.models.CategoryUserData;
import com.dalvarel.geoarena.data.models.LocationUserData;
import com.dalvarel.geoarena.data.models.Topic;
import com.dalvarel.geoarena.game.GameMode;
import com.dalvarel.geoarena.game.GameScore;
import com.dalvarel.geoarena.misc.PieGraphUtil;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.android.mkcommons.LayoutUtil;
import com.galtatro.commons.Log;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitHelper;

/**
 * CategoryListView.java
 * GeoArena
 * 
 */
public class CategoryListView extends ListView {

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
     */
    private static class ListItemViewHolder {
        TextView titleTextView;
        ImageView cloudIndicator;
        ViewGroup statsContainer;
        ViewGroup scoreView;
        TextView scoreTextView;
        PieGraph scoreGraph;
        TextView newIndicator;
    }

    /**
     * This same list instance is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private final List<Category> categories = new ArrayList<Category>();
    private CategoryListAdapter categoryListAdapter = null;
    private CategoryListViewDelegate delegate = null;
    /**
     * Read by getView on every bind. Starts as Singleplayer, so rows built during construction use
     * singleplayer layout and stats.
     */
    private GameMode gameMode = GameMode.Singleplayer;
    /**
     * Null until the first item click. getSelectedCategory falls back to the first category while
     * it is null.
     */
    private Category selectedCategory = null;

    public CategoryListView(Context context) {
        super(context);
        configureCategoriesList();
    }

    public CategoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureCategoriesList();
    }

    public CategoryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureCategoriesList();
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * getView reads gameMode on every bind. The multiplayer height and title changes, though, are
     * made only when a row is first inflated, so recycled rows keep the size they were created
     * with.
     */
    public void setCategories(List<Category> categories, GameMode gameMode) {
        // The mode is stored before the adapter is notified, so rows rebound by that notification
        // already use the new mode.
        this.gameMode = gameMode;

        // Removing the list's own elements from itself empties it before the new categories are
        // copied in.
        this.categories.removeAll(this.categories);
        this.categories.addAll(categories);
        this.categoryListAdapter.notifyDataSetChanged();

        // Clicking row 0 selects the first new category and informs the delegate. On an empty list
        // no click is made, so selectedCategory keeps its earlier value.
        if (this.categories.size() > 0) {
            this.setSelection(0);
            this.performItemClick(this, 0, this.getItemIdAtPosition(0));
        }
    }


    /**
     * Shows the categories of a topic for the given game mode.
     * 
     * @param topic The topic to get the categories for
     */
    public void setCategoriesForTopic(Topic topic, GameMode gameMode) {
        if (topic == null) {
            // A null topic is only logged, and the current list is left unchanged.
            Log.error("Topic cannot be null");
        } else {
            this.setCategories(topic.getCategories(gameMode), gameMode);
        }
    }

    /**
     * Returns the currently selected category.
     * 
     * @return The selected category.
     */
    public Category getSelectedCategory() {
        // With nothing clicked yet, the first category is reported as selected. With an empty list
        // and nothing clicked, this returns null.
        if ((selectedCategory == null) && (categories.size() > 0)) {
            return categories.get(0);
        } else {
            return selectedCategory;
        }
    }

    // ########## Internal ##########

    private void configureCategoriesList() {
        // In layout preview the database and adapter are skipped, so categoryListAdapter stays
        // null there.
        if (!this.isInEditMode()) {
            // Set up the list view.
            this.categories
                    .addAll(ApplicationManager.getInstance().getDatabase().categories.getAll());
            this.categoryListAdapter = new CategoryListAdapter(this.getContext(),
                    android.R.layout.simple_list_item_1, this.categories);
            this.setAdapter(this.categoryListAdapter);

            this.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The category is read from the adapter by position. This also works for the
                    // synthetic clicks made with this list as the view.
                    Category category = (Category) parent.getItemAtPosition(position);
                    CategoryListView.this.didSelectCategory(category);
                }
            });

            // At construction no delegate can be set yet, so this click only fills
            // selectedCategory.
            if (this.categories.size() > 0) {
                this.setSelection(0);
                this.performItemClick(this, 0, this.getItemIdAtPosition(0));
            }
        }
    }

    /**
     * The selection is stored before the delegate is called, so a delegate that calls
     * getSelectedCategory sees the new value.
     */
    private void didSelectCategory(Category category) {
        selectedCategory = category;

        if (this.getDelegate() != null) {
            this.getDelegate().didSelectCategory(category);
        }
    }

    // ########## Getters / Setters ##########

    public CategoryListViewDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(CategoryListViewDelegate delegate) {
        this.delegate = delegate;
    }

    // ###################
    // ########## Adapter

    private class CategoryListAdapter extends ArrayAdapter<Category> {

        public CategoryListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public CategoryListAdapter(Context context, int textViewResourceId, List<Category> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Android passes a previously used row in convertView when one can be recycled. Only a
            // null convertView leads to inflation.
            View rowView = convertView;
            final ListItemViewHolder viewHolder;
            final ListItemViewHolder holder;

            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) Android.getApplication()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_item_categories, parent, false);

                viewHolder = new ListItemViewHolder();
                viewHolder.titleTextView = (TextView) rowView
                        .findViewById(R.id.listItemCategory_titleTextView);
                viewHolder.cloudIndicator = (ImageView) rowView
                        .findViewById(R.id.listItemCategory_cloudIndicator);
                viewHolder.statsContainer = (ViewGroup) rowView
                        .findViewById(R.id.listItemCategory_statsContainer);
                viewHolder.scoreView = (ViewGroup) rowView
                        .findViewById(R.id.listItemCategory_scoreView);
                viewHolder.scoreTextView = (TextView) rowView
                        .findViewById(R.id.listItemCategory_scoreTextView);
                viewHolder.scoreGraph = (PieGraph) rowView
                        .findViewById(R.id.listItemCategory_scoreRing);
                viewHolder.newIndicator = (TextView) rowView
                        .findViewById(R.id.listItemCategory_newIndicator);
                // The holder is stored in the tag, so the recycled-row branch can read it back.
                rowView.setTag(viewHolder);

                // Hook up text view with theme
                ApplicationManager.getInstance().getUiTheme()
                        .configureTextView(viewHolder.titleTextView, true);
                ApplicationManager.getInstance().getUiTheme()
                        .configureTextView(viewHolder.scoreTextView);
                ApplicationManager.getInstance().getUiTheme()
                        .configureTextView(viewHolder.newIndicator);

                // This branch runs only when a row is inflated, so the mode at inflation decides
                // the row's fixed size.
                if (CategoryListView.this.gameMode == GameMode.Multiplayer) {

                    // Adjustments for multiplayer game
                    viewHolder.scoreView.setVisibility(View.GONE);
                    ViewGroup.LayoutParams cellLayoutParams = rowView.getLayoutParams();
                    // In multiplayer the row is 27 dp tall and the title 18 dp, with autofit
                    // keeping it to one line.
                    cellLayoutParams.height = LayoutUtil.pixelFromDp(27);
                    rowView.setLayoutParams(cellLayoutParams);
                    ViewGroup.LayoutParams titleLayoutParams = viewHolder.titleTextView
                            .getLayoutParams();
                    titleLayoutParams.height = LayoutUtil.pixelFromDp(18);
                    viewHolder.titleTextView.setLayoutParams(titleLayoutParams);
                    AutofitHelper.create(viewHolder.titleTextView).setMaxLines(1);

                } else {

                    // Default pie graph modifications
                    viewHolder.scoreGraph.setInnerCircleRatio(204);
                    // Clears slices so a fresh ring starts empty.
                    viewHolder.scoreGraph.removeSlices();

                }

                holder = viewHolder;
            } else {
                // A recycled row keeps the views, visibility and layout set by its earlier binds.
                // Every bind below must therefore set each state explicitly.
                holder = (ListItemViewHolder) rowView.getTag();
            }

            Category category = this.getItem(position);

            holder.titleTextView.setText(category.getTitle());

            // The cloud icon is hidden only when the last modification is strictly before the last
            // sync. Equal timestamps still show it.
            if (category.getLastLocationsModification().before(category.getLastLocationsSync())) {
                holder.cloudIndicator.setVisibility(View.INVISIBLE);
            } else {
                holder.cloudIndicator.setVisibility(View.VISIBLE);
            }

            if (CategoryListView.this.gameMode != GameMode.Multiplayer) {
                // Show category stats
                holder.scoreGraph.removeSlices();

                // Old slices are cleared first, because a recycled row's ring still holds the
                // previous category's slices.
                Account account = ApplicationManager.getInstance().getGameSettings()
                        .getCurrentAccount();
                CategoryUserData categoryUserData = ApplicationManager.getInstance().getDatabase().categoryUserData
                        .getUserData(account, category);
                // In any mode besides Singleplayer, Learn and Multiplayer, the score view and
                // badge keep whatever state the row had.
                if (CategoryListView.this.gameMode == GameMode.Singleplayer) {
                    // A category counts as played once it has at least one round. Zero rounds
                    // shows the "new" badge instead.
                    if (categoryUserData.getTotalRounds() > 0) {
                        // Completed this category before, set up score
                        // graph
                        holder.scoreView.setVisibility(View.VISIBLE);
                        holder.newIndicator.setVisibility(View.GONE);

                        float averagePoints = categoryUserData.getAveragePoints();
                        // Formats with one decimal in the default locale, so an average of 7.25
                        // shows as "7.3", or "7,3" where a comma is the decimal separator.
                        holder.scoreTextView.setText(String.format("%.1f", averagePoints));
                        int color_light_green = Android.getApplication().getResources()
                                .getColor(R.color.j_light_green);
                        int color_red = Android.getApplication().getResources()
                                .getColor(R.color.j_red);
                        // The ring shows the average in green and the rest of the maximum score in
                        // red. With a maximum of 10 and an average of 7.5, the slices would be 7.5
                        // and 2.5.
                        PieGraphUtil.addSliceToGraph(holder.scoreGraph, averagePoints,
                                color_light_green);
                        PieGraphUtil.addSliceToGraph(holder.scoreGraph, GameScore.maxScore()
                                .value() - averagePoints, color_red);
                    } else {
                        // Never completed this category before,
                        // display new badge
                        holder.scoreView.setVisibility(View.GONE);
                        holder.newIndicator.setVisibility(View.VISIBLE);
                    }
                } else if (CategoryListView.this.gameMode == GameMode.Learn) {
                    // A grade of "-" is treated as no learn data yet, and the "new" badge is
                    // shown.
                    if (!categoryUserData.getGrade().equals("-")) {
                        // Categories has previous data. Just show average
                        // grade.
                        holder.scoreView.setVisibility(View.VISIBLE);
                        holder.newIndicator.setVisibility(View.GONE);

                        holder.scoreTextView.setText(categoryUserData.getGrade());
                        int color_light_green = Android.getApplication().getResources()
                                .getColor(R.color.j_light_green);
                        int color_red = Android.getApplication().getResources()
                                .getColor(R.color.j_red);
                        int color_yellow = Android.getApplication().getResources()
                                .getColor(R.color.j_yellow);
                        int color_lightest_grey = Android.getApplication().getResources()
                                .getColor(R.color.j_lightest_grey);
                        // Each slice value is the count of the category's locations in one learn
                        // box. Example: with 2 unlearned, 1 wrong, 3 right once and 4 right twice,
                        // the slices are 2 grey, 1 red, 3 yellow and 4 green.
                        int unlearned = categoryUserData.getLocationsInBox(LocationUserData.Box.UNLEARNED).size();
                        int wrong = categoryUserData.getLocationsInBox(LocationUserData.Box.WRONG).size();
                        int rightOnce = categoryUserData.getLocationsInBox(LocationUserData.Box.RIGHT_ONCE).size();
                        int rightTwice = categoryUserData.getLocationsInBox(LocationUserData.Box.RIGHT_TWICE).size();
                        PieGraphUtil.addSliceToGraph(holder.scoreGraph, unlearned,
                                color_lightest_grey);
                        PieGraphUtil.addSliceToGraph(holder.scoreGraph, wrong, color_red);
                        PieGraphUtil.addSliceToGraph(holder.scoreGraph, rightOnce, color_yellow);
                        PieGraphUtil.addSliceToGraph(holder.scoreGraph, rightTwice,
                                color_light_green);
                    } else {
                        // Categories had no previous data. Just display
                        // new badge.
                        holder.scoreView.setVisibility(View.GONE);
                        holder.newIndicator.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Hide "new" badge and score in multiplayer mode; a recycled row may show them.
                holder.newIndicator.setVisibility(View.GONE);
                holder.scoreView.setVisibility(View.GONE);
            }

            // The right margin follows what is visible after binding. The cast requires
            // statsContainer's parent to be a RelativeLayout.
            if ((holder.newIndicator.getVisibility() == View.VISIBLE)
                    || (holder.scoreView.getVisibility() == View.VISIBLE)) {
                // Set right margin for displayed stats view
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.statsContainer
                        .getLayoutParams();
                // When a badge or ring is shown, it gets a 5 dp gap from the right edge.
                layoutParams.rightMargin = LayoutUtil.pixelFromDp(5);
                holder.statsContainer.setLayoutParams(layoutParams);
            } else {
                // Remove right margin for hidden stats view
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.statsContainer
                        .getLayoutParams();
                // With nothing shown, the margin drops to 0 so the empty container takes no extra
                // space.
                layoutParams.rightMargin = 0;
                holder.statsContainer.setLayoutParams(layoutParams);
            }

            return rowView;
        }
    }


    // ############################
    // ########## Local delegates

    public interface CategoryListViewDelegate {

        /**
         * Called on every item click, including the synthetic click on row 0 after setCategories.
         */
        public void didSelectCategory(Category category);

    }
}
