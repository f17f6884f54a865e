/*
 * Inflates its layout into itself and acts as a Checkable row. setChecked stores the flag and
 * repaints the inner VaccineCell with one of two theme colours, and isChecked reports the stored
 * flag. The owner must call setPosition and setListener on each bind, because the edit button
 * reports whatever position was last set (0 until then).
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
import com.pelromex.babytracker_android.data_objects.VaccineSelection;
import com.pelromex.babytracker_android.utility.Utility;

/**
 * Row view for one vaccine; reports edit taps by position and shows its checked state by
 * switching the cell background colour.
 */
public class VaccineSelectCell extends LinearLayout implements Checkable {

	public VaccineSelectCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.vaccine_selection_cell, this);
		Button editButton = findViewById(R.id.VaccineEdit);
		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, edit taps are ignored.
				if (listener != null)
				{
					listener.onCellEdit(position);
				}
			}
		});
	}

	public void setVaccineType(VaccineSelection vaccineType) {
		TextView nameView = this.findViewById(R.id.VaccineName);
		// The name and description text come from the selection, resolved with the application
		// context.
		nameView.setText(vaccineType.getName(nameView.getContext().getApplicationContext()));
		TextView descView = this.findViewById(R.id.VaccineDescription);
		descView.setText(vaccineType.getDesc(descView.getContext().getApplicationContext()));
	}

	private boolean checked = false;
	@Override
	public void setChecked(boolean b) {
		checked = b;
		LinearLayout vaccineCell = findViewById(R.id.VaccineCell);
		// Both colours are looked up from theme attributes on every call, so a theme change shows
		// up the next time the state is set.
		int backgroundColor = Utility.getAttributeColor(R.attr.background_white, getContext());
		int selectedColor = Utility.getAttributeColor(R.attr.library_selected, getContext());
		if (!b) {
			vaccineCell.setBackgroundColor(backgroundColor);
		}
		else {
			vaccineCell.setBackgroundColor(selectedColor);
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
	}

	public interface VaccineSelectCellEditListener{
		void onCellEdit(int position);
	}
	private VaccineSelectCellEditListener listener;
	/**
	 * The default of 0 is what an edit tap reports before setPosition is called.
	 */
	private int position;
	public void setListener(VaccineSelectCellEditListener listener){
		this.listener = listener;
	}
	public void setPosition(int position){
		this.position = position;
	}

}
