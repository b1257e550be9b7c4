/*
 * Wraps the views of the main_screen layout, whose root must be a FrameLayout, in typed fields.
 * Both inflate methods end in bind, which can also be given an existing root. bind requires the
 * settings and close icons, divider, grid, keyboard, clue list, both recycler lists, drawer panel,
 * progress bar and toolbar, and throws a NullPointerException naming the first one missing in that
 * order. The menu icon, hint icon, drawer layout and header panel are optional and stay null when
 * absent. The drawer and header panels are wrapped in their own nested bindings.
 */
package app.ui.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.belmelor.android.crossword.R;
import com.belmelor.android.crossword.play.CluesRecyclerView;
import com.belmelor.android.crossword.view.GridWordView;
import com.belmelor.android.crossword.view.NewCustomKeyboardView;

public final class MainScreenBinding {
    private final FrameLayout rootView;

    @Nullable
    public final ImageView menuIcon;

    /**
     * Filled from the view with id help_button; null when that view is absent.
     */
    @Nullable
    public final ImageView hintIcon;

    public final ImageView settingsIcon;

    public final ImageView closeIcon;

    @NonNull
    public final View divider;

    /**
     * Null when the layout has no drawer_layout view.
     */
    @Nullable
    public final DrawerLayout drawerLayout;

    @NonNull
    public final GridWordView gridView;

    @NonNull
    public final NewCustomKeyboardView keyboardView;

    @NonNull
    public final CluesRecyclerView clueList;

    @NonNull
    public final RecyclerView acrossList;

    @NonNull
    public final RecyclerView downList;

    @NonNull
    public final DrawerPanelBinding drawerPanel;

    /**
     * Nested binding for header_panel, or null when that view is absent.
     */
    @Nullable
    public final HeaderPanelBinding headerPanel;

    @NonNull
    public final ProgressBar loadingBar;

    /**
     * Same object as rootView: bind casts the root rather than looking up an id.
     */
    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Private; instances come only from bind, after its required-view checks.
     */
    private MainScreenBinding(@NonNull FrameLayout rootView, @Nullable ImageView menuIcon,
            @Nullable ImageView hintIcon, @NonNull ImageView settingsIcon,
            @NonNull ImageView closeIcon, @NonNull View divider,
            @Nullable DrawerLayout drawerLayout, @NonNull GridWordView gridView,
            @NonNull NewCustomKeyboardView keyboardView, @NonNull CluesRecyclerView clueList,
            @NonNull RecyclerView acrossList, @NonNull RecyclerView downList,
            @NonNull DrawerPanelBinding drawerPanel, @Nullable HeaderPanelBinding headerPanel,
            @NonNull ProgressBar loadingBar, @NonNull FrameLayout contentFrame,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.menuIcon = menuIcon;
        this.hintIcon = hintIcon;
        this.settingsIcon = settingsIcon;
        this.closeIcon = closeIcon;
        this.divider = divider;
        this.drawerLayout = drawerLayout;
        this.gridView = gridView;
        this.keyboardView = keyboardView;
        this.clueList = clueList;
        this.acrossList = acrossList;
        this.downList = downList;
        this.drawerPanel = drawerPanel;
        this.headerPanel = headerPanel;
        this.loadingBar = loadingBar;
        this.contentFrame = contentFrame;
        this.toolbar = toolbar;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated with attachToRoot false so the returned view is the layout root;
        // attaching, if asked, happens in the next step and needs a non-null parent.
        View root = inflater.inflate(R.layout.main_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // If bind then throws, the root stays added to parent.
        return bind(root);
    }

    @NonNull
    public static MainScreenBinding bind(@NonNull View rootView) {
        // id tracks the required view being looked up so a failed lookup can name it
        int id;
        // Optional lookups leave id unchanged, so the error after this block can only name a
        // required view, and the first null required view in lookup order is the one reported.
        missingId: {
            ImageView menuIcon = ViewBindings.findChildViewById(rootView, R.id.menu_icon);

            ImageView hintIcon = ViewBindings.findChildViewById(rootView, R.id.help_button);

            id = R.id.settings_icon;
            ImageView settingsIcon = ViewBindings.findChildViewById(rootView, id);
            if (settingsIcon == null) {
                break missingId;
            }

            id = R.id.close_icon;
            ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
            if (closeIcon == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            DrawerLayout drawerLayout =
                    ViewBindings.findChildViewById(rootView, R.id.drawer_layout);

            id = R.id.gridView;
            GridWordView gridView = ViewBindings.findChildViewById(rootView, id);
            if (gridView == null) {
                break missingId;
            }

            id = R.id.keyboard;
            NewCustomKeyboardView keyboardView = ViewBindings.findChildViewById(rootView, id);
            if (keyboardView == null) {
                break missingId;
            }

            id = R.id.clue_list;
            CluesRecyclerView clueList = ViewBindings.findChildViewById(rootView, id);
            if (clueList == null) {
                break missingId;
            }

            // acrossList comes from cross_recycler and downList from down_recycler; both are
            // required.
            id = R.id.cross_recycler;
            RecyclerView acrossList = ViewBindings.findChildViewById(rootView, id);
            if (acrossList == null) {
                break missingId;
            }

            id = R.id.down_recycler;
            RecyclerView downList = ViewBindings.findChildViewById(rootView, id);
            if (downList == null) {
                break missingId;
            }

            id = R.id.drawer_panel;
            View drawerPanelView = ViewBindings.findChildViewById(rootView, id);
            if (drawerPanelView == null) {
                break missingId;
            }
            // Any exception thrown by the nested bind passes straight out of this method.
            DrawerPanelBinding drawerPanel = DrawerPanelBinding.bind(drawerPanelView);

            HeaderPanelBinding headerPanel;
            View headerPanelView = ViewBindings.findChildViewById(rootView, R.id.header_panel);
            if (headerPanelView != null) {
                headerPanel = HeaderPanelBinding.bind(headerPanelView);
            } else {
                headerPanel = null;
            }

            id = R.id.progress;
            ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
            if (loadingBar == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a FrameLayout; the same cast is
            // repeated for rootView in the constructor call.
            FrameLayout contentFrame = (FrameLayout) rootView;

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            return new MainScreenBinding((FrameLayout) rootView, menuIcon, hintIcon, settingsIcon,
                    closeIcon, divider, drawerLayout, gridView, keyboardView, clueList,
                    acrossList, downList, drawerPanel, headerPanel, loadingBar, contentFrame,
                    toolbar);
        }
        // Reached only through a break, so id holds the missing required id and is turned into its
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
