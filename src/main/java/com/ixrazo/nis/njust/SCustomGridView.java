/*
 * A ViewGroup that lays its children out as square cells. The first child spans two columns and
 * two rows at the top left, the next two stack in the third column, and the rest fill rows of
 * colums cells below. onMeasure and onLayout derive the same row count and cell size from the
 * width alone, so the height grows with the child count. Children come from a GridAdatper, click
 * listeners are attached by index afterwards, and the first child fades and slides in on the first
 * draw.
 */
package com.ixrazo.nis.njust;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

public class SCustomGridView extends ViewGroup {
	/**
	 * Defaults used without attributes; the MyGridView numColumns and itemMargin attributes
	 * override them in the constructor.
	 */
	int margin=2;
	int colums=3;
	private int mMaxChildWidth = 0;
	private int mMaxChildHeight = 0;
	private AnimatorSet mAnimatorSet;
	public SCustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(attrs!=null){
			TypedArray ta=context.obtainStyledAttributes(attrs, R.styleable.MyGridView);
			colums=ta.getInteger(R.styleable.MyGridView_numColumns, 3);
			margin=ta.getInteger(R.styleable.MyGridView_itemMargin, 2);
			ta.recycle();
		}
		mAnimatorSet=new AnimatorSet();
	}
	public SCustomGridView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
		
	}
	public SCustomGridView(Context context) {
		this(context,null,0);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	private int count;
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	
		int realwidth = r - l;
		int realheight=b-t;
		count=getChildCount();
		if(count==0) return ;
		int rows;
		// One to three children take two rows, the large cell's height; beyond three it is two
		// rows plus ceil((count-3)/colums), e.g. 8 children with 3 columns give 2 + ceil(5/3) = 4
		// rows.
		if(count==1) rows=2;
		else if(count>1&&count<4) rows=2;
		else {
			int tmpcount=count-3;
			if(tmpcount%colums==0){
				rows=tmpcount/colums;
			}
			else{
				rows=tmpcount/colums+1;
			}
			rows+=2;
		}
		int gridW=(realwidth-margin*(colums-1))/colums;
		int gridH=(realheight-margin*(rows-1))/rows;
		// The height-based value is discarded so cells stay square; e.g. width 302, margin 2 and 3
		// columns give (302-4)/3 = 99 px cells and a 200 px large cell.
		gridH=gridW;
		int left=0,top=margin;
		View childleft=getChildAt(0);
		if(childleft==null) return ;
		// 第一个子视图占两行两列
		int tmpGridW=gridW*2+margin;
		int tmpGridH=gridH*2+margin;
		// Children are re-measured only when their measured size differs, so each is laid out at
		// exactly the cell size.
		if((tmpGridW!=childleft.getMeasuredWidth())||(tmpGridH!=childleft.getMeasuredHeight()))
			childleft.measure(MeasureSpec.makeMeasureSpec(tmpGridW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(tmpGridH, MeasureSpec.EXACTLY)); 
		childleft.layout(left, top, left+tmpGridW, top+tmpGridH);
		// Small cells start one margin right of the large cell, which is the third column's x.
		left=left+tmpGridW+margin;
		if(count>1&&count<4){
			for(int i=0;i<count-1;i++){
				View childright=getChildAt(i+1);
				if(childright==null)  return ;
				if((gridW!=childright.getMeasuredWidth())||(gridH!=childright.getMeasuredHeight()))
					childright.measure(MeasureSpec.makeMeasureSpec(gridW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(gridH, MeasureSpec.EXACTLY)); 
				childright.layout(left,top,left+gridW, top+gridH);
				top=top+gridH+margin;
			}
		}
		else if(count>=4){
		for(int i=0;i<2;i++){
				View childright=getChildAt(i+1);
				if(childright==null)  return ;
				if((gridW!=childright.getMeasuredWidth())||(gridH!=childright.getMeasuredHeight()))
					childright.measure(MeasureSpec.makeMeasureSpec(gridW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(gridH, MeasureSpec.EXACTLY)); 
				childright.layout(left,top,left+gridW, top+gridH);
				top=top+gridH+margin;
			}
			// After the two stacked cells, top already points at the third row; indexes start at
			// 3, and a missing child ends the layout, which handles a partly filled last row.
			for(int i=0;i<rows-2;i++){
				for(int j=0;j<colums;j++){
					int index=i*colums+j+3;
					View child=getChildAt(index);
					if(child==null) return ;
					left=j*gridW+margin*j;
					if((gridW!=child.getMeasuredWidth())||(gridH!=child.getMeasuredHeight()))
						child.measure(MeasureSpec.makeMeasureSpec(gridW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(gridH, MeasureSpec.EXACTLY)); 
					child.layout(left,top,left+gridW, top+gridH);
				}
				top=top+gridH+margin;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mMaxChildHeight = 0;
		mMaxChildWidth = 0;
		int modeW = MeasureSpec.getMode(widthMeasureSpec);
		int modeH = MeasureSpec.getMode(heightMeasureSpec);
		// MeasureSpec.UNSPECIFIED is 0, so both branches leave mode 0, and each spec built below
		// equals the parent's size in pixels; that is what lets it be divided and passed to
		// setMeasuredDimension directly.
		if (modeW != MeasureSpec.UNSPECIFIED)
			modeW = 0;
		if (modeH != MeasureSpec.UNSPECIFIED)
			modeH = 0;
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(widthMeasureSpec), modeW);
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(heightMeasureSpec), modeH);

		count =getChildCount();
		if(count==0){
			setMeasuredDimension(childWidthMeasureSpec, childHeightMeasureSpec);
			return ;
		}
		int rows;
		if(count==1) rows=2;
		else if(count>1&&count<4) rows=2;
		else {
			int tmpcount=count-3;
			if(tmpcount%colums==0){
				rows=tmpcount/colums;
			}
			else{
				rows=tmpcount/colums+1;
			}
			rows+=2;
		}
		// Same cell size as onLayout; the height is rows times (cell + margin) plus one margin,
		// e.g. 302 px wide with 8 children gives 4*(99+2)+2 = 406.
		int cwidth=(childWidthMeasureSpec-margin*(colums-1))/colums;
		int cheight=cwidth;
		for(int i=0;i<rows;i++){
			mMaxChildHeight+=margin+cheight;
		}
		mMaxChildWidth=childWidthMeasureSpec;
		setMeasuredDimension(mMaxChildWidth,mMaxChildHeight+margin);

	}

	public  interface GridAdatper{
		int getCount();
		View getView(int index);
	}
	GridAdatper adapter;
	/**
	 * Appends one child per adapter index without removing existing children.
	 */
	public void setGridAdapter(GridAdatper adapter){
		this.adapter=adapter;
		for(int i=0;i<adapter.getCount();i++){
			addView(adapter.getView(i));
		}
	}
	public  interface OnItemClickListener{
		void OnItemClick(View view,int index);
	}
	/**
	 * Must follow setGridAdapter; child i is paired with index i, which matches the adapter's
	 * order only when the grid had no children before.
	 */
	public void setOnItemClickListener(final OnItemClickListener listener){
		if(adapter!=null){
			for(int i=0;i<adapter.getCount();i++){
				final int index=i;
				final View v=getChildAt(i);				
				v.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						listener.OnItemClick(v,index);
					}				
				});
			}
		}
	}	
	
	/**
	 * 加载动画
	 */
	public void loadAnimation(){
		if(this.getChildCount()<=0) return ;
		View child=this.getChildAt(0);
		if(mAnimatorSet==null)
		mAnimatorSet=new AnimatorSet();
		
		// A 1 ms animation pins the first child's alpha at 0; the set is then started again after
		// the 200 ms fade-in and the 800 ms slide from x=-500 are added to it.
		ObjectAnimator hideAnimator=ObjectAnimator.ofFloat(child, "alpha", 0f,0f);
		hideAnimator.setDuration(1);
		mAnimatorSet.play(hideAnimator);
		mAnimatorSet.start();
	
		ArrayList<Animator> animLists=new ArrayList<Animator>();	
		ObjectAnimator alphaAnimator= ObjectAnimator.ofFloat(child, "alpha", 0f, 1f);
		alphaAnimator.setDuration(200);
		alphaAnimator.setRepeatCount(0);
		alphaAnimator.setStartDelay(10);
		ObjectAnimator transAnimator=ObjectAnimator.ofFloat(child, "x",-500f,0f);
		transAnimator.setDuration(800);
		transAnimator.setRepeatCount(0);
		transAnimator.setStartDelay(10);
		transAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		animLists.add(alphaAnimator);
		animLists.add(transAnimator);
		mAnimatorSet.playTogether(animLists);
		mAnimatorSet.start();
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Starts the first child's animation on the first draw pass that has children.
		if(mAnimatorSet.getChildAnimations().isEmpty()) loadAnimation();
	}	
}
