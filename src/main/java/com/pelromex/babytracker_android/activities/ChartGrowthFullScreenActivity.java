/*
 * Shows a growth chart full screen from a ChartGrowthViewParams object passed as a JSON string
 * extra. onCreate applies a day or night theme, decodes the params and finishes if they are absent
 * or unparsable. It then inflates the title layout named in the params, sets the birthday and
 * value range, adds each reference line and finally the growth line. Tapping the chart, or the
 * activity stopping, closes it.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.WindowCompat;

import com.google.gson.Gson;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.component.ChartGrowthView;
import com.pelromex.babytracker_android.data_objects.BTGrowthReferenceLineData;
import com.pelromex.babytracker_android.data_objects.ChartGrowthViewParams;

public class ChartGrowthFullScreenActivity extends Activity {
    public static final String ChartGrowthFullScreenActivityParam = "ChartGrowthFullScreenActivityParam";
    private ChartGrowthViewParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WindowCompat.setDecorFitsSystemWindows(getWindow(),false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        if (SingletoneHolder.getInstance(getApplicationContext()).getConfiguration()
                .isNightModeTriggered(getApplicationContext())){
            // The theme is chosen before setContentView so the layout inflates with it.
            setTheme(R.style.AppThemeNight);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.chart_growth_full_screen);

        String params = getIntent().getStringExtra(ChartGrowthFullScreenActivityParam);
        Gson gson = new Gson();
        try {
            ChartGrowthViewParams viewParams = gson.fromJson(params, ChartGrowthViewParams.class);
            this.params = viewParams;
            // Finishing and returning on null or on a parse error ensures no later line
            // dereferences params.
            if (this.params == null){
                this.finish();
                return;
            }
        } catch (Exception e){
            this.finish();
            return;
        }

        ChartGrowthView chartView = (ChartGrowthView)findViewById(R.id.ChartFullChart);
        chartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout titleBG = (LinearLayout)findViewById(R.id.ChartFullTitleBG);
        // titleLayoutID is a layout resource inflated and attached into the title bar; the unit
        // TextView is looked up afterwards because it may come from that layout, and the null
        // check covers layouts without it.
        getLayoutInflater().inflate(this.params.titleLayoutID, titleBG, true);
        if (this.params.titleUnitString != null){
            TextView titleUnit = (TextView) findViewById(R.id.ChartTitleUnit);
            if (titleUnit != null) {
                titleUnit.setText(this.params.titleUnitString);
            }
        }
        chartView.setBirthday(this.params.birthDay);
        chartView.setMax(this.params.chartMaxValue);
        chartView.setMin(this.params.chartMinValue);
        // Reference lines are added before the growth line; a null referenceLineList would throw
        // in this loop.
        for (BTGrowthReferenceLineData reference: this.params.referenceLineList){
            chartView.addReferenceLine(reference);
        }
        chartView.addGrowthLine(this.params.growthLineData);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.finish();
    }
}
