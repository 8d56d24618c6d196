/*
 * Shows a centred XPopup dialog with a PonTopology4View, preset to showPos, above a single-choice
 * list of itemArray strings. Tapping a row moves the checkmark to it, and the OK button dismisses
 * the dialog. On dismiss, the callback receives the topology view's current show type and the
 * selected row index. Only the four-argument constructor sets itemArray and the callback, both of
 * which getCount and dismiss read.
 */
package com.brarero.foh_100.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarero.foh_100.R;
import com.brarero.foh_100.widget.test.PonTopology4View;
import com.lxj.xpopup.core.CenterPopupView;

public class TestModeAndNumPopup extends CenterPopupView {

    private int pos = 0;
    /**
     * Starts at 0, so the first row is checked at first.
     */
    private int selectIndex = 0;
    private PonTopology4View view;
    private ShowTypeCallBack showTypeCallBack;
    private Context mContext;
    private String[] itemArray;
    private ListView lv_list;

    public interface ShowTypeCallBack {
        void onResult(int type, int num);
    }


    public TestModeAndNumPopup(Context context) {
        super(context);
        mContext = context;
    }

    public TestModeAndNumPopup(Context context, int showPos, String[] itemArray, ShowTypeCallBack callBack) {
        super(context);
        this.pos = showPos;
        showTypeCallBack = callBack;
        this.itemArray = itemArray;
        mContext = context;
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismissal, not only on OK, and reports the view's type at that moment,
        // which can differ from showPos.
        showTypeCallBack.onResult(view.getShowType(), selectIndex);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        view = findViewById(R.id.pt_pon);
        lv_list = findViewById(R.id.lv_list);
        MyAdapter adapter = new MyAdapter();
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the row and refreshes the list so that getView moves the checkmark.
                selectIndex = position;
                adapter.notifyDataSetChanged();
            }
        });
        view.setShowType(pos);
        findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_test_mode_and_num;
    }

    /**
     * Only getCount and getView carry data. Rows are reused through convertView, and the checkmark
     * is set to visible or gone on every call so that a reused row never keeps a stale mark.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemArray.length;
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_option, null);
            }
            ((TextView) convertView.findViewById(R.id.tv_text)).setText(itemArray[position]);
            if (selectIndex == position) {
                convertView.findViewById(R.id.iv_image).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.iv_image).setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
