/*
 * Wraps the inflated account layout: inflate creates the views from
 * R.layout.activity_google_games_account and passes them to bind, which finds each view by id and
 * calls the private constructor only when all are present. The public fields are therefore never
 * null on a returned binding, and getRoot returns the LinearLayout the tree hangs from. A missing
 * view stops bind with a NullPointerException naming its id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.belmelor.android.crossword.R;

/**
 * Holds the views of the Play Games account screen (activity_google_games_account.xml).
 */
public final class ActivityGoogleGamesAccountBinding {
    /**
     * Reachable only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The thirteen public fields below are final and set once by the constructor.
     */
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final CardView cvUser;

    @NonNull
    public final ImageView ivAvatar;

    @NonNull
    public final TextView tvUserName;

    @NonNull
    public final CardView cvSignIn;

    @NonNull
    public final CardView cvSignOut;

    @NonNull
    public final CardView cvAchievements;

    @NonNull
    public final CardView cvLeaderboards;

    @NonNull
    public final CardView cvSavedGames;

    @NonNull
    public final SwitchCompat switchCloudSave;

    @NonNull
    public final Button btnSave;

    @NonNull
    public final ProgressBar pbSaveLoad;

    @NonNull
    public final Button btnLoad;

    /**
     * Private, so bind is the only way to build a binding and every argument has already been
     * checked non-null.
     */
    private ActivityGoogleGamesAccountBinding(@NonNull LinearLayout rootView,
            @NonNull Toolbar toolbar, @NonNull CardView cvUser, @NonNull ImageView ivAvatar,
            @NonNull TextView tvUserName, @NonNull CardView cvSignIn, @NonNull CardView cvSignOut,
            @NonNull CardView cvAchievements, @NonNull CardView cvLeaderboards,
            @NonNull CardView cvSavedGames, @NonNull SwitchCompat switchCloudSave,
            @NonNull Button btnSave, @NonNull ProgressBar pbSaveLoad, @NonNull Button btnLoad) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.cvUser = cvUser;
        this.ivAvatar = ivAvatar;
        this.tvUserName = tvUserName;
        this.cvSignIn = cvSignIn;
        this.cvSignOut = cvSignOut;
        this.cvAchievements = cvAchievements;
        this.cvLeaderboards = cvLeaderboards;
        this.cvSavedGames = cvSavedGames;
        this.switchCloudSave = switchCloudSave;
        this.btnSave = btnSave;
        this.pbSaveLoad = pbSaveLoad;
        this.btnLoad = btnLoad;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGoogleGamesAccountBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the root view gets no layout params from its XML layout_ attributes until
        // it is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityGoogleGamesAccountBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates against parent but never attaches here, so parent supplies layout params and
        // the call returns the layout's own root, not parent.
        View root = inflater.inflate(R.layout.activity_google_games_account, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks the views up below rootView in field order and names the first one missing. rootView
     * must be a LinearLayout.
     */
    @NonNull
    public static ActivityGoogleGamesAccountBinding bind(@NonNull View rootView) {
        int id;
        // Every failed lookup breaks out of this block with id still holding that view's id,
        // skipping the constructor and landing on the throw.
        missingId: {
            // Lookups run in field order, so a layout lacking both cv_user and btn_load names
            // cv_user and never looks up btn_load.
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.cv_user;
            CardView cvUser = ViewBindings.findChildViewById(rootView, id);
            if (cvUser == null) {
                break missingId;
            }

            id = R.id.iv_avatar;
            ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
            if (ivAvatar == null) {
                break missingId;
            }

            id = R.id.tv_user_name;
            TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
            if (tvUserName == null) {
                break missingId;
            }

            // cv_sign_in and cv_sign_out are separate required views, so the layout must contain
            // both.
            id = R.id.cv_sign_in;
            CardView cvSignIn = ViewBindings.findChildViewById(rootView, id);
            if (cvSignIn == null) {
                break missingId;
            }

            id = R.id.cv_sign_out;
            CardView cvSignOut = ViewBindings.findChildViewById(rootView, id);
            if (cvSignOut == null) {
                break missingId;
            }

            id = R.id.cv_achievements;
            CardView cvAchievements = ViewBindings.findChildViewById(rootView, id);
            if (cvAchievements == null) {
                break missingId;
            }

            id = R.id.cv_leaderboards;
            CardView cvLeaderboards = ViewBindings.findChildViewById(rootView, id);
            if (cvLeaderboards == null) {
                break missingId;
            }

            id = R.id.cv_saved_games;
            CardView cvSavedGames = ViewBindings.findChildViewById(rootView, id);
            if (cvSavedGames == null) {
                break missingId;
            }

            id = R.id.switch_cloud_save;
            SwitchCompat switchCloudSave = ViewBindings.findChildViewById(rootView, id);
            if (switchCloudSave == null) {
                break missingId;
            }

            id = R.id.btn_save;
            Button btnSave = ViewBindings.findChildViewById(rootView, id);
            if (btnSave == null) {
                break missingId;
            }

            // pb_save_load comes between the two buttons, so a missing progress bar is reported
            // before a missing btn_load.
            id = R.id.pb_save_load;
            ProgressBar pbSaveLoad = ViewBindings.findChildViewById(rootView, id);
            if (pbSaveLoad == null) {
                break missingId;
            }

            id = R.id.btn_load;
            Button btnLoad = ViewBindings.findChildViewById(rootView, id);
            if (btnLoad == null) {
                break missingId;
            }

            // A root of any other type than LinearLayout throws ClassCastException here, only
            // after every id has been found.
            return new ActivityGoogleGamesAccountBinding((LinearLayout) rootView, toolbar, cvUser,
                    ivAvatar, tvUserName, cvSignIn, cvSignOut, cvAchievements, cvLeaderboards,
                    cvSavedGames, switchCloudSave, btnSave, pbSaveLoad, btnLoad);
        }
        // getResourceName gives the full package:type/entry form of the id, which goes into the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
