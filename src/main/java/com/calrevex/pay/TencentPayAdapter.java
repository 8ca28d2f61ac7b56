/*
 * Binds a list of Bank models to pay_item rows for a ListView, showing each bank's name. Row
 * backgrounds depend on position so that the list reads as one grouped block: a lone row, the top
 * row, middle rows and the bottom row each get their own drawable. Views are recycled through a
 * ViewHolder kept in the row's tag.
 */
package com.calrevex.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrevex.unicom.R;
import com.calrevex.xml.model.Bank;

import java.util.List;

/**
 * 财付通支付方式填充数据
 */

public class TencentPayAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Bank> list;

    public TencentPayAdapter(Context context,List<Bank> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        Bank paymentMethodModel = (Bank) this.getItem(arg0);
        ViewHolder holder;
        if (arg1 == null) {
            arg1 = this.inflater.inflate(R.layout.pay_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) arg1.findViewById(R.id.paymethod_text);
            holder.container = (View)arg1.findViewById(R.id.paymethod_item_layout);
            holder.desc = (View)arg1.findViewById(R.id.paymethod_desc_text);

            arg1.setTag(holder);
        } else {
            holder = (ViewHolder) arg1.getTag();
        }
        // The description view is hidden on every bind, including for recycled rows.
        holder.desc.setVisibility(View.GONE);
        // Example: with three banks, row 0 gets more_top, row 1 more_middle and row 2 more_bottom;
        // with one bank, only more_item is used.
        if (getCount()==1) {
            holder.container.setBackgroundResource(R.drawable.more_item_xml);
        } else if (arg0 == 0){
            holder.container.setBackgroundResource(R.drawable.more_top_xml);
        } else if (arg0 == getCount()-1) {
            holder.container.setBackgroundResource(R.drawable.more_bottom_xml);
        } else {
            holder.container.setBackgroundResource(R.drawable.more_middle_xml);
        }

        holder.text.setText(paymentMethodModel.name);

        return arg1;
    }

    class ViewHolder {
        TextView text;
        View desc;
        View container;
    }
}
