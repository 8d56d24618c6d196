/*
 * Lays out a horizontal row of clickable point icons inside an inflated RelativeLayout and moves a
 * selection marker under the chosen point. Each point's left margin is proportional to a 0–100
 * progress value, so the row must be measured (totalWidth set by a posted runnable) before
 * setPonitByProgress runs, or every point lands at x=0. selectIndex is the shared selection state,
 * with -1 meaning none, and it is updated by clicks, by preEvent/nextEvent stepping and by the
 * resize re-layout. Selection changes go out through SelectCallBack and clicks through
 * PointClickCallBack, and both are called unguarded, so they are expected to be registered first.
 */
package com.brarero.otdr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brarero.otdr.R;

import java.util.ArrayList;
import java.util.List;

public class OtdrSimpleChartView extends LinearLayout {

    private Context context;

    private View rootView;
    private RelativeLayout view;

    private ImageView ivSelect;

    /**
     * Point views in the same order as progressArray, so entry i is point i; setSelectByIndex
     * reads a point's margin through this index.
     */
    private List<View> viewList = new ArrayList<>();

    /**
     * Usable track width in px: root width minus 22dp, so a 22dp icon placed at 100% still fits;
     * it stays 0 until the first posted measurement runs.
     */
    private int totalWidth;
    private int totalHeight;

    private int selectIndex = -1;

    private SelectCallBack selectCallBack;
    private PointClickCallBack pointClickCallBack;

    /**
     * Kept so onSizeChanged can rebuild the points and the selection after a resize.
     */
    private int[] progressArray;
    private int[] typeArray;

    public OtdrSimpleChartView(Context context) {
        super(context);
        init(context);
    }

    public OtdrSimpleChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OtdrSimpleChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_otdr_simple_chart,null);
        addView(rootView);
        view = rootView.findViewById(R.id.rl_root);
        ivSelect = rootView.findViewById(R.id.iv_select);
        // Posted so it runs after layout, when getWidth/getHeight return real sizes instead of 0.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                int width = rootView.getWidth();
                int height = rootView.getHeight();
                totalWidth = width - dip2px(context,22);
                totalHeight = height;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted for the same reason: rootView reports its new size only after this layout pass.
        rootView.post(()->{
            int width = rootView.getWidth();
            int height = rootView.getHeight();
            totalWidth = width - dip2px(context,22);
            totalHeight = height;
            //适配屏幕方向变化，所有点位和选中位置都得刷新
            if(progressArray!=null){
                setPonitByProgress(progressArray,typeArray);
                setSelectByIndex(selectIndex);
            }
        });
    }

    /**
     * 根据进度（长度百分比）画点，一般只执行一次，除非view大小有改变
     * @param progressArray
     */
    public void setPonitByProgress(int[] progressArray, int[] typeArray){
        this.progressArray = progressArray;
        this.typeArray = typeArray;
        // Removes the previous points so repeated calls replace the icons instead of stacking
        // them.
        if(viewList.size()>0){
            for(View child : viewList) {
                view.removeView(child);
            }
            viewList.clear();
        }

        for(int i=0; i<progressArray.length; i++){
            // Multiplies before dividing to keep integer precision; with totalWidth 600 and
            // progress 50 the margin is 600*50/100 = 300px. typeArray must be at least as long as
            // progressArray.
            addView(context, i, dip2px(context,0)+totalWidth * progressArray[i] / 100, typeArray[i]);
        }
    }

    /**
     * 根据点位index选中
     * @param index
     */
    public void setSelectByIndex(int index){
        if(index==-1){
            selectIndex = -1;
            ivSelect.setVisibility(View.INVISIBLE);
            return;
        }
        ivSelect.setVisibility(View.VISIBLE);
        // With no points yet, the marker is hidden but selectIndex is left as it was.
        if(progressArray==null){
            ivSelect.setVisibility(View.INVISIBLE);
            return;
        }
        // An index past the last point clears the selection.
        if(index >= progressArray.length){
            selectIndex = -1;
            ivSelect.setVisibility(View.INVISIBLE);
            return;
        }
        selectIndex = index;
        RelativeLayout.LayoutParams pointLayoutParams = (RelativeLayout.LayoutParams) viewList.get(index).getLayoutParams();
        RelativeLayout.LayoutParams selectLayoutParams = (RelativeLayout.LayoutParams) ivSelect.getLayoutParams();
        // Marker sits 4dp right of the point's left margin and 7dp below the vertical middle of
        // the row.
        selectLayoutParams.setMargins((int) pointLayoutParams.leftMargin + dip2px(context,4), totalHeight/2+dip2px(context,7), 0, 0);
        ivSelect.setLayoutParams(selectLayoutParams);
    }

    public void setSelectCallBack(SelectCallBack callBack){
        this.selectCallBack = callBack;
    }

    public void setPointClickCallBack(PointClickCallBack callBack){
        this.pointClickCallBack = callBack;
    }

    /**
     * Steps backward through the points and wraps through "none": with 3 points, -1 → 2 → 1 → 0 →
     * -1.
     */
    public void preEvent(){
        if(selectIndex == -1){
            selectIndex = viewList.size()-1;
        }else if(selectIndex > -1 && selectIndex < viewList.size()){
            selectIndex--;
        }
        setSelectByIndex(selectIndex);
        selectCallBack.selected(selectIndex);
    }

    /**
     * Steps forward and wraps through "none": with 3 points, -1 → 0 → 1 → 2 → -1; with no points
     * it stays at -1.
     */
    public void nextEvent(){
        if(selectIndex == viewList.size()-1){
            selectIndex = -1;
        }else if(selectIndex >= -1 && selectIndex < viewList.size()-1){
            selectIndex++;
        }
        setSelectByIndex(selectIndex);
        selectCallBack.selected(selectIndex);
    }

    // 添加一个显示图片的ImageView
    public void addView(Context context,int index, float length, int type) {
        ImageView mImageView = new ImageView(context);
        mImageView.setPadding(5, 5, 5, 5);
        // Added to the parent before reading its layout params, so that they exist and are
        // RelativeLayout.LayoutParams for the cast below.
        view.addView(mImageView);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
        lp.width = dip2px(context,22);
        lp.height = dip2px(context,22);
        lp.setMargins((int)length, 0, 0, 0);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        mImageView.setLayoutParams(lp);

        // Type 0 uses the normal icon and any other value uses the fail icon.
        if(type==0){
            mImageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_otdr_cricle));
        }else{
            mImageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_otdr_cricle_fail));
        }

        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // index is captured per icon, so each listener selects its own point.
                setSelectByIndex(index);
                selectCallBack.selected(index);
                pointClickCallBack.click(index);
                selectIndex = index;
            }
        });

        viewList.add(mImageView);
    }

    /**
     * Rounds to the nearest pixel: at density 2.0, 22dp gives 22*2+0.5 = 44.5, which is truncated
     * to 44.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public interface SelectCallBack{
        void selected(int index);
    }

    public interface PointClickCallBack{
        void click(int index);
    }
}
