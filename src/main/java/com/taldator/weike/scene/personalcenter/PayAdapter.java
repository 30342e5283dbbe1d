/*
 * Binds a list of payment channels to rows that each show an icon, a name, a select mark and a
 * divider. The divider is hidden on the last row. Row taps are passed by position to the single
 * listener given to setOnItemClickListener, which must be set before any row is tapped. The
 * adapter keeps the list reference it was given, so changes to that list show up on the next bind.
 */
package com.taldator.weike.scene.personalcenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldator.weike.R;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.scene.model.PayModel;

import java.util.List;

public class PayAdapter extends RecyclerView.Adapter<PayAdapter.PayViewHolder>{
    private Context mContext;
    private List<PayModel> mList;
    private OnItemClickListener mOnItemClickListener;
    public PayAdapter(Context context,List<PayModel> list){
        mContext = context;
        mList = list;
    }

    public interface OnItemClickListener {
        void onClick(int pos);
    }

    @Override
    public PayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_pay,parent,false);
        return new PayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PayViewHolder holder, final int position) {
        // PayModel's getId is used directly as a drawable resource ID, and PayActivity fills it
        // with a resolved drawable identifier.
        holder.iv_icon.setImageResource(mList.get(position).getId());
        holder.tv_pay.setText(mList.get(position).getPayName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured at bind time.
                mOnItemClickListener.onClick(position);
            }
        });

        // At bind time row 0 is marked selected and every other row unselected. Later selection
        // changes are painted by the listener's owner.
        if (position == 0){
            holder.iv_select.setImageResource(R.drawable.ic_pay_select);
        }else{
            holder.iv_select.setImageResource(R.drawable.ic_pay_unselect);
        }
        if (position == mList.size()-1){
            holder.view_line.setVisibility(View.GONE);
        }else{
            holder.view_line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        int count = mList==null?0:mList.size();
        LogUtil.d("getItemCount:"+count);
        return count;
    }

    class PayViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv_icon;
        private TextView tv_pay;
        private ImageView iv_select;
        private View view_line;
        public PayViewHolder(View itemView) {
            super(itemView);
            iv_icon = (ImageView)itemView.findViewById(R.id.iv_pay_icon);
            tv_pay = (TextView)itemView.findViewById(R.id.tv_pay_channel);
            iv_select = (ImageView)itemView.findViewById(R.id.iv_pay_select);
            view_line = itemView.findViewById(R.id.pay_line);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
