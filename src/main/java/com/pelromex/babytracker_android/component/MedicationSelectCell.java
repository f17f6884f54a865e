/*
 * Shows one medication choice as a list row and reports taps on its edit button to a listener,
 * together with the row position. setMedicationType fills the name, description, amount, unit and
 * interval views. The checked state is shown by switching the row background between two theme
 * colors. The owner should call setPosition and setListener after creating the cell, because the
 * click handler reads both fields only when a tap happens.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.MedicationSelection;
import com.pelromex.babytracker_android.utility.Utility;

public class MedicationSelectCell extends LinearLayout implements Checkable {
	
	public MedicationSelectCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.medication_selection_cell,this);
		Button editButton = findViewById(R.id.MedicationEdit);
		// The handler reads listener and position when the tap happens, so values set after
		// construction are used. With no listener set, the tap does nothing.
		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
				{
					listener.onCellEdit(position);
				}
			}
		});
	}
	
	public void setMedicationType(MedicationSelection medicationType) {
		TextView nameView = this.findViewById(R.id.MedicationName);
		nameView.setText(medicationType.getName(nameView.getContext().getApplicationContext()));
		TextView descView = this.findViewById(R.id.MedicationDescription);
		descView.setText(medicationType.getDesc(descView.getContext().getApplicationContext()));
		
		TextView amountView = findViewById(R.id.MedicationAmountPerTime);
		// %.2f uses the default locale, so the decimal separator can differ by device.
		amountView.setText(String.format("%.2f", medicationType.getAmountPerTime()));
		
		TextView unitView = findViewById(R.id.MedicationAmountUnit);
		unitView.setText(medicationType.getUnit());

		TextView intervalView = findViewById(R.id.MedicationInterval);
		float interval = medicationType.getInterval();
		// The stored interval is divided by 60 before display, so a value of 90 shows as 1.50.
		interval = interval / 60.0f;
		intervalView.setText(String.format("%.2f", interval));
	}

	private boolean checked = false;
	@Override
	public void setChecked(boolean b) {
		checked = b;
		LinearLayout medicationCell = findViewById(R.id.MedicationCell);
		// Both colors are resolved from the current theme each time this runs.
		int backgroundColor = Utility.getAttributeColor(R.attr.background_white, getContext());
		int selectedColor = Utility.getAttributeColor(R.attr.library_selected, getContext());
		if (!b) {
			medicationCell.setBackgroundColor(backgroundColor);
		}
		else {
			medicationCell.setBackgroundColor(selectedColor);
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
	}

	public interface MedicationSelectCellEditListener{
		void onCellEdit(int position);
	}
	private MedicationSelectCellEditListener listener;
	/**
	 * Stays 0 until setPosition is called, so an unassigned cell reports position 0.
	 */
	private int position;
	public void setListener(MedicationSelectCellEditListener listener){
		this.listener = listener;
	}
	public void setPosition(int position){
		this.position = position;
	}

}
