/*
 * Adapts a list of levels to a RecyclerView grid. Position 0 is a header with the hint count,
 * positions from 1 hold one cell per level, and after setAllSolved(true) one closing text row
 * follows the last level. Positions map to levels by subtracting one, and getLevelInfo and
 * getItemViewType rely on that offset. Header and closing rows are centred TextViews. Level cells
 * are vertical LinearLayouts built in code, whose icon, name and status children are found again
 * by index when binding. Compact mode, lock display and the all-solved flag are plain fields;
 * setting them sends no change notification.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.android.crossword.R;
import com.belmelor.android.crossword.core.LevelInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.crossword.ActivityUtils;
import app.crossword.SharedPrefsSettings;

/**
 * The level grid of a category: a header row, one cell per level (icon, name, stars or progress,
 * shown locked when it is), and a closing row once every level is solved. A locked level's view
 * is activated, so its click opens the unlock dialog.
 */
public class LevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only TYPE_LEVEL builds a cell. The header and the closing row share the plain TextView
     * holder.
     */
    private static final int TYPE_LEVEL = 1;
    private static final int TYPE_HEADER = 3;
    private static final int TYPE_ALL_SOLVED = 4;

    /**
     * Held by reference as passed in, so clearItems empties the caller's list too.
     */
    private final List<LevelInfo> levels;
    private final View.OnClickListener listener;
    private final SharedPrefsSettings settings;
    private boolean compactMode;
    private boolean showLock;
    private boolean allSolved;

    public LevelAdapter(List<LevelInfo> levels, View.OnClickListener listener, SharedPrefsSettings settings) {
        this.levels = levels;
        this.listener = listener;
        this.settings = settings;
    }

    /**
     * Sends no change notification. The row count drops to the header (plus the closing row) when
     * the view next asks.
     */
    public void clearItems() {
        levels.clear();
    }

    /**
     * Read only in onCreateViewHolder, so it shapes cells created afterwards. Cells that already
     * exist keep their padding and icon size.
     */
    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    public void setShowLock(boolean showLock) {
        this.showLock = showLock;
    }

    public void setAllSolved(boolean allSolved) {
        this.allSolved = allSolved;
    }

    /**
     * Position 1 is the first level. Position 0 (the header) would ask for index -1 and throw, so
     * only level positions may be passed.
     */
    public LevelInfo getLevelInfo(int position) {
        return levels.get(position - 1);
    }

    @Override
    public int getItemCount() {
        // Header plus levels, plus the closing row when all are solved. For example, 10 levels
        // give 11 rows, or 12 with allSolved.
        return levels.size() + (allSolved ? 2 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // With 10 levels, positions 1 to 10 are levels, and position 11, present only with
        // allSolved, is the closing row.
        return position <= levels.size() ? TYPE_LEVEL : TYPE_ALL_SOLVED;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType != TYPE_LEVEL) {
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            int pad = ActivityUtils.dp(12);
            text.setPadding(pad, pad, pad, pad);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(text) {
            };
        }
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        int pad = ActivityUtils.dp(compactMode ? 4 : 8);
        cell.setPadding(pad, pad, pad, pad);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView icon = new ImageView(context);
        int size = ActivityUtils.dp(compactMode ? 40 : 56);
        cell.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        cell.addView(name);
        TextView status = new TextView(context);
        status.setGravity(Gravity.CENTER);
        cell.addView(status);
        // Every cell shares the one listener, which receives the cell view. The activated state
        // marks a locked cell for it.
        cell.setOnClickListener(listener);
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            ((TextView) holder.itemView).setText(context.getString(R.string.hints_number, settings.getHints()));
            return;
        }
        if (type == TYPE_ALL_SOLVED) {
            ((TextView) holder.itemView).setText(R.string.all_levels_solved);
            return;
        }
        LevelInfo info = getLevelInfo(position);
        LinearLayout cell = (LinearLayout) holder.itemView;
        ImageView icon = (ImageView) cell.getChildAt(0);
        TextView name = (TextView) cell.getChildAt(1);
        TextView status = (TextView) cell.getChildAt(2);
        // A level shows as locked only when lock display is on and the level itself is not
        // unlocked.
        boolean locked = showLock && !info.getUnlocked();
        // Activated state and alpha are set on every bind, so a recycled cell never keeps another
        // level's lock look.
        cell.setActivated(locked);
        cell.setAlpha(locked ? 0.5f : 1f);
        icon.setImageDrawable(loadIcon(context, info.getImageUrl()));
        // When the URL is not an asset URL or loading fails, an oval dot is drawn instead, with
        // one colour for solved levels and another for unsolved ones.
        if (icon.getDrawable() == null) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(info.isSolved() ? Color.parseColor("#43A047") : Color.parseColor("#90A4AE"));
            icon.setImageDrawable(dot);
        }
        name.setText(info.getName());
        if (locked) {
            status.setText(R.string.level_locked);
        } else if (info.isSolved()) {
            StringBuilder stars = new StringBuilder();
            // A solved level always gets at least one star, even when its star count is 0 or
            // negative.
            for (int i = 0; i < Math.max(1, info.getStars()); i++) {
                stars.append('\u2605');
            }
            // A level with a prize gets an extra marker after its stars.
            status.setText(info.getHasPrize() ? stars + " \uD83C\uDF81" : stars.toString());
        } else {
            status.setText(info.getPercentage() + "%");
        }
    }

    /**
     * Only URLs under the asset prefix are loaded, with the prefix stripped to give the asset
     * path. Null, any other URL, or a read failure gives null.
     */
    private static Drawable loadIcon(Context context, String url) {
        String prefix = "file:///android_asset/";
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        // try-with-resources closes the asset stream whether decoding returns or throws.
        try (InputStream in = context.getAssets().open(url.substring(prefix.length()))) {
            return Drawable.createFromStream(in, null);
        } catch (IOException e) {
            return null;
        }
    }
}
