/*
 * Shows the details of one OTDR event in a single row: an index, two distance strings, a state
 * icon chosen by event type, and up to two warning messages built from threshold values in an
 * OTDRLightEyeParamsModel. setData makes every child visible and fills it in. clearState hides
 * them again, keeping the icon's space (INVISIBLE) but collapsing everything else (GONE). Clicks
 * on the inflated layout are forwarded to an optional OnClickCallBack.
 */
package com.brarero.otdr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarero.otdr.R;
import com.brarero.otdr.model.OTDRLightEyeParamsModel;

public class OtdrSimpleDetailView extends LinearLayout {

    private Context context;

    private ImageView ivState;
    private TextView tvDistance1;
    private TextView tvDistance2;
    private TextView tvIndex;
    private View line1;
    private View line2;
    private TextView tvMsg1;
    private TextView tvMsg2;

    private OnClickCallBack callBack;


    /**
     * setData's switch maps each constant, in declaration order, to its own state drawable, from
     * icon_otdr_state1 to icon_otdr_state9.
     */
    public enum EventType{
        EVENT_START,//光纤起始端
        EVENT_CONNECT, //连接器
        EVENT_WELD, //熔接点
        EVENT_BEND, //弯曲点
        EVENT_END, //光纤结束端
        EVENT_SPLITTER, //分光器
        EVENT_DYNAMIC, //遮块动态范围
        EVENT_MICRO, //非密接点
        EVENT_UNKNOW; //未知事件点
    }

    public OtdrSimpleDetailView(Context context) {
        super(context);
        init(context);
    }

    public OtdrSimpleDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OtdrSimpleDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_otdr_simple_detail, null);
        // The null check means clicks made before a callback is registered are simply ignored.
        view.setOnClickListener(view1 -> {
            if(callBack != null){
                callBack.onClick(view1);
            }
        });
        ivState = view.findViewById(R.id.iv_state);
        tvDistance1 = view.findViewById(R.id.tv_distance1);
        tvDistance2 = view.findViewById(R.id.tv_distance2);
        tvIndex = view.findViewById(R.id.tv_index);
        line1 = view.findViewById(R.id.view_line1);
        line2 = view.findViewById(R.id.view_line2);
        tvMsg1 = view.findViewById(R.id.tv_msg1);
        tvMsg2 = view.findViewById(R.id.tv_msg2);
        addView(view);
    }

    public void setData(String indexStr, String distanceStr1, String distanceStr2, int type, EventType eventType,int state,OTDRLightEyeParamsModel eyeParamsModel){
        // Reverses whatever clearState hid, so a row that was cleared can be filled again.
        ivState.setVisibility(VISIBLE);
        tvDistance1.setVisibility(VISIBLE);
        tvDistance2.setVisibility(VISIBLE);
        tvIndex.setVisibility(VISIBLE);
        line1.setVisibility(VISIBLE);
        line2.setVisibility(VISIBLE);
        tvMsg1.setVisibility(VISIBLE);
        tvMsg2.setVisibility(VISIBLE);

        // Type 0 gives the icon a white background and any other value gives it red.
        if(type==0){
            ivState.setBackgroundColor(context.getResources().getColor(R.color.white));
        }else{
            ivState.setBackgroundColor(context.getResources().getColor(R.color.red));
        }
        tvIndex.setText(indexStr);
        tvDistance1.setText(distanceStr1);
        tvDistance2.setText(distanceStr2);
        // State codes: 0 clears both messages; -1 and -2 put a splice or connector loss threshold
        // in the first message; -3 and -4 put a reflectivity or total loss threshold in the
        // second; -5 fills both. Each message reads as label + ">" + value + "dB", for example a
        // value of 0.5 ends in ">0.5dB". eyeParamsModel is read only for -1 to -5. Any other state
        // leaves the earlier text in place.
        if(state == 0){
            tvMsg1.setText("");
            tvMsg2.setText("");
        }else if(state == -1){//损耗异常
            tvMsg1.setText(context.getText(R.string.tip_loss) + ">" + eyeParamsModel.getSpliceLoss() + "dB");
            tvMsg2.setText("");
        }else if(state == -2){//损耗异常
            tvMsg1.setText(context.getText(R.string.tip_loss) + ">" + eyeParamsModel.getConnectorLoss() + "dB");
            tvMsg2.setText("");
        }else if(state == -3){//反射异常
            tvMsg1.setText("");
            tvMsg2.setText(context.getText(R.string.title_relflect) + ">" + eyeParamsModel.getReflectivity() + "dB");
        }else if(state == -4){//总损耗异常
            tvMsg1.setText("");
            tvMsg2.setText(context.getText(R.string.otdr_total_loss) + ">" + eyeParamsModel.getTotalLoss() + "dB");
        }else if(state == -5){
            tvMsg1.setText(context.getText(R.string.tip_loss) + ">" + eyeParamsModel.getConnectorLoss() + "dB");
            tvMsg2.setText(context.getText(R.string.title_relflect) + ">" + eyeParamsModel.getReflectivity() + "dB");
        }
        // eventType must be non-null, because a Java switch on a null enum throws
        // NullPointerException.
        switch (eventType){
            case EVENT_START:
                ivState.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_otdr_state1));
                break;
            case EVENT_CONNECT:
                ivState.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_otdr_state2));
                break;
            case EVENT_WELD:
                ivState.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_otdr_state3));
                break;
            case EVENT_BEND:
                ivState.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_otdr_state4));
                break;
            case EVENT_END:
                ivState.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_otdr_state5));
                break;
            case EVENT_SPLITTER:
                ivState.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_otdr_state6));
                break;
            case EVENT_DYNAMIC:
                ivState.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_otdr_state7));
                break;
            case EVENT_MICRO:
                ivState.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_otdr_state8));
                break;
            case EVENT_UNKNOW:
                ivState.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_otdr_state9));
                break;
        }
    }

    /**
     * The icon is made INVISIBLE so its space is kept, while the texts and divider lines are made
     * GONE and collapse.
     */
    public void clearState(){
        ivState.setVisibility(INVISIBLE);
        tvDistance1.setVisibility(GONE);
        tvDistance2.setVisibility(GONE);
        tvIndex.setVisibility(GONE);
        line1.setVisibility(GONE);
        line2.setVisibility(GONE);
        tvMsg1.setVisibility(GONE);
        tvMsg2.setVisibility(GONE);
    }

    public void setOnClickCallBack(OnClickCallBack callBack){
        this.callBack = callBack;
    }

    public interface OnClickCallBack{
        void onClick(View view);
    }

}
