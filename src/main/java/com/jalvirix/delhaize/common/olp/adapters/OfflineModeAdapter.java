/*
 * Lists payment methods as a single-choice set of radio buttons. The chosen index lives in
 * selectedPosition, which starts at 0, so the first item is checked until the choice changes.
 * Tapping a row stores its position, reports it to the SelectedPositionListener and redraws all
 * rows so that only that row stays checked. getSelectedOfflineMode turns the index into the
 * method's payment type code and returns null for -1.
 */
package com.jalvirix.delhaize.common.olp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.olp.network.model.PaymentMethod;

import java.util.List;

public class OfflineModeAdapter extends RecyclerView.Adapter<OfflineModeAdapter.OfflineModeViewHolder> {
    Context context;
    private List<PaymentMethod> paymentMethods;
    private SelectedPositionListener listener;
    private int selectedPosition;

    public OfflineModeAdapter(OfflineModeAdapter.SelectedPositionListener listener) {
        this.listener = listener;
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public int getSelectedPosition(){
        return this.selectedPosition;
    }

    /**
     * A value of -1 means no choice for getSelectedOfflineMode; no redraw is triggered here.
     */
    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }

    @Override
    public OfflineModeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = View.inflate(parent.getContext(), R.layout.offline_list_item_view, null);
        OfflineModeViewHolder offlineModeViewHolder = new OfflineModeViewHolder(view);
        return offlineModeViewHolder;
    }

    @Override
    public void onBindViewHolder(OfflineModeViewHolder holder, int position) {
        PaymentMethod paymentMethod = (PaymentMethod) getItem(position);
        if (paymentMethod != null) {
            holder.radioButton.setText(paymentMethod.getDelhaizePaymentTypeName());
            // The handler captures the position given to this bind; the full refresh rebinds every
            // row and so renews it.
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    listener.onSelectedPositionChanged(selectedPosition);
                    notifyDataSetChanged();
                }
            });
            // Checked state is set both ways because a recycled button keeps the previous row's
            // state.
            if(selectedPosition == position){
                holder.radioButton.setChecked(true);
            }
            else{
                holder.radioButton.setChecked(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return (paymentMethods != null && !paymentMethods.isEmpty() ? paymentMethods.size() : 0);
    }

    private Object getItem(int position) {
        return paymentMethods.get(position);
    }

    public String getSelectedOfflineMode() {
         // Any index other than -1 must lie within paymentMethods, or get throws.
         return selectedPosition != -1? paymentMethods.get(selectedPosition).getDelhaizePaymentTypeCode() : null;
    }

    public static class OfflineModeViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;

        public OfflineModeViewHolder(View itemView) {
            super(itemView);
            // Fonts are applied through the application context, cast to BaseDelhaizeApplication.
            radioButton = (RadioButton) itemView.findViewById(R.id.offline_radio_button);
            ((BaseDelhaizeApplication) itemView.getContext().getApplicationContext()).getFontManager().setFont(itemView);
        }
    }

    public interface SelectedPositionListener{
        void onSelectedPositionChanged(int position);
    }
}
