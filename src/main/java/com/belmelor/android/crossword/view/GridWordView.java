/*
 * Draws a crossword grid over a background colour or image, lets the user pan and pinch-zoom it,
 * and forwards taps and key presses to a bound Game. bindGame stores the level and game, builds a
 * Grid around the shared CrossDrawer and computes the cell size. onDraw paints the background,
 * then scales by scaleFactor, shifts by panX/panY and lets the Grid draw itself. cellAt uses those
 * same fields to turn touch points back into cells. invalidate is overridden so that every redraw
 * also recomputes the scaled viewport and clamps the pan. Background bitmaps load through RxJava
 * Singles, and the selected cell is saved across state restores and reapplied on the next
 * bindGame.
 */
package com.belmelor.android.crossword.view;

import app.ui.progress.CrossDrawer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.belmelor.android.crossword.App;
import com.belmelor.android.crossword.R;
import com.belmelor.android.crossword.core.Cell;
import com.belmelor.android.crossword.core.Game;
import com.belmelor.android.crossword.core.Grid;
import com.belmelor.android.crossword.core.Level;
import com.belmelor.android.crossword.core.Word;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.observers.DisposableSingleObserver;
import timber.log.Timber;

import app.crossword.GridTheme;
import app.crossword.EditableInputConnection;
import app.crossword.KeyboardLetters;
import app.crossword.SharedPrefsSettings;
import app.crossword.BitmapUtils;
import app.crossword.SchedulerTransformers;
import app.crossword.ActivityUtils;

/**
 * Registers itself as its own key listener in initView, so hardware keys and calls from a custom
 * keyboard both arrive in onKey.
 */
public class GridWordView extends View implements View.OnKeyListener {

    /**
     * Holds the background load in progress; each new load disposes the previous one so only the
     * latest result is applied, and the empty initial value lets dispose be called before any load
     * has started.
     */
    private Disposable imageLoadTask = Disposables.empty();

    /**
     * Records the selection as a word id, a word type and the cell's position within that word;
     * the Parcel write and read order must stay wordId, wordType, cellIndex.
     */
    static class SavedState extends BaseSavedState {
        int wordId;
        int wordType;
        int cellIndex;
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        void saveSelection(Cell selected) {
            Word word = selected.getWord();
            wordId = word.getId();
            wordType = word.type;
            // indexOf compares with equals and gives -1 if the selected cell is not among its
            // word's cells.
            cellIndex = Arrays.asList(word.getCells()).indexOf(selected);
        }
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(wordId);
            out.writeInt(wordType);
            out.writeInt(cellIndex);
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads in exactly the order writeToParcel wrote, or the fields would swap.
            wordId = in.readInt();
            wordType = in.readInt();
            cellIndex = in.readInt();
        }
    }

    // ===========================================================
    // Fields
    // ===========================================================
    private int backgroundColor;
    /**
     * Zoom level; applyScale keeps it between 0.8 and 5.0, and calculateSizes only runs when it is
     * exactly 1.
     */
    private float scaleFactor = 1.f;
    public boolean inputLocked = false;
    /**
     * Pan is applied after canvas.scale in onDraw, so it is measured in unscaled content pixels,
     * not screen pixels.
     */
    private float panX = 0;
    private float panY = 0;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Time of the last ACTION_DOWN and of the last accepted tap, compared against 210 ms in
     * ACTION_UP to detect taps and double taps.
     */
    private long lastDownTime;
    private long lastTapTime;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Centring margins and scaled content sizes, all set in calculateSizes; originY is the top
     * edge the grid is drawn at, never above the top padding.
     */
    private int offsetY;
    private int originY;
    private int offsetX;
    private int contentWidth;
    private int contentHeight;
    /**
     * View size divided by scaleFactor, refreshed on every invalidate and used by clampOffsets.
     */
    private int viewWidth;
    private int viewHeight;
    private ScaleGestureDetector scaleDetector;

    private Listener listener;
    private Game game;
    private int cellSize;
    private CrossDrawer crossDrawer;
    private boolean lastLargeFont = false;
    private Level level;
    private Cell pressedCell;
    private BitmapDrawable backgroundDrawable;
    private SavedState savedState;

    /**
     * Set once drawing the background drawable throws; from then on onDraw uses the plain colour,
     * and nothing in this class clears it.
     */
    private boolean imageFailed;

    @Inject SharedPrefsSettings settings;
    @Inject GridTheme drawOptions;
    private Grid grid;

    // ===========================================================
    // Constructors
    // ===========================================================

    public GridWordView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initView();
    }


    /**
     * Passes each pinch step to applyScale; returning true marks the step as handled, so the
     * detector's next factor is relative to this one.
     */
    private class ScaleListener
        extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            applyScale(detector.getScaleFactor());
            return true;
        }
    }

    /**
     * Multiplies the zoom, clamps it and snaps it, then scales the pan by the new-to-old ratio.
     * Example: from 1.0 with factor 1.2, scaleFactor becomes 1.2 and a panX of -10 becomes -12.
     * Nothing happens when zoom is turned off in settings.
     */
    private void applyScale(double factor) {
        if (!settings.isOptionZoom()) {
            return;
        }
        float oldScale = scaleFactor;
        scaleFactor *= factor;
        scaleFactor = Math.max(0.8f, Math.min(scaleFactor, 5.0f));

        // Snapping gives exactly 1, which calculateSizes requires before it will recompute the
        // layout.
        if (scaleFactor > 0.93 && scaleFactor < 1.07) {
            // magnetic point to 1.0
            scaleFactor = 1;
        }

        Timber.d("new mScaleFactor %s", scaleFactor);
        // v is computed after clamping and snapping, so the pan follows the zoom that was actually
        // applied.
        float v = scaleFactor / oldScale;

        panY *= v;
        panX *= v;

        invalidate();
    }

    /**
     * Keeps the grid inside the viewport. When the content fits, panX ranges over [-offsetX,
     * viewWidth - contentWidth + offsetX]; otherwise it ranges over [-(contentWidth - viewWidth) -
     * offsetX, offsetX]. Example: contentWidth 1080 and offsetX 0 at scale 2 give viewWidth 540,
     * so panX is held between -540 and 0. At scale 1 the same numbers pin it to 0.
     */
    private void clampOffsets() {
        // Before layout the viewport is unknown, so clamping would pin the pan to meaningless
        // limits.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (contentWidth <= viewWidth) {
            float maxX = viewWidth - contentWidth + offsetX;
            float minX = -offsetX;
            if (panX < minX) {
                panX = minX;
            } else if (panX > maxX) {
                panX = maxX;
            }
        } else {
            float maxX = offsetX;
            float minX = -(contentWidth - viewWidth) - offsetX;
            if (panX < minX) {
                panX = minX;
            } else if (panX > maxX) {
                panX = maxX;
            }
        }

        if (contentHeight <= viewHeight) {
            float maxY = viewHeight - contentHeight + offsetY;
            float minY = -offsetY;
            if (panY < minY) {
                panY = minY;
            } else if (panY > maxY) {
                panY = maxY;
            }
        } else {
            float maxY = offsetY;
            float minY = -(contentHeight - viewHeight) - offsetY;
            if (panY < minY) {
                panY = minY;
            } else if (panY > maxY) {
                panY = maxY;
            }
        }
    }

    /**
     * Reverses the drawing transform: it removes the scaled pan plus margin, then divides by the
     * scaled cell pitch, where the pitch is cellSize plus the 1px gap. Example: scale 1, pan 0,
     * offsetX 0 and cellSize 107 give a pitch of 108, so x 250 maps to column 2. It returns null
     * when there is no level or the point is outside the grid.
     */
    private Cell cellAt(float x, float y) {
        if (level == null) {
            return null;
        }
        x = (x - (panX + offsetX) * scaleFactor);
        y = (y - (panY + originY) * scaleFactor);
        float rsize = (cellSize + 1) * scaleFactor;
        // The casts truncate toward zero, so a point less than one pitch before the grid's top or
        // left edge also maps to index 0.
        int ty = (int)((int)y / rsize);
        int tx = (int)((int)x / rsize);

        if (ty >= 0 && ty < level.getRows() && tx >= 0 && tx < level.getColumns()) {
            // Grid lookup is row first, then column.
            return grid.get(ty, tx);
        }

        return null;
    }

    private static Bitmap loadBitmapFromSource(boolean isAsset, Context context, String imagePath)
        throws IOException {
        Bitmap backgroundImage;
        if (isAsset) {
            String name = imagePath.replace("file:///android_asset/", "");

            backgroundImage = BitmapUtils.loadAssetBitmap(context, name);
        } else {
            backgroundImage = BitmapUtils.loadBitmapWithRotation(context,
                    Uri.fromFile(new File(imagePath)), 0);
        }
        return backgroundImage;
    }

    /**
     * Makes a bounds-only decode first, so it reads the source dimensions without allocating
     * pixels. It scales those dimensions, then has Glide decode at that size with both caches off.
     * Example: a 2000x1500 image with scaleFactor 0.5 is requested at 1000x750. submit().get()
     * blocks the calling thread until Glide finishes.
     */
    private Bitmap decodeScaledBitmap(boolean isAsset, String imagepath, File file, double scaleFactor, Uri uri)
        throws IOException, InterruptedException, ExecutionException {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (isAsset) {
            InputStream inputStream = getContext().getAssets()
                .open(
                    imagepath.replace("file:///android_asset/", ""));
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        } else {
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        int w = (int)(options.outWidth * scaleFactor);
        int h = (int)(options.outHeight * scaleFactor);

        // For assets the passed uri is ignored and the full asset URI string is handed to Glide
        // instead.
        if (isAsset) {
            uri = Uri.parse(imagepath);
        }
        Timber.d(uri.toString());
        return Glide.with(this)
            .asBitmap()
            .load(uri)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .apply(new RequestOptions().override(w, h))
            .submit()
            .get();
    }

    // ===========================================================
    // Methods
    // ===========================================================
    private void loadBackground() {
        // The earlier load is cancelled first, so a slow previous image cannot overwrite this one.
        // An empty path drops the image, and onDraw then falls back to backgroundColor.
        imageLoadTask.dispose();
        String imagepath = drawOptions.getGridBgImage();
        if (ActivityUtils.isEmpty(imagepath)) {
            backgroundDrawable = null;
            return;
        }

        Context applicationContext = getContext().getApplicationContext();
        final boolean isAsset = imagepath.startsWith("file:///android_asset/");
        imageLoadTask = Single
            .fromCallable(() -> {
                return loadBitmapFromSource(
                    isAsset, applicationContext, imagepath
                );
            }).compose(SchedulerTransformers.getSingleSchedulers())
            .subscribeWith(new DisposableSingleObserver<Bitmap>() {
                private void applyBitmap(Bitmap bitmap) {
                    backgroundDrawable = new BitmapDrawable(getResources(), bitmap);
                    // Asset images are stretched to the view bounds in onDraw, while file images
                    // repeat as tiles at their own size.
                    if (!isAsset) {
                        backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    }
                    invalidate();
                }
                @Override
                public void onSuccess(Bitmap bitmap) {
                    applyBitmap(bitmap);
                }
                @Override
                public void onError(Throwable throwable) {
                    Timber.w(throwable);
                    // A missing file clears the stored path so later refreshes stop retrying it;
                    // other errors are only logged and leave the previous drawable in place.
                    if (throwable instanceof FileNotFoundException) {
                        GridWordView.this.drawOptions.clearGridBgImage();
                    }
                }
            });
    }

    private void zoomInLarge() {
        applyScale(1.5);
    }

    /**
     * Finds the largest cell size, starting at 5 and capped at width / 7.5, whose grid plus 1px
     * gaps fits the padded area. It then centres the grid and pushes the size to the CrossDrawer.
     * It does nothing while zoomed, so a zoomed layout keeps the sizes it had at scale 1.
     */
    public void calculateSizes() {
        if (this.level == null) {
            return;
        }

        if (scaleFactor != 1.0) {
            return;
        }

        int paddingH = getPaddingLeft()+getPaddingRight();
        int w = getWidth() - paddingH;
        int h = getPaddingTop();
        h = getHeight() - h - getPaddingBottom();

        int cs = (int)(w / 7.5);
        int i = 5;

        int cols = this.level.getColumns();
        int rows = this.level.getRows();

        boolean roundedCorners = settings.isRoundedCorners();

        // grow the cell size while the next size, with its 1px gaps, still fits
        int wwidth = cols * (i + 1) + (roundedCorners ? (cols + 2) : cols);
        int wheight = rows * (i + 1) + (roundedCorners ? (rows + 2) : rows);
        // Example: a width of 1080, a height of 1500, 10x10 cells and no rounded corners give cs
        // 144. The loop stops at i 107 because 10 * (108 + 1) exceeds 1080.
        while (w >= wwidth && h >= wheight && i < cs) {
            i++;
            wwidth = cols * (i + 1) + (roundedCorners ? (cols + 2) : cols);
            wheight = rows * (i + 1) + (roundedCorners ? (rows + 2) : rows);
        }
        cellSize = i;
        // Continuing the example: pitch 108 gives offsetX (1080 - 1080) / 2 = 0, offsetY (1500 -
        // 1080) / 2 = 210 and contentHeight 420 + 1080 = 1500.
        offsetY = (getHeight() - (cellSize + 1) * rows) / 2;
        offsetX = (getWidth() - (cellSize + 1) * cols) / 2;
        contentWidth = offsetX*2 + (cellSize + 1)*cols;
        contentHeight = offsetY*2 + (cellSize + 1)*rows;

        // The grid top goes below the top padding even when the centring margin is smaller.
        originY = getPaddingTop();
        if (originY < offsetY) {
            originY = offsetY;
        }

        crossDrawer.setCellSize(cellSize);
        crossDrawer.refresh();

        Timber.d("calculateSizes, %s", cellSize);
    }

    @Deprecated
    public CrossDrawer getCrossDrawer() {
        return crossDrawer;
    }

    /**
     * Every redraw request recomputes the scaled viewport and clamps the pan, so zoom and pan
     * changes made anywhere stay in bounds.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        // update cached viewport size (scaled)
        viewWidth = (int)Math.floor(getWidth()/scaleFactor);
        viewHeight = (int)Math.floor(getHeight()/scaleFactor);
        clampOffsets();
    }

    /**
     * Tells the framework it may apply view alpha without an offscreen buffer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * Injection has to happen first, because the CrossDrawer and the theme calls below use
     * drawOptions and settings. In the layout editor the method returns at once and those fields
     * stay null. The final refreshSettings starts the background load and picks the background
     * colour.
     */
    public void initView()
    {
        if (isInEditMode()) {
            return;
        }
        ((App) getContext().getApplicationContext())
            .getAppComponent().injectGridWordView(this);

        setOnKeyListener(this);

        crossDrawer = new CrossDrawer(drawOptions);

        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

        drawOptions.setCustomTheme(settings.isCustomTheme());
        drawOptions.setBlackColors(settings.isBlackColors());
        drawOptions.setRoundedCorners(settings.isRoundedCorners());

        this.lastLargeFont = settings.isLargeFont();
        refreshSettings();
    }

    /**
     * Decodes the image at a size proportional to this view's smaller side relative to the screen
     * width. Example: a 540x800 view on a 1080-pixel-wide screen gives 0.5. Load errors are
     * ignored here and leave the current background unchanged.
     */
    public void setBackgroundImage(String imagepath) {
        imageLoadTask.dispose();
        if (ActivityUtils.isEmpty(imagepath)) {
            backgroundDrawable = null;
            return;
        }
        final double scaleFactor = Math.min(getWidth(), getHeight())
                / (double) ActivityUtils.getDisplayMetrics(getContext()).widthPixels;
        final File file = new File(imagepath);
        final Uri uri = Uri.fromFile(file);
        final boolean isasset = imagepath.startsWith("file:///android_asset/");
        imageLoadTask = Single
                .fromCallable(() -> {
                    return decodeScaledBitmap(isasset, imagepath, file, scaleFactor, uri);
                }).compose(SchedulerTransformers.getSingleSchedulers())
                .subscribeWith(new DisposableSingleObserver<Bitmap>() {
                    private void applyBitmap(Bitmap bitmap) {
                        backgroundDrawable = new BitmapDrawable(getResources(), bitmap);
                        if (!isasset) {
                            backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT,
                                    Shader.TileMode.REPEAT);
                        }
                        invalidate();
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        applyBitmap(bitmap);
                    }

                    @Override public void onError(Throwable e) {}
                });
    }

    public void cancelImageLoad() {
        imageLoadTask.dispose();
    }

    /**
     * TYPE_NULL tells the IME this is not a text field, so it sends raw key events, which reach
     * onKey through the listener set in initView.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outInAttributes) {
        EditableInputConnection mInputConnection = new EditableInputConnection(this, false);
        outInAttributes.actionLabel = null;
        outInAttributes.inputType = InputType.TYPE_NULL;
        outInAttributes.imeOptions = EditorInfo.IME_NULL;
        return mInputConnection;
    }

    /**
     * The background is drawn in screen coordinates, and only then are scale and pan applied, in
     * that order, matching the inverse used by cellAt. save and restore drop the transform
     * afterwards.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (level == null) {
            return;
        }
        canvas.save();
        if (backgroundDrawable != null && !this.imageFailed) {
            try {
                backgroundDrawable.setBounds(0, 0, canvas.getWidth(),
                                                canvas.getHeight());
                backgroundDrawable.draw(canvas);
            } catch (Exception e) {
                Timber.w(e, "failed to draw image bg");
                this.imageFailed = true;
                canvas.drawColor(backgroundColor);
            }
        } else {
            canvas.drawColor(backgroundColor);
        }

        canvas.scale(scaleFactor, scaleFactor);
        canvas.translate(panX, panY);

        grid.draw(canvas, offsetX, originY);

        canvas.restore();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * A null event marks a call from the custom keyboard with an encoded keyCode. For hardware
     * events, the navigation and request keys are handled only on ACTION_UP and only when no
     * letter maps to the key. Any resolved character goes to game.onKey. The method returns true
     * when the key was consumed.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (game == null) {
            return false;
        }
        Character ch;
        if (null == event) {
            // calling here from custom keyboard
            if (keyCode == 999) {
                if (listener != null) {
                    listener.onRequest();
                }
                return true;
            }
            // Letter codes start at 101, so keyCode 101 gives KeyboardLetters.getLetter(0).
            ch = KeyboardLetters.getLetter(keyCode - 101);
        } else {
            ch = KeyboardLetters.getCharacter(event);
            if (ch == null && event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_0) {
                    if (listener != null) {
                        listener.onRequest();
                    }
                    return true;

                } else if (keyCode == KeyEvent.KEYCODE_SPACE) {
                    // Space falls through and is sent to game.onKey like a letter.
                    ch = ' ';
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    game.selectNext(true);
                    invalidate();
                    return true;

                } else if (keyCode == KeyEvent.KEYCODE_COMMA) {
                    game.selectPrev();
                    invalidate();
                    return true;

                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    game.selectPrev();
                    invalidate();
                    return true;

                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    game.selectNext(true);
                    invalidate();
                    return true;

                }
            }
        }

        if (ch != null) {
            game.onKey(ch);
            invalidate();
            return true;
        }

        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes are recomputed from getWidth/getHeight after each measure pass.
        calculateSizes();
    }

    /**
     * The selection is kept until bindGame can apply it to a game; any other Parcelable goes
     * straight to the superclass.
     */
    @Override
    public void onRestoreInstanceState(Parcelable in) {
        if (!(in instanceof SavedState)) {
            super.onRestoreInstanceState(in);
            return;
        }
        SavedState ss = (SavedState)in;
        this.savedState = ss;
        super.onRestoreInstanceState(ss.getSuperState());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Without a game or a selection the plain superclass state is returned, so restore takes
        // the non-SavedState branch.
        if (game == null) {
            return superState;
        }
        Cell selected = game.getSelected();
        if (selected == null) {
            return superState;
        }
        SavedState ss = new SavedState(superState);
        ss.saveSelection(selected);
        return ss;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sizes are recomputed before clamping, because the clamp limits depend on the new margins
        // and content sizes.
        calculateSizes();
        clampOffsets();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While locked, every touch is swallowed without panning, zooming or clicking.
        if (inputLocked) {
            return true;
        }
        // The scale detector sees every event first, so pinches work alongside the pan and tap
        // handling below.
        scaleDetector.onTouchEvent(ev);
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                lastDownTime = System.currentTimeMillis();
                final float x = ev.getX(), y = ev.getY();
                lastTouchX = x;
                lastTouchY = y;
                activePointerId = ev.getPointerId(0);

                Cell cg = cellAt(x, y);
                // A press on a non-clickable cell leaves pressedCell unchanged; ACTION_UP clicks
                // only if the finger lifts over that same cell.
                if (cg != null && cg.isClickable()) {
                    pressedCell = cg;
                }

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);
                if (settings.isOptionZoom()) {
                    final float dx = (x - lastTouchX);
                    // Both deltas are divided by scaleFactor once, so a 100px drag at scale 2
                    // moves the pan 50 content pixels. The last position is updated even with zoom
                    // off.
                    final float dy = (y - lastTouchY) / scaleFactor;
                    panX += dx / scaleFactor;
                    panY += dy;

                    clampOffsets();
                }
                lastTouchX = x;
                lastTouchY = y;
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                long currentTime = System.currentTimeMillis();
                // A press shorter than 210 ms counts as a tap, and a second tap whose release
                // comes within 210 ms of the first zooms in 1.5x.
                if (currentTime - lastDownTime < 210) {
                    if (currentTime - lastTapTime < 210) {
                        zoomInLarge();
                    } else {
                        lastTapTime = currentTime;
                    }

                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    final float x = ev.getX(), y = ev.getY();
                    if (game != null) {
                        if (pressedCell != null && pressedCell.equals(cellAt(x, y))) {
                            game.onClick(pressedCell);
                            invalidate();
                        }
                    }

                    // The system keyboard opens only with the custom keyboard setting off and a
                    // level lacking a keyboard, or whose first word lacks keys. The view must also
                    // be taller than 80% of the screen: on a 2000px screen, more than 1600px.
                    if (!settings.isCustomKeyboard() && this.level != null
                        && (ActivityUtils.isEmpty(this.level.getKeyboard())
                        || ActivityUtils.isEmpty(this.level.getWords().get(0).keys))) {
                        final int screenHeight = ActivityUtils.getDisplayMetrics(
                                getContext()).heightPixels;
                        if (this.getHeight() > screenHeight * .8) {
                            ActivityUtils.showKeyboard(this);
                        }
                    }

                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The masked action bits give the index of the pointer that went up.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastTouchX = ev.getX(newPointerIndex);
                    lastTouchY = ev.getY(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        return true;
    }

    // ===========================================================
    // Public Methods
    // ===========================================================

    public void pauseGame() {
        // The timer stops only when both a level and a game are bound.
        if (this.level != null && this.game != null) {
            this.game.stopTime();
        }
    }

    /**
     * Re-reads theme settings into drawOptions and reloads colours before the drawer refreshes,
     * then restarts the game timer. With zoom disabled, any leftover zoom and pan are reset.
     */
    public void resumeGame() {
        drawOptions.setCustomTheme(settings.isCustomTheme());
        drawOptions.setBlackColors(settings.isBlackColors());
        drawOptions.setRoundedCorners(settings.isRoundedCorners());
        drawOptions.reloadColors(this.getContext());

        refreshSettings();
        calculateSizes();
        if (game != null) {
            game.startTime();
        }

        if (!settings.isOptionZoom()) {
            panY = panX = 0;
            scaleFactor = 1.0f;
        }

        // translate and scale has changed, recompute clamp
        invalidate();
    }

    /**
     * Restarts the background load on every call; the drawer cache is reset only when the
     * large-font setting changed. A stored colour overrides the theme's gridBg attribute.
     */
    public void refreshSettings() {
        loadBackground();
        if (crossDrawer != null) {
            crossDrawer.updatePaints();
            crossDrawer.refresh();
            if (lastLargeFont != settings.isLargeFont()) {
                crossDrawer.resetCache();
                lastLargeFont = settings.isLargeFont();
            }
        }

        Integer bgColor = drawOptions.getStoredGridBgColor();
        if (bgColor == null) {
            // color taken from the theme attribute
            backgroundColor = ActivityUtils.getThemeColor(getContext(), R.attr.gridBg);
        } else {
            backgroundColor = bgColor;
        }
    }

    @Deprecated
    public void setColorCanvasBack(int value) {
        // Cancelling the pending load stops it from replacing this colour with an image later.
        imageLoadTask.dispose();
        backgroundDrawable = null;
        backgroundColor = value;
    }

    /**
     * Replaces the theme and the drawer and locks touch input; an existing Grid keeps the drawer
     * it was built with until the next bindGame.
     */
    @Deprecated
    public void setDrawOptions(GridTheme drawOptions) {
        this.drawOptions = drawOptions;
        crossDrawer = new CrossDrawer(drawOptions);
        this.inputLocked = true;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void refreshCrossDrawer() {
        if (crossDrawer != null) {
            crossDrawer.refresh();
        }
    }

    public void bindGame(Level level, Game game) {
        // level must be set before calculateSizes, which returns early while it is null.
        this.game = game;
        this.level = level;

        grid = new Grid(level, crossDrawer);

        calculateSizes();
        if (savedState != null) {
            try {
                // A wordType of 0 is passed as true. Any failure while restoring is only logged,
                // so a selection that does not fit this game does not stop binding.
                game.restoreSelectedWord(
                    savedState.wordId,
                    savedState.cellIndex,
                    savedState.wordType == 0
                );
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        invalidate();
    }

    public void selectPrevWord() {
        if (game != null) {
            game.selectPrevWord();
            invalidate();
        }
    }

    public void selectNextWord() {
        if (game != null) {
            game.selectNextWord();
            invalidate();
        }
    }

    public void zoomIn() {
        applyScale(1.2);
    }

    public void zoomOut() {
        // 0.8333 is roughly the inverse of 1.2: 1.2 x 0.8333 = 0.99996, which the snap in
        // applyScale turns back into exactly 1.
        applyScale(0.8333);
    }

    // ===========================================================
    // Interface
    // ===========================================================
    public interface Listener {
        /**
         * Called for keyCode 999 from the custom keyboard and for a released KEYCODE_0 on a
         * hardware keyboard.
         */
        void onRequest();
    }
}
