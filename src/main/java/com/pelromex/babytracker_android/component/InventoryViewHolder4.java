/*
 * A row holder for one Pump entry that shows its time as a short date-time string and its amount
 * formatted by the app's settings. The two text views are looked up once in the constructor and
 * reused on every bind.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Pump;
import com.pelromex.babytracker_android.utility.BTDateTime;

public class InventoryViewHolder4 extends RecyclerView.ViewHolder {
    private TextView textDate;
    private TextView textAmount;
    private Context context;
    public InventoryViewHolder4(View itemView) {
        super(itemView);
        Context context = itemView.getContext();
        // Keeps the application context rather than the row's context, for formatting on later
        // binds.
        this.context = context.getApplicationContext();
        textDate = itemView.findViewById(R.id.inventory_cell_date);
        textAmount = itemView.findViewById(R.id.inventory_cell_amount);
    }

    public void setPump(Pump milk) {
        // A null pump leaves the row's previous text in place.
        if(milk != null) {
            textDate.setText(BTDateTime.shortStringForDateTime(context, milk.getTime(), false));
            String amountStr = milk.getAmount().getValueStringOnSetting(context);
            textAmount.setText(amountStr);
        }
    }
}
