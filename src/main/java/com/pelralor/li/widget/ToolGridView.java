/*
 * Lays out views from an adapter in a grid of square cells, where the first child takes a
 * two-by-two block at the top left. setGridAdapter adds one child per adapter item, after which
 * setToolOnItemClickListener can attach clicks by index. onMeasure and onLayout each derive the
 * same row count from the child count, and the same cell width from the available width, columns
 * and margin, so the measured height matches where children are placed. loadAnimation fades and
 * slides the first child in using the nineoldandroids animators.
 */
package com.pelralor.li.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ixrazo.nis.njust.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

public class ToolGridView extends ViewGroup {

    /**
     * Gap in pixels between cells; it is also added above the first row and below the last.
     */
    int margin = 2;

    int colums = 3;

    ToolAdatper adapter;

    private int count;

    private int mMaxChildWidth = 0;
    private int mMaxChildHeight = 0;

    private AnimatorSet mAnimatorSet;

    private float initPositionY = 0.0f;

    // 存储最后的X坐标
    private float mLastMotionX;

    // 存储最后的Y坐标
    private float mLastMotionY;

    private int overDistance = 0;

    public ToolGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyGridView);

            colums = a.getInteger(R.styleable.MyGridView_numColumns, 3);
            margin = a.getInteger(R.styleable.MyGridView_itemMargin, 2);
            a.recycle();
        }

        mAnimatorSet = new AnimatorSet();
    }

    public ToolGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolGridView(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        int left = 0;
        int top = 0;

        count = getChildCount();
        // Rows count the two taken by the big cell plus enough rows for the children after index
        // 2. For 7 children and 3 columns, the 4 leftovers need 2 rows, so rows is 4.
        if (count != 0) {
            // 计算格子行数
            int rows = 0;
            if (count == 1) {
                rows = 2;
            } else if (count > 1 && count < colums + 1) {
                rows = 2;
            } else {
                int tmpcount = count - 3;
                int result = tmpcount % colums;
                if (result == 0) {
                    rows = tmpcount / colums;
                } else {
                    rows = tmpcount / colums + 1;
                }

                rows +=2;
            }
            // 计算格子宽高
            int gridW = (width - margin * (colums - 1)) / colums;
            int gridH = (height - margin * (rows - 1)) / rows;
            // Cells are square because the height is taken from the cell width.
            gridH = gridW;

            top = margin;
            View childleft = getChildAt(0);
            if (childleft == null) {
                return;
            }
            // The first child spans two cells plus the margin between them. With width 302, margin
            // 2 and 3 columns, gridW is 99, so the child is 200 square and the next column starts
            // at x 202.
            int tmpGridW = 2 *gridW + margin;
            int tmpGridH = 2 *gridH + margin;
            // Children are measured to an exact cell size only when their measured size differs,
            // since this group's onMeasure never measures them.
            if (tmpGridW != childleft.getMeasuredWidth() || tmpGridH != childleft.getMeasuredHeight()) {
                childleft.measure(MeasureSpec.makeMeasureSpec(tmpGridW, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(tmpGridH, MeasureSpec.EXACTLY));
            }
            childleft.layout(left, top, left + tmpGridW, top + tmpGridH);
            left = left +tmpGridW+margin;
            // With two or three children, the others stack down the column to the right of the big
            // cell.
            if (count > 1 && count < 4) {
                for (int i = 0; i < count - 1; i++) {
                    View childright = getChildAt(i + 1);
                    if (childright == null) {
                        return;
                    }
                    if (gridW != childright.getMeasuredWidth() || gridH != childright.getMeasuredHeight()) {
                        childright.measure(MeasureSpec.makeMeasureSpec(gridW, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(gridH, MeasureSpec.EXACTLY));
                    }
                    childright.layout(left , top, left + gridW, top + gridH);
                    top = top + gridH +margin;
                }
            } else if (count >= 4) {
                // With four or more children, children 1 and 2 fill that column beside the big
                // cell, which leaves top just below it for the regular rows.
                for (int i = 0; i < 2; i++) {
                    View childright = getChildAt(i + 1);
                    if (childright == null) {
                        return;
                    }
                    if (gridW != childright.getMeasuredWidth() || gridH != childright.getMeasuredHeight()) {
                        childright.measure(MeasureSpec.makeMeasureSpec(gridW, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(gridH, MeasureSpec.EXACTLY));
                    }
                    childright.layout(left, top, left + gridW, top + gridH);
                    top =top + gridH +margin;
                }
                for (int i = 0; i < rows - 2; i++) {
                    for (int j = 0; j < colums; j++) {
                        // Regular rows start at child 3. On a partial last row the index passes
                        // the child count, getChildAt returns null, and layout ends there.
                        int index = i * colums + j + 3;
                        View childr = getChildAt(index);
                        if (childr == null) {
                            return;
                        }
                        left = j * gridW + j * margin;
                        if (gridW != childr.getMeasuredWidth() || gridH != childr.getMeasuredHeight()) {
                            childr.measure(MeasureSpec.makeMeasureSpec(gridW, MeasureSpec.EXACTLY),
                                    MeasureSpec.makeMeasureSpec(gridH, MeasureSpec.EXACTLY));
                        }
                        childr.layout(left, top, left + gridW, top+gridH);
                    }
                    top = top +gridH +margin;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mMaxChildWidth = 0;
        mMaxChildHeight = 0;

        // Both modes become UNSPECIFIED, whose mode bits are zero, so each spec built below equals
        // the plain size and is used directly as a pixel width or height.
        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int modeH = MeasureSpec.getMode(heightMeasureSpec);

        if(modeW != MeasureSpec.UNSPECIFIED) {
            modeW = MeasureSpec.UNSPECIFIED;
        }
        if(modeH != MeasureSpec.UNSPECIFIED) {
            modeH = MeasureSpec.UNSPECIFIED;
        }

        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), modeW);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), modeH);

        count = getChildCount();
        if (count != 0) {
            int rows = 0;
            if (count == 1) {
                rows = 2;
            } else if (count > 1 && count < colums + 1) {
                rows = 2;
            } else {
                int tmpCount = count - 3;
                int result = tmpCount % colums;
                if (result == 0) {
                    rows = tmpCount / colums;
                } else {
                    rows = tmpCount / colums + 1;
                }

                rows += 2;
            }

            int gridW = (childWidthMeasureSpec - margin * (colums - 1)) / colums;
            int gridH = gridW;

            // Height is one cell plus a margin per row, plus a final margin. For width 302 and 7
            // children that is 4 * 101 + 2 = 406.
            for (int i = 0; i < rows; i++) {
                mMaxChildHeight += gridH + margin;
            }

            mMaxChildWidth = childWidthMeasureSpec;
            this.setMeasuredDimension(mMaxChildWidth, mMaxChildHeight + margin);
        } else {
            // No children to lay out
            this.setMeasuredDimension(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    /**
     * Adds one child per item in adapter order, so child index i matches adapter position i. Any
     * children already present stay in front and shift those indexes.
     */
    public void setGridAdapter(ToolAdatper adapter) {
        this.adapter = adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            this.addView(adapter.getView(i));
        }
    }

    /**
     * Needs setGridAdapter first: with no adapter nothing is attached. Each listener reports the
     * child and its index, for the first getCount children.
     */
    public void setToolOnItemClickListener(final ToolOnItemClickListener listener) {

        if (this.adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                final int index = i;
                final View v = getChildAt(i);
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.OnItemClick(v, index);
                    }
                });
            }
        }
    }

    /**
     * The set is first run to hide the first child at once. The same set is then given the fade
     * and slide animators and started again.
     */
    public void loadAnimation() {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            if(mAnimatorSet == null) {
                mAnimatorSet = new AnimatorSet();
            }
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(child, "alpha", 0f, 0f);
            hideAnimator.setDuration(1);
            mAnimatorSet.play(hideAnimator);
            mAnimatorSet.start();

            ArrayList<Animator> animLists = new ArrayList<Animator>();
            // The child fades in over 200 ms while sliding from x -500 to 0 over 800 ms, both
            // after a 10 ms delay.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(child, "alpha", 0f, 1f);
            alphaAnimator.setDuration(200);
            alphaAnimator.setRepeatCount(0);
            alphaAnimator.setStartDelay(10);
            ObjectAnimator transAnimator = ObjectAnimator.ofFloat(child, "x", -500f, 0f);
            transAnimator.setDuration(800);
            transAnimator.setRepeatCount(0);
            transAnimator.setStartDelay(10);
            transAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            animLists.add(alphaAnimator);
            animLists.add(transAnimator);

            mAnimatorSet.playTogether(animLists);
            mAnimatorSet.start();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Supplies the item count and the view for each index; setGridAdapter calls getView once per
     * item.
     */
    public interface ToolAdatper {
        public int getCount();

        public View getView(int index);
    }


    /**
     * Receives the clicked child view and its index in the grid.
     */
    public interface ToolOnItemClickListener {
        public void OnItemClick(View view, int position);
    }
}
